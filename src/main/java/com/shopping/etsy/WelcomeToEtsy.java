/*
 * Shows a welcome screen that syncs this device's user with the server, then moves on to the main
 * tabs. onCreate opens the local database and reads the stored users. If any exist, updateSync
 * asks the server to validate permissions for the device's ANDROID_ID and deletes the stored user
 * on a false status. Otherwise authenticateUser posts that ID and stores the returned login name
 * on success. Both tasks do their network call in the background and end in gotoMainpage whatever
 * the outcome, while a missing network brings up a dialog and a refresh button for retrying
 * authentication.
 */
package com.shopping.etsy;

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
import android.view.View;
import android.widget.Button;

import classes.database.DatabaseAdapter;
import classes.server.JsonParse;
import classes.server.ServerRequest;
import classes.tables.Users;

import com.etsy.common.Functions;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeToEtsy extends Activity{
	private DatabaseAdapter db;
	private Users UserModel;
	private long _id;
	/**
	 * Set only when find returns a non-null list, and it guards the delete in updateSync.
	 */
	private boolean hasUser = false;
	private Button refresh_it;
	private String android_id;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcometoetsy);
		android_id = Settings.Secure.getString(
				this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		db = new DatabaseAdapter(this);
		db.open();
		UserModel = new Users(db);
		List<HashMap<String, String>> currentUser = UserModel.find();
		if(currentUser!=null){
			hasUser = true;
			// Only the first stored row's _id is kept, and updateSync later deletes by it.
			_id = Integer.parseInt(currentUser.get(0).get("_id"));
		}
		// Stays 0 when find returns null, which sends onCreate down the authentication path.
		int count = 0;
		if(currentUser!=null)
			count = currentUser.size();
		refresh_it = (Button)findViewById(R.id.refresh_it);
		refresh_it.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hidden while a request is pending, and shown again only by the Okay button of
				// the network dialog.
				refresh_it.setVisibility(View.GONE);
				if(isNetworkAvailable()){
					authenticateUser();
				} else {
					networkDown(WelcomeToEtsy.this, "Please connect to internet to sync data and press refresh");
				}
			}
		});
		// A stored user only needs its permissions revalidated; otherwise authenticate this device
		if(count>0){
			checkForUpdate();
		} else {
			if(isNetworkAvailable()){
				authenticateUser();
			} else {
				networkDown(this, "Please connect to internet to sync data and press refresh");
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		db.close();
	}
	public void authenticateUser(){
		String url = ServerRequest.getURL()+"ajax.php";
		new authenticateUser().execute(url);
	}
	private class authenticateUser extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String url = ServerRequest.getURL()+"ajax.php";
			List<NameValuePair> params = Functions.authenticateParams(android_id);
			ServerRequest sr = new ServerRequest();
			// Runs on the background thread, and the response string is passed to onPostExecute on
			// the UI thread.
			String response = sr.postData(url, params);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject json = JsonParse.parseJson(response);
				if(json.getBoolean("status")) {
					String loginname = json.getString("loginname");
					// Only a true status stores a user; a false status or bad JSON goes to the
					// main page with nothing saved. onStop may have closed the database already.
					db.open();
					UserModel.insert(EtsyActivity.getUserMapping(loginname, "authenticated"));
					db.close();
					gotoMainpage();
				} else {
					gotoMainpage();
				}
			} catch (JSONException e) {
				gotoMainpage();
			}
		}
	}
	private void checkForUpdate(){
		new updateSync().execute("");
	}
	
	private class updateSync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Unlike authentication, this is a GET built on getAppURL, with the device ID in the
			// query string.
			String url = ServerRequest.getAppURL()+"ajax.php?action=validateAllPermisions&android_id="+android_id;
			ServerRequest sr = new ServerRequest();
			String response = sr.getData(url);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject json = JsonParse.parseJson(response);
				// Permissions no longer valid: forget the stored user
				if(!json.getBoolean("status")) {
					if(hasUser){
						// onStop may have closed the database already.
						db.open();
						// The where clause is built from the _id read in onCreate, so it removes
						// only that stored row.
						UserModel.deleteById("_id = "+_id);
						db.close();
					}
					gotoMainpage();
				} else {
					gotoMainpage();
				}
			} catch (JSONException e) {
				gotoMainpage();
			}
		}
	}
	public void gotoMainpage(){
		// Each call starts a new thread that waits about one second before opening the main tabs.
		Thread timer = new Thread(){
			@Override
			public void run(){
				try{
					sleep(1000);
		        	}catch(InterruptedException e){
					e.printStackTrace();
				}finally{
					Intent in = new Intent("com.shopping.etsy.MAINTABS");
					startActivity(in);
					finish();
				}
			}
		};
		timer.start();
	}
	public void networkDown(Context context, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		                 dialog.cancel();
		                 // Lets the user retry by pressing refresh after connecting, and that
		                 // press checks the network again first.
		                 refresh_it.setVisibility(View.VISIBLE);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Returns true whenever an active network entry exists, without checking its connection
	    // state.
	    return activeNetworkInfo != null;
	}
}
