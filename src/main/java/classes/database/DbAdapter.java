/*
 * Stores and reads user rows in the etsy table, using the column names that EtsyDB creates. open
 * must run first, because it builds the EtsyDatabase helper and fetches the writable database that
 * every other method relies on, close included.
 */
package classes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
	 // Database fields
    public static final String KEY_ROWID = "_id";
    public static final String KEY_LOGINNAME= "login_name";
    public static final String KEY_AUTHENTICATED = "authenticated";
    private static final String DB_TABLE = "etsy";
    private Context context;
    private SQLiteDatabase db;
    private EtsyDatabase dbHelper;
    public DbAdapter(Context context) {
        this.context = context;
    }
    
    public DbAdapter open() throws SQLException {
    	dbHelper = new EtsyDatabase(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new _id, or -1 if SQLite rejects the insert, for example when a null login_name
     * breaks its not null rule.
     */
    public long createUser(String authenticated,String loginname ) {
        ContentValues initialValues = createContentValues(authenticated, loginname);

        return db.insert(DB_TABLE, null, initialValues);
    }
    
    public boolean updateUser(long rowId, String authenticated,String loginname) {
        ContentValues args = createContentValues(authenticated, loginname);

        // The row id is written into the where clause, so rowId 5 gives _id=5; true means at least
        // one row changed.
        return db.update(DB_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean deleteUser(long rowId) {
        return db.delete(DB_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllUsers() {
        return db.query(DB_TABLE, new String[] {KEY_ROWID, KEY_AUTHENTICATED,  KEY_LOGINNAME}, null, null, null, null, null);
    }

   
    private ContentValues createContentValues(String authenticated, String loginname) {
        ContentValues values = new ContentValues();
        values.put(KEY_AUTHENTICATED, authenticated);
        values.put(KEY_LOGINNAME, loginname);
        return values;
    }

}
