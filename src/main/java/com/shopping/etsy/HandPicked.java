/*
 * Shows a remote shopping page in a WebView under a title bar with home, back and a search field
 * that can be toggled open. onCreate checks the network, takes the start URL from a URL extra or
 * builds it from ServerRequest.getAppURL() with the device id and version, adds the
 * JavaScriptInterface bridge only for app pages, and drives a progress dialog from page progress.
 * Searches and bridge calls that open another page start a new instance of this screen through the
 * HANDPICKED action and finish this one, so each page or search is its own activity. The checkout
 * flag, set by onResume and by the share bridge, is what onPause reads to decide whether to finish
 * the screen.
 */
package com.shopping.etsy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import classes.database.DbAdapter;
import classes.server.ServerRequest;

import com.etsy.common.CustomWebViewClient;
import com.etsy.common.Functions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HandPicked extends Activity implements View.OnClickListener{
	private ProgressDialog mProgressDialog;
	private DbAdapter db;
	private  String topName;
	private ProgressDialog pd;
	private EditText search_area;
	/**
	 * Read by onPause, which finishes the screen while this is false; onResume and shareIt set it
	 * to true.
	 */
	private boolean checkout = false;
	private TextView titlebar_text;
	/**
	 * True while the search field replaces the title; ToggleSearch flips it, and onBackPressed
	 * checks it so that back closes the search field before leaving.
	 */
	private boolean searchon = false;
	private String android_id;
	/**
	 * Stays null when onCreate found no network, which is why handleBackButton and onKeyDown test
	 * it before use.
	 */
	private WebView webview;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Without a network the layout is never set, so every view field stays null and only the
		// networkDown dialog appears.
		if(isNetworkAvailable()){
			String catURL="";
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);// => you have to call this before the setContentView
		    setContentView(R.layout.handpicked);
		    
		    if(getIntent().hasExtra("URL")){
		    	catURL=getIntent().getExtras().getString("URL");
		    }
		   
		    Toast t = Toast.makeText(this, "Please wait...!", Toast.LENGTH_SHORT);
		    t.show();
		    topName = "Handpicked Items";
		    // With a URL extra, the title comes from the catName extra, or is left blank if that
		    // extra is missing; otherwise it stays Handpicked Items.
		    if(catURL !=""){
		    	if(getIntent().hasExtra("catName")){
					topName = getIntent().getExtras().getString("catName");
				}else{
					topName = "";
				}
		    }
		    TextView topbarname=(TextView)findViewById(R.id.topbarname);
		    titlebar_text = topbarname;
		    search_area= (EditText)findViewById(R.id.search_area);
		    search_area.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Enter starts the same search as the button; returning false still lets the field
		        // handle the key itself.
		        if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
		        	handleSearchBtn();
		        }
		        return false;
		    }
			});
		    
		    String fontPath = "MyriadPro_Regular.otf";
		    Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
		    topbarname.setText(topName);
		    topbarname.setTypeface(font);
		    ImageButton homebutton=(ImageButton)findViewById(R.id.homebutton);
		    homebutton.setOnClickListener(this);
		    ImageButton searchButton = (ImageButton)findViewById(R.id.title_search_btn);
			searchButton.setOnClickListener(this);
			ImageButton backButton = (ImageButton)findViewById(R.id.title_backbtn);
			
			backButton.setOnClickListener(this);
		    homebutton.setOnClickListener(this);
		    // The device id is sent as the android_id query parameter in the start and search
		    // URLs.
		    android_id  = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		    webview = (WebView)findViewById(R.id.webviewparent);
		    webview.getSettings().setJavaScriptEnabled(true);
	        
		    webview.getSettings().setAppCacheMaxSize( 80 * 1024 * 1024 ); // 80MB
		    webview.getSettings().setAppCachePath( "/data/data/com.shopping.etsy/cache" );
		    webview.getSettings().setAppCacheEnabled( true );
		    webview.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
		    
		    db = new DbAdapter(this);
		    String version ="&version="+Functions.getCURRENTVERSION();
		    String startURL;
		    // A supplied URL is loaded as given; otherwise the app page is requested with the
		    // device id and version, as in appURL?android_id=<id>&version=<v>.
		    if(catURL!=""){
		    	startURL = catURL;
		    }else{
		    	startURL = ServerRequest.getAppURL()+"?android_id="+android_id+version;
		    }
		    // The bridge named Android is added only when the first page is an app URL, and
		    // shouldOverrideUrlLoading keeps later off-site links from being loaded in this view
		    // while an app page is showing.
		    if(isAppUrl(startURL)){
		    	webview.addJavascriptInterface(new JavaScriptInterface(this,db), "Android");
		    }
		    webview.loadUrl(startURL);
		    
		    mProgressDialog = new ProgressDialog(this);
		    mProgressDialog.setCancelable(false);
		    mProgressDialog.setMessage("Data is being loaded...");
		    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mProgressDialog.setProgress(0);
		    mProgressDialog.setMax(100);
		    
		    webview.getSettings().setSupportZoom(true);
		    // Sends link clicks to this activity's shouldOverrideUrlLoading and keeps the rest of
		    // CustomWebViewClient's behaviour.
		    webview.setWebViewClient(new CustomWebViewClient(this){
		    	public boolean shouldOverrideUrlLoading(WebView view, String url){
		    		return HandPicked.this.shouldOverrideUrlLoading(view, url);
		    	}
		    });
		    webview.setWebChromeClient(new WebChromeClient() {
		      public void onProgressChanged(WebView view, int progress) {
		    	  if(mProgressDialog != null)
		    	  {
		    		  //show the loading in percentage..
		    		  int customProgress = (int) (progress*1.5);
		    		  
		    		  // Progress is scaled by 1.5 so the dialog closes before the page finishes:
		    		  // 40 shows as 60, 67 gives 100.5, which the cast turns into 100 and cancels
		    		  // the dialog, and 68 or more exceeds 100 and cancels it if it is still
		    		  // showing.
		    		  if(customProgress <= 100){
		    			  if (!mProgressDialog.isShowing())
				          mProgressDialog.show();
				          
			 			  mProgressDialog.setProgress(customProgress);
			 			  
			 			  if(customProgress == 100)
			 				  mProgressDialog.cancel();
			 			  
		    		  }else{
		    			  if(mProgressDialog.isShowing())
		    			  {
		    				  mProgressDialog.cancel();  
		    			  }	  
		    		  }
		    	  }
		      }
		    });	
	    }else{
	    	// The dialog's Okay button goes back to the tabs screen and finishes this one.
	    	networkDown(HandPicked.this,"Internet connection not available");
	    }
		    
    }
	
	
	/**
	 * Opens the system share chooser with the message as plain text; shareIt calls it on the UI
	 * thread.
	 */
	public void ShareWithFriends(String message){
		 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		 sharingIntent.setType("text/plain");
		 sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		 startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}
	
	/**
	 * Prefix test against the server's app URL that returns false if either value is null; the app
	 * URL itself or the app URL plus search.php matches, while a page on another host does not.
	 */
	private boolean isAppUrl(String url) {
		String appURL = ServerRequest.getAppURL();
		return url != null && appURL != null && url.startsWith(appURL);
	}
	
	/**
	 * True when the system reports an active network; a null result means there is none.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	
	
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		// An app page has the bridge, so a link from it to another site opens in the browser,
		// where that site's script can't reach the bridge.
		if(isAppUrl(view.getUrl()) && !isAppUrl(url)){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		// Every other link loads in this same WebView, and returning true stops the WebView from
		// handling it again.
		view.loadUrl(url);
		return true;
	}
	
	/**
	 * Message dialog whose Okay button only closes it; the search checks use it for their errors.
	 */
	public void customDialog(Context context,String message){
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
	 * Unlike customDialog, closing this dialog leaves for the tabs screen, because no page was
	 * loaded.
	 */
	public void networkDown(Context context,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   Intent i = new Intent("com.shopping.etsy.MAINTABS");
		               startActivity(i);
		               finish();
		           }
		       });
		AlertDialog alert = builder.create();		
		alert.show();
	}
	
	/**
	 * Title back button: steps back through the page history, and once none is left, returns to
	 * the tabs screen.
	 */
	public void handleBackButton()
	{
		if(webview != null && webview.canGoBack()){ 
			webview.goBack();
       }else{
    	   	Intent i = new Intent("com.shopping.etsy.MAINTABS");
		    startActivity(i);
		    finish();
       }
	}
	
	/**
	 * The hardware back key walks the page history first; otherwise the default handling applies,
	 * which reaches onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()){ 
            webview.goBack(); 
            return true; 
      }
      return super.onKeyDown(keyCode, event);
     
	}

	/**
	 * Methods that page script can call through the name Android; they run off the UI thread, so
	 * any view work is posted with runOnUiThread.
	 */
	public class JavaScriptInterface{
		Context mContext;
		DbAdapter db;

		public JavaScriptInterface(Context c,DbAdapter d){
			mContext = c;
			db = d;
		}
		
		/**
		 * Lets the page read the same version number that is sent in the URLs.
		 */
		public float getVersion(){
			return Functions.getCURRENTVERSION();
		}
		public void showLoader(){
			
		}
		/**
		 * Sets checkout first, so the pause caused by the chooser does not make onPause finish
		 * this screen.
		 */
		public void shareIt(final String message){
			runOnUiThread(new Runnable(){
	            public void run() {
	            	checkout = true;
	            	ShareWithFriends(message);
	            }
			});
		}
		
		public void changeTitle(final String title){
			runOnUiThread(new Runnable(){
	            public void run() {
	            	titlebar_text.setText(title);
	            }
			});
		}
		/**
		 * Opens the given URL outside the app with ACTION_VIEW.
		 */
		public void CheckOutOnEtsy(String url){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		
		public void showAlert(String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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
		public void changeActivity(){
			Intent i = new Intent("com.shopping.etsy.CONNECTETSY");
            startActivity(i);
            finish();
		}
		/**
		 * The name is used as an intent action, and this screen finishes after starting it.
		 */
		public void switchToOtherActivity(String name){
			Intent i = new Intent(name);
            startActivity(i);
            finish();
		}
		/**
		 * Reopens this screen for the given page with catName as its title, then finishes the
		 * current instance.
		 */
		public void loadAnotherUrl(String catName, String url){
			Intent i = new Intent("com.shopping.etsy.HANDPICKED");
			i.putExtra("URL", url);
			i.putExtra("catName", catName);
			startActivity(i);
		    finish();
						
		}
	}
	
	
	/**
	 * Home closes pd if it is showing, then leaves for the tabs screen.
	 */
	public void onClick(View v) {
	switch(v.getId()){
		case R.id.homebutton:
		    	if(pd!=null){
		    		if(pd.isShowing()){
		    			pd.cancel();
		    		}
		    	}
		    	Intent i = new Intent("com.shopping.etsy.MAINTABS");
		        startActivity(i);
		        finish();
		        break;
		    case R.id.title_backbtn:
		    	
		    	handleBackButton();
		    
		        break;
		    case R.id.title_search_btn:
		    	handleSearchBtn();
		        break;
		 }
	
	}
	
	/**
	 * Blank input toggles the search field open or closed, a single trimmed character is refused,
	 * and longer text is URL-encoded (red mug becomes red+mug) and sent to search.php as a new
	 * page; the length is checked on the trimmed text but the untrimmed text is encoded, so " a "
	 * is refused.
	 */
	public void handleSearchBtn(){
		String search_on = search_area.getText().toString();
		String url;
		if(!search_on.trim().equals("")){
			if(search_on.trim().length()>1){
				String params;
				try{
					params ="&query="+URLEncoder.encode(search_on, "UTF-8");
				}catch(UnsupportedEncodingException e){
					params ="&query="+search_on;
				}
				String version ="&version="+Functions.getCURRENTVERSION();
				url = ServerRequest.getAppURL()+"search.php?android_id="+android_id+params+version;
				if(isNetworkAvailable()){
					advanceSearch(url);
				}else{
					customDialog(this,"Internet connection not available");
				}
			}else{
				customDialog(this,"Minimum 2 characters allowed.");
			}
		}else{
			ToggleSearch();
		}
	}
	
	
	/**
	 * Toggles the soft keyboard for the search field's window; ToggleSearch calls it only when it
	 * opens the field.
	 */
	public void showKeyboard() {
		InputMethodManager inputMethodManager = 
		        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInputFromWindow(search_area.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED, 0);
	}
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_area.getWindowToken(), 0);
	}
	
	/**
	 * Swaps the title for the search field and back again, keeping searchon in step with what is
	 * visible.
	 */
	private void ToggleSearch(){
		if(!searchon){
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
	 * Search results open as a new instance of this screen titled Search Results, and this
	 * instance finishes.
	 */
	private void advanceSearch(String url){
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");		
		intent.putExtra("URL", url);
		intent.putExtra("catName", "Search Results");
	    startActivity(intent);
	    finish();
	}
	
	
	/**
	 * An open search field is closed first; otherwise the progress dialog is dropped and the tabs
	 * screen is started.
	 */
	public void onBackPressed()
	{
		if(searchon){
    		ToggleSearch();
    	}else{
			mProgressDialog.cancel();
    		mProgressDialog = null;
    		Intent i = new Intent("com.shopping.etsy.MAINTABS");
            startActivity(i);
            finish();
    	}
    	
	}
	
	protected void onPause(){
		super.onPause();
		// the search field is not set up when the network was down in onCreate
		if(search_area != null){
			hideKeyboard();
		}
		// While checkout is false, leaving the screen also finishes it.
		if(checkout==false){
			mProgressDialog = null;
			finish();	
		}
	}
	
	protected void onResume(){
		super.onResume();
		// Sets the flag that onPause reads.
		checkout = true;
	}
	
}
