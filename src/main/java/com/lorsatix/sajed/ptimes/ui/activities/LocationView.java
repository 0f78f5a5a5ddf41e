/*
 * Lists the rows from DbAdapter in a two-line list, title over date, and rebuilds that list on
 * each resume so that changes made elsewhere appear when the user returns.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.utils.DbAdapter;

public class LocationView extends ListActivity {
    @Override
    protected void onResume() {
        super.onResume();
        fillList();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_list);
        // The action bar only exists from API 11 on
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Opens the database adapter and lists all rows, each with its title and date.
     */
    private void fillList() {
        DbAdapter DBA = new DbAdapter(getApplicationContext());
        DBA.open();
        // Flag 0 turns off auto-requery, so the list stays current only because onResume builds a
        // new adapter and cursor each time.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, DBA.fetchAllRows(),
                new String[]{DbAdapter.KEY_TITLE, DbAdapter.KEY_DATE_TIME},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }
}
