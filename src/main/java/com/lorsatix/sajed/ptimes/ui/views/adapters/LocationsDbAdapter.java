/*
 * Wraps a SQLite database with one "locations" table whose city, latitude and longitude columns
 * are all text. open() must be called before any query method, because it is the only place mDb is
 * assigned. Row methods match by _id through string concatenation, while fetchByColumn binds its
 * value as an argument. The fetch methods return cursors already moved to the first row, and the
 * caller must close them.
 */
package com.lorsatix.sajed.ptimes.ui.views.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocationsDbAdapter {

	public static final String TABLE_NAME = "locations";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CITY = "city";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String TIME_FORMAT = "kk:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;
	/**
	 * The order matters: updateRow pairs values with these columns by index.
	 */
	public static final String[] TABLE_COLUMNS = {KEY_ROWID, KEY_CITY,
			KEY_LATITUDE, KEY_LONGITUDE};
	
    private DbHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    public LocationsDbAdapter(Context context) {
        this.mDbHelper = new DbHelper(context);
    }

    public LocationsDbAdapter open() throws SQLException {
    	Log.v("DbAdapter-open", "Open Database");
        // The first open creates the database file and runs DbHelper.onCreate.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public long insertRow(ContentValues values) {
        // Returns the new row id, or -1 if the insert fails.
        return mDb.insert(TABLE_NAME, null, values);
    }
    
    public boolean deleteRow(long rowId) {
        // True only when at least one row was removed.
        return mDb.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllRows() {
        return mDb.query(TABLE_NAME, TABLE_COLUMNS, null, null, null, null, null);
    }

    public Cursor fetchRow(long rowId) throws SQLException {
        Cursor cursor =
                mDb.query(true, TABLE_NAME, TABLE_COLUMNS,
                KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (cursor != null) {
            // If no row matches, moveToFirst returns false and getCount is 0.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public boolean updateRow(long rowId, String[] values) {
        ContentValues args = new ContentValues();
        // values needs exactly four entries in TABLE_COLUMNS order, with the first one also
        // written into _id, for example {"5", city, lat, lon}.
        if(TABLE_COLUMNS.length != values.length) {
        	throw new IllegalArgumentException("values and columns not in the same size");
        }
        for (int i = 0; i < TABLE_COLUMNS.length; i++) {
        	args.put(TABLE_COLUMNS[i], values[i]);
		}
        return mDb.update(TABLE_NAME, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public Cursor fetchByColumn(String column, String value,
            String[] projection) throws SQLException {

        // The value is bound through "?", but the column name goes into the SQL as given.
        String mSelectionClause = column + "=?";
        String[] mSelectionArgs = { value };
        String mSortOrder = null;
        String mGroupBy = null;
        Cursor cursor = mDb.query(LocationsDbAdapter.TABLE_NAME, projection,
                mSelectionClause, mSelectionArgs, mGroupBy, null,
                mSortOrder, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    
    public boolean tableContainsData() {
    	Log.i("DbAdapter", "<<< row_id > > > > > _id");
    	Cursor cursor = fetchAllRows();
    	Log.i("DbAdapter", "<<< cursor > > > > > " + cursor.toString());
    	try {
    		if (cursor.getCount() > 0) return true;
    		else return false;
    	} finally {
    		// The cursor closes on both return paths.
    		cursor.close();
    	}
    }

    public String[] getColumns(){
        // Returns the shared array itself, so changing its elements changes TABLE_COLUMNS.
        return TABLE_COLUMNS;
    }
    
    public boolean deleteAllRows() {

        // A "1" where-clause matches every row; the result is true if any row was deleted.
        return mDb.delete(TABLE_NAME, "1", null) >0;
    }

    public void deleteTable() {
        mDb.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Dropping and recreating the table leaves it empty with the same schema.
        mDb.execSQL(DbHelper.CREATE_TABLE);
    }

    private class DbHelper extends SQLiteOpenHelper {

        private static final String CREATE_TABLE =
				"create table if not exists " + TABLE_NAME + " ("
                + KEY_ROWID + " integer primary key autoincrement, "
				+ KEY_CITY + " text not null, "
				+ KEY_LATITUDE + " text not null, "
				+ KEY_LONGITUDE + " text not null);"
			;

        private static final String DATABASE_NAME = "data";
        private static final int DATABASE_VERSION = 1;

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	Log.v("DbHelper-onCreate", "< < <");

            try {
                // "if not exists" makes this harmless when the table is already there; SQL errors
                // are printed and swallowed.
                db.execSQL(DbHelper.CREATE_TABLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	Log.v("DbHelper-onUpgrade", "< < <");
        }
    }
}
