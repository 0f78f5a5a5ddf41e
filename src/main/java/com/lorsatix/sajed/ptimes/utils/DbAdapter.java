/*
 * Wraps one SQLite table of reminders. A nested SQLiteOpenHelper creates the table the first time
 * the database is opened. The adapter's methods insert, query, update and delete rows through the
 * handle that open() stores, so open() must run before any row method and close() should follow
 * when done. Rows are addressed by the autoincrement _id.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;

public class DbAdapter {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_DATE_TIME = "reminder_date_time";
    public static final String KEY_ALARM_TYPE = "alarm_type";

    public static final String TABLE_NAME = "reminders";
    /**
     * The query methods return columns in this order, so cursor indices run from _id at 0 to
     * alarm_type at 4.
     */
    public static final String[] TABLE_COLUMNS = new String[]{
            KEY_ROWID, KEY_TITLE, KEY_BODY, KEY_DATE_TIME, KEY_ALARM_TYPE
    };

    /**
     * In SimpleDateFormat patterns kk is the hour field numbered 1 to 24, so midnight prints as 24
     * rather than 00.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd kk:mm";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "kk:mm";

    private DbHelper mDbHelper;
    private SQLiteDatabase mDb;
    private boolean empty;
    public String tableCreationStr;


    /**
     * The schema version is 1 and onUpgrade only logs, so raising the version leaves an existing
     * table as it is.
     */
    private class DbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "data";
        private static final int DATABASE_VERSION = 1;
        /**
         * alarm_type and reminder_date_time are NOT NULL, so a row missing either is rejected by
         * SQLite.
         */
        private static final String CREATE_REMINDERS_TABLE = "create table if not exists "
                + TABLE_NAME
                + " ("
                + KEY_ROWID + " integer primary key autoincrement, "
                + KEY_TITLE + " text, "
                + KEY_BODY + " text, "
                + KEY_ALARM_TYPE + " text not null, "
                + KEY_DATE_TIME + " text not null);";

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.v(">>>><<<<<", "> > > " + tableCreationStr);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.v("DbHelper-onCreate", "< < <");

            // Exceptions from the statement are printed and not rethrown.
            try {
                db.execSQL(CREATE_REMINDERS_TABLE);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.v("DbHelper-onUpgrade", "< < <");
        }
    }

    public DbAdapter(Context context) {
        mDbHelper = new DbHelper(context);
    }

    public DbAdapter open() throws SQLException {
        Log.v("DbAdapter-open", "Open Database");
        // Opening the database for the first time creates the file and runs DbHelper.onCreate.
        // Returning this lets construction and opening be chained.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public long insertRow(ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the row, such as when a NOT NULL
        // column is absent.
        return mDb.insert(TABLE_NAME, null, values);
    }

    public boolean deleteRow(long rowId) {
        // The id is placed directly in the WHERE text. The method returns true only if at least
        // one row was removed.
        return mDb.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllRows() {
        return mDb.query(TABLE_NAME, TABLE_COLUMNS, null, null, null, null, null);
    }

    public Cursor fetchRow(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, TABLE_NAME, TABLE_COLUMNS, KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            // The result of moveToFirst is discarded, so a cursor for an unknown id comes back
            // empty. Callers should check getCount before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateRow(long rowId, ContentValues values) {
        return mDb.update(TABLE_NAME, values, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * @param COLUMN     the column to search
     * @param content    the value to search for in the column
     * @param COLUMNS    the table columns to return.
     * @return a cursor moved to its first row
     */
    public Cursor fetchByColumn(String COLUMN, String content,
                                            String[] COLUMNS) throws SQLException
    {
        // The search value is bound through ?, while the column name is inserted into the SQL as
        // given.
        String query = COLUMN+"=?";
        // Passing null for COLUMNS returns every column.
        Cursor mCursor = mDb.query(TABLE_NAME, COLUMNS, query, new String[]{content},
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Checks if the table has data
     * @return true if the table has data
     */

    public boolean tableContainsData(){

        Log.i("DbAdapter", "<<< row_id > > > > > "+DbAdapter.KEY_ROWID);
        Cursor cursor = fetchAllRows();
        Log.i("DbAdapter", "<<< cursor > > > > > "+cursor.toString());
        // The cursor is closed before returning so it is not left open.
        boolean hasData = cursor.getCount() > 0;
        cursor.close();
        return hasData;
    }


    public String[] getColumns() {
        return MainViewActivity.REMINDERS_TABLE_COLUMNS;
    }

    public boolean deleteAllRows() {
        // A WHERE clause of "1" matches every row and makes delete return the count removed. It
        // returns false when the table was already empty.
        return mDb.delete(TABLE_NAME, "1", null) > 0;
    }

    public void deleteTable(){
        // Drops the table and recreates it with the helper's schema, so every row is lost and new
        // ids restart from 1.
        mDb.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        mDb.execSQL(
                "create table if not exists "
                        + TABLE_NAME
                        + " ("
                        + KEY_ROWID + " integer primary key autoincrement, "
                        + KEY_TITLE + " text, "
                        + KEY_BODY + " text, "
                        + DbAdapter.KEY_ALARM_TYPE + " text not null, "
                        + DbAdapter.KEY_DATE_TIME + " text not null);");
    }
}
