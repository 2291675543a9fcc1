/*
 * Shows the shop-management screen with all four option buttons hidden, then, when a network is
 * present, asks the server in the hasShop task whether this device's account has a shop. A false
 * status reveals a "no shop" view; a true status stores the shop's shipping templates and reveals
 * the add-item button only when at least one template exists, plus the shop info button. The
 * listing and transaction buttons get no listener and stay hidden. Each option leaves this screen
 * by starting another activity and finishing this one.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import classes.server.ServerRequest;

import com.etsy.common.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShop extends Activity implements View.OnClickListener {
	private ImageButton shopinfo, addnewitem;

	private String android_id;

	/**
	 * Holds the loader from showLoader; hideLoader and onDestroy act on whichever one was shown
	 * last.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop);

		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		shopinfo = (ImageButton) findViewById(R.id.shopinfo);
		ImageButton mylisting = (ImageButton) findViewById(R.id.mylisting);
		addnewitem = (ImageButton) findViewById(R.id.addnewitem);
		ImageButton transaction = (ImageButton) findViewById(R.id.transaction);

		shopinfo.setOnClickListener(this);

		addnewitem.setOnClickListener(this);

		// Hide all options until the shop state is known
		shopinfo.setVisibility(View.GONE);
		mylisting.setVisibility(View.GONE);
		addnewitem.setVisibility(View.GONE);
		transaction.setVisibility(View.GONE);

		// Offline, a toast is shown, no request is made, and every button stays hidden.
		if (isNetworkAvailable()) {
			new hasShop().execute("");
		} else {
			shopinfo.setVisibility(View.GONE);
			Toast.makeText(this, "Please connect to internet...!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed() {
		// Back returns to the main tabs and finishes this screen rather than using the default
		// back-stack behaviour.
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		startActivity(i);
		finish();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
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
	 * Finishes after starting the target, so back from the target does not come back to this
	 * screen.
	 */
	public void GotoIntent(String i) {
		Intent intent = new Intent(i);
		startActivity(intent);
		finish();
	}

	private class hasShop extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader(MyShop.this, "", "PLease wait...!");
		}

		@Override
		protected String doInBackground(String... params) {
			// A GET with the device id as a query parameter; the response is read as JSON with a
			// boolean "status".
			String url = ServerRequest.getAppURL() + "ajax.php?action=findAllUserShops&android_id=" + android_id;

			Log.e("url", url);

			ServerRequest sr = new ServerRequest();
			return sr.getData(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			hideLoader();

			try {
				// A response that is not JSON throws JSONException, which is only logged by the
				// outer catch, leaving every button hidden.
				JSONObject j = new JSONObject(result);
				if (!j.getBoolean("status")) {
					Toast.makeText(MyShop.this, "You do not have any shop, please goto etsy and create a shop!", Toast.LENGTH_LONG).show();
					findViewById(R.id.no_shop_exist).setVisibility(View.VISIBLE);

					// isShown is false for a GONE view, so this check only hides the button when
					// it is currently visible.
					if (shopinfo.isShown()) {
						shopinfo.setVisibility(View.GONE);
					}

				} else {
					// A missing field inside "shop" is swallowed by the inner catch, yet the shop
					// info button below is still revealed.
					try {
						Log.e("response", j.toString());

						j = j.getJSONObject("shop");

						// With a count of 2, the "ShippingTemplates" string is saved under key
						// "templates" in the "ShopTemplates" store and add-item is shown; with 0,
						// a toast is shown and add-item stays hidden.
						if (j.getInt("shoppingTemplatesCount") > 0) {
							UserData.saveDataAgainstKey(getApplicationContext(), "ShopTemplates", "templates", j.getString("ShippingTemplates"));

							if (!addnewitem.isShown()) {
								addnewitem.setVisibility(View.VISIBLE);
							}

						} else {
							Toast.makeText(MyShop.this, "You don't have shipping template, Please add shipping template in order to add listing.", Toast.LENGTH_LONG).show();
							addnewitem.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
					}

					// Reached on every true status, even when the template lookup above failed.
					if (!shopinfo.isShown()) {
						shopinfo.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A request still running would otherwise leave its loader on a window that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public void showLoader(Context context, String title, String message) {
		// This overload gives an indeterminate dialog; onPostExecute dismisses it through
		// hideLoader.
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public void hideLoader() {
		progressDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopinfo:
			GotoIntent("com.shopping.etsy.shop.SHOPINFOTABS");
			break;
		case R.id.addnewitem:
			GotoIntent("com.shopping.etsy.shop.LISTITEM");
			break;
		}
	}
}
