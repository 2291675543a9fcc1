/*
 * Loads the device owner's shop and shows its name, title, announcement and message to buyers,
 * with the name locked. onCreate hides the form, reads ANDROID_ID and, if a network is active,
 * runs EtsyShop; on a true "status" setInfo fills the fields and keeps shop_id and the banner
 * image URL, then shows the form. The save button runs saveEtsyShop, which posts title,
 * announcement and message with shop_id and android_id and toasts the result. Tapping the editShop
 * area opens the banner editor with shop_id and image_url and closes this screen.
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

public class ShopInfo extends Activity {
	private LinearLayout shop_info_layout;
	private EditText shopName;
	private EditText shopTitle;
	private EditText shopAnnouncement;
	private EditText messageToBuyers;
	private String response;
	private String android_id;
	/**
	 * Banner URL from the loaded shop, passed on to the banner editor.
	 */
	private String image_url;
	private String shop_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopinfo);
		
		shop_info_layout = (LinearLayout) findViewById(R.id.shop_info_layout);
		shop_info_layout.setVisibility(LinearLayout.GONE);
		
		// Device identifier used in the lookup query and the save post.
		android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		String url  =  ServerRequest.getAppURL()  +"ajax.php?action=findAllUserShops&android_id=" + android_id;
		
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
					new saveEtsyShop().execute("");
				} else {
					networkDown(ShopInfo.this, "Internet connection not available");
				}
			}
		});
		
		// Before setInfo succeeds, image_url and shop_id are still null and are sent as such.
		LinearLayout l = (LinearLayout) findViewById(R.id.editShop);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("com.shopping.etsy.shop.EDITBANNER");
				intent.putExtra("banner_image",
						image_url);
				intent.putExtra("shop_id", shop_id);
				// A fixed value, not taken from the shop.
				intent.putExtra("catName", "Search Results");
				startActivity(intent);
				finish();
			}
		});
	}
	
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
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	/**
	 * Views are looked up here only, so saving depends on a successful load; a missing key stops
	 * at that line and leaves the form hidden.
	 */
	private void setInfo() {
		shopName = (EditText) findViewById(R.id.shop_name);
		shopTitle = (EditText) findViewById(R.id.shop_title);
		shopAnnouncement = (EditText) findViewById(R.id.shop_announcement);
		messageToBuyers = (EditText) findViewById(R.id.message_to_buyers);
		
		JSONObject jObject;
		
		try {
			jObject = new JSONObject(this.response);
			
			JSONObject shop = jObject.getJSONObject("shop");
			
			shopName.setText(shop.getString("shop_name"));
			// Save sends no name, so the field is read-only.
			shopName.setEnabled(false);
			shopTitle.setText(shop.getString("title"));
			// Read after the title, so a missing "shop_name" or "title" leaves shop_id and
			// image_url unset.
			shop_id = shop.getString("shop_id");
			image_url = shop.getString("image_url_760x100");
			shopAnnouncement.setText(shop.getString("announcement"));
			messageToBuyers.setText(shop.getString("sale_message"));
			
			shop_info_layout.setVisibility(LinearLayout.VISIBLE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onBackPressed() {
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		i.putExtra("second_tab", true);
		startActivity(i); 
		finish();
	}
	
	/**
	 * GET of the lookup URL off the main thread; the reply is handled on the main thread.
	 */
	private class EtsyShop extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Toast t = Toast.makeText(ShopInfo.this, "Please wait..!", Toast.LENGTH_LONG);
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
			
			ShopInfo.this.response = result;
			
			try {
				// A false "status" means the device has no shop, and the form stays hidden. So does
				// an answer that is not JSON, which says the server is busy.
				boolean hasShop = new JSONObject(ShopInfo.this.response).getBoolean("status");
				
				if(!hasShop) {
					Functions.showError(ShopInfo.this, "You do not have any shop!"); 
				}
				else 
				{
					setInfo();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Functions.serverDownMessage(ShopInfo.this);
			}
		}
		
	}
	
	/**
	 * Posts the three editable texts; shop_id and android_id come from the activity's fields.
	 */
	private class saveEtsyShop extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String title = shopTitle.getText().toString();
			String announcement = shopAnnouncement.getText().toString();
			String message = messageToBuyers.getText().toString();
			
			Map<String, String> extra = new HashMap<String, String>(); 
			extra.put("title" , title);
			extra.put("announcement", announcement);
			// Sent as "message", though the load read it from "sale_message".
			extra.put("message", message);
			extra.put("shop_id", shop_id);
			extra.put("action", "safeShopInfo");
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
				// Only a JSON reply with a true "status" counts as saved; anything else shows the
				// failure toast.
				updated = new JSONObject(result).getBoolean("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Toast t = Toast.makeText(ShopInfo.this, updated ? "Shop updated...!"
					: "Shop could not be updated, please try again.", Toast.LENGTH_LONG);
			t.show();
		}
		
	}
}
