/*
 * Gives row access to one SQLite table through a DatabaseAdapter. find and findById read rows, and
 * insert and deleteById write them. Both readers go through rows(), which drains and closes the
 * cursor and turns each row into a map from column name to string value. findById and deleteById
 * take a raw where clause that is placed into the statement exactly as given.
 */
package classes.tables;

import android.content.ContentValues;
import android.database.Cursor;

import classes.database.DatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table reached through a DatabaseAdapter. The table is named after the model's class, in lower
 * case (Users reaches "users"), unless setTableName gives another.
 */
public class Model {
	private DatabaseAdapter db;
	private String tableName;

	public Model(DatabaseAdapter db) {
		this.db = db;
		this.tableName = getClass().getSimpleName().toLowerCase();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** Every row, or null when the table is empty. */
	public List<HashMap<String, String>> find() {
		return rows(db.fetchAll(tableName, null));
	}

	/** The rows that the where clause matches, or null when none does. */
	public List<HashMap<String, String>> findById(String where) {
		return rows(db.select_data("SELECT * FROM " + tableName + " WHERE " + where));
	}

	public long insert(ContentValues values) {
		return db.insert_data(tableName, null, values);
	}

	public int deleteById(String where) {
		return db.delete_data(tableName, where, null);
	}

	private static List<HashMap<String, String>> rows(Cursor cursor) {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		// Returns null rather than an empty list, so callers must check for it. For example, a
		// table with one row gives a one-element list, and an empty table gives null.
		return rows.isEmpty() ? null : rows;
	}
}
