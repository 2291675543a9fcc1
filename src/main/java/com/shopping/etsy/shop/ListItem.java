/*
 * Collects the fields of a new shop listing, one image from the gallery or camera, and a shipping
 * template, then checks the form and hands everything to a preview screen as a map of strings in
 * an intent extra. Spinners are filled in onCreate from resource arrays and from shipping
 * templates stored as JSON in user data. The template ids are kept in an array in the same order
 * as the spinner rows, so a selected row can be turned back into an id. The image comes back
 * through onActivityResult, which stores its path in upload_img only if the image passes a size
 * check, and previewListing refuses to go on until that happens. A title-bar search box switches
 * places with the title and builds a search URL that opens a results screen.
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import classes.forms.Listing;
import classes.imageutils.Utils;
import classes.server.ServerRequest;

import com.etsy.common.Functions;
import com.etsy.common.UserData;
import com.shopping.etsy.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button wired in onCreate and handleTitleBar, and
 * onClick dispatches on the view id.
 */
public class ListItem extends Activity implements View.OnClickListener {
	/**
	 * Device id read in onCreate and sent as the android_id query parameter of every search URL.
	 */
	private String android_id; 
	private EditText search_area;
	/**
	 * True while the search box is shown in place of the title; only ToggleSearch changes it.
	 */
	private boolean searchon = false;
	private TextView titlebar_text; 
	private ProgressDialog progressDialog;
	/**
	 * Raw resource values behind the spinners; all but what_is_it pass through getSpinnerItems
	 * before display, so the spinners show reformatted labels rather than these strings.
	 */
	private String[] who_made_it;
	private String[] what_is_it;
	private String[] when_made;
	private String[] recepient;
	private String[] occassion;
	private ImageView image;
	/**
	 * Absolute path of the last accepted image, or null until one is accepted; previewListing
	 * sends it as listing_image.
	 */
	private String upload_img = null;
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int PICK_IMAGE = 0;
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * Parallel to the shipping template spinner: entry i is the id of the template whose title is
	 * row i.
	 */
	private int[] shipping_ids;
	
	/**
	 * setContentView has to run before any findViewById below, and handleTitleBar has to run
	 * before the search box is used, because it assigns search_area and titlebar_text.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 	    
        image = (ImageView) findViewById(R.id.listing_image);
        
    	handleTitleBar();
    	
    	who_made_it = getResources().getStringArray(R.array.who_made_it);
    	what_is_it = Functions.getCategoriesArray();
    	when_made = getResources().getStringArray(R.array.when_made);
    	recepient = getResources().getStringArray(R.array.recipient);
    	occassion = getResources().getStringArray(R.array.occasion);
    	
    	Button choose_image = (Button)findViewById(R.id.choose_image);
    	choose_image.setOnClickListener(this);

    	Spinner w_m_it = (Spinner)findViewById(R.id.who_made_it);
    	Spinner w_is_it = (Spinner)findViewById(R.id.category);
    	Spinner w_made = (Spinner)findViewById(R.id.when_made);
    	Spinner reciep = (Spinner)findViewById(R.id.recepient);
    	Spinner occas = (Spinner)findViewById(R.id.occassion);
    	
    	// Each raw value becomes a display label; for example "made_to_order" would become "Made
    	// To Order".
    	String[] values = getSpinnerItems(who_made_it);
    	setSpinnerValues(values, w_m_it);
    	setSpinnerValues(what_is_it, w_is_it);
    	values = getSpinnerItems(when_made);
    	setSpinnerValues(values, w_made);
    	values = getSpinnerItems(recepient);
    	setSpinnerValues(values, reciep);
    	values = getSpinnerItems(occassion);
    	setSpinnerValues(values, occas);
    	setShippingTemplates();
    	
    	
    	Button preview_listing = (Button) findViewById(R.id.priviewListing);
    	preview_listing.setOnClickListener(this);
    	
    	Button photoButton = (Button) this.findViewById(R.id.button1);
        photoButton.setOnClickListener(this);
    }  
    
    /**
     * Reads the JSON array stored under "templates" in "ShopTemplates", takes title and
     * shipping_template_id from each element, and fills titles and shipping_ids at the same index.
     * If parsing throws a JSONException, the spinner gets no adapter, so getParamsList finds
     * nothing selected and sends an empty shipping id.
     */
    private void setShippingTemplates() {
    	JSONArray templates;
    	String jString = UserData.getDataAgainstKey(getApplicationContext(), "ShopTemplates", "templates");
    	try {
			templates = new JSONArray(jString);
			String[] titles = new String[templates.length()];
			shipping_ids = new int[templates.length()];
			for(int i=0; i < templates.length(); i++) {
    		
    			JSONObject offerObject = templates.getJSONObject(i);
    			titles[i] = offerObject.getString("title");
    			shipping_ids[i] = offerObject.getInt("shipping_template_id");
    		}
			Spinner spin = (Spinner)findViewById(R.id.shippingTemplates);
			setSpinnerValues(titles,spin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Uses the platform's simple spinner layouts; row positions match array indexes, which
     * getParamsList relies on for the shipping spinner.
     */
    public void setSpinnerValues(String[] values, Spinner spinner) {
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
    	        android.R.layout.simple_spinner_item, values);
    	spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(spinnerArrayAdapter);
    }
    
    /**
     * Uppercases the first character of every token. Because the tokenizer returns delimiters as
     * tokens, spaces come back as single-space tokens and the spacing is kept: "hand made" splits
     * into "hand", " " and "made" and is rebuilt as "Hand Made". An empty string gives no tokens
     * and returns "". The rest of each word is left as it was.
     */
    public static String capitalizeFirstLetter(String str) {
    	
        StringTokenizer st = new StringTokenizer(str,
        		" ", true);
        StringBuilder builder = new StringBuilder();
        while (st.hasMoreTokens()) {

           String token = st.nextToken();

           token = String.format("%s%s",
           Character.valueOf(Character.toUpperCase(token.charAt(0))), token.substring(1));
           builder.append(token);

         }
        
        return builder.toString();
    
    }
    
    /**
     * Replaces underscores with spaces before capitalizing; for example "i_did" becomes "I Did".
     * These labels, not the raw values, are what getParamsList later reads from the spinners.
     */
    private String[] getSpinnerItems(String[] items) {
    	String[] labels = new String[items.length];
    	for(int i=0; i < items.length; i++) {
    		labels[i] = capitalizeFirstLetter(items[i].replace("_", " "));	
    	}
    	return labels;
    }
    
	/**
	 * Keeps the dialog in progressDialog so hideLoader can cancel it; hideLoader needs a
	 * showLoader call first.
	 */
	public void showLoader(Context context, String title, String message) {
		progressDialog = ProgressDialog.show(context, title, message);
	}
	
	public void hideLoader() {
		progressDialog.cancel();
	}
	
	/**
	 * Back opens the main tabs and finishes this screen, so the form is not left on the back
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		startActivity(i);
		finish();
	}
	/**
	 * Starts an activity by its action name and finishes this one.
	 */
	private void GotoIntent(String intentName) {
		if(intentName != "") {
			Intent i = new Intent(intentName);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * The map is passed as a Serializable extra under the key "paramaters", so the receiving
	 * screen has to read that exact spelling. The map is also logged.
	 */
	private void GotoIntentWithParams(String intentName, HashMap<String, String> params) {
		if(intentName != "") {
			Intent i = new Intent(intentName);
			i.putExtra("paramaters", params);
			Log.e("parameters",params.toString());
			startActivity(i);
			finish();
		}
	}
    /**
     * Routes the back, search and home buttons to onClick, makes Enter in the search box run a
     * search, and sets the title text.
     */
    private void handleTitleBar() {
    	ImageButton backButton = (ImageButton)findViewById(R.id.title_backbtn);
    	backButton.setOnClickListener(this);
    	
    	ImageButton searchButton = (ImageButton)findViewById(R.id.title_search_btn);
    	searchButton.setOnClickListener(this);

    	ImageButton homeButton = (ImageButton)findViewById(R.id.homebutton);
    	homeButton.setOnClickListener(this);
    	
    	search_area = (EditText)findViewById(R.id.search_area);
    	search_area.setOnKeyListener(new View.OnKeyListener() {
    	    @Override
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	    	// Only the key-down of an Enter press searches. Returning false leaves the key to the
    	    	// EditText as well.
    	    	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
    	    		handleSearchBtn();
        	     }    	    	    	
    	        return false;
    	    }
    	});
    	
    	titlebar_text = (TextView)findViewById(R.id.topbarname);
    	titlebar_text.setText("Create new listing");
    }
    /**
     * Passes the finished URL and a fixed heading to the results screen, then finishes this
     * activity.
     */
    private void advanceSearch(String url) {
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");
		intent.putExtra("URL", url);
		intent.putExtra("catName", "Search Results");
		startActivity(intent);
		finish();
	}
    /**
     * setAction replaces ACTION_PICK with ACTION_GET_CONTENT, so the chooser lists any app able to
     * supply an image; the result returns under PICK_IMAGE.
     */
    public void chooseFromLibrary() {
    	Intent intent = new Intent(Intent.ACTION_PICK,
            		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    			intent.setType("image/*");
    			intent.setAction(Intent.ACTION_GET_CONTENT);
            	startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }
    
    public void chooseFromCamera() {
    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// The camera writes the photo to this file; an earlier photo there goes first.
    	cameraFile().delete();
    	// EXTRA_OUTPUT makes the camera write the full-size photo to cameraFile() instead of
    	// returning a thumbnail.
    	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
    	startActivityForResult(cameraIntent, CAMERA_REQUEST); 
    }
    
    /**
     * Each call builds a new File for the same path in the app's external files directory, so
     * chooseFromCamera and the CAMERA_REQUEST branch agree on where the photo is.
     */
    private File cameraFile() {
    	return new File(getExternalFilesDir(null), "camera.jpg");
    }
    
    /**
     * Decodes the whole file at full resolution in ARGB_8888. An IOException is printed and null
     * is returned.
     */
    private Bitmap decodeFile(File  f){
        Bitmap b = null;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
 
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }
	/**
	 * Both branches accept an image only if its size in KB passes the check, then store its path
	 * in upload_img and show it. A NullPointerException anywhere in a branch becomes the unplug
	 * message, and any other exception becomes the generic report message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    switch(requestCode) { 
	    case PICK_IMAGE:
	        if(resultCode == RESULT_OK){
	        	try {
	        		// With no data URI, getData returns null and toString throws, so control goes
	        		// to the NullPointerException handler.
	        		Uri selectedImage = imageReturnedIntent.getData();
	                Log.e("image", selectedImage.toString());
	                // Asks the provider for a filesystem path through the DATA column.
	                String[] filePathColumn = {MediaStore.Images.Media.DATA};
	                Cursor cursor = getContentResolver().query(
	                                   selectedImage, filePathColumn, null, null, null);
	                cursor.moveToFirst();
	        		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        		Bitmap yourSelectedImage = null;
	        		// Stays -1 when neither column is found; the size check then fails, and
	        		// -1/1024 is 0 in integer division, so the message shows 0 MB.
	        		long imgSize = -1;
	        		String picked = null;
	        		if(columnIndex != -1) {
	        		    String filePath = cursor.getString(columnIndex);
			            yourSelectedImage = BitmapFactory.decodeFile(filePath);
			            File file = new File(filePath);
	                	picked = filePath;
	                	imgSize = file.length()/1024;
	        		} else {
	        			// No file path available: copy the content into a cache file instead
	        			columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
	        			if(columnIndex != -1) {
	        				InputStream is = getContentResolver().openInputStream(selectedImage);	        				
	        				// The copy always goes to the same cache file, so each pick overwrites
	        				// the last one, and upload_img points at that copy.
	        				File f = new File(getCacheDir(), "temporary");
	        				OutputStream os =  new FileOutputStream(f);
	        				Utils.CopyStream(is, os);
	        				os.close();
	        				yourSelectedImage = decodeFile(f);
	        				is.close();
	                		picked = f.getAbsolutePath();
	                		imgSize = f.length()/1024;
	        			}
	        		}
	                cursor.close();
	                // Sizes are whole KB, so 2048 means 2 MB. For example, 3500 KB is rejected and
	                // reported as 3500/1024 = 3 MB. A file under 1024 bytes rounds down to 0 KB
	                // and is rejected too.
	                if(imgSize< 2048 && imgSize > 0) {
	                	// Only an accepted image becomes the one the preview sends.
	                	upload_img = picked;
	            		image.setImageBitmap(yourSelectedImage);
	            		image.setVisibility(View.VISIBLE);
	                } else {
	                	Toast.makeText(this, "Image size should be less than 2MB, " +
				                "your image size is "+(imgSize/1024)+" MB", Toast.LENGTH_LONG).show();
	                }
	            } catch (NullPointerException e) {
	            	Toast.makeText(this, "This could happend if your device is plugged to your computer, " +
	                			"please unplug your device and try again.", Toast.LENGTH_LONG).show();
	            } catch(Exception e) {
	            	Toast.makeText(this, "Please report this in We're listening section, we'll get back to you ASAP.", Toast.LENGTH_LONG).show();
	            }
	        }

	    break;
	    case CAMERA_REQUEST: 
	        try {
	        	if (resultCode == RESULT_OK) {
	                // The camera writes the photo to cameraFile(). A camera that hands back a data
	                // URI instead is read through it; no URI, a null cursor or a null path all end
	                // in the NullPointerException handler below.
	                String filePath = cameraFile().getPath();
	                if (!cameraFile().exists()) {
		                Uri selectedImage = imageReturnedIntent.getData();
		                Log.e("image", selectedImage.toString());
		                // Display name is requested but only the DATA path is read.
		                String[] filePathColumn = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};
		                Cursor cursor = getContentResolver().query(
		                                   selectedImage, filePathColumn, null, null, null);
		                cursor.moveToFirst();
		                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		                filePath = cursor.getString(columnIndex);
		                cursor.close();
	                }
		            Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
		            File file = new File(filePath);
	                long imgSize = file.length()/1024;
	                // This branch checks only the upper bound: a 2047 KB photo is accepted. A
	                // missing file has length 0 and also passes.
	                if(imgSize < 2048) {
	                	upload_img = filePath;
	            		image.setImageBitmap(yourSelectedImage);
	            		image.setVisibility(View.VISIBLE);
	                } else {
	                	Toast.makeText(this, "Image size should be less than 2MB, " +
				                "your image size is "+(imgSize/1024)+" MB", Toast.LENGTH_LONG).show();
	                }
	            }
	        } catch (NullPointerException e) {
	        	Toast.makeText(this, "This could happend if your device is plugged to your computer, " +
                		"please unplug your device and try again.", Toast.LENGTH_LONG).show();                
	        }  catch(Exception e) {
            	Toast.makeText(this, "Please report this in We're listening section, we'll get back to you ASAP.", Toast.LENGTH_LONG).show();
            }
	    break; 
	    } 
	}
	
	/**
	 * Toggles the soft keyboard with SHOW_FORCED using the search box's window token; ToggleSearch
	 * calls it when it opens the box.
	 */
	public void showKeyboard() {
		 InputMethodManager inputMethodManager =  (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
		 inputMethodManager.toggleSoftInputFromWindow(search_area.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,0);
	}
	
	/**
	 * Hides the keyboard attached to the search box's window; previewListing also calls it after
	 * navigating.
	 */
	public void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(search_area.getWindowToken(), 0);
	}
	/**
	 * Reached from handleSearchBtn only when the box is empty, so the first press opens the search
	 * box and a second press with nothing typed closes it.
	 */
	private void ToggleSearch() {
		if(!searchon) {
			// Only one of the title and the search box shows at a time.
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
	 * Treats any active network as available; the connection state is not checked.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = 
              (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
	}
	
	/**
	 * A modal alert that back cannot dismiss; only Okay closes it. It is also used for the
	 * too-short search message.
	 */
	public void networkDown(Context context, String message) {
 		AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
	/**
	 * Empty text toggles the box. One non-space character shows an alert. Two or more builds the
	 * search URL and opens the results if a network is up. For example, "a" gets the alert, while
	 * " ab " passes because the length is measured after trimming.
	 */
	private void handleSearchBtn() {
		String search_on = search_area.getText().toString();
		if(!search_on.trim().equals("")) {
			
			if(search_on.trim().length() > 1) {
				
				String params = "&query=" + Uri.encode(search_on);
				String version = "&version="+Functions.getCURRENTVERSION();
				// The search text is appended as typed and URL-encoded, including any surrounding
				// spaces the checks above trimmed away.
				String url = ServerRequest.getAppURL() + "search.php?android_id="+android_id + params + version;

				if(isNetworkAvailable()) {
					advanceSearch(url);
				} else {
					networkDown(this,"Internet connection not available");
				}
				
			} else {
				networkDown(this,"Minimum 2 characters allowed.");
			}
		} else {
			ToggleSearch();
		}
		
	}
	/**
	 * Opens the main tabs on their second tab; unlike GotoIntent, it does not finish this
	 * activity.
	 */
	public void mainTabsPage() {
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
	    i.putExtra("second_tab", true);
	    startActivity(i);
	}
	/**
	 * Title, description, price and quantity must be non-empty after trimming, and both made-by
	 * spinners must have a non-empty label; price and quantity are not parsed as numbers. On
	 * failure a toast is shown and false returned.
	 */
	public boolean validateListing() {
		boolean ret = false;
		EditText titleField = (EditText)findViewById(R.id.title);
		String title = titleField.getText().toString().trim();

		EditText descriptionField = (EditText)findViewById(R.id.description);
		String description = descriptionField.getText().toString().trim();

		EditText priceField = (EditText)findViewById(R.id.price);
		String price = priceField.getText().toString().trim();

		EditText quantityField = (EditText)findViewById(R.id.quantity);
		String quantity = quantityField.getText().toString().trim();

		Spinner whenMadeSpinner = (Spinner)findViewById(R.id.when_made);
		String when_made = whenMadeSpinner.getSelectedItem().toString();
		
		Spinner whoMadeSpinner = (Spinner)findViewById(R.id.who_made_it);
		String who_made = whoMadeSpinner.getSelectedItem().toString();
		
		if(!title.equals("") && !description.equals("") && !price.equals("") && !quantity.equals("")
				&& !who_made.equals("") && !when_made.equals("") ) {
			ret = true;
		} else {
			Toast.makeText(this, "Please fill in required fields.", Toast.LENGTH_SHORT).show();
		}
		return ret;
	}
	/**
	 * Reads every field again at call time and returns it under fixed keys. Spinner values are the
	 * display labels, and category is the string from Functions.getCategoriesArray as shown.
	 */
	public HashMap<String,String> getParamsList () {
	
		EditText titleField = (EditText)findViewById(R.id.title);
		String title = titleField.getText().toString().trim();

		EditText descriptionField = (EditText)findViewById(R.id.description);
		String description = descriptionField.getText().toString().trim();

		EditText priceField = (EditText)findViewById(R.id.price);
		String price = priceField.getText().toString().trim();

		EditText quantityField = (EditText)findViewById(R.id.quantity);
		String quantity = quantityField.getText().toString().trim();

		EditText tagsField = (EditText)findViewById(R.id.tags);
		String tags = tagsField.getText().toString().trim();

		EditText materialsField = (EditText)findViewById(R.id.materials);
		String materials = materialsField.getText().toString().trim();

		Spinner whenMadeSpinner = (Spinner)findViewById(R.id.when_made);
		String when_made = whenMadeSpinner.getSelectedItem().toString();
		
		Spinner whoMadeSpinner = (Spinner)findViewById(R.id.who_made_it);
		String who_made = whoMadeSpinner.getSelectedItem().toString();
		
		Spinner categorySpinner = (Spinner)findViewById(R.id.category);
		String category = categorySpinner.getSelectedItem().toString();

		Spinner recipientSpinner = (Spinner)findViewById(R.id.recepient);
		String recepient = recipientSpinner.getSelectedItem().toString();
		
		Spinner occasionSpinner = (Spinner)findViewById(R.id.occassion);
		String occassion = occasionSpinner.getSelectedItem().toString();

		Spinner shippingSpinner = (Spinner)findViewById(R.id.shippingTemplates);
		int shippingIndex = (int)shippingSpinner.getSelectedItemId();
		// On an ArrayAdapter the selected item id is the row position, so it indexes shipping_ids,
		// which is filled in the same loop and order as the spinner titles. Without templates
		// nothing is selected, and no shipping id is sent.
		String shipping_id = shippingSpinner.getSelectedItem() == null ? "" : shipping_ids[shippingIndex]+"";
		
		HashMap<String,String> extra = new HashMap<String, String>();
		
		extra.put("title", title);
		extra.put("description", description);
		extra.put("price", price);
		extra.put("quantity", quantity);
		extra.put("when_made", when_made);
		extra.put("who_made", who_made);
		extra.put("category", category);
		extra.put("tags", tags);
		extra.put("materials", materials);
		extra.put("recepient", recepient);
		extra.put("occassion", occassion);
		extra.put("shipping_id", shipping_id);
		
		Listing list = new Listing();
		list.setTitle(title);
		list.setDescription(description);
		
		return extra;
	}
	/**
	 * Converts the same map into POST pairs through Functions.createPostParams.
	 */
	public List<NameValuePair> buildParams() {
		
		Map<String,String> extra = getParamsList();
		List<NameValuePair> par = Functions.createPostParams(extra);
		return par;
	}
	/**
	 * Shows a loader, then either reports a missing picture or adds the image path as
	 * listing_image and opens the preview, which finishes this activity. The loader is cancelled
	 * before returning in both cases.
	 */
	public void previewListing() {
		if(validateListing()) {
			showLoader(this, "Please wait.", "");
			if(upload_img == null ) {
				hideLoader();
				Functions.showError(this, "Please select a picture");
			} else {
				HashMap<String,String> params = getParamsList();
				params.put("listing_image", upload_img);
				GotoIntentWithParams("com.shopping.etsy.shop.PREVIEWLISTING",params);
			}
			hideKeyboard();
			hideLoader();
		}
	}
	/**
	 * Both back buttons open the main tabs on their second tab without finishing this screen,
	 * while home opens them and finishes it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homebutton:
			GotoIntent("com.shopping.etsy.MAINTABS");
			break;
		case R.id.back:
			mainTabsPage();
			break;
		case R.id.choose_image:
			chooseFromLibrary();
			break;
		case R.id.button1:
			chooseFromCamera();
			break;
		case R.id.priviewListing:
			previewListing();
			break;
		case R.id.title_backbtn:
			mainTabsPage();
			break;
		case R.id.title_search_btn:
			handleSearchBtn();
			break;
		default:
			break;
		}
	}
}
