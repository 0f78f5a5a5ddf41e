/*
 * Keeps the app's home-screen widgets up to date. Each start of the service sets up a receiver
 * that refreshes the next-time widget once a minute. An integer extra, widget_key, picks which
 * widgets are redrawn right away: the next and circle widgets, or the list widgets. appPrefs and
 * eventsController are shared state, rebuilt on every start and read by the widget builders, so
 * onStartCommand must run before buildUpdate or circleWidgetUpdate. updateListWidgets is static
 * and uses only its parameters, so it can run without a service instance. onDestroy removes the
 * receiver and the minute updates stop.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.activities.AsrPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.DohrPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.FajrPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.IshaaPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.MaghrebPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.HijriDate;

import java.util.Calendar;

/**
 * Started service only; it keeps running so the runtime-registered minute receiver stays alive,
 * and all drawing is pushed through AppWidgetManager by provider ComponentName.
 */
public class UpdateWidgetService extends Service {
    private static final String TAG = "UpdateWidgetService";
    /**
     * Supplies hijriFormat and hijriModification to buildUpdate; it is null until the first
     * onStartCommand assigns it.
     */
    private AppPreferences appPrefs;
    /**
     * Source of prayer times, colors and current or next events for the widget builders here; it
     * is replaced on each start.
     */
    private EventsController eventsController;
    /**
     * The one live time-tick receiver, kept so it can be unregistered on the next start or in
     * onDestroy; without that, every start would add a receiver and each would call buildUpdate
     * every minute.
     */
    private BroadcastReceiver br;

    /**
     * Each start replaces the time-tick receiver of the previous start, so one receiver calls
     * buildUpdate once per minute until the service is destroyed. appPrefs and eventsController
     * are replaced on every start, and the receiver's later calls use whichever instances are
     * current.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drop the receiver of the previous start before making a new one, so exactly one receiver
        // calls buildUpdate per tick.
        if (br != null) unregisterReceiver(br);
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                buildUpdate();
            }
        };
        // ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
        // runtime, which is why it is registered here in code and not declared statically.
        registerReceiver(br, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Assigned after the receiver is registered; onReceive and onStartCommand both run on the
        // main thread, so a tick is not handled until these two fields are set.
        appPrefs = new AppPreferences(getApplicationContext());
        eventsController = new EventsController(getApplicationContext());
        ComponentName thisWidget;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Stays 0 only when extras are present; with a null intent or no extras, nothing is drawn
        // now and the first tick refreshes the next-time widget.
        int widget_key = 0;
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 for a missing key, so extras without widget_key take the
            // next-plus-circle path.
            widget_key = bundle.getInt("widget_key");
            Log.v(TAG, "start service >> started with widget_key:" + widget_key);

            // Worked mapping: key 0 draws the next and circle widgets, key 1 draws the small list
            // and then the full list, key 2 draws only the full list, and any other value draws
            // nothing beyond registering the receiver.
            switch (widget_key) {
                case 0:
                    // Called directly so the next-time widget shows data at once instead of
                    // waiting up to a minute for the first tick.
                    buildUpdate();
                    circleWidgetUpdate();
                    Log.v("UpdateWidget", "Next+Circle");
                    break;
                case 1:
                    thisWidget = new ComponentName(this, ListMiniWidgetProvider.class);
                    // The service itself is passed as the Context, and the eventsController just
                    // built is passed as the data source.
                    updateListWidgets(R.layout.list_appwidget_small, thisWidget, eventsController, this, appWidgetManager);
                    Log.v("UpdateWidget", "Small List");
                    // falls through: the full list widget is refreshed as well
                case 2:
                    thisWidget = new ComponentName(this, ListWidgetProvider.class);
                    updateListWidgets(R.layout.list_appwidget, thisWidget, eventsController, this, appWidgetManager);
                    Log.v("UpdateWidget", "List");
                    break;
                default:
                    break;
            }
        }
        // The return value is the Service default start mode, which decides whether and how the
        // system restarts the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only index 0 has an effect here: it paints the fajr row with the given color; index 1 and
     * every other index leave views unchanged.
     */
    private void setBackgroundColorFor(RemoteViews views, int prayerIndex, int color) {
        switch (prayerIndex) {
            case 0:
                views.setInt(R.id.fajrLayout, "setBackgroundColor", color);
                break;
            case 1:
                break;
        }
    }

    /**
     * Fills the five rows from eventsController.getPrayerByIndex(0) to (4) in the order fajr,
     * dohr, asr, maghreb, ishaa. It then highlights either the current event's row or the next
     * event's row, and pushes the result to every instance of componentName's provider. layoutId
     * must contain all the row, title, value and color view ids used below.
     */
    public static void updateListWidgets(int layoutId, ComponentName componentName, EventsController eventsController, Context context, AppWidgetManager appWidgetManager) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                layoutId);

        // Create an Intent to launch FajrPreferences
        Intent intent = new Intent(context, FajrPreferences.class);
        // All five rows use request code 0 and flags 0. Each Intent targets a different activity
        // class, so the intents differ under Intent.filterEquals and each row gets its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.fajrLayout, pendingIntent);

        // Each row shows the formatted time in its value view and the prayer's own color in a
        // separate color view, not in the row background.
        views.setTextViewText(R.id.fajrValueTV, eventsController.getPrayerByIndex(0).getTimeFormatted());
        views.setInt(R.id.fajrColorView, "setBackgroundColor", eventsController.getPrayerByIndex(0).getColor());

        // dohr
        // Create an Intent to launch DohrPreferences
        intent = new Intent(context, DohrPreferences.class);
        pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        // The dohr row container id is spelled duhrLayout, while its title and value views use the
        // dohr prefix.
        views.setOnClickPendingIntent(R.id.duhrLayout, pendingIntent);

        views.setTextViewText(R.id.dohrValueTV, eventsController.getPrayerByIndex(1).getTimeFormatted());
        views.setInt(R.id.dohrColorView, "setBackgroundColor", eventsController.getPrayerByIndex(1).getColor());

        // asr
        // Create an Intent to launch AsrPreferences
        intent = new Intent(context, AsrPreferences.class);
        pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.asrLayout, pendingIntent);

        views.setTextViewText(R.id.asrValueTV, eventsController.getPrayerByIndex(2).getTimeFormatted());
        views.setInt(R.id.asrColorView, "setBackgroundColor", eventsController.getPrayerByIndex(2).getColor());

        // maghreb
        // Create an Intent to launch MaghrebPreferences
        intent = new Intent(context, MaghrebPreferences.class);
        pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.maghrebLayout, pendingIntent);

        views.setTextViewText(R.id.maghrebValueTV, eventsController.getPrayerByIndex(3).getTimeFormatted());
        views.setInt(R.id.maghrebColorView, "setBackgroundColor", eventsController.getPrayerByIndex(3).getColor());

        // ishaa
        // Create an Intent to launch IshaaPreferences
        intent = new Intent(context, IshaaPreferences.class);
        pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.ishaaLayout, pendingIntent);

        views.setTextViewText(R.id.ishaaValueTV, eventsController.getPrayerByIndex(4).getTimeFormatted());
        views.setInt(R.id.ishaaColorView, "setBackgroundColor", eventsController.getPrayerByIndex(4).getColor());

        // Check if there is an event
        Event event = eventsController.getEventAround(Calendar.getInstance());
        if (event != null && event.title != null) {
            Log.v(TAG, "current event:" + event.title);
            // This means It's displaying the current event.
            views.setInt(R.id.fajrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.fajrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.dohrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.dohrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.asrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.asrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.maghrebTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.maghrebValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.ishaaTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            views.setInt(R.id.ishaaValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
            // The title is matched against positions 0 to 4 of the localized prayer_names array,
            // so the array order must match the row order. A title that matches none of them
            // leaves every row background untouched.
            if (event.title.equals(context.getResources().getStringArray(R.array.prayer_names)[0]))
                views.setInt(R.id.fajrLayout, "setBackgroundColor", event.getColor());
            else if (event.title.equals(context.getResources().getStringArray(R.array.prayer_names)[1]))
                views.setInt(R.id.duhrLayout, "setBackgroundColor", event.getColor());
            else if (event.title.equals(context.getResources().getStringArray(R.array.prayer_names)[2]))
                views.setInt(R.id.asrLayout, "setBackgroundColor", event.getColor());
            else if (event.title.equals(context.getResources().getStringArray(R.array.prayer_names)[3]))
                views.setInt(R.id.maghrebLayout, "setBackgroundColor", event.getColor());
            else if (event.title.equals(context.getResources().getStringArray(R.array.prayer_names)[4]))
                views.setInt(R.id.ishaaLayout, "setBackgroundColor", event.getColor());
        } else {
            // Reached when there is no current event, or its title is null.
            event = eventsController.getNextEvent();
            if (event != null) {
                Log.v(TAG, "next event:" + event.title);
                // indexOf compares with equals and returns -1 when the next event is not in
                // getPrayerEvents(); then no case below matches and no row is styled.
                Log.v(TAG, "next time index:" + eventsController.getPrayerEvents().indexOf(event));
                // This means It's displaying the next event.
                switch ((eventsController.getPrayerEvents().indexOf(event))) {
                    case 0:
                        views.setInt(R.id.fajrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_highlight_bg));
                        views.setInt(R.id.fajrTitle, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.fajrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.duhrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.dohrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.dohrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.asrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.maghrebTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.ishaaTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        break;

                    case 1:
                        views.setInt(R.id.fajrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.fajrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.fajrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.duhrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_highlight_bg));
                        views.setInt(R.id.dohrTitle, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.dohrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.asrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.asrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.maghrebTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.ishaaTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        break;
                    case 2:
                        views.setInt(R.id.fajrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.fajrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.fajrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.duhrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.dohrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.dohrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_highlight_bg));
                        views.setInt(R.id.asrTitle, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.asrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.maghrebLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.maghrebTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.ishaaTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        break;
                    case 3:
                        views.setInt(R.id.fajrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.fajrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.fajrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.duhrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.dohrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.dohrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.asrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_highlight_bg));
                        views.setInt(R.id.maghrebTitle, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.maghrebValueTV, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.ishaaLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.ishaaTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        break;
                    case 4:
                        views.setInt(R.id.fajrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.fajrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.fajrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.duhrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.dohrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.dohrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.asrTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.asrValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_dark_bg));
                        views.setInt(R.id.maghrebTitle, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.maghrebValueTV, "setTextColor", ContextCompat.getColor(context, R.color.text_high_contrast_dark));
                        views.setInt(R.id.ishaaLayout, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_highlight_bg));
                        views.setInt(R.id.ishaaTitle, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        views.setInt(R.id.ishaaValueTV, "setTextColor", ContextCompat.getColor(context, R.color.widget_highlite_text));
                        break;
                }
            }
        }

        // Updating by ComponentName applies the same views to every placed instance of that
        // provider.
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Draws the next-time widget; it dereferences appPrefs and eventsController, so it must not
     * run before onStartCommand has assigned them. It is called on start with key 0 and on every
     * minute tick.
     */
    private void buildUpdate() {
        Context context = getApplicationContext();
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.next_appwidget);

        String hijriFormat = appPrefs.hijriFormat;

        // The date line comes from HijriDate, using the stored day adjustment and format
        // preference.
        views.setTextViewText(R.id.dateText, new HijriDate(getApplicationContext()).writeIslamicDate(appPrefs.hijriModification, hijriFormat));
        // Used by position: entries 0 to 2 are shown as text, and entry 3 is a color. The array
        // must have at least four entries, or the reads below throw
        // ArrayIndexOutOfBoundsException.
        String[] timeInfo = eventsController.getInfoForTime(Calendar.getInstance());

        views.setTextViewText(R.id.nextTimeTV, timeInfo[0]);
        views.setTextViewText(R.id.nextTimeValueTV, timeInfo[1]);
        views.setTextViewText(R.id.timeValueTV, timeInfo[2]);
        // Entry 3 must be a decimal int string. Opaque ARGB colors are negative ints, so
        // "-16777216" parses to opaque black, while a hex form like "#FF000000" throws
        // NumberFormatException and aborts the update.
        views.setInt(R.id.nextTimeValueTV, "setBackgroundColor", Integer.parseInt(timeInfo[3]));

        // Create an Intent to launch MainViewActivity
        Intent intent = new Intent(context, MainViewActivity.class);
        // Same target activity and request code as in circleWidgetUpdate, so both widgets get
        // equal PendingIntents that open MainViewActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.nextTimeLayout, pendingIntent);

        // Push update for this widget to the home screen
        ComponentName thisWidget = new ComponentName(this, NextAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Sets no text or colors for the circle widget; it only attaches the tap action and pushes the
     * layout. It runs only on a key-0 start, not on ticks.
     */
    private void circleWidgetUpdate() {
        Context context = getApplicationContext();
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.circle_widget_layout);

        eventsController.getInfoForTime(Calendar.getInstance());

        // Create an Intent to launch MainViewActivity
        Intent intent = new Intent(context, MainViewActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        // Tapping anywhere on the circle frame opens MainViewActivity.
        views.setOnClickPendingIntent(R.id.circleWidgetLayout_FrameLayout, pendingIntent);

        // Push update for this widget to the home screen
        ComponentName thisWidget = new ComponentName(this, CircleAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onDestroy() {
        // Removes the minute receiver so no tick calls buildUpdate after the service is gone.
        if (br != null) unregisterReceiver(br);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }
}
