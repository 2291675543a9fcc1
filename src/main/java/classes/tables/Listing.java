/*
 * Model subtype over a DatabaseAdapter; unlike AppSettings, it sets no table name.
 */
package classes.tables;

import classes.database.DatabaseAdapter;

/** Listing details * */
public class Listing extends Model {
	public Listing(DatabaseAdapter db) {
		super(db);
	}

}
