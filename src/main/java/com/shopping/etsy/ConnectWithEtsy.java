/*
 * Runs a sign-in flow inside a WebView. onCreate loads the server's wait page and then, if a
 * network is up, authenticateUser posts the device id to the server. A true "s" in the reply opens
 * the main tabs; otherwise a second request fetches a URL from "u" and loads it in the same
 * WebView. A page on the app server's host can then call the "Android" bridge, which stores the
 * user and moves on. The back key and the title bar's back, search and home buttons share the
 * searchon flag, and onPause finishes the activity whenever another screen takes over.
 */
package com.shopping.etsy;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import classes.database.DatabaseAdapter;
import classes.server.JsonParse;
import classes.server.ServerRequest;
import classes.tables.Users;

import com.etsy.common.CustomWebViewClient;
import com.etsy.common.Functions;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectWithEtsy extends Activity implements View.OnClickListener {
	private DatabaseAdapter db;
	private String android_id;
	/**
	 * True while the search field replaces the title text; ToggleSearch flips it, and
	 * onBackPressed reads it to close search before leaving.
	 */
	private boolean searchon = false;
	private EditText search_area;
	private TextView titlebar_text;
	private WebView webview;
	private ProgressDialog pd;
	/**
	 * Driven by the WebChromeClient below. It is not cancelable, so the user cannot dismiss it; it
	 * closes when a page reports 100 percent.
	 */
	private ProgressDialog mProgressDialog;


	/**
	 * Exposed to page JavaScript under the name "Android"; the page reports the validated login
	 * name through it.
	 */
	public class JavaScriptInterface {
		Context mContext;
		DatabaseAdapter db;

		public JavaScriptInterface(Context c, DatabaseAdapter d) {
			mContext = c;
			db = d;
		}
		/**
		 * Bridge calls from JavaScript arrive off the UI thread, so the work is posted with
		 * runOnUiThread, where webview.getUrl and the activity calls may be used.
		 */
		public void EtsyValidated(final String loginname) {
		
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Acts only while the WebView shows a page on the app server's host; a call
					// made from any other page, or when webview is null, does nothing.
					if (webview == null || !isAppPage(webview.getUrl())) {
						return;
					}
					db.open();
					// Stores the login with its authenticated column set to "authenticated",
					// opening and closing the shared adapter around this single insert.
					new Users(db).insert(EtsyActivity.getUserMapping(loginname, "authenticated"));
					db.close();
					Toast toast = Toast.makeText(ConnectWithEtsy.this, "Please wait...", Toast.LENGTH_SHORT);
					toast.show();
					Intent i = new Intent("com.shopping.etsy.MAINTABS");
					startActivity(i);
					// Finishing after the start keeps back from returning to the sign-in page.
					finish();
				}
			});
			
		}
	}

	/**
	 * Compares hosts ignoring case, so a page host that differs from the app host only in letter
	 * case still counts. A null url, or a missing host on either side, gives false, because
	 * appHost must be non-null and equalsIgnoreCase(null) is false.
	 */
	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		String appHost = Uri.parse(ServerRequest.getAppURL()).getHost();
		String pageHost = Uri.parse(url).getHost();
		return appHost != null && appHost.equalsIgnoreCase(pageHost);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);  

		// requestFeature must run before setContentView or the window rejects it; the progress
		// feature is switched on after the layout is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		Log.e("string", "string");

		setContentView(R.layout.connectwithetsy);


		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		// Options Back,Search,Home

		handleTitleBar();

		db = new DatabaseAdapter(this);

		webview = (WebView) findViewById(R.id.dialogwebview);
		// JavaScript and the bridge are set up before the first loadUrl so the wait page can
		// already reach the "Android" object.
		webview.getSettings().setJavaScriptEnabled(true);

		// pass the code to php page in order to fetch valuefrom it
		webview.addJavascriptInterface(new JavaScriptInterface(this, db), "Android");

		// load the authentication php page
		webview.loadUrl(ServerRequest.getAppURL()+"wait.php");

		webview.getSettings().setSupportZoom(true);			

		// A horizontal bar from 0 to 100, the same range as WebChromeClient progress values.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Data is being loaded...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		mProgressDialog.setMax(100);

		webview.getSettings().setSupportZoom(true);

		webview.setWebViewClient(new CustomWebViewClient(this));
		webview.setWebChromeClient(new WebChromeClient() {
			// Shows the dialog on the first progress report of a load and mirrors each value:
			// reports of 30 then 100 show it, set 30, then set 100 and cancel it. A later
			// navigation shows it again on its next report.
			@Override
			public void onProgressChanged(WebView view, final int progress) {

				if (mProgressDialog != null && ! mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				if (mProgressDialog!=null) {
					mProgressDialog.setProgress(progress);	
					if (progress == 100) { 
						mProgressDialog.cancel(); 
					}
				}
			}
		});

		// The device id identifies this device to the server, both here and in search URLs.
		android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 

		List<NameValuePair> mylist = Functions.authenticateParams(android_id);

		try {
			// Starts the network step; a JSONException is answered with the server-down message.
			isAuthenticated(mylist);
		} catch (JSONException e) {
			Functions.serverDownMessage(this);
		}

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

				// Enter is handled on key down only, so one press triggers one search; returning
				// false lets the field still process the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					handleSearchBtn();
				}
				return false;
			}
		});

		titlebar_text = (TextView) findViewById(R.id.topbarname); 
		titlebar_text.setText("Connect with Etsy");
	}

	/**
	 * Treats any active network info as available, without checking its connected state.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * 
	 * @param mylist - sending android_id as parameters to authenticate
	 * @return always false
	 * @throws JSONException 
	 * 
	 * @uses starts the authentication request, or shows an alert when no network is available
	 */

	private boolean isAuthenticated(List<NameValuePair> mylist) throws JSONException{
		// The request runs on an AsyncTask; with no network an alert is shown instead.
		if(isNetworkAvailable())
		new authenticateUser(mylist).execute("");
		else
		networkDown(this,"Internet connection not available");
		return false;
	}


	/**
	 * Unlike customDialog, pressing Okay here leaves for the main tabs, so the sign-in flow cannot
	 * go on without a network.
	 */
	public void networkDown(Context mContext,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message)
		.setCancelable(false)
		.setNegativeButton("Okay", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent i = new Intent("com.shopping.etsy.MAINTABS");
				startActivity(i);
				finish();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means that starting any other activity, including the main tabs
		// opened through GotoIntent, also ends this one.
		finish();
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

	/**
	 * Walks back through the WebView's own history first, for example from the sign-in URL to the
	 * wait page, and leaves for the main tabs only when there is nothing to go back to.
	 */
	public void handleBackButton(){
		if(webview != null && webview.canGoBack()) {

			webview.goBack();	
		}
		else{
			Intent i = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(i);
			finish();
		} 

	}


	@Override
	public void onClick(View v) {


		switch (v.getId()) {

		case R.id.title_search_btn:
			handleSearchBtn();
			break;


		case R.id.title_backbtn:
			handleBackButton();
			break;

		case R.id.homebutton:
			
			// Cancels pd if it is showing so no dialog is left behind when the activity finishes.
			if(pd != null && pd.isShowing())
				pd.cancel();
			Intent i = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(i);
			finish();
			break;	

		}

	}

	public void customDialog(Context mContext,String message) {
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

	public void handleSearchBtn() {
		// if empty search fired after clicking search button, it will hide
		// search bar
		String search_on = search_area.getText().toString();

		// Empty or whitespace-only input toggles the search bar. One non-blank character gets a
		// warning. Two or more start a search with the query appended as typed, untrimmed and
		// URL-encoded.
		if (!search_on.trim().equals("")) {
			// handler on entering search values to access
			if (search_on.trim().length() > 1) {

				String values = "&query=" + Uri.encode(search_on);
				String version = "&version=" + Functions.getCURRENTVERSION();
				// Builds search.php?android_id=<id>&query=<encoded>&version=<version>; a query
				// typed as "red mug" is sent as "&query=red%20mug".
				String url = ServerRequest.getAppURL() +"search.php?android_id=" + android_id + values+version;
				if(isNetworkAvailable())advanceSearch(url);
				else customDialog(this,"Internet connection not available");
			} else {

				customDialog(this,"Minimum 2 characters allowed.");
			}
		} else {
			ToggleSearch();
		}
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

		// Focus is requested before showKeyboard so the forced keyboard types into the search
		// field.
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
	 * Hands the URL and the "Search Results" title to the HANDPICKED screen and ends this one.
	 */
	private void advanceSearch(String url){
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");
		intent.putExtra("URL", url);
		intent.putExtra("catName", "Search Results");
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		// The back key first closes an open search bar and leaves for the main tabs only when none
		// is open.
		if(searchon)
			ToggleSearch();
		else{
			Intent i = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(i);
			finish();
		}

	}
	
	/**
	 * First of two chained requests; its reply decides between going straight to the main tabs and
	 * loading the sign-in URL.
	 */
	private class authenticateUser extends AsyncTask<String, Void, String> {
		private List<NameValuePair> postData;
		public authenticateUser(List<NameValuePair> postData) {
			this.postData = postData;
		}
		@Override
		protected String doInBackground(String... params) {

			ServerRequest sr = new ServerRequest();
			// Runs off the UI thread and returns the raw reply, which onPostExecute parses on the
			// UI thread.
			String JsonString = sr.postData(ServerRequest.getURL(),postData);
			return JsonString;
		}
		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			try {
				JSONObject json = JsonParse.parseJson(jsonString);
				// A reply without a boolean "s" throws JSONException, which is only logged, and
				// the wait page stays on screen.
				if(json.getBoolean("s")) {
					GotoIntent("com.shopping.etsy.MAINTABS");
				}
				else {
					// not authenticated yet: request the OAuth URL off the UI thread and load it
					new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							List<NameValuePair> urlRequest = Functions.urlRequestParam(android_id);
							ServerRequest sr = new ServerRequest();
							// Posts the URL-request parameters for the same device id to the same
							// endpoint.
							return sr.postData(ServerRequest.getURL(),urlRequest);
						}
						@Override
						protected void onPostExecute(String response) {
							try {
								JSONObject urljson = JsonParse.parseJson(response);
								// When "s" is false nothing is loaded and the wait page stays.
								if(urljson.getBoolean("s")) {
									
									String oAuthURL = urljson.getString("u");
									webview.loadUrl(oAuthURL);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.execute("");
				}
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
	}

}
