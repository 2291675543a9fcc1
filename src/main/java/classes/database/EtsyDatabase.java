/*
 * Opens the SQLite file named etsy at schema version 4 and passes creation and upgrade on to
 * EtsyDB.
 */
package classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EtsyDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "etsy";
	/**
	 * Raising this number makes the framework call onUpgrade on existing files, which wipes the
	 * etsy table.
	 */
	private static final int DATABASE_VERSION =4;

	public EtsyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		EtsyDB.onCreate(database);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		EtsyDB.onUpgrade(database, oldVersion, newVersion);

	}

}
