/*
 * Serves as a base tab screen with a shared title bar: back and home buttons restart the MAINTABS
 * screen, and a search button swaps the title text for a search field. handleTitleBar must run
 * after the layout holding these ids is set and before setTitleBar, ToggleSearch or the search
 * methods, since they use the fields it assigns. A search goes from the button or the Enter key
 * through handleSearchBtn, which checks the text and the network before opening the HANDPICKED
 * screen with a built URL.
 */
package com.etsy.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import classes.server.ServerRequest;

import com.shopping.etsy.R;

public class EtsyTabsActivity extends TabActivity implements View.OnClickListener {
	public ProgressDialog progressDialog;

	public EditText search_area;

	public TextView titlebar_text;

	/**
	 * Tracks which of titlebar_text and search_area is showing; only ToggleSearch changes it.
	 */
	public boolean searchon = false;

	/**
	 * Never assigned in this class and sent as is in the search URL, so if it is unset the text
	 * null is sent.
	 */
	public String android_id;

	/*
	 * Fix and handles the titlebar buttons.
	 */
	public void handleTitleBar() {
		// for back button
		ImageButton backButton = (ImageButton) findViewById(R.id.title_backbtn);
		backButton.setOnClickListener(this);

		// for search button
		ImageButton searchButton = (ImageButton) findViewById(R.id.title_search_btn);
		searchButton.setOnClickListener(this);
		
		ImageButton homeButton = (ImageButton) findViewById(R.id.homebutton);
		homeButton.setOnClickListener(this);
		

		// Handling the search area
		search_area = (EditText) findViewById(R.id.search_area);

		search_area.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Reacting only on ACTION_DOWN makes one Enter press search once, not again when
				// the key is released.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					handleSearchBtn();

				}
				// Returning false lets the field still apply its default handling of the key.
				return false;
			}

		});

		titlebar_text = (TextView) findViewById(R.id.topbarname);

	}

	public void setTitleBar(String text) {
		titlebar_text.setText(text);
	}

	/*
	 * Make a new request for advance search.
	 */
	public void advanceSearch(String url) {
		Intent myIntent = new Intent("com.shopping.etsy.HANDPICKED");
		myIntent.putExtra("URL", url);
		myIntent.putExtra("catName", "Search Results");
		startActivity(myIntent);
		// finish removes this screen, so going back from the results does not return here.
		finish();
	}

	public void showKeyboard() {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInputFromWindow(
				search_area.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_area.getWindowToken(), 0);
	}

	/*
	 * Toggles the search bar.
	 */
	public void ToggleSearch() {
		if (searchon == false) {

			titlebar_text.setVisibility(View.GONE);
			search_area.setVisibility(View.VISIBLE);
			// The field takes focus before the keyboard is forced open, so typing lands in it.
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

	/*
	 * Search execute when it calls.
	 */
	public void handleSearchBtn() {
		String search_on = search_area.getText().toString();
		// Blank text just toggles the search bar, and one character after trimming shows the
		// minimum-length message. Two or more characters build the URL; for example, tea cup
		// becomes &query=tea%20cup, because the untrimmed text is encoded.
		if (!search_on.trim().equals("")) {
			// check for minimum of 2 characters
			if (search_on.trim().length() > 1) {

				String params = "&query=" + Uri.encode(search_on);
				String version = "&version=" + Functions.getCURRENTVERSION();
				String url = ServerRequest.getAppURL() + "search.php?android_id="
						+ android_id + params + version;
				// With no active network the built URL is dropped, and a dialog explains why.
				if (isNetworkAvailable()) {
					advanceSearch(url);

				} else {
					networkDown(this, "Internet connection not available");
				}
			} else
				networkDown(this, "Minimum 2 characters allowed.");

		}

		else {
			ToggleSearch();
		}

	}

	public void networkDown(Context ctx, String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		// setCancelable(false) means the back key cannot dismiss the dialog; only Okay closes it.
		builder.setMessage(str).setCancelable(false)
				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Implements the click listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		// handles the back button
		case R.id.title_backbtn:
			Intent myIntent1 = new Intent("com.shopping.etsy.MAINTABS");
			// Back differs from home only by this second_tab extra; both finish this screen.
			myIntent1.putExtra("second_tab", true);
			startActivity(myIntent1);
			finish();
			break;
     
		case R.id.homebutton:
			Intent myIntent = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(myIntent);
			finish();
			break;
			
		case R.id.title_search_btn:
			handleSearchBtn();
			break;

		}

	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		// Only checks that some network is active; it does not test that the connection can reach
		// the server.
		if (activeNetwork == null) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * Shows the loader
	 */
	public void showLoader(final Context context) {
		// Posting to the UI thread lets background work call this. The dialog is kept in
		// progressDialog so it can be dismissed later.
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = ProgressDialog.show(context, "Please wait",
						"Data is being sent...!");
			}
		});
	}

	public static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

}
