/*
 * Edits a shop listing on one screen. onCreate fills the text fields, choice spinners, shipping
 * template spinner and picture from a string map passed in the launching intent's extras. The user
 * can then change fields or pick a new picture from the gallery. The preview button runs
 * validateListing, gathers the form into a new map through getParamsList, adds the picture path
 * kept in upload_img, and starts the preview activity with that map. A title bar offers back and
 * home navigation and a search field shown or hidden by the searchon flag; a query of two or more
 * characters becomes a server URL that a results activity receives.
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
import classes.server.ServerRequest;

import com.etsy.common.Functions;
import com.etsy.common.UserData;
import com.shopping.etsy.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the title bar buttons, the image picker button and the
 * preview button, and onClick routes each click by view id.
 */
public class EditListItem extends Activity implements View.OnClickListener {
	/**
	 * Read from secure settings in onCreate and sent as the android_id query parameter in search
	 * URLs.
	 */
	private String android_id;
	// search
		private EditText search_area;
		private TextView titlebar_text;
		/**
		 * Records whether the search field or the title text is showing; ToggleSearch changes it
		 * together with their visibility.
		 */
		private boolean searchon = false;
	/**
	 * Listing picture preview, made visible once a path from the extras or an accepted gallery
	 * pick is decoded into it.
	 */
	private ImageView image;
    
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PICK_IMAGE = 0;


    /**
     * Raw option values for the choice spinners, loaded in onCreate. All but the category list
     * pass through getSpinnerItems, so the spinners show space-separated, capitalised labels
     * rather than these values.
     */
    private String[] who_made_it;
   private String[] what_is_it;
    private String[] when_made;
    private String[] recepient;
    private String[] occassion;
    
    /**
     * Template ids kept parallel to the shipping spinner titles, so index i holds the id of title
     * i; filled by setShippingTemplates.
     */
    private int[] shipping_ids;
    
    /**
     * Set by showLoader and cancelled by hideLoader, so hideLoader needs a showLoader call before
     * it.
     */
    private ProgressDialog progressDialog;
    
   /**
    * Listing values received from the launching intent, or null when the extras lack the
    * paramaters key.
    */
   private HashMap<String, String> params;
   
   
   
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById lookups below.
        setContentView(R.layout.list_item);
        android_id   =      Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);  
        image = (ImageView)findViewById(R.id.listing_image);
        // Also assigns search_area and titlebar_text, which ToggleSearch and the keyboard helpers
        // use later.
        handleTitleBar();
       who_made_it = getResources().getStringArray(R.array.who_made_it);
       // Categories come from Functions instead of resources and are shown unchanged, without
       // getSpinnerItems.
       what_is_it =  Functions.getCategoriesArray();
       when_made  = getResources().getStringArray(R.array.when_made);
       recepient =  getResources().getStringArray(R.array.recipient);
       occassion =  getResources().getStringArray(R.array.occasion);
      
       
       Button choose_image = (Button)findViewById(R.id.choose_image);
       choose_image.setOnClickListener(this);
       
       // These spinners get their adapters inside the params block below.
       Spinner w_m_it = (Spinner) findViewById(R.id.who_made_it);
       Spinner w_is_it = (Spinner) findViewById(R.id.category);
       Spinner w_made = (Spinner) findViewById(R.id.when_made);
       Spinner reciep = (Spinner) findViewById(R.id.recepient);
       Spinner occas = (Spinner) findViewById(R.id.occassion);
       
       
   		
       Button preview_listing = (Button) findViewById(R.id.priviewListing);
       preview_listing.setOnClickListener(this);
       
       params = null;
       // The key must be spelled the same way GotoIntentWithParams writes it, or the map is not
       // found.
       if(getIntent().getExtras().containsKey("paramaters")){
    	   
    	   params = (HashMap<String, String>)getIntent().getExtras().getSerializable("paramaters");
    	  
       }
       
       if(params != null){   
    	   
    	   // getParamsList stores the selected display label, not the raw value, so the stored
    	   // value is looked up among labels built the same way.
    	   String[] values = getSpinnerItems(who_made_it);
           setSpinnerValues(values,  w_m_it, params.get("who_made"));
           setSpinnerValues(what_is_it,  w_is_it, params.get("category"));
           
           values = getSpinnerItems(when_made);
           setSpinnerValues(values,  w_made, params.get("when_made"));
           
           values = getSpinnerItems(recepient);
           setSpinnerValues(values,  reciep, params.get("recepient"));
           
           values = getSpinnerItems(occassion);
           setSpinnerValues(values,  occas, params.get("occassion"));
           
           EditText title = (EditText)findViewById(R.id.title);
           title.setText( params.get("title"));
           
           EditText description = (EditText)findViewById(R.id.description);
           description.setText( params.get("description") );
           
           
           EditText price = (EditText)findViewById(R.id.price);
           price.setText(  params.get("price") );
          
           
           EditText quantity = (EditText)findViewById(R.id.quantity);
           quantity.setText( params.get("quantity") );
           
           
           EditText tags = (EditText)findViewById(R.id.tags);
           tags.setText( params.get("tags") );
           
           
           EditText materials = (EditText)findViewById(R.id.materials);
           materials.setText( params.get("materials") );
          
           // Passes the stored id so the matching template is preselected.
           setShippingTemplates(params.get("shipping_id"));
           // decodeFile returns null when the path cannot be decoded, which leaves the view empty
           // but still visible.
           Bitmap yourSelectedImage = BitmapFactory.decodeFile( params.get("listing_image")  ); 
           image.setImageBitmap(yourSelectedImage); 
           image.setVisibility(View.VISIBLE);
           // Keeps the incoming path so previewListing can go ahead without a new pick.
           upload_img = params.get("listing_image");
       }
       
    }
 
    
    /**
     * Parses the JSON array stored under templates in ShopTemplates user data. Each template's
     * title goes into the spinner and its id goes into shipping_ids at the same index. The entry
     * whose id, as text, equals ShippingValue is selected, otherwise position 0. For example, ids
     * 11 and 42 with ShippingValue "42" select position 1. A parse error is printed, and the
     * spinner gets no new adapter.
     */
    private void setShippingTemplates(String ShippingValue){
    	String jString =  UserData.getDataAgainstKey(getApplicationContext(),  "ShopTemplates", "templates");
    	
    	 try {
    		 
			JSONArray templates = new JSONArray(jString);
			String[] titles = new String[templates.length()];
			shipping_ids = new int[templates.length()];
			int spinnerPosition = 0;
			for(int i = 0; i< templates.length(); i++){
				JSONObject offerObject = templates.getJSONObject(i);
				// preselect the template whose id matches the stored shipping id
				if(String.valueOf(offerObject.getInt("shipping_template_id")).equals(ShippingValue)){
					spinnerPosition = i;
				}
				titles[i] = offerObject.getString("title");
				
				shipping_ids[i] =  offerObject.getInt("shipping_template_id"); 
			}
			
			Spinner spin = (Spinner) findViewById(R.id.shippingTemplates); 
		    setSpinnerValues(titles, spin);
		    spin.setSelection(spinnerPosition);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * Binds the values as plain spinner items with the standard dropdown layout, leaving the
     * selection at the adapter default.
     */
    public void setSpinnerValues(String[] values,  Spinner spinner){
    	
    	
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

    }
    
    
/**
 * getPosition returns the index of the first item equal to elementString, or -1 when no item
 * matches.
 */
public void setSpinnerValues(String[] values,  Spinner spinner, String elementString){
    	
    	
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        int spinnerPosition = spinnerArrayAdapter.getPosition(elementString);
        spinner.setSelection(spinnerPosition);

    }
    
    
    // Upper-cases the first letter of every space-separated word, keeping the spaces.
    public static String capitalizeFirstLetter(String str) {
      // The third argument true returns each space as its own token, so the spaces are rebuilt as
      // well. Every token has at least one character, so charAt(0) is present, and "hand made"
      // yields "Hand", " ", "Made".
      StringTokenizer st = new StringTokenizer(str, " ", true);
      StringBuilder sb = new StringBuilder();
      while (st.hasMoreTokens()) {
          String token = st.nextToken();
          token = String.format("%s%s", Character.toUpperCase(token.charAt(0)), token.substring(1));
          sb.append(token);
      }
      return sb.toString();
    }
    
    /**
     * Turns raw values into labels by replacing underscores with spaces and capitalising each
     * word, so "i_did" becomes "I Did"; the result has the same length and order as the input.
     */
    private  String[] getSpinnerItems(String[] items){
    	String[] labels = new String[items.length];
    	for(int i = 0; i < items.length; i++){
    		labels[i] = capitalizeFirstLetter(items[i].replace("_", " "));
    	}
    	
    	return labels;
    	
    }
    
    public void showLoader(Context context, String title, String message){
		progressDialog = ProgressDialog.show(context, title, message);
	}
	
	public void hideLoader(){
		progressDialog.cancel();
	}
    
    
	/**
	 * Opens the main tabs and closes this screen, dropping unsaved form input.
	 */
	@Override
	public void onBackPressed(){				
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		startActivity(i);
		this.finish();
	}
	
	/**
	 * Starts the activity for the action name and closes this screen.
	 */
	private void GotoIntent(String intentName){
		if(intentName != ""){
			Intent i = new Intent(intentName);
			startActivity(i);
			this.finish();
		}
	}
	
	
/**
 * Sends the map under the paramaters key, the key onCreate reads, logs it, and closes this screen.
 */
private void GotoIntentWithParams(String intentName, HashMap<String, String> params ){
		
		
		if(intentName != ""){		
		
Intent i = new Intent(intentName);	
i.putExtra("paramaters", params);
Log.e("parameters",  params.toString());
startActivity(i);
this.finish();
			
		}
		
	}
	
	private void handleTitleBar(){
		
		
		ImageButton backButton = (ImageButton) findViewById(R.id.title_backbtn);		
		backButton.setOnClickListener(this);
		
		ImageButton searchButton = (ImageButton) findViewById(R.id.title_search_btn);		
		searchButton.setOnClickListener(this);
		
		ImageButton homeButton = (ImageButton) findViewById(R.id.homebutton);		
		homeButton.setOnClickListener(this);
		
		search_area = (EditText) findViewById(R.id.search_area);
		  
		  // Enter in the search field runs the same search as the title bar search button.
		  search_area.setOnKeyListener(new View.OnKeyListener()
	        {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event)
	            {
	                // The listener sees both key-down and key-up, so only the key-down reaches
	                // handleSearchBtn. Returning false lets the field handle the key as usual.
	                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
	                {
	                	handleSearchBtn();
	                }
	               
	                return false;
	            }
	        });
		  
		  titlebar_text = (TextView) findViewById(R.id.topbarname);
		  titlebar_text.setText("Edit listing");
		
		
	}
	/**
	 * Hands the search URL to the results activity with a fixed heading, then closes this screen.
	 */
	private void advanceSearch(String url){
		
		  Intent intent = new Intent("com.shopping.etsy.HANDPICKED");
		  intent.putExtra("URL", url);
		  intent.putExtra("catName", "Search Results");
		  startActivity(intent);
		  finish();
		
	}
	
	/**
	 * ACTION_GET_CONTENT with an image type lets any app that offers images answer; the result
	 * comes back to onActivityResult under PICK_IMAGE.
	 */
	public void chooseFromLibrary(){
		
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);   
      
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
		
	}
	
/**
 * Resolves the picked content URI to a file path through the MediaStore DATA column, decodes that
 * file and accepts it only when it is under 2048 KB. A 3,500,000 byte file is 3417 KB, so it is
 * rejected, and the toast reports 3417/1024 = 3 MB because integer division drops the fraction.
 * Any other result code does nothing.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        
        
        String filePath;
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) { 
        case PICK_IMAGE:
            if(resultCode == RESULT_OK){  
                try{
                    Uri selectedImage = imageReturnedIntent.getData();
                    Log.e("image", selectedImage.toString());
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};  
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Reads only the first row, the one the picked URI refers to.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                   Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);  
                	
                			// The size is measured on the file at the resolved path, not on the
                			// decoded bitmap.
                			File f = new File(filePath);		       
	   					    long fileSizeInKB = f.length() / 1024;
	   					    if (fileSizeInKB < 2048)
	   					    {
	   					        // Only an accepted image becomes the path sent to preview.
	   					        upload_img = filePath;
	   				            image.setImageBitmap(yourSelectedImage); 
	   				         image.setVisibility(View.VISIBLE);
	   				        }else{

								Toast.makeText(EditListItem.this, "Image size should be less than 2MB, your image size is "+fileSizeInKB/1024+" MB", Toast.LENGTH_LONG).show();
							}
                   
                }catch (NullPointerException e1) { 
                	
                	Toast.makeText(EditListItem.this, "This could happend if your device is plugged to your computer, please unplug your device and try again.", Toast.LENGTH_LONG).show();      	
                	
                }catch(Exception e){
                	Toast.makeText(EditListItem.this, "Please report this in We're listening section, we'll get back to you ASAP.", Toast.LENGTH_LONG).show();
                }

            }
        }
    }
	
	

	public void showKeyboard(){
		
		// Toggles the soft keyboard with SHOW_FORCED instead of requesting it for a single view.
		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.toggleSoftInputFromWindow(search_area.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void hideKeyboard(){
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_area.getWindowToken(), 0);
	}

	/**
	 * Each call swaps the title text and search field and shows or hides the keyboard to match, so
	 * calls must alternate with searchon kept in step.
	 */
	private void ToggleSearch(){
		
		
		if(searchon != true){			
			titlebar_text.setVisibility(View.GONE);
			search_area.setVisibility(View.VISIBLE);
			search_area.requestFocus();
			showKeyboard();
			searchon = true;
		}else{
			
			titlebar_text.setVisibility(View.VISIBLE);
			search_area.setVisibility(View.GONE);
			hideKeyboard();
			searchon = false;
		}
	}
	
	/**
	 * Returns true whenever the system reports an active network entry; its connection state is
	 * not read.
	 */
	private boolean isNetworkAvailable() {
	     ConnectivityManager connectivityManager 
	           = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	     return activeNetworkInfo != null;
	}
	
	 /**
	  * A plain alert with one button that closes it; it also shows the short query message, not
	  * only network errors.
	  */
	 public void networkDown(Context context, String message){
			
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
	
	private void handleSearchBtn(){
		
		
		String search_on = search_area.getText().toString();
		
		// An empty query only toggles the search field. A one-character query is rejected. The
		// length test uses the trimmed text, but the URL gets the text as typed, URL-encoded.
		if(!search_on.trim().equals("")){
		
				if(search_on.trim().length() > 1){
				
					
					String params ="&query="+Uri.encode(search_on);
					  
					String version = "&version="+Functions.getCURRENTVERSION();
					// For the query "red mug", this appends &query=red%20mug after the android_id
					// and then the version parameter.
					String url = ServerRequest.getAppURL()+"search.php?android_id="+android_id+params+version;
					
					 if(isNetworkAvailable()){
						 
						 advanceSearch(url);
						  		  
					 }else{
						 
						 networkDown(this, "Internet connection not available");
						 
					}		
				
				}else{
					networkDown(this, "Minimum 2 characters allowed.");
				}
		
		}else{
			
			ToggleSearch();
			
			
		}	
		
		
	}

/**
 * Unlike onBackPressed, this leaves the screen open and asks the main tabs to open their second
 * tab.
 */
public void mainTabsPage(){
		
		
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		i.putExtra("second_tab", true);  
		startActivity(i);
		
	}
	
	/**
	 * Needs a non-empty trimmed title, description, price and quantity, and non-empty when made
	 * and who made labels. Tags, materials, category, recipient, occasion and shipping are not
	 * checked. Returns false after a toast when any of the required values is blank.
	 */
	public boolean validateListing(){
		
		
	    
	    EditText titleField = (EditText) findViewById(R.id.title);
    	String title = titleField.getText().toString().trim();
    	
    	
    	EditText descriptionField = (EditText) findViewById(R.id.description);
    	String description = descriptionField.getText().toString().trim();
    	
    	EditText priceField = (EditText) findViewById(R.id.price);
    	String price = priceField.getText().toString().trim();
    	
    	EditText quantityField = (EditText) findViewById(R.id.quantity);
    	String quantity = quantityField.getText().toString().trim();
    	
    	Spinner whenMadeSpinner = (Spinner) findViewById(R.id.when_made);
    	String when_made = whenMadeSpinner.getSelectedItem().toString();
    	
    	
    	Spinner whoMadeSpinner = (Spinner) findViewById(R.id.who_made_it);
    	String who_made = whoMadeSpinner.getSelectedItem().toString();
    	boolean ret = false;
    	
    	if(!title.equals("") && !description.equals("") && !price.equals("") && !quantity.equals("") && !who_made.equals("") && !when_made.equals("")){
    		ret = true;
    		
    	}else{
    		Toast.makeText(this, "Please fill in required fields.", Toast.LENGTH_SHORT).show();
    	}
    	
    	return ret;
		
	}
	


/**
 * Reads the current form into a map whose keys are the ones onCreate reads back, so a map built
 * here can fill the form again. Spinner entries hold display labels, and listing_image is added
 * separately by previewListing.
 */
public HashMap<String, String> getParamsList(){
	
    
    EditText titleField = (EditText) findViewById(R.id.title);
	String title = titleField.getText().toString().trim();
	
	
	EditText descriptionField = (EditText) findViewById(R.id.description);
	String description = descriptionField.getText().toString().trim();
	
	EditText priceField = (EditText) findViewById(R.id.price);
	String price = priceField.getText().toString().trim();
	
	EditText quantityField = (EditText) findViewById(R.id.quantity);
	String quantity = quantityField.getText().toString().trim();
	
	EditText tagsField = (EditText) findViewById(R.id.tags);
	String tags = tagsField.getText().toString().trim();
	
	EditText materialsField = (EditText) findViewById(R.id.materials);
	String materials = materialsField.getText().toString().trim();
	
	Spinner whenMadeSpinner = (Spinner) findViewById(R.id.when_made);
	String when_made = whenMadeSpinner.getSelectedItem().toString();
	
	
	Spinner whoMadeSpinner = (Spinner) findViewById(R.id.who_made_it);
	String who_made = whoMadeSpinner.getSelectedItem().toString();
	
	Spinner categorySpinner = (Spinner) findViewById(R.id.category);
	String category = categorySpinner.getSelectedItem().toString();
	
	Spinner recipientSpinner = (Spinner) findViewById(R.id.recepient);
	String recepient = recipientSpinner.getSelectedItem().toString();
	
	Spinner occasionSpinner = (Spinner) findViewById(R.id.occassion);
	String occassion = occasionSpinner.getSelectedItem().toString();
	
	Spinner shippingSpinner = (Spinner) findViewById(R.id.shippingTemplates);
	
	int shippingIndex = ((int)shippingSpinner.getSelectedItemId());
	// ArrayAdapter uses the position as the item id, so the selected id indexes shipping_ids
	// directly. That only holds while setShippingTemplates fills the spinner titles and
	// shipping_ids in the same order. Without templates nothing is selected, and no shipping id
	// is sent.
	String shipping_id = shippingSpinner.getSelectedItem() == null ? "" : shipping_ids[shippingIndex]+"";
	
	HashMap<String,String> extra = new HashMap<String,String>();	
	extra.put("title",  title); 
	extra.put("description",  description);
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
 * Converts the same map into POST name-value pairs through Functions.createPostParams.
 */
public List<NameValuePair> buildParams(){
	
	HashMap<String, String> extra = getParamsList();
	List<NameValuePair> par = Functions.createPostParams(extra);
	return par;
}   

/**
 * Path of the picture sent to the preview; null until it is set from the extras or from an
 * accepted gallery pick.
 */
private String upload_img = null;
/**
 * Validates the form, then needs a picture path. With both, it puts the form map plus
 * listing_image into the preview intent and closes this screen. The loader is shown and cancelled
 * within this single call.
 */
public void previewListing(){
	
	
	if(validateListing()){
		
		
		showLoader(this, "Please wait.", "");
		
		if(upload_img == null){
			hideLoader();
			Functions.showError(this, "Please select a picture");
			
		}else{
			
			HashMap<String, String> params = getParamsList();
			params.put("listing_image", upload_img);
			
			GotoIntentWithParams("com.shopping.etsy.shop.PREVIEWLISTING", params);
			
		}
		
		hideKeyboard();
		hideLoader();
	}
	
	
	
}

	
	

	/**
	 * Both back buttons go to mainTabsPage, which keeps this screen open. Home goes through
	 * GotoIntent, which closes it.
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
			
	        case R.id.title_backbtn:
	        	
	        	mainTabsPage();
	            break;
	            
	        case R.id.title_search_btn:
	        	handleSearchBtn();
	            break;
	            
	        case R.id.choose_image:
	        	chooseFromLibrary();
	            break;
	            
	            
	        case R.id.priviewListing:
	        	previewListing();
	            break;
	        
	
		}
		
	}

	

}
