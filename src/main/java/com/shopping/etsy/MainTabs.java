/*
 * Builds the top-level tab screen: it always adds a Shopping tab, and adds a My Shop tab only when
 * the local Users table returns a row, whose login_name then greets the user in the title bar. The
 * title bar has no back or home button; its search button and the Enter key both go through
 * handleSearchBtn, which either toggles the search field or opens the results in the HANDPICKED
 * screen and finishes this one. The database opened in onCreate is closed in onStop, which also
 * finishes the activity.
 */
package com.shopping.etsy;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import classes.database.DatabaseAdapter;
import classes.server.ServerRequest;
import classes.tables.Users;

import com.etsy.common.Functions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class MainTabs extends TabActivity{
	/**
	 * Set from the user lookup; it decides whether the second tab is added.
	 */
	private boolean myShop = false;
	private DatabaseAdapter db;
	/**
	 * Stays null unless a user row is found; it is then shown in the title as Hi, name!
	 */
	private String loginname = null;
	private Users UserModel;
	private EditText search_area;
	private TextView titlebar_text;
	private boolean searchon = false;
	private String android_id;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.maintabs);
	 
	    final TabHost tabHost = getTabHost();
	    tabHost.setup();
	    android_id  = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 

	    // Logs the device id at error level; the same id is sent as the android_id parameter in
	    // search URLs.
	    Log.e("AndroidID", android_id);
	        
		db = new DatabaseAdapter(this);
		db.open();
	    
		UserModel = new Users(db);    
		List<HashMap<String, String>> currentUser = UserModel.find();
		
		// A null result means no stored user, so only the Shopping tab is added; otherwise the
		// first row supplies the login name.
		if(currentUser != null){
			HashMap<String, String> user = currentUser.get(0);
			loginname = user.get("login_name");
			myShop = true;
		}else{
			myShop = false;
		}
	    
	    tabHost.getTabWidget().setDividerDrawable(null);

		// Each tab uses an inflated tabs_bg view as its indicator and, as its content, starts
		// another activity through an intent action.
		View tabview = createTabView(tabHost.getContext(),"Shopping");
	    
	    final TabHost.TabSpec shopping = tabHost.newTabSpec("Shopping");
	    
	    shopping.setIndicator(tabview);
	    
	    Intent s = new Intent("com.shopping.etsy.MAINPAGE");
	    shopping.setContent(s);
	    tabHost.addTab(shopping);
	    
	    if(myShop){
	    	View tabview1 = createTabView(tabHost.getContext(),"My Shop");
	    	final TabHost.TabSpec myshop = tabHost.newTabSpec("My Shop");
	    	
	    	myshop.setIndicator(tabview1);
	    	
	    	final Intent ms = new Intent("com.shopping.etsy.MYSHOP");			
		    myshop.setContent(ms);
		    tabHost.addTab(myshop);
		    
		    // The second_tab extra selects My Shop, which is index 1 and exists only in this
		    // branch.
		    if(getIntent().hasExtra("second_tab"))
		    	tabHost.setCurrentTab(1);
	    }
	    
	    // The title bar is set up after the user lookup so that loginname is already known.
	    handleTitleBar();	
	    
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	/**
	 * Closing the database and finishing here means that coming back starts a new instance, which
	 * reopens the database in onCreate.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		db.close();
		finish();
	}
	
	/**
	 * Follows the same rules as the search in HandPicked: blank input toggles the field, one
	 * trimmed character is refused, and longer text becomes a search.php URL; both errors go
	 * through networkDown, which here only shows a dialog.
	 */
	private void handleSearchBtn(){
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
					networkDown(this,"Internet connection not available");
				}
			}else{
				networkDown(this,"Minimum 2 characters allowed.");
			}
		}else{
			ToggleSearch();
		}
	}
	
	/**
	 * Shows a message with an Okay button that only closes it; it is used for the short-query
	 * message as well as for a lost network.
	 */
	public void networkDown(Context context,String message){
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
	 * Keeps searchon in step with whichever of the title and the search field is visible.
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
	 * Results open in the HANDPICKED screen titled Search Results, and this tab screen finishes.
	 */
	private void advanceSearch(String url){
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");		
		intent.putExtra("URL", url);
		intent.putExtra("catName", "Search Results");
	    startActivity(intent);
	    finish(); 
	}
	
	/**
	 * Hides back and home because this is the top screen, and wires the search button and the
	 * Enter key to handleSearchBtn.
	 */
	private void handleTitleBar()
	{
		ImageButton backButton = (ImageButton)findViewById(R.id.title_backbtn);
		backButton.setVisibility(View.GONE);
		
		ImageButton searchButton = (ImageButton)findViewById(R.id.title_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				handleSearchBtn();
			}
		});
		
		ImageButton homeButton = (ImageButton)findViewById(R.id.homebutton);
		homeButton.setVisibility(View.GONE);
	
		search_area = (EditText)findViewById(R.id.search_area);
		search_area.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					handleSearchBtn();
				}
				return false;
			}
		});
				
				
		titlebar_text = (TextView)findViewById(R.id.topbarname);
		// The title's params get weight 0.85 and a top margin of 2, and the same params object is
		// then given to the search field, so both views share these values.
		LinearLayout.LayoutParams l =(LinearLayout.LayoutParams) titlebar_text.getLayoutParams();
		l.weight = 0.85f;
		titlebar_text.setLayoutParams(l);
		
		l.topMargin=2;
		search_area.setLayoutParams(l);
		
		// With no stored user, the title keeps the text from its layout.
		if(loginname != null)
		titlebar_text.setText("Hi, "+loginname+"!");
	}
	
	/**
	 * Inflates tabs_bg without a parent and sets its tabsText label; it can be static because it
	 * needs only the given context.
	 */
	private static View createTabView(final Context context, final String text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}

}
