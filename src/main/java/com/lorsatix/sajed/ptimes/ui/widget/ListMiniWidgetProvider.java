/*
 * Fills a compact widget layout with the five prayer times and gives each one a tap target that
 * opens its preference screen. It also registers an inexact hourly alarm that starts
 * UpdateWidgetService, before any widget is drawn. One EventsController serves every widget id,
 * and prayers are read by index 0 to 4 in the order fajr, dohr, asr, maghreb, ishaa. Each row gets
 * the prayer's formatted time, its colour as the background of a colour view, and a click intent
 * on the row layout.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.ui.activities.AsrPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.DohrPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.FajrPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.IshaaPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.MaghrebPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import java.util.Calendar;

public class ListMiniWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "ListMiniWidgetProvider";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;
        Log.v("AppWidgetProvider", "OnUpdate:");

        // The service intent carries an extra widget_key with value 1.
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.putExtra("widget_key", 1);
        // Request code 200 identifies this PendingIntent, and FLAG_CANCEL_CURRENT cancels any
        // existing matching one before a new one is made.
        PendingIntent pi = PendingIntent.getService(context, 200, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Log.v(TAG, "Updated");

        EventsController eventsController = new EventsController(context);
        eventsController.getNextEvent().getStartTime().get(Calendar.SECOND);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first trigger is the top of the current hour, e.g. 14:37:12.500 becomes
        // 14:00:00.000, which is already past, so AlarmManager fires it promptly and then roughly
        // hourly.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // RTC does not wake a sleeping device, and inexact repeating lets the system batch this
        // alarm with others, so the hour spacing is approximate.
        mgr.setInexactRepeating(AlarmManager.RTC,
                calendar.getTime().getTime(),
                AlarmManager.INTERVAL_HOUR,
                pi);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {

            int appWidgetId = appWidgetIds[i];
            // Each widget id gets a new RemoteViews built from the small list layout; all five
            // rows below follow the same pattern.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.list_appwidget_small);

            Intent fajrIntent = new Intent(context, FajrPreferences.class);
            PendingIntent fajrPendingIntent = PendingIntent.getActivity(context, 0, fajrIntent, 0);
            // Index 0 supplies both the fajr time text and its colour, so text and colour always
            // come from the same prayer entry.
            views.setTextViewText(R.id.fajrValueTV, eventsController.getPrayerByIndex(0).getTimeFormatted());
            // setInt calls the named setter on the target view inside the widget host, here
            // setBackgroundColor with the prayer's colour int.
            views.setInt(R.id.fajrColorView, "setBackgroundColor", eventsController.getPrayerByIndex(0).getColor());
            views.setOnClickPendingIntent(R.id.fajrLayout, fajrPendingIntent);

            Intent dohorIntent = new Intent(context, DohrPreferences.class);
            PendingIntent dohorPendingIntent = PendingIntent.getActivity(context, 0, dohorIntent, 0);
            views.setTextViewText(R.id.dohrValueTV, eventsController.getPrayerByIndex(1).getTimeFormatted());
            views.setInt(R.id.dohrColorView, "setBackgroundColor", eventsController.getPrayerByIndex(1).getColor());
            views.setOnClickPendingIntent(R.id.duhrLayout, dohorPendingIntent);

            Intent asrIntent = new Intent(context, AsrPreferences.class);
            PendingIntent asrPendingIntent = PendingIntent.getActivity(context, 0, asrIntent, 0);
            views.setTextViewText(R.id.asrValueTV, eventsController.getPrayerByIndex(2).getTimeFormatted());
            views.setInt(R.id.asrColorView, "setBackgroundColor", eventsController.getPrayerByIndex(2).getColor());
            views.setOnClickPendingIntent(R.id.asrLayout, asrPendingIntent);

            Intent maghrabIntent = new Intent(context, MaghrebPreferences.class);
            PendingIntent maghrabPendingIntent = PendingIntent.getActivity(context, 0, maghrabIntent, 0);
            views.setTextViewText(R.id.maghrebValueTV, eventsController.getPrayerByIndex(3).getTimeFormatted());
            views.setInt(R.id.maghrebColorView, "setBackgroundColor", eventsController.getPrayerByIndex(3).getColor());
            views.setOnClickPendingIntent(R.id.maghrebLayout, maghrabPendingIntent);

            Intent ishaIntent = new Intent(context, IshaaPreferences.class);
            PendingIntent ishaPendingIntent = PendingIntent.getActivity(context, 0, ishaIntent, 0);
            views.setTextViewText(R.id.ishaaValueTV, eventsController.getPrayerByIndex(4).getTimeFormatted());
            views.setInt(R.id.ishaaColorView, "setBackgroundColor", eventsController.getPrayerByIndex(4).getColor());
            views.setOnClickPendingIntent(R.id.ishaaLayout, ishaPendingIntent);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
