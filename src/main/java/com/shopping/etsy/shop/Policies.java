/*
 * Loads the device owner's shop policies from the server, shows them in six editable fields and
 * posts edits back. onCreate hides the form, reads ANDROID_ID and, if a network is active, starts
 * EtsyShop with a GET URL built from that id. EtsyShop stores the raw reply in response and, when
 * its "status" is true, calls setInfo, which parses the "shop" object, fills the fields, keeps
 * shop_id and reveals the form. The save button runs saveEtsyShop, which reads the same fields,
 * posts them with shop_id and android_id, and toasts the outcome taken from the reply's "status".
 */
package com.shopping.etsy.shop;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import classes.server.ServerRequest;

import com.etsy.common.Functions;
import com.shopping.etsy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Policies extends Activity {
	/**
	 * Hidden in onCreate and shown only at the end of setInfo, so the fields never appear before a
	 * shop has been parsed.
	 */
	private LinearLayout shop_policies;
	private EditText welcome_message;
	private EditText payment_policy;
	private EditText shipping_policy;
	private EditText refund_policy;
	private EditText additional_info;
	private EditText seller_info;
	/**
	 * Raw reply of the lookup request; onPostExecute parses it for "status" and setInfo parses it
	 * again for "shop".
	 */
	private String response;
	/**
	 * Taken from the loaded shop and sent back with each save under the same key.
	 */
	private String shop_id;
	/**
	 * Device identifier used both in the lookup query string and in the save post body.
	 */
	private String android_id;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policies);
		
		shop_policies = (LinearLayout) findViewById(R.id.shop_policies_layout);
		shop_policies.setVisibility(LinearLayout.GONE);
		
		android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		String url  =  ServerRequest.getAppURL()  +"ajax.php?action=findAllUserShops&android_id=" + android_id;
		
		// Only the initial load is gated here; with no active network the alert shows and the form
		// stays hidden.
		if(isNetworkAvailable()) {
			new EtsyShop().execute(url);
		} else {
			networkDown(this, "Internet connection not available");
		}
		
		Button save_changes_btn = (Button) findViewById(R.id.save_changes);
		
		save_changes_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNetworkAvailable()) {
					// The argument is not read; doInBackground takes its values from the fields.
					new saveEtsyShop().execute("");
				} else {
					networkDown(Policies.this, "Internet connection not available");
				}
			}
		});
	}
	
	/**
	 * Modal alert whose one button only closes it; setCancelable(false) means the back key does
	 * not dismiss it.
	 */
	public void networkDown(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		.setCancelable(false)
		.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Checks only that an active network exists, not that it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	/**
	 * Returns to the main tabs with "second_tab" set, and finish removes this screen so back does
	 * not return here.
	 */
	@Override
    public void onBackPressed() {
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		i.putExtra("second_tab", true);
		startActivity(i); 
		finish();
	}
	
	/**
	 * The field views are looked up here and nowhere else, so saveEtsyShop depends on this having
	 * run. Any missing key makes getString throw, which skips the remaining fields, shop_id and
	 * the visibility change, leaving the form hidden.
	 */
	private void setInfo() {
		welcome_message = (EditText) findViewById(R.id.welcome_message);
		payment_policy = (EditText) findViewById(R.id.payment_policy);
		shipping_policy = (EditText) findViewById(R.id.shipping_policy);
		refund_policy = (EditText) findViewById(R.id.refund_policy);
		additional_info = (EditText) findViewById(R.id.additional_information);
		seller_info = (EditText) findViewById(R.id.seller_information);
		
		JSONObject jObject;
		
		try {
			jObject = new JSONObject(this.response);
			
			JSONObject shop = jObject.getJSONObject("shop");
			
			// JSON nulls come back as the interned "null" string
			if(shop.getString("policy_welcome") != "null") {
				welcome_message.setText(shop.getString("policy_welcome"));
			}
			
			if(shop.getString("policy_payment") != "null") {
				payment_policy.setText(shop.getString("policy_payment"));
			}
			
			if(shop.getString("policy_shipping") != "null") {
				shipping_policy.setText(shop.getString("policy_shipping"));
			}
			
			if(shop.getString("policy_refunds") != "null") {
				refund_policy.setText(shop.getString("policy_refunds"));
			}
			
			if(shop.getString("policy_additional") != "null") {
				additional_info.setText(shop.getString("policy_additional"));
			}
			
			if(shop.getString("policy_seller_info") != "null") {
				seller_info.setText(shop.getString("policy_seller_info"));
			}
			
			// Read after all six texts, so a missing policy key also leaves shop_id unset.
			this.shop_id = shop.getString("shop_id");
			
			shop_policies.setVisibility(LinearLayout.VISIBLE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the URL passed to execute off the main thread; onPostExecute then runs on the main
	 * thread with the reply.
	 */
	private class EtsyShop extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Toast t = Toast.makeText(Policies.this, "Please wait..!", Toast.LENGTH_LONG);
			t.show();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			
			ServerRequest sr = new ServerRequest();
			String url = urls[0];
		    return sr.getData(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Stored before parsing so setInfo can read the same text.
			Policies.this.response = result;
			
			try {
				// A false "status" shows an error and keeps the form hidden; a reply that is not
				// JSON or has no "status" only prints the stack trace.
				boolean hasShop = new JSONObject(Policies.this.response).getBoolean("status");
				
				if(!hasShop) {
					Functions.showError(Policies.this, "You do not have any shop!"); 
				}
				else 
				{
					setInfo();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Posts the current field texts as one form; shop_id and android_id come from the activity's
	 * fields.
	 */
	private class saveEtsyShop extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) { 
			
			String wel_msg = welcome_message.getText().toString();
			String pay_policy = payment_policy.getText().toString();
			String ship_policy = shipping_policy.getText().toString();
			String ref_policy = refund_policy.getText().toString();
			String add_info = additional_info.getText().toString();
			String sel_info = seller_info.getText().toString();
			
			Map<String, String> extra = new HashMap<String, String>(); 
			extra.put("policy_welcome" , wel_msg);
			extra.put("policy_payment", pay_policy);
			extra.put("policy_shipping", ship_policy);
			extra.put("policy_refunds", ref_policy);
			extra.put("policy_additional", add_info);
			extra.put("policy_seller_info", sel_info);
			extra.put("shop_id", shop_id);
			// The action travels in the post body here, whereas the lookup put it in the query
			// string.
			extra.put("action", "safeShopPolicies");
			extra.put("android_id", android_id);
			
			List<NameValuePair> par = Functions.createPostParams(extra);
			String url = ServerRequest.getAppURL() + "ajax.php";
			ServerRequest sr = new ServerRequest(); 
			
			String r = sr.postData(url, par);
			
			return r;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Logged, and the toast says whether the server saved the changes.
			Log.e("r", result);
			boolean updated = false;
			try {
				// Anything but JSON with a true "status" leaves updated false, so the failure
				// toast shows.
				updated = new JSONObject(result).getBoolean("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Toast t = Toast.makeText(Policies.this, updated ? "Shop updated...!"
					: "Shop could not be updated, please try again.", Toast.LENGTH_LONG);
			t.show();
		}
		
	}
}
