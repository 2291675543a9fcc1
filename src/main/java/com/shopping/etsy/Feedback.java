/*
 * Feedback form. On send, validateForm checks the text and email fields, isNetworkAvailable gates
 * the request, and ReportFeedback posts four parameters to the server's ajax.php off the UI
 * thread. ReportFeedback shows a loader in onPreExecute, hides it in onPostExecute and thanks the
 * user only when the reply's status is true. The progressDialog field links those steps with
 * onDestroy. The title bar repeats the search toggle driven by the searchon flag, while back and
 * home both leave for the main tabs.
 */
package com.shopping.etsy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import classes.server.JsonParse;
import classes.server.ServerRequest;

import com.etsy.common.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Activity implements View.OnClickListener {
	private String android_id;
	/**
	 * True while the search field replaces the title text; only ToggleSearch changes it.
	 */
	private boolean searchon = false;
	private EditText search_area;
	private TextView titlebar_text;
	private EditText feedback;
	private EditText email;
	private ProgressDialog progressDialog;
	/**
	 * Must match the whole string: 1 to 256 letters, digits or + . _ % - before "@", then a domain
	 * label that starts with a letter or digit, then one or more "." labels. A host with no dot
	 * after "@" fails, and so does any space.
	 */
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_page);

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);

		// The device id is sent with both feedback and search requests.
		android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		feedback = (EditText) findViewById(R.id.feedback);
		email = (EditText) findViewById(R.id.email);

		// Options Back,Search,Home

		handleTitleBar();

	}
	/**
	 * Method Dispays the Toast
	 * @param message to be displayed
	 * 
	 * */
	public void showToast(String message) {
		Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		t.show();
	}

	private void handleTitleBar() {

		ImageButton backButton = (ImageButton) findViewById(R.id.title_backbtn);
		backButton.setOnClickListener(this);

		ImageButton searchButton = (ImageButton) findViewById(R.id.title_search_btn);
		searchButton.setOnClickListener(this);

		ImageButton homeButton = (ImageButton) findViewById(R.id.homebutton);
		homeButton.setOnClickListener(this);

		// search area on search click event
		search_area = (EditText) findViewById(R.id.search_area);

		// search area on enter key click event
		search_area.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter is handled on key down only, so one press gives one search; returning
				// false lets the field still process the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

					handleSearchBtn();
				}
				return false;
			}
		});


		titlebar_text = (TextView) findViewById(R.id.topbarname); 
		titlebar_text.setText("We're Listening");
	}

	private void advanceSearch(String url){
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");
		intent.putExtra("URL", url);
		intent.putExtra("catName", "Search Results");
		startActivity(intent);
		finish();
	}
	// Method to show the keyboard

	public void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInputFromWindow(
				search_area.getApplicationWindowToken(),
				InputMethodManager.SHOW_FORCED, 0);
	}

	// Method to hide the keyboard

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_area.getWindowToken(), 0);

	}

	// Toggle search event in this activity

	private void ToggleSearch() {

		if (!searchon) {

			titlebar_text.setVisibility(View.GONE);

			search_area.setVisibility(View.VISIBLE);
			search_area.requestFocus();

			showKeyboard();

			searchon = true;
		} else {

			titlebar_text.setVisibility(View.VISIBLE);
			search_area.setVisibility(View.GONE);
			hideKeyboard();
			searchon = false;
		}
	}

	/**
	 * Blank input toggles the search bar, a single non-blank character is refused, and two or more
	 * open search results. The alerts here only close, leaving the user on the form.
	 */
	private void handleSearchBtn() {
		// if empty search fired after clicking search button, it will hide
		// search bar
		String search_on = search_area.getText().toString();

		if (!search_on.trim().equals("")) {
			// handler on entering search values to access
			if (search_on.trim().length() > 1) {

				String values = "&query=" + Uri.encode(search_on);
				String version = "&version=" + Functions.getCURRENTVERSION();
				// The query is URL-encoded as typed, untrimmed, so "red mug" is sent as
				// "red%20mug".
				String url = ServerRequest.getAppURL()
						+ "search.php?android_id="
						+ android_id + values+version;
				if(isNetworkAvailable())advanceSearch(url);
				else networkDown(this,"Internet connection not available");
			} else {

				networkDown(this,"Minimum 2 characters allowed.");
			}
		} else {
			ToggleSearch();
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty feedback, then empty
	 * email, then format. The blank checks trim, but the format check uses the raw text, so an
	 * email with a leading space fails there.
	 */
	private boolean validateForm() {

		String feedback_text = feedback.getText().toString();
		String email_text = email.getText().toString();

		if (feedback_text.trim().equals("")) {
			this.showToast("Report a bug / Request a feature is empty!");
			return false;
		}

		if (email_text.trim().equals("")) {
			
			this.showToast("Email is empty!");
			return false;
		}

		if (!checkEmail(email_text)) {
			this.showToast("Please enter a valid email address!");
			return false;
		}
		return true;
	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Used for every message on this screen, not only network loss; Okay just closes the alert.
	 */
	public void networkDown(Context mContext,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message)
		.setCancelable(false)
		.setNegativeButton("Okay", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_search_btn:
			handleSearchBtn();
			break;

		case R.id.homebutton:
			Intent i = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(i);
			finish();
			break;

		// Back and home behave the same: open the main tabs and finish.
		case R.id.title_backbtn:
			Intent j = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(j);
			finish();
			break;

		case R.id.send:
			// Validation comes before the network check, so empty or malformed fields are reported
			// even when offline.
			if (this.validateForm()) {
				if(isNetworkAvailable()) {
					// Reads the fields again at send time; the values sent are untrimmed.
					List<NameValuePair> params = this.createParameterObject(
							email.getText().toString(), feedback.getText().toString());

					new ReportFeedback(params).execute("");	
				}
				
				else{
					networkDown(this,"Please connect to internet to sync data and press refresh");
				}
				
			}

			break;

		default:

		}

	}

	/**
	 * Treats any active network info as available, without checking its connected state.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	@Override
	protected void onDestroy() {
		// A request still running would otherwise leave its loader on a window that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/** 
	 * Method shows the loading progress dialog to user
	 * @param context
	 * */
	public void showLoader(final Context context) {
		// onPreExecute calls this on the UI thread, where runOnUiThread runs the Runnable at once,
		// so progressDialog is set before the request starts and hideLoader can cancel it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(context, "Please wait",
						"Data is being sent...!");
			}
		});
	}
	/**
	 * 
	 * @Uses sending form values dynamically created by user
	 * 
	 * */
	private List<NameValuePair> createParameterObject(String email,
			String feedback) {
		// Sized for the four pairs added below: the action saveFeedback, the device id, the email
		// and the feedback text.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				4);
		nameValuePairs.add(new BasicNameValuePair("action", "saveFeedback"));
		nameValuePairs.add(new BasicNameValuePair("android_id", android_id));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("feedback", feedback));
		return nameValuePairs;
	}
	/* 
	 * Method removes loading progress dialog in case of 
	 * All network calls */
	public void hideLoader() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Relies on showLoader having set progressDialog earlier in the same task.
				progressDialog.cancel();
			}
		});
	}
	/**
	 * @Uses to go to intent specified in param
	 * @param IntentName - String
	 * @return void
	 * */
	private void GotoIntent(String IntentName) {
		if (IntentName != "") {
			Intent i = new Intent(IntentName);
			startActivity(i);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and the main tabs are started after it.
		super.onBackPressed();
		GotoIntent("com.shopping.etsy.MAINTABS");
	}
	private class ReportFeedback extends AsyncTask<String,Void,Boolean> {
		private List<NameValuePair> params;
		public ReportFeedback(List<NameValuePair> params) {
			this.params = params;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader(Feedback.this);
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			ServerRequest sr = new ServerRequest();
			// Parsing happens here, off the UI thread, so only the toast needs runOnUiThread.
			String jsonString = sr.postData(ServerRequest.getAppURL()+"ajax.php",params);
			try {
				JSONObject json = JsonParse.parseJson(jsonString);
				Log.e("response", jsonString);
				// A false status shows a toast and returns false; a reply without a boolean
				// "status" throws, is logged, and also returns false with no toast.
				if(json.getBoolean("status") == false) {
					// toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("Something went wrong");
						}
					});
				} else {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override 
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after the request; only feedback the server saved is thanked.
			hideLoader();
			if (result) {
				showToast("Thank you for contacting us! We'll get back to you within one business day!");
			}
		}	
	}
}
