/*
 * Runs a home-screen widget that shows three options (azan, iqama, silent) for each of five
 * prayers and lets the user switch them. onUpdate builds the views for each widget instance. In
 * those views every prayer row opens MainViewActivity, and each of the fifteen option buttons
 * sends a broadcast back to this provider, with the prayer and the option stored as serialized
 * enum extras. onReceive reads those extras and calls togglePrayerSettings, which flips the
 * matching AppPreferences option and redraws every placed instance. Both paths end in
 * applyViewChanges, which reads AppPreferences to set indicator colors, indicator visibility and
 * active or inactive icons.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.SalaEvent;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;

/**
 * Gets both the framework's widget broadcasts and its own button broadcasts. onReceive tells them
 * apart only by whether both enum extras are present, not by the action string.
 */
public class SettingsAppWidgetProvider extends AppWidgetProvider {
    private int widgetId;

    /**
     * Any intent that carries both "prayer_name" and "property_name" causes a toggle, whatever its
     * action. All other intents only produce a log line after the superclass has handled them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing the intent to the superclass first lets AppWidgetProvider dispatch standard
        // widget actions, so an update broadcast still reaches onUpdate before the custom extras
        // are checked.
        super.onReceive(context, intent);
        Log.v("SettingsWidget-Provider", "onRecieve");
        // Framework update broadcasts carry the widget ids as extras, so b is non-null for them.
        // Both lookups below then return null, and nothing is toggled.
        Bundle b = intent.getExtras();
        if (b != null) {
            // getSerializable returns null when a key is absent. The casts depend on the sender
            // storing these enum types under these keys, which every intent built in onUpdate
            // does.
            SalaEvent.PrayerName selectedPrayer = (SalaEvent.PrayerName) b.getSerializable("prayer_name");
            SalaEvent.Toggles selectedProperty = (SalaEvent.Toggles) b.getSerializable("property_name");
            // Both values must be present. A broadcast that carries only one of them is logged and
            // otherwise ignored.
            if(selectedPrayer!=null && selectedProperty!=null){
                togglePrayerSettings(context, selectedPrayer, selectedProperty);
            }
            Log.v("SettingsWidgetActions","selected:"+selectedPrayer+", "+selectedProperty);
        } else{
            Log.v("SettingsWidgetActions","toggles:nothing");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.v("SettingsWidget-Provider", "onUpdate");
        // Read once before the loop; an empty id array skips the loop and no instance is updated.
        final int len = appWidgetIds.length;

        for (int i = 0; i < len; ++i) {
            int widgetId = appWidgetIds[i];
            Log.v("SettingsWidget", "package Name:" + context.getPackageName());
            // A new RemoteViews is built for each id. The same intents and request codes are
            // rebuilt on every pass, so all instances end up with identical bindings.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.quick_settings_widget_layout);
            // One explicit activity intent with request code 0 is shared by all five prayer rows.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainViewActivity.class), 0);

            //Opens the app when row is clicked:
            updateViews.setOnClickPendingIntent(R.id.appwidget_fajr_RelativeLayout, pendingIntent);
            updateViews.setOnClickPendingIntent(R.id.appwidget_dohr_RelativeLayout, pendingIntent);
            updateViews.setOnClickPendingIntent(R.id.appwidget_asr_RelativeLayout, pendingIntent);
            updateViews.setOnClickPendingIntent(R.id.appwidget_maghreb_RelativeLayout, pendingIntent);
            updateViews.setOnClickPendingIntent(R.id.appwidget_ishaa_RelativeLayout, pendingIntent);

            //SETTINGS-PENDING INTENT:
            Intent fajrAzanIntent = new Intent(context, SettingsAppWidgetProvider.class);
            fajrAzanIntent.setAction("com.lorsatix.sajedapp.UPDATE_SETTINGS2");
            fajrAzanIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            fajrAzanIntent.putExtra("prayer_name", SalaEvent.PrayerName.FAJR);
            fajrAzanIntent.putExtra("property_name", SalaEvent.Toggles.AZAN);

            Intent fajrIqamaIntent = new Intent(context, SettingsAppWidgetProvider.class);
            fajrIqamaIntent.setAction("com.lorsatix.sajedapp.UPDATE_SETTINGS2");
            fajrIqamaIntent.putExtra("prayer_name", SalaEvent.PrayerName.FAJR);
            fajrIqamaIntent.putExtra("property_name", SalaEvent.Toggles.IQAMA);

            Intent fajrSilentIntent = new Intent(context, SettingsAppWidgetProvider.class);
            fajrSilentIntent.setAction("com.lorsatix.sajedapp.UPDATE_SETTINGS2");
            fajrSilentIntent.putExtra("prayer_name", SalaEvent.PrayerName.FAJR);
            fajrSilentIntent.putExtra("property_name", SalaEvent.Toggles.SILENT);

            // This constructor takes the action, a data Uri (null here, so no data), the context
            // and the target class. It produces the same action and component that the Fajr
            // intents get through setAction.
            Intent dohrAzanIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            dohrAzanIntent.putExtra("prayer_name", SalaEvent.PrayerName.DOHR);
            dohrAzanIntent.putExtra("property_name", SalaEvent.Toggles.AZAN);

            Intent dohrIqamaIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            dohrIqamaIntent.putExtra("prayer_name", SalaEvent.PrayerName.DOHR);
            dohrIqamaIntent.putExtra("property_name", SalaEvent.Toggles.IQAMA);

            Intent dohrSilentIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            dohrSilentIntent.putExtra("prayer_name", SalaEvent.PrayerName.DOHR);
            dohrSilentIntent.putExtra("property_name", SalaEvent.Toggles.SILENT);

            Intent asrAzanIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            asrAzanIntent.putExtra("prayer_name", SalaEvent.PrayerName.ASR);
            asrAzanIntent.putExtra("property_name", SalaEvent.Toggles.AZAN);

            Intent asrIqamaIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            asrIqamaIntent.putExtra("prayer_name", SalaEvent.PrayerName.ASR);
            asrIqamaIntent.putExtra("property_name", SalaEvent.Toggles.IQAMA);

            Intent asrSilentIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            asrSilentIntent.putExtra("prayer_name", SalaEvent.PrayerName.ASR);
            asrSilentIntent.putExtra("property_name", SalaEvent.Toggles.SILENT);

            Intent maghrebAzanIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            maghrebAzanIntent.putExtra("prayer_name", SalaEvent.PrayerName.MAGHREB);
            maghrebAzanIntent.putExtra("property_name", SalaEvent.Toggles.AZAN);

            Intent maghrebIqamaIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            maghrebIqamaIntent.putExtra("prayer_name", SalaEvent.PrayerName.MAGHREB);
            maghrebIqamaIntent.putExtra("property_name", SalaEvent.Toggles.IQAMA);

            Intent maghrebSilentIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            maghrebSilentIntent.putExtra("prayer_name", SalaEvent.PrayerName.MAGHREB);
            maghrebSilentIntent.putExtra("property_name", SalaEvent.Toggles.SILENT);

            Intent ishaaAzanIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            ishaaAzanIntent.putExtra("prayer_name", SalaEvent.PrayerName.ISHAA);
            ishaaAzanIntent.putExtra("property_name", SalaEvent.Toggles.AZAN);

            Intent ishaaIqamaIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            ishaaIqamaIntent.putExtra("prayer_name", SalaEvent.PrayerName.ISHAA);
            ishaaIqamaIntent.putExtra("property_name", SalaEvent.Toggles.IQAMA);

            Intent ishaaSilentIntent = new Intent("com.lorsatix.sajedapp.UPDATE_SETTINGS2", null, context, SettingsAppWidgetProvider.class);
            ishaaSilentIntent.putExtra("prayer_name", SalaEvent.PrayerName.ISHAA);
            ishaaSilentIntent.putExtra("property_name", SalaEvent.Toggles.SILENT);

            // The system ignores extras when it matches PendingIntents, so intents that differ
            // only in extras would collapse into one. The distinct request codes keep them apart.
            // The tens digit gives the option (1 azan, 2 iqama, 3 silent) and the units digit the
            // prayer (0 Fajr up to 4 Ishaa), so Dohr iqama is 21. FLAG_UPDATE_CURRENT replaces the
            // extras of an existing match with these ones.
            PendingIntent pendingIntentFajrAzan = PendingIntent.getBroadcast(context, 10, fajrAzanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentFajrIqama = PendingIntent.getBroadcast(context, 20, fajrIqamaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentFajrSilent = PendingIntent.getBroadcast(context, 30, fajrSilentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingIntentDohrAzan = PendingIntent.getBroadcast(context, 11, dohrAzanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentDohrIqama = PendingIntent.getBroadcast(context, 21, dohrIqamaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentDohrSilent = PendingIntent.getBroadcast(context, 31, dohrSilentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingIntentAsrAzan = PendingIntent.getBroadcast(context, 12, asrAzanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentAsrIqama = PendingIntent.getBroadcast(context, 22, asrIqamaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentAsrSilent = PendingIntent.getBroadcast(context, 32, asrSilentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingIntentMaghrebAzan = PendingIntent.getBroadcast(context, 13, maghrebAzanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentMaghrebIqama = PendingIntent.getBroadcast(context, 23, maghrebIqamaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentMaghrebSilent = PendingIntent.getBroadcast(context, 33, maghrebSilentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingIntentIshaaAzan = PendingIntent.getBroadcast(context, 14, ishaaAzanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentIshaaIqama = PendingIntent.getBroadcast(context, 24, ishaaIqamaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentIshaaSilent = PendingIntent.getBroadcast(context, 34, ishaaSilentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Binds each option button to its own toggle broadcast. The id names pair prayer and
            // option the same way the request codes and extras above do, so changing one mapping
            // means changing all three together.
            updateViews.setOnClickPendingIntent(R.id.appwidget_fajr_azan_ImageButton, pendingIntentFajrAzan);
            updateViews.setOnClickPendingIntent(R.id.appwidget_fajr_iqama_ImageButton, pendingIntentFajrIqama);
            updateViews.setOnClickPendingIntent(R.id.appwidget_fajr_silent_ImageButton, pendingIntentFajrSilent);

            updateViews.setOnClickPendingIntent(R.id.appwidget_dohr_azan_ImageButton, pendingIntentDohrAzan);
            updateViews.setOnClickPendingIntent(R.id.appwidget_dohr_iqama_ImageButton, pendingIntentDohrIqama);
            updateViews.setOnClickPendingIntent(R.id.appwidget_dohr_silent_ImageButton, pendingIntentDohrSilent);

            updateViews.setOnClickPendingIntent(R.id.appwidget_asr_azan_ImageButton, pendingIntentAsrAzan);
            updateViews.setOnClickPendingIntent(R.id.appwidget_asr_iqama_ImageButton, pendingIntentAsrIqama);
            updateViews.setOnClickPendingIntent(R.id.appwidget_asr_silent_ImageButton, pendingIntentAsrSilent);

            updateViews.setOnClickPendingIntent(R.id.appwidget_maghreb_azan_ImageButton, pendingIntentMaghrebAzan);
            updateViews.setOnClickPendingIntent(R.id.appwidget_maghreb_iqama_ImageButton, pendingIntentMaghrebIqama);
            updateViews.setOnClickPendingIntent(R.id.appwidget_maghreb_silent_ImageButton, pendingIntentMaghrebSilent);

            updateViews.setOnClickPendingIntent(R.id.appwidget_ishaa_azan_ImageButton, pendingIntentIshaaAzan);
            updateViews.setOnClickPendingIntent(R.id.appwidget_ishaa_iqama_ImageButton, pendingIntentIshaaIqama);
            updateViews.setOnClickPendingIntent(R.id.appwidget_ishaa_silent_ImageButton, pendingIntentIshaaSilent);

            // applyViewChanges adds colors, icons and visibility before sending. updateAppWidget
            // then replaces the instance's whole view state, including the click bindings set
            // above.
            appWidgetManager.updateAppWidget(widgetId, applyViewChanges(context, updateViews));
        }
    }

    /**
     * Flips exactly one stored option, chosen by the nested switch, and then redraws every
     * instance. A combination missing from the switch leaves every preference unchanged, but the
     * redraw still happens.
     */
    private void togglePrayerSettings(Context context, SalaEvent.PrayerName selectedPrayer, SalaEvent.Toggles selectedProperty) {
        // The toggle methods called on this object are what change the option. applyViewChanges
        // reads through a separate instance afterwards.
        AppPreferences appPreferences = new AppPreferences(context);
        // Uses the same layout as onUpdate, because the view ids targeted by the partial update
        // must exist in the views already on screen.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.quick_settings_widget_layout);

        // Each outer case ends in break, so control never falls through into the next prayer's
        // inner switch.
        switch (selectedPrayer){
            case FAJR:
                switch (selectedProperty){
                    case AZAN:appPreferences.toggleFajrAzan();
                        break;
                    case IQAMA:appPreferences.toggleFajrIqama();
                        break;
                    case SILENT:appPreferences.toggleFajrSilent();
                        break;
                }
                // Without this break a Fajr click would go on to evaluate the Dohr switch and flip
                // a Dohr option as well.
                break;
            case DOHR:
                switch (selectedProperty) {
                    case AZAN: appPreferences.toggleDohrAzan();
                        break;
                    case IQAMA:appPreferences.toggleDohrIqama();
                        break;
                    case SILENT:appPreferences.toggleDohrSilent();
                        break;
                }
                break;
            case ASR:
                switch (selectedProperty) {
                    case AZAN:appPreferences.toggleAsrAzan();
                        break;
                    case IQAMA:appPreferences.toggleAsrIqama();
                        break;
                    case SILENT:appPreferences.toggleAsrSilent();
                        break;
                }
                break;
            case MAGHREB:
                switch (selectedProperty) {
                    case AZAN:appPreferences.toggleMaghrebAzan();
                        break;
                    case IQAMA:appPreferences.toggleMaghrebIqama();
                        break;
                    case SILENT:appPreferences.toggleMaghrebSilent();
                        break;
                }
                break;
            case ISHAA:
                switch (selectedProperty) {
                    case AZAN:appPreferences.toggleIshaaAzan();
                        break;
                    case IQAMA:appPreferences.toggleIshaaIqama();
                        break;
                    case SILENT:appPreferences.toggleIshaaSilent();
                        break;
                }
                break;
        }

        // Holds the same object as updateViews, because applyViewChanges returns the RemoteViews
        // it was given.
        RemoteViews updates;

        // The redraw runs after the toggle and reads preferences through a new AppPreferences
        // instance, so it draws whatever state that object loads once the flip has run.
        updates=applyViewChanges(context,updateViews);

        // Targets every id of the provider component, so all placed instances of this widget
        // receive the same views.
        ComponentName thisWidget = new ComponentName(context,
                SettingsAppWidgetProvider.class);

        // The manager is fetched here because this path runs from onReceive, where no
        // AppWidgetManager is passed in. A partial update keeps the click bindings set in onUpdate.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getAppWidgetIds returns the ids of every placed instance of this provider, and an empty
        // array updates nothing. All ids receive the same recorded set of color, image and
        // visibility actions.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), updates);
    }

    /**
     * Changes the given RemoteViews and returns that same object, so the result can go straight to
     * an update call. Every indicator and button of every prayer gets a color, visibility or image
     * on each call. Because of this, the result does not depend on what an instance showed before,
     * which is what lets a partial update fully reflect the current state.
     */
    private RemoteViews applyViewChanges(Context context, RemoteViews updateViews){
        // Colors and on/off flags are read as public fields of this instance.
        AppPreferences appPreferences = new AppPreferences(context);
        // Indicator colors taken from the preferences
        updateViews.setInt(R.id.appwidget_fajr_azan_indicator_active, "setBackgroundColor", appPreferences.fajrColor);
        updateViews.setInt(R.id.appwidget_fajr_azan_indicator, "setBackgroundColor", appPreferences.fajrColor);
        updateViews.setInt(R.id.appwidget_fajr_iqama_indicator, "setBackgroundColor", appPreferences.fajrColor);
        // The silent indicator uses the same hue at a fixed lower alpha, so it shows as a faded
        // version of the prayer color.
        updateViews.setInt(R.id.appwidget_fajr_silent_indicator, "setBackgroundColor",makeTransparent(appPreferences.fajrColor));

        updateViews.setInt(R.id.appwidget_dohr_azan_indicator_active, "setBackgroundColor", appPreferences.dohrColor);
        updateViews.setInt(R.id.appwidget_dohr_azan_indicator, "setBackgroundColor", appPreferences.dohrColor);
        updateViews.setInt(R.id.appwidget_dohr_iqama_indicator, "setBackgroundColor", appPreferences.dohrColor);
        updateViews.setInt(R.id.appwidget_dohr_silent_indicator, "setBackgroundColor",makeTransparent(appPreferences.dohrColor));

        updateViews.setInt(R.id.appwidget_asr_azan_indicator_active, "setBackgroundColor", appPreferences.asrColor);
        updateViews.setInt(R.id.appwidget_asr_azan_indicator, "setBackgroundColor", appPreferences.asrColor);
        updateViews.setInt(R.id.appwidget_asr_iqama_indicator, "setBackgroundColor", appPreferences.asrColor);
        updateViews.setInt(R.id.appwidget_asr_silent_indicator, "setBackgroundColor",makeTransparent(appPreferences.asrColor));

        updateViews.setInt(R.id.appwidget_maghreb_azan_indicator_active, "setBackgroundColor", appPreferences.maghrebColor);
        updateViews.setInt(R.id.appwidget_maghreb_azan_indicator, "setBackgroundColor", appPreferences.maghrebColor);
        updateViews.setInt(R.id.appwidget_maghreb_iqama_indicator, "setBackgroundColor", appPreferences.maghrebColor);
        updateViews.setInt(R.id.appwidget_maghreb_silent_indicator, "setBackgroundColor",makeTransparent(appPreferences.maghrebColor));

        updateViews.setInt(R.id.appwidget_ishaa_azan_indicator_active, "setBackgroundColor", appPreferences.ishaaColor);
        updateViews.setInt(R.id.appwidget_ishaa_azan_indicator, "setBackgroundColor", appPreferences.ishaaColor);
        updateViews.setInt(R.id.appwidget_ishaa_iqama_indicator, "setBackgroundColor", appPreferences.ishaaColor);
        updateViews.setInt(R.id.appwidget_ishaa_silent_indicator, "setBackgroundColor",makeTransparent(appPreferences.ishaaColor));

        // Azan has two indicator views in the same color. One is set VISIBLE and the other GONE,
        // so they swap in place. With fajrNotification true, the active indicator shows and the
        // plain one drops out of the layout. The azan button follows the ...Notification flag.
        if (appPreferences.fajrNotification) {
            updateViews.setImageViewResource(R.id.appwidget_fajr_azan_ImageButton, R.drawable.azan_active);
            updateViews.setViewVisibility(R.id.appwidget_fajr_azan_indicator_active, View.VISIBLE);
            updateViews.setViewVisibility(R.id.appwidget_fajr_azan_indicator, View.GONE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_fajr_azan_ImageButton, R.drawable.azan_inactive);
            updateViews.setViewVisibility(R.id.appwidget_fajr_azan_indicator_active, View.GONE);
            updateViews.setViewVisibility(R.id.appwidget_fajr_azan_indicator, View.VISIBLE);
        }
        // Iqama and silent each have one indicator, hidden with INVISIBLE rather than GONE. It
        // therefore keeps its space, and the row does not shift when the option is toggled.
        if (appPreferences.fajrShowIqama) {
            updateViews.setImageViewResource(R.id.appwidget_fajr_iqama_ImageButton, R.drawable.iqama_active);
            updateViews.setViewVisibility(R.id.appwidget_fajr_iqama_indicator, View.VISIBLE);


        } else {
            updateViews.setImageViewResource(R.id.appwidget_fajr_iqama_ImageButton, R.drawable.iqama_inactive);
            updateViews.setViewVisibility(R.id.appwidget_fajr_iqama_indicator, View.INVISIBLE);
        }
        // With fajrSilent true, the faded silent indicator appears next to the silent_active icon.
        // When false, the indicator is hidden and the silent_inactive icon is shown.
        if (appPreferences.fajrSilent) {
            updateViews.setImageViewResource(R.id.appwidget_fajr_silent_ImageButton, R.drawable.silent_active);
            updateViews.setViewVisibility(R.id.appwidget_fajr_silent_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_fajr_silent_ImageButton, R.drawable.silent_inactive);
            updateViews.setViewVisibility(R.id.appwidget_fajr_silent_indicator, View.INVISIBLE);
        }
        // The same three checks repeat for Dohr, reading dohrNotification, dohrShowIqama and
        // dohrSilent. Each prayer reads only its own flags and colors.
        if (appPreferences.dohrNotification) {
            updateViews.setImageViewResource(R.id.appwidget_dohr_azan_ImageButton, R.drawable.azan_active);
            updateViews.setViewVisibility(R.id.appwidget_dohr_azan_indicator_active, View.VISIBLE);
            updateViews.setViewVisibility(R.id.appwidget_dohr_azan_indicator, View.GONE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_dohr_azan_ImageButton, R.drawable.azan_inactive);
            updateViews.setViewVisibility(R.id.appwidget_dohr_azan_indicator_active, View.GONE);
            updateViews.setViewVisibility(R.id.appwidget_dohr_azan_indicator, View.VISIBLE);
        }
        if (appPreferences.dohrShowIqama) {
            updateViews.setImageViewResource(R.id.appwidget_dohr_iqama_ImageButton, R.drawable.iqama_active);
            updateViews.setViewVisibility(R.id.appwidget_dohr_iqama_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_dohr_iqama_ImageButton, R.drawable.iqama_inactive);
            updateViews.setViewVisibility(R.id.appwidget_dohr_iqama_indicator, View.INVISIBLE);
        }
        if (appPreferences.dohrSilent) {
            updateViews.setImageViewResource(R.id.appwidget_dohr_silent_ImageButton, R.drawable.silent_active);
            updateViews.setViewVisibility(R.id.appwidget_dohr_silent_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_dohr_silent_ImageButton, R.drawable.silent_inactive);
            updateViews.setViewVisibility(R.id.appwidget_dohr_silent_indicator, View.INVISIBLE);
        }

        // Asr follows the same pattern: two azan indicators that swap between GONE and VISIBLE,
        // and one iqama indicator and one silent indicator that switch between VISIBLE and
        // INVISIBLE.
        if (appPreferences.asrNotification) {
            updateViews.setImageViewResource(R.id.appwidget_asr_azan_ImageButton, R.drawable.azan_active);
            updateViews.setViewVisibility(R.id.appwidget_asr_azan_indicator_active, View.VISIBLE);
            updateViews.setViewVisibility(R.id.appwidget_asr_azan_indicator, View.GONE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_asr_azan_ImageButton, R.drawable.azan_inactive);
            updateViews.setViewVisibility(R.id.appwidget_asr_azan_indicator_active, View.GONE);
            updateViews.setViewVisibility(R.id.appwidget_asr_azan_indicator, View.VISIBLE);

        }
        if (appPreferences.asrShowIqama) {
            updateViews.setImageViewResource(R.id.appwidget_asr_iqama_ImageButton, R.drawable.iqama_active);
            updateViews.setViewVisibility(R.id.appwidget_asr_iqama_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_asr_iqama_ImageButton, R.drawable.iqama_inactive);
            updateViews.setViewVisibility(R.id.appwidget_asr_iqama_indicator, View.INVISIBLE);
        }
        if (appPreferences.asrSilent) {
            updateViews.setImageViewResource(R.id.appwidget_asr_silent_ImageButton, R.drawable.silent_active);
            updateViews.setViewVisibility(R.id.appwidget_asr_silent_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_asr_silent_ImageButton, R.drawable.silent_inactive);
            updateViews.setViewVisibility(R.id.appwidget_asr_silent_indicator, View.INVISIBLE);
        }

        // Maghreb follows the same pattern. A flag that is true always pairs the _active drawable
        // with a visible indicator.
        if (appPreferences.maghrebNotification) {
            updateViews.setImageViewResource(R.id.appwidget_maghreb_azan_ImageButton, R.drawable.azan_active);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_azan_indicator_active, View.VISIBLE);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_azan_indicator, View.GONE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_maghreb_azan_ImageButton, R.drawable.azan_inactive);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_azan_indicator_active, View.GONE);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_azan_indicator, View.VISIBLE);
        }
        if (appPreferences.maghrebShowIqama) {
            updateViews.setImageViewResource(R.id.appwidget_maghreb_iqama_ImageButton, R.drawable.iqama_active);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_iqama_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_maghreb_iqama_ImageButton, R.drawable.iqama_inactive);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_iqama_indicator, View.INVISIBLE);
        }
        if (appPreferences.maghrebSilent) {
            updateViews.setImageViewResource(R.id.appwidget_maghreb_silent_ImageButton, R.drawable.silent_active);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_silent_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_maghreb_silent_ImageButton, R.drawable.silent_inactive);
            updateViews.setViewVisibility(R.id.appwidget_maghreb_silent_indicator, View.INVISIBLE);
        }

        // Ishaa is the last of the five blocks. Adding a prayer would need its own block here as
        // well as new intents, request codes and switch cases.
        if (appPreferences.ishaaNotification) {
            updateViews.setImageViewResource(R.id.appwidget_ishaa_azan_ImageButton, R.drawable.azan_active);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_azan_indicator_active, View.VISIBLE);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_azan_indicator, View.GONE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_ishaa_azan_ImageButton, R.drawable.azan_inactive);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_azan_indicator_active, View.GONE);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_azan_indicator, View.VISIBLE);

        }
        if (appPreferences.ishaaShowIqama) {
            updateViews.setImageViewResource(R.id.appwidget_ishaa_iqama_ImageButton, R.drawable.iqama_active);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_iqama_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_ishaa_iqama_ImageButton, R.drawable.iqama_inactive);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_iqama_indicator, View.INVISIBLE);
        }
        if (appPreferences.ishaaSilent) {
            updateViews.setImageViewResource(R.id.appwidget_ishaa_silent_ImageButton, R.drawable.silent_active);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_silent_indicator, View.VISIBLE);
        } else {
            updateViews.setImageViewResource(R.id.appwidget_ishaa_silent_ImageButton, R.drawable.silent_inactive);
            updateViews.setViewVisibility(R.id.appwidget_ishaa_silent_indicator, View.INVISIBLE);
        }
        // The widget does not change until the caller passes this object to the AppWidgetManager.
        return updateViews;
    }

    /**
     * Keeps the red, green and blue channels and sets alpha to 100 out of 255, about 39 percent
     * opaque. Any alpha the input had is discarded, so a fully transparent color also comes back
     * at alpha 100. For example, opaque red 0xFFFF0000 gives red 255, green 0 and blue 0, and
     * returns 0x64FF0000.
     */
    private int makeTransparent(int color){
        int alpha=100;
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        // Color.argb takes green before blue, so the channels are passed in that order even though
        // blue was read before green.
        return Color.argb(alpha, red, green, blue);
    }
}
