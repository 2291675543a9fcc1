/*
 * Shows a shop's current banner and lets the owner replace it with a picked image or remove it on
 * the server. onCreate reads the banner address and shop id from the launching intent, builds the
 * upload address from them and the device id, and starts a background download of the current
 * banner. Picking a picture comes back through onActivityResult, which checks its size and pixel
 * dimensions before UploadImage sends the file. Removal asks for confirmation and then runs
 * SilentCallsToServer. All three background tasks share one progress dialog, and the title bar can
 * switch to a search field.
 */
package com.shopping.etsy.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import classes.server.JsonParse;
import classes.server.ServerRequest;
import classes.server.UploadImageFile;

import com.etsy.common.Functions;
import com.shopping.etsy.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class EditBanner extends Activity implements View.OnClickListener {
	/**
	 * Request code handed to the picker and matched in onActivityResult to recognise its result.
	 */
	private static final int PICK_IMAGE = 0;
	/**
	 * True while the search field replaces the title text; only ToggleSearch flips it.
	 */
	private boolean searchon = false;
	private EditText search_area;

	/**
	 * Shared by every background task; each showLoader overwrites the reference, so hideLoader
	 * cancels only the most recently shown dialog.
	 */
	private ProgressDialog progressDialog;
	private ImageView image;
	private String banner;
	private TextView titlebar_text;
	private String android_id;
	/**
	 * Upload address built in onCreate and read later by UploadImage on its background thread.
	 */
	private String url;
	/**
	 * File path set in onActivityResult just before UploadImage starts; the task reads it instead
	 * of its arguments.
	 */
	private String upload_img;
	private String shop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_banner);

		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Both extras are needed; without them url, shop_id and image stay null and no download
		// starts.
		if (getIntent().hasExtra("banner_image")
				&& getIntent().hasExtra("shop_id")) {
			banner = getIntent().getExtras().getString("banner_image");
			shop_id = getIntent().getExtras().getString("shop_id");
			url = ServerRequest.getAppURL() + "ajax.php?android_id="
					+ android_id + "&shop_id=" + shop_id
					+ "&action=uploadShopBanner";

			image = (ImageView) findViewById(R.id.banner_image);
			// A banner string of four characters or fewer is taken as no banner, so the layout's
			// default picture stays.
			if (banner.length() > 4) {
				new DownloadImages().execute(banner);
			}
		}

		handleTitleBar();

		Button removeBanner = (Button) findViewById(R.id.remove_banner);
		removeBanner.setOnClickListener(this);

		Button chooseFromLibrary = (Button) findViewById(R.id.choose_from_library);
		chooseFromLibrary.setOnClickListener(this);
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// A request still running would otherwise leave its loader on a window that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public void showLoader(final Context context, String title, String message) {
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public void hideLoader() {
		progressDialog.cancel();
	}

	public void onBackPressed() {
		// Back always opens the main tabs and finishes this screen rather than returning to the
		// previous one.
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		startActivity(i);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				try {
					// A null result from the picker makes this throw, which lands in the
					// NullPointerException handler below.
					Uri selectedImage = imageReturnedIntent.getData();
					Log.e("image", selectedImage.toString());

					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// The DATA column turns the content Uri into a file path, which both the
					// decoder and the upload need.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close();

					// Only the size is read first, so a large photo is not decoded whole to check it.
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					bounds.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, bounds);

					File file = new File(filePath);
					upload_img = filePath;
					// Whole kilobytes by integer division: a 1,500,000-byte file gives 1464.
					long fileSizeInKB = file.length() / 1024;

					Log.e("image", "Width" + bounds.outWidth);
					Log.e("image", "Height" + bounds.outHeight);

					// Only an exact 760 by 100 image passes; 1520 by 200 is rejected even though
					// the shape matches.
					if (bounds.outWidth == 760
							&& bounds.outHeight == 100) {
						// The limit is 2048 KB; the message divides again, so a 3500 KB file is
						// reported as 3 MB.
						if (fileSizeInKB < 2048) {
							// The full decode happens only after both checks pass, and the preview
							// is shown before the upload result is known.
							Bitmap yourSelectedImage = BitmapFactory
									.decodeFile(filePath);
							image.setImageBitmap(yourSelectedImage);
							// The argument is ignored; the task uses the url and upload_img
							// fields.
							new UploadImage().execute("");
						} else {
							Toast.makeText(
									this,
									"Image size should be less than 2MB, your image size is "
											+ fileSizeInKB / 1024 + " MB",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								"Please select a valid image(760x100)",
								Toast.LENGTH_LONG).show();
					}
					
				} catch (NullPointerException e) {
					Toast.makeText(
							this,
							"This could happend if your device is plugged to your computer, please unplug your device and try again.",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(
							this,
							"Please report this in We're listening section, we'll get back to you ASAP.",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void UnderConstruction() {
		Toast t = Toast.makeText(this, "Under Construction", Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * Any image type through a chooser; the pick returns to onActivityResult under PICK_IMAGE.
	 */
	public void chooseFromLibrary() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				PICK_IMAGE);
	}

	private void RemoveBanner() {
		// This local url hides the field, so the upload address stays as built in onCreate.
		String url = ServerRequest.getAppURL() + "ajax.php?android_id="
				+ android_id + "&shop_id=" + shop_id + "&action=removeBanner";
		new SilentCallsToServer().execute(url);
	}

	/**
	 * Starts the named action and finishes this screen; here it is only called with the shop info
	 * tabs action.
	 */
	private void GotoIntent(String IntentName) {
		if (IntentName != "") {
			Intent i = new Intent(IntentName);
			startActivity(i);
			this.finish();
		}
	}

	/**
	 * Fetches the given address on a background thread and expects JSON with a boolean status; it
	 * is only used for banner removal, so its messages speak of removal.
	 */
	public class SilentCallsToServer extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			showLoader(EditBanner.this, "", "Please wait...!");
		}

		@Override
		protected String doInBackground(String... params) {
			ServerRequest sr = new ServerRequest();
			return sr.getData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoader();
			// Stays false when the response cannot be parsed, so the user sees the failure
			// message.
			boolean removed = false;
			try {
				removed = JsonParse.parseJson(result).getBoolean("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (removed) {
				// Puts back the bundled placeholder once the server confirms removal.
				image.setImageResource(R.drawable.banner_image);
				Toast.makeText(EditBanner.this, "Banner successfully removed!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(EditBanner.this, "Banner could not be removed, please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uploads the file at upload_img to url and reports whether the server's JSON status was true.
	 */
	private class UploadImage extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();
			showLoader(EditBanner.this, "Please wait...!",
					"Image is being uploaded...!");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			UploadImageFile uf = new UploadImageFile();
			String response = uf.uploadFile(upload_img, url);
			try {
				return JsonParse.parseJson(response).getBoolean("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when the response has no readable status, which counts as a failed upload.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoader();
			if (result) {
				Toast.makeText(EditBanner.this, "Banner has uploaded successfully.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(EditBanner.this, "Banner could not be uploaded, please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void handleTitleBar() {
		ImageButton back = (ImageButton) findViewById(R.id.title_backbtn);
		back.setOnClickListener(this);

		ImageButton search = (ImageButton) findViewById(R.id.title_search_btn);
		search.setOnClickListener(this);

		ImageButton homebutton = (ImageButton) findViewById(R.id.homebutton);
		homebutton.setOnClickListener(this);

		search_area = (EditText) findViewById(R.id.search_area);
		// Returning false lets the key still reach the field, so typing keeps working.
		search_area.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN makes one Enter press search once rather than on both down
				// and up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					handleSearchBtn();
				}
				return false;
			}
		});

		titlebar_text = (TextView) findViewById(R.id.topbarname);
		titlebar_text.setText("Edit Banner");
	}

	private void advanceSearch(String url) {
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");
		intent.putExtra("URL", url);
		intent.putExtra("catName", "Search Results");
		startActivity(intent);
		this.finish();
	}

	public void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open after focus moves, until hideKeyboard or
		// ToggleSearch closes it.
		inputMethodManager.toggleSoftInputFromWindow(
				search_area.getApplicationWindowToken(),
				InputMethodManager.SHOW_FORCED, 0);
	}

	public void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_area.getWindowToken(), 0);
	}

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

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts here, whether or not it can reach the server.
		return activeNetworkInfo != null;
	}

	public void networkDown(final Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so only Okay closes it; it is used for both connection and input-length
		// messages.
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void handleSearchBtn() {
		String url;
		String search_on = search_area.getText().toString();
		// Blank text toggles the field instead: the first tap on the search icon opens it, and a
		// tap with text searches.
		if (!search_on.trim().equals("")) {
			// Length is checked on the trimmed text, so " a " is rejected, but the untrimmed text
			// is what gets encoded.
			if (search_on.trim().length() > 1) {
				String query = "&query=" + Uri.encode(search_on);
				// The app version is sent along with the query to the search endpoint.
				String version = "&version=" + Functions.getCURRENTVERSION();
				url = ServerRequest.getAppURL() + "search.php?android_id="
						+ android_id + query + version;

				if (isNetworkAvailable()) {
					advanceSearch(url);
				} else {
					networkDown(EditBanner.this,
							"Internet connection not available");
				}
			} else {
				networkDown(EditBanner.this,
						"Minimum 2 characters allowed.");
			}
		} else {
			ToggleSearch();
		}

	}

	private void deleteConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick Yes or No; only Yes sends the removal request.
		builder.setMessage("Would you really like to remove the banner?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								RemoveBanner();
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
	 * Handles both the title bar buttons and the body buttons registered in onCreate and
	 * handleTitleBar.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homebutton:
			Intent i = new Intent("com.shopping.etsy.MAINTABS");
			startActivity(i);
			this.finish();
			break;

		case R.id.remove_banner:
			deleteConfirmation();
			break;

		case R.id.choose_from_library:
			chooseFromLibrary();
			break;
		case R.id.back:
			// Both back controls lead to the shop info tabs and finish this screen.
			GotoIntent("com.shopping.etsy.shop.SHOPINFOTABS");
			break;
			
		case R.id.title_backbtn:
			Intent j = new Intent("com.shopping.etsy.shop.SHOPINFOTABS");
			startActivity(j);
			this.finish();
			break;
		case R.id.title_search_btn:
			handleSearchBtn();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the current banner from its address off the main thread and shows it in image.
	 */
	private class DownloadImages extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {

			String urldisplay = urls[0];
			Bitmap icon = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// Null when the download or decode fails, and onPostExecute then sets a null bitmap,
			// clearing the view.
			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			image.setImageBitmap(result);
		}
	}

}
