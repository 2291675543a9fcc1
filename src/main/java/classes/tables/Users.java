/*
 * Model subtype over a DatabaseAdapter; like Listing, it sets no table name.
 */
package classes.tables;

import classes.database.DatabaseAdapter;

/** Users details * */
public class Users extends Model {

	public Users(DatabaseAdapter db) {
		super(db);
	}

}
