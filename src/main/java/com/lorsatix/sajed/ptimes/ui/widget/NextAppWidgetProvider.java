/*
 * Shows the Hijri date and information about the current or next event in a widget that opens
 * MainViewActivity when tapped. For each widget id it reads the date format and a Hijri day
 * adjustment from AppPreferences and formats the date through HijriDate. It then fills three texts
 * and a background colour from the four-element string array returned by getInfoForTime. When the
 * last instance is removed, onDisabled cancels the alarm held in the service field.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.HijriDate;

import java.util.Calendar;

public class NextAppWidgetProvider extends AppWidgetProvider {

    /**
     * The PendingIntent that onDisabled hands to AlarmManager.cancel.
     */
    private PendingIntent service = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base onReceive must run, because AppWidgetProvider dispatches the incoming broadcast
        // to onUpdate, onDisabled and the other callbacks from there.
        super.onReceive(context, intent);
        Log.v("AppWidgetProvider", "Recieved:" + intent.getAction());
    }

    @Override
    public void onDisabled(Context context) {
        // onDisabled is called once the last widget of this provider is removed.
        super.onDisabled(context);
        // No widgets left
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(service);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;
        Log.v("AppWidgetProvider", "OnUpdate:");

        Calendar nowCal = Calendar.getInstance();

        // Round down to the start of the current hour
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {

            int appWidgetId = appWidgetIds[i];

            // When Clicked open the main view
            Intent intent = new Intent(context, MainViewActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Get the layout for the App Widget and attach an on-click listener
            // to the layout
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.next_appwidget);
            views.setOnClickPendingIntent(R.id.nextTimeLayout, pendingIntent);

            SharedPreferences prefs = AppPreferences.getPrefs(context);
            // Preferences are re-read for every widget id, and "D, d M Y AH" is the format used
            // when none is stored.
            String pref_date_format = prefs.getString(context.getString(R.string.pref_date_format_key), "D, d M Y AH");
            // The adjustment defaults to 0 when unset and is passed as the first argument to
            // writeIslamicDate.
            int pref_hijri_plus = prefs.getInt(context.getString(R.string.pref_hijri_modify_key), 0);
            HijriDate hijriDate = new HijriDate(context);
            views.setTextViewText(R.id.dateText, hijriDate.writeIslamicDate(pref_hijri_plus, pref_date_format));

            EventsController eventsController = new EventsController(context);
            // The returned array is read by position: 0 is the event label, 1 its value, 2 the
            // time value and 3 the colour as a decimal string, so it needs at least four elements.
            String[] eventInfo = eventsController.getInfoForTime(Calendar.getInstance());

            views.setTextViewText(R.id.nextTimeTV, eventInfo[0]);
            views.setTextViewText(R.id.nextTimeValueTV, eventInfo[1]);
            views.setTextViewText(R.id.timeValueTV, eventInfo[2]);
            // Integer.parseInt accepts negative decimal strings, so an ARGB colour such as
            // "-16711936" becomes a valid int; a non-numeric string would throw here.
            views.setInt(R.id.nextTimeValueTV, "setBackgroundColor", Integer.parseInt(eventInfo[3]));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
