/*
 * Forwards queries, raw SQL, inserts, updates and deletes straight to the myDataBase object
 * inherited from DatabaseHelper, so that object must be open before any of these methods runs.
 * Each method returns what the SQLite call reports; only update_data reshapes the result.
 */
package classes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * This class holds all methods to interact with the database
 * and basically extends the DatabaseHelper class
 */

public class DatabaseAdapter extends DatabaseHelper {
	 

    public DatabaseAdapter(Context context) {
        super(context);
    }
    /**
     * Null selection, grouping, having and order arguments make this return every row of the
     * table, in no set order.
     */
    public Cursor fetchAll( String TABLE_NAME, String[] COLUMNS) {
        return myDataBase.query(TABLE_NAME, COLUMNS, null, null, null, null,
                null);
    }
    public Cursor select_data(String query) {
        return myDataBase.rawQuery(query, null);
    }

    public boolean update_data(String TABLE_NAME, ContentValues Values,
            String where, String[] args) {
        // Turns the changed-row count into a flag: 0 rows gives false, and 1 or more gives true.
        return myDataBase.update(TABLE_NAME, Values, where, args) > 0;
    }

    public long insert_data(String TABLE_NAME, String nullColumnHack,
            ContentValues initialValues) {
        return myDataBase.insert(TABLE_NAME, nullColumnHack, initialValues);
    }

    public int delete_data(String TABLE_NAME, String where, String[] args) {
        return myDataBase.delete(TABLE_NAME, where, args);
    }

    public void truncateTable(String TABLE_NAME) {
        myDataBase.execSQL("delete from " + TABLE_NAME);

    }

    public void executeSql(String Sql) {
        myDataBase.execSQL(Sql);
    }

    public Cursor rawQuery(String sql) {
        return myDataBase.rawQuery(sql, null);
    }

}
