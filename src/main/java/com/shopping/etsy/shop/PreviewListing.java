/*
 * Previews a new listing whose fields arrive as a HashMap under the "paramaters" extra and lets
 * the user publish, draft, edit or drop it. onCreate sets up the title bar, routes the four
 * buttons to onClick, then handleButtons reads the map, fills title, image, price, quantity and
 * description, and adds android_id to it. Publish (after a confirmation) and draft first put
 * "state" into the same map and then run PostRequest, which uploads the image path and the whole
 * map behind a progress dialog and reports the reply's "status". Edit forwards the map to the edit
 * screen; delete only returns to the main tabs after confirmation.
 */
package com.shopping.etsy.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.server.ServerRequest;

import com.etsy.common.FileUploadingPost;
import com.etsy.common.Functions;
import com.shopping.etsy.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PreviewListing extends Activity implements View.OnClickListener {

	/**
	 * The listing map shared by the preview, onClick and PostRequest; it stays null if the intent
	 * lacks the "paramaters" extra.
	 */
	private HashMap<String, String> params;
	/**
	 * Set by showLoader; onDestroy dismisses it if one was ever created.
	 */
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listing_review);
		handleTitleBar("Preview Listing");
		handleRequest();
		handleButtons();
	}

	private void handleButtons() {
		params = null;

		// Requires the intent to carry extras; GotoIntentWithParams uses the same "paramaters" key
		// when forwarding the map.
		if (getIntent().getExtras().containsKey("paramaters")) {
			params = (HashMap<String, String>) getIntent().getExtras()
					.getSerializable("paramaters");
		}

		if (params != null) {
			TextView title = (TextView) findViewById(R.id.listing_title);
			title.setText(params.get("title"));

			// "listing_image" holds a file path; decodeFile yields null for a path it cannot
			// decode, which leaves the image view empty.
			Bitmap yourSelectedImage = BitmapFactory.decodeFile(params
					.get("listing_image"));
			ImageView img = (ImageView) findViewById(R.id.listing_image);
			img.setImageBitmap(yourSelectedImage);

			TextView price = (TextView) findViewById(R.id.listing_price);
			// The stored text is prefixed as is, so "12.5" shows as "$12.5".
			price.setText("$" + params.get("price"));

			TextView quantity = (TextView) findViewById(R.id.listing_quantity);
			quantity.setText(params.get("quantity"));

			TextView description = (TextView) findViewById(R.id.listing_description);
			description.setText(params.get("description"));
			
			String android_id = Settings.Secure.getString(getContentResolver(),
	                Settings.Secure.ANDROID_ID); 
			
			// Added after the preview is filled so it travels with every later upload and with the
			// map forwarded to edit.
			params.put("android_id", android_id);
		}
	}

	private void handleRequest() {
		Button deleteButton = (Button) findViewById(R.id.listing_delete_btn);
		deleteButton.setOnClickListener(this);
		Button draftButton = (Button) findViewById(R.id.listing_draft_btn);
		draftButton.setOnClickListener(this);
		Button publishButton = (Button) findViewById(R.id.listing_publish_btn);
		publishButton.setOnClickListener(this);
		Button editButton = (Button) findViewById(R.id.listing_edit_btn);
		editButton.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		i.putExtra("second_tab", true);
		startActivity(i);
		finish();
	}

	/**
	 * The back arrow behaves like the back key, search and home are hidden, and the title takes
	 * 0.85 of the bar's weight.
	 */
	private void handleTitleBar(String titleText) {
		ImageButton titlebar_btns = (ImageButton) findViewById(R.id.title_backbtn);
		titlebar_btns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titlebar_btns = (ImageButton) findViewById(R.id.title_search_btn);
		titlebar_btns.setVisibility(View.GONE);

		titlebar_btns = (ImageButton) findViewById(R.id.homebutton);
		titlebar_btns.setVisibility(View.GONE);

		TextView titlebar_text = (TextView) findViewById(R.id.topbarname);
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) titlebar_text
				.getLayoutParams();
		l.weight = 0.85f;
		titlebar_text.setLayoutParams(l);
		l.topMargin = 2;

		titlebar_text.setText(titleText);

	}

	/**
	 * "Yes" only returns to the main tabs and closes this screen; no request is sent.
	 */
	private void deleteConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Would you like to delete this listing?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent i = new Intent("com.shopping.etsy.MAINTABS");
						i.putExtra("second_tab", true);
						startActivity(i);
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shown after a draft upload whose reply has a true "status".
	 */
	private void draftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(" Item has successfully been added to your draft!")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void publishConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Publishing this listing will cost a non-refundable fee of $0.20 USD. For more details, please visit Etsy.com help center. http://www.etsy.com/help/article/2144")
				.setCancelable(false)
				.setPositiveButton("I understand",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								new PostRequest("publish").execute("");
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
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
	 * Each call replaces progressDialog, so hideLoader cancels the most recent one.
	 */
	public void showLoader(Context context, String title, String message) {
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public void hideLoader() {
		progressDialog.cancel();
	}

	public List<NameValuePair> buildParams() {
		List<NameValuePair> par = Functions.createPostParams(params);
		return par;
	}

	/**
	 * Starts the named action with the map as extra, logs the map and finishes this screen.
	 */
	private void GotoIntentWithParams(String intentName,
			HashMap<String, String> params) {
		if (intentName != "") {
			Intent i = new Intent(intentName);
			i.putExtra("paramaters", params);
			Log.e("parameters", params.toString());
			startActivity(i);
			finish();
		}
	}

	/**
	 * Publish and draft both write "state" before their request, so the value in the map decides
	 * what the upload carries; edit forwards the map with whatever "state" earlier clicks left.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listing_publish_btn:
			params.put("state", "active");
			publishConfirmation();
			break;
		case R.id.listing_draft_btn:
			params.put("state", "draft");
			new PostRequest("draft").execute("");
			break;
		case R.id.listing_edit_btn:
			GotoIntentWithParams("com.shopping.etsy.shop.EDITLISTITEM", params);
			break;
		case R.id.listing_delete_btn:
			deleteConfirmation();
			break;
		default:
			break;
		}
	}

	/**
	 * One upload of the listing; requestType decides which success message follows.
	 */
	private class PostRequest extends AsyncTask<String, Void, String> {

		private String requestType;
		private Boolean showDraft = false;

		public PostRequest(String type) {
			requestType = type;

			// Only the "draft" literal passed by onClick sets showDraft; "publish" ends in the
			// plain success toast.
			if (requestType == "draft") {
				showDraft = true;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both request types show the same loader text.
			showLoader(PreviewListing.this, "Please wait...!",
					"List is being added...!");
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The map itself is sent, so every key gathered so far goes along, including state and
			// android_id.
			String response = FileUploadingPost.upload(ServerRequest.getAppURL()
					+ "ajax.php?action=creatListing", params
					.get("listing_image"), params);
			Log.e("r", response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			
			boolean added = false;
			try {
				JSONObject j = new JSONObject(result);
				added = j.getBoolean("status");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
			// The loader closes before any message, on success and failure alike.
			hideLoader();
			if (!added) {
				// A false status, or a result that is not JSON.
				Toast.makeText(PreviewListing.this, "Item could not be added, please try again.", Toast.LENGTH_LONG).show();
			} else if (showDraft) {
				draftDialog();
				
			} else {
				Toast.makeText(PreviewListing.this, "Item has added successfully.", Toast.LENGTH_LONG).show();
			}
		}
	}

}
