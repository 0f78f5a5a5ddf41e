/*
 * Builds one settings screen from six preference XML resources and ties some preferences to
 * others. Automatic location disables the manual city name and coordinates. Choosing a single
 * color enables the unified color and disables each prayer's color. Both states are applied once
 * in onCreate and again on every click. The ongoing-notification checkbox schedules or cancels an
 * alarm aimed at OnAlarmReceiver and clears notification 0. While the activity lives, any
 * shared-preference change sets the modified flag and refreshes any placed settings widgets.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Action;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.dialogs.color.AmbilWarnaPreference;
import com.lorsatix.sajed.ptimes.ui.preferences.dialogs.CityNamePreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.dialogs.FloatPreferences;
import com.lorsatix.sajed.ptimes.ui.widget.SettingsAppWidgetProvider;
import com.lorsatix.sajed.ptimes.utils.OnAlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final boolean IS_FREE = true;
    private static final String TAG = "AppSettings";

	// Global variables
    private SharedPreferences prefs;

    // persistent notification
    private AlarmManager mAlarmManager;
    /**
     * Scheduling is done by its change listener; its click listener only logs.
     */
    private CheckBoxPreference ongoingPref;

    // general calculations preferences
    protected ListPreference tzListPref, fajrListPref, asrListPref;

    // city name & its coordinates (latitude/longitude)
    protected static CityNamePreferences cityEditBox;
    /**
     * Static, so these location fields and mCheckBox hold the preferences of the most recently
     * created instance. mCheckClick and disableAutoLocation both read them.
     */
    protected static FloatPreferences coordinatesPref;

    protected static CheckBoxPreference mCheckBox;
    private CheckBoxPreference oneColor;
    protected AmbilWarnaPreference
            unifiedColor, fajrColor, dohrColor,
            asrColor, maghrebColor, ishaaColor;

    /**
     * A CheckBoxPreference toggles itself before its click listener runs, so isChecked here
     * already reads the new state. When automatic location is checked, manual entry is turned off.
     * Returning false reports that the listener did not consume the click.
     */
    private Preference.OnPreferenceClickListener mCheckClick =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    boolean checked = ((CheckBoxPreference) preference).isChecked();
                    cityEditBox.setEnabled(!checked);
                    coordinatesPref.setEnabled(!checked);
                    return false;
                }
            };

    /**
     * Same pattern for colors: a checked box means one unified color, so that color is enabled and
     * every per-prayer color is disabled.
     */
    private Preference.OnPreferenceClickListener mColorClick =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    boolean checked = ((CheckBoxPreference) preference).isChecked();

                    unifiedColor.setEnabled(checked);

                    fajrColor.setEnabled(!checked);
                    dohrColor.setEnabled(!checked);
                    asrColor.setEnabled(!checked);
                    maghrebColor.setEnabled(!checked);
                    ishaaColor.setEnabled(!checked);

                    return false;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The same groups the settings fragments show, so every lookup below finds its preference.
        addPreferencesFromResource(R.xml.location_settings);
        addPreferencesFromResource(R.xml.prayer_settings);
        addPreferencesFromResource(R.xml.time_date_settings);
        addPreferencesFromResource(R.xml.sounds_settings);
        addPreferencesFromResource(R.xml.themes_settings);
        addPreferencesFromResource(R.xml.advanced_settings);

        // Looked up by their string-resource keys. findPreference returns null for a key that is
        // absent from the merged screens.
        fajrListPref =
                (ListPreference) findPreference(getString(R.string.pref_city_fajr_method_key));
        asrListPref =
                (ListPreference) findPreference(getString(R.string.pref_city_asr_method_key));

        // Reads the saved automatic-location state and sets whether the manual city and coordinate
        // fields are enabled.
        this.initAutoLocationSettings();

        this.unifiedColor =
                (AmbilWarnaPreference) findPreference(getString(R.string.pref_colors_unified_color_key));
        this.fajrColor =
                (AmbilWarnaPreference) findPreference(getString(R.string.pref_colors_fajr_color_key));
        this.dohrColor =
                (AmbilWarnaPreference) findPreference(getString(R.string.pref_colors_dohr_color_key));
        this.asrColor =
                (AmbilWarnaPreference) findPreference(getString(R.string.pref_colors_asr_color_key));
        this.maghrebColor =
                (AmbilWarnaPreference) findPreference(getString(R.string.pref_colors_maghreb_color_key));
        this.ishaaColor =
                (AmbilWarnaPreference) findPreference(getString(R.string.pref_colors_ishaa_color_key));

        //customization sProperties
        this.oneColor = (CheckBoxPreference) findPreference(getString(R.string.pref_colors_one_color_key));
        // The enabled states are set here as well, so the screen opens in line with the saved
        // checkbox value. The click listener only runs on later clicks.
        if (this.oneColor != null) {
            this.oneColor.setOnPreferenceClickListener(mColorClick);
            boolean checked = this.oneColor.isChecked();
            this.unifiedColor.setEnabled(checked);
            if (this.fajrColor != null)
                this.fajrColor.setEnabled(!checked);
            if (this.dohrColor != null)
                this.dohrColor.setEnabled(!checked);
            if (this.asrColor != null)
                this.asrColor.setEnabled(!checked);
            if (this.maghrebColor != null)
                this.maghrebColor.setEnabled(!checked);
            if (this.ishaaColor != null)
                this.ishaaColor.setEnabled(!checked);
        }

        this.prefs = AppPreferences.getPrefs(this);
        // Paired with the unregister call in onDestroy.
        this.prefs.registerOnSharedPreferenceChangeListener(this);

        // persistent ongoing notification
        this.mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        this.ongoingPref = (CheckBoxPreference) findPreference(this.getString(R.string.pref_show_ongoing_key));
        // Only logs. By the time it runs, the checkbox has already toggled and the change listener
        // below has already been asked.
        this.ongoingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.v(TAG + " persistent", "click");
                return true;
            }
        });

        this.ongoingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // state before the change is applied
                boolean checked = ((CheckBoxPreference) preference).isChecked();
                // The receiver, extras and request code -1 of AlarmHelper.setOngoing, so cancel
                // matches the alarm set earlier. FLAG_UPDATE_CURRENT reuses that pending intent.
                Intent mIntent = new Intent(getApplicationContext(), OnAlarmReceiver.class);
                mIntent.putExtra("action_id", 0);
                mIntent.putExtra("notification_type", Action.ActionType.ONGOING_NOTIFICATION.name());
                PendingIntent pi = PendingIntent.getBroadcast(AppSettings.this, -1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Log.v(TAG, "changed to:" + checked);

                // checked still holds the old value, so false here means the box is being turned
                // on.
                if (!checked) {
                    //enable alarm
                    AppSettings.this.mAlarmManager.set(AlarmManager.RTC
                            , Calendar.getInstance().getTimeInMillis(), pi);
                    Log.v(TAG + " persistent", "setOngoing => [Enabled]");
                } else {
                    //disable alarm
                    AppSettings.this.mAlarmManager.cancel(pi);
                    NotificationManager mNotificationManager =
                            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                    // Clears whatever notification is posted under id 0.
                    mNotificationManager.cancel(0);
                    Log.v(TAG + " persistent", "setOngoing => [Disabled]");
                }

                // Returning true lets the checkbox store its new value.
                return true;
            }
        });

    }


    public static void showAlertDialog(Context mContext) {

        AlertDialog alertDialog =
                new AlertDialog.Builder(mContext).setTitle("Delete entry")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .show();
    }

    private void makeTimezoneList() {

        String[] ids = TimeZone.getAvailableIDs();
        this.tzListPref.setEntries(ids);

        Date nowTime = new Date();

        //building List<String>%gmtOffset
        String[] gmtOffsets = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {

            gmtOffsets[i] = String.valueOf(TimeZone.getTimeZone(ids[i]).getOffset(nowTime.getTime()) / 3600000.0f);
            Log.v(TAG, gmtOffsets[i]);

        }
        this.tzListPref.setEntryValues(gmtOffsets);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Log.v(TAG, "pref changed");
    }

    private void initAutoLocationSettings() {

        cityEditBox =
                (CityNamePreferences) this.findPreference(this.getString(R.string.pref_city_name_key));
        coordinatesPref =
                (FloatPreferences) this.findPreference(this.getString(R.string.pref_city_coordinates_key));
        mCheckBox =
                (CheckBoxPreference) this.findPreference(this.getString(R.string.pref_city_auto_coordinates_key));

        mCheckBox.setOnPreferenceClickListener(mCheckClick);
        // The manual city name and coordinates are editable only while automatic coordinates are
        // off.
        boolean checked = mCheckBox.isChecked();
        cityEditBox.setEnabled(!checked);
        coordinatesPref.setEnabled(!checked);
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate; released here so a closed screen marks no later change.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public void disableAutoLocation() {
        // setChecked does not fire the click listener, so the manual fields are disabled directly
        // on the next two lines.
        mCheckBox.setChecked(true);
        cityEditBox.setEnabled(false);
        coordinatesPref.setEnabled(false);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

        Context con = this.getApplicationContext();
        // Records under a separate key that the settings changed. This write is itself a
        // shared-preference change and can bring this method back for that key.
        this.prefs.edit().putBoolean(con.getString(R.string.pref_ismodified_key), true).apply();
        Log.v(TAG, "preference changed!");

        AppWidgetManager gm = AppWidgetManager.getInstance(this.getApplicationContext());
        // Lists every placed widget of SettingsAppWidgetProvider; when none are placed, the
        // refresh is skipped.
        int[] ids = gm.getAppWidgetIds(new ComponentName(this, SettingsAppWidgetProvider.class));

        if( ids.length > 0 ) {
            SettingsAppWidgetProvider settingsAppWidgetProvider = new SettingsAppWidgetProvider();
            // Calls onUpdate directly on a new provider instance rather than sending a broadcast,
            // so the widgets are rebuilt on this thread.
            settingsAppWidgetProvider.onUpdate(this, gm, ids);
        }


    }

}
