/*
 * Splash screen that first brings the local database in line with DB_VERSION and migrates an old
 * user row, all on the UI thread in onCreate. It then sleeps two seconds on a background thread
 * and opens the welcome screen. isUpgradeInDatabase sets the Users and AppSettings fields that
 * manageOldUser and getOldUserIfExist rely on, so it must run before them.
 */
package com.shopping.etsy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import classes.database.DatabaseAdapter;
import classes.database.DatabaseHelper;
import classes.database.DbAdapter;
import classes.tables.AppSettings;
import classes.tables.Users;

import com.etsy.common.Functions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EtsyActivity extends Activity {
	private Users Users;
	private AppSettings AppSettings;
	private static final int DB_VERSION = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		isUpgradeInDatabase();
		// Transfer to another activity called welcometoetsy
		Thread timer = new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// In finally, so the welcome screen opens even if the sleep is interrupted.
					GotoIntent("com.shopping.etsy.WELCOMETOETSY");
				}
			}
		};
		timer.start();
	}
	
	
	/**
	 * Copies only the first row, if there is one, from the user table read through DbAdapter into
	 * the new table through Users.
	 */
	private void getOldUserIfExist() {
		DbAdapter db = new DbAdapter(this);
		db.open();
		Cursor c = db.fetchAllUsers();
		int count = c.getCount();
		
		if(count > 0) {
			c.moveToFirst();
			String loginname = c.getString(c.getColumnIndex("login_name"));
			String authenticated = c.getString(c.getColumnIndex("authenticated"));
			Users.insert(EtsyActivity.getUserMapping(loginname, authenticated));
		}
		c.close();
		db.close();
	}			

	/**
	 * Builds the two-column users row; the sign-in activity uses it too.
	 */
	public static ContentValues getUserMapping(String loginname, String authenticated) {
		Map<String,String> list = new HashMap<String,String>();
		list.put("login_name", loginname);
		list.put("authenticated", authenticated);
		ContentValues values = Functions.createContentValues(list);
		return values;
	}

	private ContentValues getDbContentValues() {
		Map<String,String> data = new HashMap<String, String>();
		data.put("meta_key", "DB_VERSION");
		data.put("meta_value",String.valueOf(DB_VERSION) );
		ContentValues values = Functions.createContentValues(data);
		return values;
		
	}
	
	/**
	 * Deletes the database file and creates it again, then closes and reopens so db works on the
	 * new file; an IOException is only logged.
	 */
	private void reInitDb(DatabaseAdapter db) {
		DatabaseHelper.removeDatabase();
		try {
			db.createdatabase();
			db.close();
			db.open();
		}
		catch (IOException e) {
			e.printStackTrace();
		}	
	}
	private void isUpgradeInDatabase() {
		DatabaseAdapter db = new DatabaseAdapter(this);
		db.open();
		Users = new Users(db);
		AppSettings = new AppSettings(db);
		String sql = "SELECT count(*) as dbExist FROM sqlite_master WHERE type='table' AND name='app_settings';";
		Cursor cursor = db.select_data(sql);
		if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				int dbExist = cursor.getInt(cursor.getColumnIndex("dbExist"));
				Log.e("ifExist", dbExist+"");
				// No app_settings table: rebuild the database, record the version, then copy the
				// old user across once, with the USER_MIGRATED flag.
				if(dbExist == 0) {
					reInitDb(db);
	 				db.insert_data("app_settings",null,getDbContentValues());
					manageOldUser();
				}
				else {
					Cursor anotherCursor = db.select_data("SELECT * FROM app_settings WHERE meta_key = 'DB_VERSION';");
					if(anotherCursor.getCount() > 0) {
						anotherCursor.moveToFirst();
						String value = anotherCursor.getString(anotherCursor.getColumnIndex("meta_value"));
						// Versions are compared as strings: a stored "1" equals String.valueOf(1)
						// and the data is kept, while "0" or "2" triggers a rebuild. manageOldUser
						// runs in both cases.
						if(!value.equals(String.valueOf(DB_VERSION))) {
							reInitDb(db);
							db.insert_data("app_settings",null,getDbContentValues());
						}
						manageOldUser();
					}	
					else {
						db.insert_data("app_settings",null,getDbContentValues());
						manageOldUser();
					}
					anotherCursor.close();
				}
		}
		cursor.close();
		db.close();
	}
	
	private void manageOldUser() {
		// A null result means no flag row exists. The flag is written before the copy, so later
		// launches find it and skip migration.
		List<HashMap<String, String>> Result = AppSettings.findById("meta_key = 'USER_MIGRATED'");
		if(Result == null) {
			Map<String,String> list = new HashMap<String,String>();
			list.put("meta_key", "USER_MIGRATED");
			list.put("meta_value", "YES");
			AppSettings.insert(Functions.createContentValues(list));
			getOldUserIfExist();
		}

	}
	/**
	 * @Uses to go to intent specified in param
	 * @param IntentName
	 *            - String
	 * @return void
	 * */
	private void GotoIntent(String IntentName) {
		if (IntentName != "") {
			Intent i = new Intent(IntentName);
			startActivity(i);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The splash ends once the next screen takes over.
		finish();
	}
}
