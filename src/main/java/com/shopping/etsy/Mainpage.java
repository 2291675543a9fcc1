/*
 * Drives the app's home screen: a grid of image buttons whose clicks are routed through onClick to
 * other screens, the share chooser, or the account connect and disconnect flows. onCreate reads
 * the locally stored user row; if one exists the screen is in the connected state (myShop true,
 * disconnect image shown), otherwise the cart and favorites buttons are hidden. Connecting opens a
 * WebView dialog on a server page that reports success back through the JavaScriptInterface
 * bridge, which stores a user row. Disconnecting posts to the server in DisconnectWithEtsy and
 * deletes that row on success. The local database is opened in onCreate and onResume and closed in
 * onPause and onStop.
 */
package com.shopping.etsy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import classes.database.DatabaseAdapter;
import classes.server.JsonParse;
import classes.server.ServerRequest;
import classes.tables.Users;

import com.etsy.common.CustomWebViewClient;
import com.etsy.common.Functions;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Mainpage extends Activity implements View.OnClickListener {

	/**
	 * True once a stored user row exists or the web page reports authorization; onClick uses it to
	 * choose between opening the auth dialog and starting a disconnect.
	 */
	private boolean myShop = false;
	/**
	 * Set when the share chooser is launched and cleared again in onResume.
	 */
	private boolean sharing = false;
	private DatabaseAdapter db;
	private WebView webview;
	private Users User;
	private Dialog dialog;
	private String android_id;
	private ProgressDialog progress;
	private ProgressDialog mProgressDialog;
	/**
	 * Local row id of the stored user, taken from User.find() in onCreate or from the insert in
	 * EtsyValidated; the disconnect deletes the row with this id.
	 */
	private int _id;

	private ImageButton connect_etsy;
	private ImageButton my_cart;
	private ImageButton my_favorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage);

		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		ImageButton handpicked = (ImageButton) findViewById(R.id.handpicked);
		ImageButton browsecategory = (ImageButton) findViewById(R.id.browsecategory);
		my_cart = (ImageButton) findViewById(R.id.my_cart);
		ImageButton advance_search = (ImageButton) findViewById(R.id.advance_search);
		ImageButton tellafriend = (ImageButton) findViewById(R.id.share_btn);
		ImageButton listening = (ImageButton) findViewById(R.id.listening);
		connect_etsy = (ImageButton) findViewById(R.id.connect_etsy);
		my_favorite = (ImageButton) findViewById(R.id.my_favorites);

		db = new DatabaseAdapter(this);
		db.open();
		User = new Users(db);

		// The code treats a null list as "no user stored"; when rows exist only the first one is
		// read.
		List<HashMap<String, String>> currentUser = User.find();

		if (currentUser != null) {
			// The "_id" column value is parsed as an int, so a non-numeric value would throw
			// NumberFormatException here.
			_id = Integer.parseInt(currentUser.get(0).get("_id"));
			myShop = true;

			connect_etsy.setImageResource(R.drawable.disconnectetsy);
		}
		else {
			myShop = false;

			// Zeroes the top margins of the cart and favorites containers, whose buttons are
			// hidden on the next lines.
			removeMargin();

			my_cart.setVisibility(View.GONE);
			my_favorite.setVisibility(View.GONE);
		}

		handpicked.setOnClickListener(this);
		browsecategory.setOnClickListener(this);
		my_cart.setOnClickListener(this);
		my_favorite.setOnClickListener(this);
		advance_search.setOnClickListener(this);
		connect_etsy.setOnClickListener(this);
		tellafriend.setOnClickListener(this);
		listening.setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The database is closed in both onStop and onPause and opened again in onResume, so code
		// that runs while the screen is stopped must reopen it, as DisconnectWithEtsy does.
		db.close();
	}

	public void ShareWithFriends() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Check out amazing Smart Etsy app " + " for Android Download it today from https://play.google.com/store/apps/details?id=com.shopping.etsy";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}

	@Override
	protected void onDestroy() {
		// A request still running would otherwise leave its loader on a window that is gone.
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Indeterminate and not cancelable by the user; each call replaces the reference in progress,
	 * and onClick shows one before every branch, so each branch must cancel it.
	 */
	private void showLoader() {
		progress = ProgressDialog.show(this, "", "Loading...", true, false);
	}

	/**
	 * Returns true whenever an active network entry exists; whether that network is actually
	 * connected is not checked.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void openEtsyAuthDialog() {
		if (isNetworkAvailable() == true) {

			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.webw);
			dialog.setCancelable(true);
			webview = (WebView) dialog.findViewById(R.id.dialogwebview);
			// A WebView keeps only the last client set, so the client set below replaces this one.
			webview.setWebViewClient(new CustomWebViewClient(this));

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);

			webview.getSettings().setSupportZoom(true);

			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Cancelling makes the WebView refuse to load any page with a certificate
					// error instead of proceeding.
					handler.cancel();
				}
			});

			webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Page progress is doubled, so the bar fills when the page is half loaded:
					// progress 30 shows 60, progress 50 shows 100 and cancels the bar, and any
					// value above 50 takes the else branch, which cancels it if still showing.
					if (mProgressDialog != null && progress * 2 <= 100) {
						if (!mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}

						mProgressDialog.setProgress(progress * 2);

						if (progress * 2 == 100) {
							mProgressDialog.cancel();
						}
					}
					else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.cancel();
						}
					}
				}
			});

			// The page's script calls EtsyValidated or changeActivity through the object
			// registered under the name "Android".
			webview.addJavascriptInterface(new JavaScriptInterface(this, User), "Android");

			// The device id is sent as a query parameter; the same id is used later for the
			// disconnect, cart and favorites requests.
			String oAuthURL = ServerRequest.getURL() + "makeApiRequest.php?android_id=" + android_id;
			Log.e("test", oAuthURL);
			// JavaScript must be enabled for the page to reach the bridge registered above.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(oAuthURL);

			dialog.show();

		}
		else {
			networkDown(this, "Internet connection not available");
		}
	}

	/**
	 * Runs the disconnect: onPreExecute shows the loader, doInBackground posts the device id to
	 * the server, and onPostExecute hides the loader and, only on a true "status", deletes the
	 * local user row and returns to the main tabs.
	 */
	private class DisconnectWithEtsy extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected String doInBackground(final String... urls) {

			String url = ServerRequest.getAppURL() + "ajax.php";
			List<NameValuePair> params = Functions.disconnectParam(android_id);

			ServerRequest sr = new ServerRequest();

			String response = sr.postData(url, params);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			hideLoader();

			try {
				JSONObject json = JsonParse.parseJson(response);

				// A false status does nothing beyond hiding the loader; an unparseable response
				// shows the server-down message.
				if (json.getBoolean("status") == true) {
					if (db != null) {
						db.open();
					}

					if (User == null) {
						User = new Users(db);
					}

					// The where clause is built from _id, so it deletes only the row stored for
					// the current user.
					User.deleteById("_id = " + _id);

					GotoIntent("com.shopping.etsy.MAINTABS");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				Functions.serverDownMessage(Mainpage.this);
			}
		}
	}

	/**
	 * Bridge object exposed to the auth page; WebView calls its methods on a background thread,
	 * not on the UI thread.
	 */
	public class JavaScriptInterface {
		Context mContext;
		Users User;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Context c, Users user) {
			mContext = c;
			User = user;
		}

		/** Etsy view is validated and autherized */
		public void EtsyValidated(String loginname) {
			// Stores the login name with the "authenticated" state. This is the row later found by
			// User.find(), and the one a disconnect deletes.
			_id = (int) User.insert(EtsyActivity.getUserMapping(loginname, "authenticated"));

			// Navigation is posted to the UI thread because bridge calls arrive on a WebView
			// background thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GotoIntent("com.shopping.etsy.MAINTABS");
				}
			});

			// After this, a click on the connect button starts a disconnect instead of reopening
			// the auth dialog.
			myShop = true;
			dialog.dismiss();
		}

		/**
		 * Opens the connect screen and finishes this activity, so back does not return here.
		 */
		public void changeActivity() {
			Intent i = new Intent("com.shopping.etsy.CONNECTETSY");
			startActivity(i);
			finish();
		}
	}

	public void networkDown(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false).setNegativeButton("Okay", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Not cancelable by back or an outside tap; "Yes" finishes this activity, "No" only closes the
	 * dialog.
	 */
	public void closeApplication(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Would you really like to close app?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void removeMargin() {
		LinearLayout f = (LinearLayout) findViewById(R.id.my_cart_layout);
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) f.getLayoutParams();
		l.topMargin = 0;
		f.setLayoutParams(l);

		LinearLayout f1 = (LinearLayout) findViewById(R.id.my_favorites_layout);
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) f1.getLayoutParams();
		l1.topMargin = 0;
		f1.setLayoutParams(l1);
	}

	/**
	 * Counterpart of removeMargin: sets both top margins to 10, which LayoutParams reads as raw
	 * pixels.
	 */
	public void addMargin() {
		LinearLayout f = (LinearLayout) findViewById(R.id.my_cart_layout);
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) f.getLayoutParams();
		l.topMargin = 10;
		f.setLayoutParams(l);

		LinearLayout f1 = (LinearLayout) findViewById(R.id.my_favorites_layout);
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) f1.getLayoutParams();
		l1.topMargin = 10;
		f1.setLayoutParams(l1);
	}

	@Override
	public void onClick(View v) {

		// The loader is shown before the switch, and every case cancels it, either right away or
		// after starting the next screen.
		showLoader();

		switch (v.getId()) {
		case R.id.connect_etsy:
			// Cancelled first because the auth dialog has its own bar and the disconnect task
			// shows its own loader.
			progress.cancel();

			// If current user is not authorized with etsy
			if (!myShop) {
				openEtsyAuthDialog();
			}
			else {
				disconnectWithEtsy();
			}

			break;
		case R.id.handpicked:
			// Only handpicked, cart and favorites check the network first; category browse,
			// advanced search and feedback start their screens offline too.
			if (isNetworkAvailable() == true) {
				GotoIntent("com.shopping.etsy.HANDPICKED");
				progress.cancel();
			}
			else {
				progress.cancel();
				networkDown(this, "Internet connection not available");
			}
			break;
		case R.id.browsecategory:
			GotoIntent("com.shopping.etsy.BROWSECATEGORIES");
			progress.cancel();
			break;
		case R.id.my_cart:
			if (isNetworkAvailable() == true) {
				GotoCart();
				progress.cancel();
			}
			else {
				progress.cancel();
				networkDown(this, "Internet connection not available");
			}
			break;
		case R.id.my_favorites:
			if (isNetworkAvailable() == true) {
				GotoFavorites();
				progress.cancel();
			}
			else {
				progress.cancel();
				networkDown(this, "Internet connection not available");
			}
			break;
		case R.id.advance_search:
			GotoIntent("com.shopping.etsy.ADVANCEDSEARCH");
			progress.cancel();
			break;
		// Share needs no network check; the chooser is started directly.
		case R.id.share_btn:
			progress.cancel();
			sharing = true;
			ShareWithFriends();

			break;
		case R.id.listening:
			GotoIntent("com.shopping.etsy.FEEDBACK");
			progress.cancel();
			break;
		}
	}

	public void disconnectWithEtsy() {
		if (isNetworkAvailable() == true) {
			String url = ServerRequest.getAppURL() + "ajax.php";

			// The task builds its own URL in doInBackground, so the argument passed here is not
			// read there.
			new DisconnectWithEtsy().execute(url);
		}
		else {
			progress.cancel();
			networkDown(this, "Internet connection not available");
		}
	}

	public void hideLoader() {
		progress.cancel();
	}

	/**
	 * Starts an activity by implicit action string; the target must declare a matching intent
	 * filter.
	 */
	private void GotoIntent(final String intentName) {
		if (intentName != "") {
			Intent i = new Intent(intentName);
			startActivity(i);
		}
	}

	/**
	 * Reuses the HANDPICKED screen with a URL and a title extra; the URL carries the device id so
	 * the server can find this device's cart.
	 */
	private void GotoCart() {
		String catURL = ServerRequest.getAppURL() + "cart.php?android_id=" + android_id;

		Intent i = new Intent("com.shopping.etsy.HANDPICKED");
		i.putExtra("URL", catURL);
		i.putExtra("catName", "My Cart");
		startActivity(i);
	}

	/**
	 * Same pattern as GotoCart, pointed at the favorites page with a different title.
	 */
	private void GotoFavorites() {
		String catURL = ServerRequest.getAppURL() + "favorites.php?android_id=" + android_id;

		Intent i = new Intent("com.shopping.etsy.HANDPICKED");
		i.putExtra("URL", catURL);
		i.putExtra("catName", "My Favorites");
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// With this field null, onProgressChanged skips both of its branches, so page progress no
		// longer drives the bar.
		mProgressDialog = null;

		closeApplication(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pairs with the close in onPause so the database is open whenever the screen is in the
		// foreground.
		db.open();
		sharing = false;
	}

	@Override
	protected void onPause() {
		db.close();

		super.onPause();
	}
}
