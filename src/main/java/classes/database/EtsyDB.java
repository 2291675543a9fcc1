/*
 * Holds the schema for the etsy table and the create and upgrade steps that the EtsyDatabase
 * helper hands off to.
 */
package classes.database;

import android.database.sqlite.SQLiteDatabase;

public class EtsyDB {

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table etsy (_id integer primary key autoincrement, login_name text not null, authenticated integer not null);";
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
          }

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Any upgrade drops the table first, so all stored rows are lost.
		database.execSQL("DROP TABLE IF EXISTS etsy");
		onCreate(database);

	}
}
