/*
 * Keeps one read-write handle on the app's database file. open() first builds the two-table schema
 * if the file is missing, then opens it, and close() releases the handle. The path sits in a
 * static field that each constructor call overwrites, so the static removeDatabase() deletes the
 * file of the most recently built helper. A later open() then recreates that file from the schema.
 */
package classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * Opens the app's database file, "etsyapp" (the old "etsy" file belongs to EtsyDatabase). A file
 * that does not exist yet is created with the schema on open().
 */
public class DatabaseHelper {
	private static final String DB_NAME = "etsyapp";
	private static final String[] SCHEMA = {
			"create table users (_id integer primary key autoincrement, login_name, authenticated);",
			"create table app_settings (meta_key, meta_value);" };
	/** Set by the constructor, so that removeDatabase() knows the file. */
	private static File dbFile;
	protected SQLiteDatabase myDataBase;

	public DatabaseHelper(Context context) {
		dbFile = context.getDatabasePath(DB_NAME);
	}

	/** Opens the file, unless this helper has it open already. */
	public void open() {
		// The early return keeps a second open() from replacing, and so losing, a handle that is
		// still open.
		if (myDataBase != null && myDataBase.isOpen()) {
			return;
		}
		if (!dbFile.exists()) {
			try {
				createdatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		myDataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	public void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
	}

	/**
	 * Writes the schema into a new file, through a handle of its own: myDataBase may still point
	 * at a file that removeDatabase() has just deleted.
	 */
	public void createdatabase() throws IOException {
		File dir = dbFile.getParentFile();
		// mkdirs is tried only when the directory is missing, and if it fails the method stops
		// before SQLite is asked to create the file.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Can't create " + dir);
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		db.close();
	}

	public static void removeDatabase() {
		SQLiteDatabase.deleteDatabase(dbFile);
	}
}
