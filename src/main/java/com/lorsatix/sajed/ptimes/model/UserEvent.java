package com.lorsatix.sajed.ptimes.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lorsatix.sajed.ptimes.utils.DbAdapter;

import java.text.SimpleDateFormat;

/**
 * Event that stores itself as a database row through DbAdapter, matched by title.
 */
public class UserEvent extends Event {

    private Cursor cr = null;
    private DbAdapter DbHelper = null;

    /**
     * Instantiates a new event.
     *
     * @param prefs the prefs
     * @param id    the id
     * @param title the title
     * @param time  the time
     */
    public UserEvent(AppPreferences prefs, int id, String title, double time) {
        super(id, title, time);
    }

    private boolean is_Db_OK() {

        if (DbHelper == null) {
            return false;
        } else
            return true;

    }

    private boolean Db_exists() {

        // The cursor is kept in cr so Db_save can read the id of an existing row from it.
        cr = DbHelper.fetchByColumn("title", title, new String[] { DbAdapter.KEY_ROWID });
        if (cr == null)
            return false;
        else
            return true;
    }

    /**
     * Db_save
     *
     * Opens the Db, inserts a row for this event unless a row with the same title already exists,
     * logs the resulting row id and closes the Db.
     *
     * @param dbHelper connection with Db
     */
    public void Db_save(DbAdapter dbHelper) {

        DbHelper = dbHelper;
        DbHelper.open();

        if (is_Db_OK()) {

            String tempDate = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(getStartTime().getTime());
            long mID;
            ContentValues Values = new ContentValues();
            Values.put(DbAdapter.KEY_TITLE, title);
            Values.put(DbAdapter.KEY_BODY, summary);
            Values.put(DbAdapter.KEY_DATE_TIME, tempDate);
            Values.put(DbAdapter.KEY_ALARM_TYPE, alarmType.getValue());


            if (!Db_exists())
                mID = DbHelper.insertRow(Values);
            else {
                // With a matching row, its id is used and nothing is inserted.
                // An empty cursor falls back to inserting.
                mID = (cr.getCount() > 0) ? this.cr.getInt(0) : DbHelper.insertRow(Values);
            }
            Log.v("UserEvent-Db_save", "rowID:" + mID + ",date" + tempDate);
            if (cr != null) cr.close();

        }
        // Reached on both branches, so the open at the start is always paired with this close.
        DbHelper.close();

    }

}
