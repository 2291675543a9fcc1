/*
 * Points the shared Model base at the app_settings table over the given DatabaseAdapter.
 */
package classes.tables;

import classes.database.DatabaseAdapter;

/**
 * AppSettings details *
 */
public class AppSettings extends Model {
	public AppSettings(DatabaseAdapter db) {
		super(db);
		this.setTableName("app_settings");
	}

}
