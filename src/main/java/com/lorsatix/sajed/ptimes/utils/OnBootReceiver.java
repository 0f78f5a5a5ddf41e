/*
 * On any broadcast it receives, recomputes prayer events and sets their alarms, starts
 * UpdateWidgetService, calls AlarmHelper.setFirstRunUpdater, and passes the showOngoing preference
 * to AlarmHelper.setOngoing.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsatix.sajed.ptimes.managers.AlarmHelper;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.widget.UpdateWidgetService;

public class OnBootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        EventsController mEventsController = new EventsController(context);
        Log.v("OnBootReceiver", ".onReceive setNotifications");
        // Events are refreshed before setEventsAlarms runs on them.
        mEventsController.updatePrayerEvents();
        mEventsController.setEventsAlarms();
        Intent updateServiceIntent = new Intent(context, UpdateWidgetService.class);
        context.startService(updateServiceIntent);

        AppPreferences mPrefs = new AppPreferences(context);

        AlarmHelper.setFirstRunUpdater(context);

        AlarmHelper.setOngoing(context, mPrefs.showOngoing);
    }
}
