/*
 * Shows the title and body of one stored reminder row, read once in onCreate.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.utils.DbAdapter;

/**
 * Shows the title and body of the reminder row given by the "_id" extra, the target of the
 * reminder notification.
 */
public class ReminderEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_edit);
        DbAdapter dbAdapter = new DbAdapter(this).open();
        // Without the extra the id is 0.
        Cursor cursor = dbAdapter.fetchRow(getIntent().getLongExtra(DbAdapter.KEY_ROWID, 0));
        // When no row matches, the text views keep the layout's contents.
        if (cursor.getCount() > 0) {
            ((TextView) findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow(DbAdapter.KEY_TITLE)));
            ((TextView) findViewById(R.id.body)).setText(cursor.getString(cursor.getColumnIndexOrThrow(DbAdapter.KEY_BODY)));
        }
        // The cursor is closed before the adapter that produced it.
        cursor.close();
        dbAdapter.close();
    }
}
