/*
 * Loads the app's settings from the default SharedPreferences into public fields, all in one pass
 * inside the constructor. It combines stored values, resource strings and colors, and fallbacks
 * taken from the device, such as the time zone offset and the network country. Per-prayer settings
 * are read into single fields and then packed into arrays in the order fajr, dohr, asr, maghreb,
 * ishaa, which is the index order readers of those arrays get. The instance methods write single
 * keys back but never reassign the fields, so a new instance is needed to see a change. The static
 * helpers re-read the theme setting on each call for callers that have no instance.
 */
package com.lorsatix.sajed.ptimes.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.ui.views.QiblaCompass;

import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the values of all preferences.
 * Use this in any part of the App to access preferences.
 */
public class AppPreferences {
    /**
     * Fallback for hijriFormat; it equals hijriDate and hijriYear joined by one space ("D, d M" +
     * " " + "Y AH").
     */
    public static final String DEFAULT_DATE_FORMAT = "D, d M Y AH";
    /**
     * Resolved once from resources and kept so that putCityName writes to the same key the
     * constructor read cityName from.
     */
    public String cityNameKey;
    /**
     * Stored as floats and widened to double here, so they carry only float precision; the
     * defaults are 31.5 and 34.4667 when nothing is stored.
     */
    public double latitude, longitude;
    public String cityName;
    public String asrMethod;
    /**
     * Hours as a string, possibly fractional; see the constructor for how the default is derived.
     */
    public String tzShift;
    public boolean useDST;
    public String fajrMethod;
    /* Colors */
    public boolean sameColor;
    public int defaultColor;
    public int fajrColor, dohrColor, asrColor, maghrebColor, ishaaColor, eventColor;
    /**
     * Seven entries: the five prayer colors, then dohrColor again at index 5, then eventColor at
     * index 6.
     */
    public int[] timeColors;
    public int timeIndicatorColor1, timeIndicatorColor2;
    public int backgroundColor;
    /**
     * Theme-dependent colors from here through actionBarColor are assigned only for theme values 0
     * and 1; any other value leaves them at 0.
     */
    public int timesRingColor, timesRingStrokeColor, navigationRingColor, navigationRingStrokeColor, infoCircleColor, infoCircleStrokeColor, qiblaIndicatorColor;
    public int qiblaCircleColor, qiblaCircleStrokeColor, textLowContrast, textHighContrast, actionBarColor;
    /**
     * 1 for the dark theme and 10 for the light theme.
     */
    public float timeIndicatorBgWidth;
    public int timeArrowColor;
    public int timeRangeColor;
    public int qiblaDirectionTriangle;
    /**
     * Holds a drawable resource id rather than a color value.
     */
    public int actionOverFlowIcon;
    /* Notifications Messages */
    public String prayerMessage;
    /**
     * Read from string-array resources rather than from preferences, so they do not change with
     * user settings.
     */
    public String[] prayerNames;
    public String[] otherNames;
    public String[] timeNotifyMsg;
    /* Hijri date */
    public String hijriFormat;
    public String hijriDate;
    public String hijriYear;
    /**
     * Stored integer with a default of 0.
     */
    public int hijriModification;
    public String timeFormat;
    /* Azan Params */
    public int fajrModification, dohrModification, asrModification, maghrebModification, ishaaModification;
    /**
     * The final field fixes the array reference after construction, but its entries can still be
     * changed by callers.
     */
    public final int[] modifications;
    /* Azan Notifications */
    public boolean fajrNotification, dohrNotification, asrNotification, maghrebNotification, ishaaNotification;
    public boolean[] notification;
    /* Iqama (Prayer) Params */
    public int fajrIqama, dohrIqama, asrIqama, maghrebIqama, ishaaIqama;
    /**
     * Six entries: the five per-prayer iqama values, then a fixed 45 at index 5 that no preference
     * sets.
     */
    public int[] iqama;
    public boolean fajrShowIqama, dohrShowIqama, asrShowIqama, maghrebShowIqama, ishaaShowIqama;
    public boolean[] showIqama;
    /* Iqama (Prayer) Notification */
    public boolean fajrIqamaNotify, dohrIqamaNotify, asrIqamaNotify, maghrebIqamaNotify, ishaaIqamaNotify;
    public boolean[] iqamaNotify;
    /* Finish Countdown Durations */
    public int fajrDuration, dohrDuration, asrDuration, maghrebDuration, ishaaDuration, jumuahSilentPeriod;
    /**
     * Six entries: the five finish durations, then jumuahSilentPeriod at index 5.
     */
    public int[] duration;
    /* Finish Countdown Show */
    public boolean fajrShowFinish, dohrShowFinish, asrShowFinish, maghrebShowFinish, ishaaShowFinish;
    public boolean[] showFinish;
    /* Finish Countdown Notification */
    public boolean fajrFinishNotify, dohrFinishNotify, asrFinishNotify, maghrebFinishNotify, ishaaFinishNotify;
    public boolean[] finishNotify;
    /* Other Times */
    public boolean shoruqShow;
    public boolean midnightShow;
    public boolean fifthSudusShow;
    public boolean lastSudusShow;
    /**
     * Order is shoruq, midnight, fifth sudus, last sudus, matching the order of the four flags
     * above.
     */
    public boolean[] otherTimesShow;
    /* Prayers SILENT settings */
    public final boolean fajrSilent, dohrSilent, asrSilent, maghrebSilent, ishaaSilent;
    public boolean[] prayerSilent;
    public boolean showSilent;
    public boolean showOngoing;
    public boolean silentDuringPray;
    public boolean activeMiniQibla;
    public int notificationSound;
    /* Text */
    public String uiAt;
    public String uiNextTitle;
    public String uiRemaining;
    public String uiRemainingTitle;
    public String uiElapsed;
    public String uiNow;
    public String uiIqama;
    public float eventTitleSize;
    /**
     * Kept under the literal key "last_update_str", not a resource key, and written by
     * setLastUpdate.
     */
    public String lastUpdate;
    public boolean screenWakeWhilePlugged;
    public String qiblaDirection;
    /**
     * Kept for the instance's lifetime so the write methods can resolve their resource keys.
     */
    private Context context;
    private String latKey;
    private String lngKey;
    private SharedPreferences.OnSharedPreferenceChangeListener prefChanged;
    /**
     * The default shared preferences for this context, obtained through getPrefs; every read and
     * write in this class goes through it.
     */
    public SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = getPrefs(context);
        if (prefs == null)
            prefs = getPrefs(context);

        latKey = context.getString(R.string.pref_city_latitude_key);
        lngKey = context.getString(R.string.pref_city_longitude_key);
        String asrMethodKey = context.getString(R.string.pref_city_asr_method_key);
        String tzShiftKey = context.getString(R.string.pref_city_timezone_shift_key);
        String daylightKey = context.getString(R.string.pref_city_daylight_key);
        String fajrMethodKey = context.getString(R.string.pref_city_fajr_method_key);
        cityNameKey = context.getString(R.string.pref_city_name_key);

        Log.v("AppPreferences","Lat:"+latitude+", Lng:"+longitude);
        // getFloat returns the stored value, or the hard-coded default when no coordinates have
        // been saved yet.
        latitude = prefs.getFloat(latKey, 31.5f);
        longitude = prefs.getFloat(lngKey, 34.4667f);
        Log.v("AppPreferences","Lat:"+latitude+", Lng:"+longitude);
        // Bearing from the stored coordinates to Mecca (21.42,39.83), in degrees from north.
        qiblaDirection = String.format("%.1f\u00b0", QiblaCompass.calculateBearing(Math.toRadians(latitude),
                Math.toRadians(longitude), Math.toRadians(21.42), Math.toRadians(39.83)));
        // "n/a" is shown until putCityName stores a real name.
        cityName = prefs.getString(cityNameKey, "n/a");
        // Asr method is kept as a string code with a default of "0".
        asrMethod = prefs.getString(asrMethodKey, "0");
        TimeZone timezone = TimeZone.getDefault();
        Date date = new Date();
        // Default shift is the current offset of the device time zone, in hours
        tzShift = prefs.getString(tzShiftKey, String.valueOf((float) timezone.getOffset(date.getTime()) / (60 * 60 * 1000)));
        useDST = prefs.getBoolean(daylightKey, false);
        // The fallback argument is evaluated before getString runs, so the telephony lookup in
        // getDefaultFajrIshaMethod happens on every construction, even when a method is already
        // stored.
        fajrMethod = prefs.getString(fajrMethodKey, getDefaultFajrIshaMethod(context));

        /*
         * Colors
         */
        sameColor = prefs.getBoolean(context.getString(R.string.pref_colors_one_color_key), false);
        // The unified color is read whether or not sameColor is set, so defaultColor is always
        // valid.
        defaultColor = prefs.getInt(context.getString(R.string.pref_colors_unified_color_key), context.getResources().getColor(R.color.unified));
        // When one color is chosen, the stored per-prayer colors are ignored but not erased, so
        // turning sameColor off brings them back.
        if (sameColor) {
            fajrColor = defaultColor;
            dohrColor = defaultColor;
            asrColor = defaultColor;
            maghrebColor = defaultColor;
            ishaaColor = defaultColor;
        } else {
            fajrColor = prefs.getInt(context.getString(R.string.pref_colors_fajr_color_key), context.getResources().getColor(R.color.fajr));
            dohrColor = prefs.getInt(context.getString(R.string.pref_colors_dohr_color_key), context.getResources().getColor(R.color.dohr));
            asrColor = prefs.getInt(context.getString(R.string.pref_colors_asr_color_key), context.getResources().getColor(R.color.asr));
            maghrebColor = prefs.getInt(context.getString(R.string.pref_colors_maghreb_color_key), context.getResources().getColor(R.color.maghreb));
            ishaaColor = prefs.getInt(context.getString(R.string.pref_colors_ishaa_color_key), context.getResources().getColor(R.color.ishaa));
        }
        // The event color is read on its own and is not affected by sameColor.
        eventColor = prefs.getInt(context.getString(R.string.pref_colors_shoruq_color_key), context.getResources().getColor(R.color.other_times));
        // The array snapshots the int values, so it must be built after the color branch above has
        // settled them.
        timeColors = new int[]{fajrColor, dohrColor, asrColor, maghrebColor, ishaaColor, dohrColor, eventColor};
        /*
         * Color Themes
         */
        int themeConstant = Integer.parseInt(prefs.getString(context.getString(R.string.pref_theme_settings_key), "0"));
        // These two indicator colors are the same in every theme.
        timeIndicatorColor1 = context.getResources().getColor(R.color.time_indicator_color1);
        timeIndicatorColor2 = context.getResources().getColor(R.color.time_indicator_color2);
        // The theme setting is stored as a string, so parseInt above throws NumberFormatException
        // if it is not numeric. There is no default case: a value other than 0 or 1 leaves every
        // field in the switch at 0.
        switch (themeConstant) {
            case 0: // Dark Theme
                backgroundColor = context.getResources().getColor(R.color.dark_theme);
                timesRingColor = context.getResources().getColor(R.color.times_ring_dark);
                timesRingStrokeColor = context.getResources().getColor(R.color.times_ring_stroke_dark);
                navigationRingColor = context.getResources().getColor(R.color.navigation_ring_dark);
                navigationRingStrokeColor = context.getResources().getColor(R.color.navigation_ring_stroke_dark);
                infoCircleColor = context.getResources().getColor(R.color.info_circle_dark);
                qiblaIndicatorColor = context.getResources().getColor(R.color.qibla_indicator_dark);
                qiblaCircleColor = context.getResources().getColor(R.color.qibla_circle_dark);
                qiblaCircleStrokeColor = context.getResources().getColor(R.color.qibla_circle_stroke_dark);
                timeArrowColor = context.getResources().getColor(R.color.time_arrow_dark);
                timeRangeColor = context.getResources().getColor(R.color.time_range_color_dark);
                qiblaDirectionTriangle = context.getResources().getColor(R.color.navigation_ring_dark);
                infoCircleStrokeColor = context.getResources().getColor(R.color.info_circle_stroke_dark);
                textLowContrast = context.getResources().getColor(R.color.text_low_contrast_dark);
                textHighContrast = context.getResources().getColor(R.color.text_high_contrast_dark);
                actionBarColor = context.getResources().getColor(R.color.action_bar_color_dark);
                actionOverFlowIcon = R.drawable.ic_action_overflow_dark;
                timeIndicatorBgWidth = 1f;
                break;
            case 1: // Light Theme
                backgroundColor = context.getResources().getColor(R.color.light_theme);
                timesRingColor = context.getResources().getColor(R.color.times_ring_light);
                timesRingStrokeColor = context.getResources().getColor(R.color.times_ring_stroke_light);
                navigationRingColor = context.getResources().getColor(R.color.navigation_ring_light);
                navigationRingStrokeColor = context.getResources().getColor(R.color.navigation_ring_stroke_light);
                infoCircleColor = context.getResources().getColor(R.color.info_circle_light);
                qiblaIndicatorColor = context.getResources().getColor(R.color.qibla_indicator_light);
                qiblaCircleColor = context.getResources().getColor(R.color.qibla_circle_light);
                qiblaCircleStrokeColor = context.getResources().getColor(R.color.qibla_circle_stroke_light);
                timeArrowColor = context.getResources().getColor(R.color.time_arrow_light);
                timeRangeColor = context.getResources().getColor(R.color.time_range_color_light);
                qiblaDirectionTriangle = context.getResources().getColor(R.color.navigation_ring_light);
                infoCircleStrokeColor = context.getResources().getColor(R.color.info_circle_stroke_light);
                textLowContrast = context.getResources().getColor(R.color.text_low_contrast_light);
                textHighContrast = context.getResources().getColor(R.color.text_high_contrast_light);
                actionBarColor = context.getResources().getColor(R.color.action_bar_color_light);
                actionOverFlowIcon = R.drawable.ic_action_overflow_light;
                timeIndicatorBgWidth = 10f;
                break;
        }


        // Notification texts and names come from resources, not from stored preferences.
        prayerMessage = context.getString(R.string.prayer_message);
        prayerNames = context.getResources().getStringArray(R.array.prayer_names);
        otherNames = context.getResources().getStringArray(R.array.other_times_names);
        timeNotifyMsg = context.getResources().getStringArray(R.array.prayer_times_msg);

        // Only the combined Hijri format is user-configurable; hijriDate and hijriYear below are
        // fixed halves of the default format.
        hijriFormat = prefs.getString(context.getString(R.string.pref_date_format_key), DEFAULT_DATE_FORMAT);
        hijriDate = "D, d M";
        hijriYear = "Y AH";
        // Stored integer offset for the Hijri date, default 0.
        hijriModification = prefs.getInt(context.getString(R.string.pref_hijri_modify_key), 0);
        // Stored time format string with a default of "hh:mm".
        timeFormat = prefs.getString(context.getString(R.string.pref_time_format_key), "hh:mm");

        // Azan adjustments
        fajrModification = prefs.getInt(context.getString(R.string.pref_azan_fajr_modification_key), 0);
        dohrModification = prefs.getInt(context.getString(R.string.pref_azan_dohr_modification_key), 0);
        asrModification = prefs.getInt(context.getString(R.string.pref_azan_asr_modification_key), 0);
        maghrebModification = prefs.getInt(context.getString(R.string.pref_azan_maghreb_modification_key), 0);
        ishaaModification = prefs.getInt(context.getString(R.string.pref_azan_ishaa_modification_key), 0);
        // Each array is built right after its five fields are read, because it copies their values
        // at that moment.
        modifications = new int[]{fajrModification, dohrModification, asrModification, maghrebModification, ishaaModification};

        // Azan Notifications options
        fajrNotification = prefs.getBoolean(context.getString(R.string.pref_azan_fajr_notification_key), true);
        dohrNotification = prefs.getBoolean(context.getString(R.string.pref_azan_dohr_notification_key), true);
        asrNotification = prefs.getBoolean(context.getString(R.string.pref_azan_asr_notification_key), true);
        maghrebNotification = prefs.getBoolean(context.getString(R.string.pref_azan_maghreb_notification_key), true);
        ishaaNotification = prefs.getBoolean(context.getString(R.string.pref_azan_ishaa_notification_key), true);
        // Azan notifications default to enabled for all five prayers.
        notification = new boolean[]{fajrNotification, dohrNotification, asrNotification, maghrebNotification, ishaaNotification};

        /* Setting default values
         * SharedPreferences are set with default values only when they are not stored yet.
         **/
        if (!prefs.contains(context.getString(R.string.pref_iqama_fajr_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_iqama_fajr_duration_key), 20).apply();
        // The contains check writes the default only on first use, so a stored value is never
        // overwritten. apply updates the in-memory map at once, so the getInt calls below see the
        // value just written even before it reaches disk.
        if (!prefs.contains(context.getString(R.string.pref_iqama_dohr_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_iqama_dohr_duration_key), 20).apply();
        if (!prefs.contains(context.getString(R.string.pref_iqama_asr_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_iqama_asr_duration_key), 20).apply();
        if (!prefs.contains(context.getString(R.string.pref_iqama_maghreb_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_iqama_maghreb_duration_key), 10).apply();
        if (!prefs.contains(context.getString(R.string.pref_iqama_ishaa_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_iqama_ishaa_duration_key), 10).apply();
        // Iqama (Prayer) Params
        fajrIqama = prefs.getInt(context.getString(R.string.pref_iqama_fajr_duration_key), 20);
        dohrIqama = prefs.getInt(context.getString(R.string.pref_iqama_dohr_duration_key), 20);
        asrIqama = prefs.getInt(context.getString(R.string.pref_iqama_asr_duration_key), 20);
        maghrebIqama = prefs.getInt(context.getString(R.string.pref_iqama_maghreb_duration_key), 10);
        ishaaIqama = prefs.getInt(context.getString(R.string.pref_iqama_ishaa_duration_key), 10);
        // Defaults are 20 minutes for fajr, dohr and asr and 10 for maghreb and ishaa; the same
        // numbers appear in both the write block above and the fallbacks, so keep them in step if
        // changing one.
        iqama = new int[]{fajrIqama, dohrIqama, asrIqama, maghrebIqama, ishaaIqama, 45};
        // Iqama (Prayer) Show
        fajrShowIqama = prefs.getBoolean(context.getString(R.string.pref_iqama_show_fajr_duration_key), true);
        dohrShowIqama = prefs.getBoolean(context.getString(R.string.pref_iqama_show_dohr_duration_key), true);
        asrShowIqama = prefs.getBoolean(context.getString(R.string.pref_iqama_show_asr_duration_key), true);
        maghrebShowIqama = prefs.getBoolean(context.getString(R.string.pref_iqama_show_maghreb_duration_key), true);
        ishaaShowIqama = prefs.getBoolean(context.getString(R.string.pref_iqama_show_ishaa_duration_key), true);
        // The show flags default to true, so iqama is shown for every prayer until the user turns
        // it off.
        showIqama = new boolean[]{fajrShowIqama, dohrShowIqama, asrShowIqama, maghrebShowIqama, ishaaShowIqama};
        // Iqama (Prayer) Notification
        fajrIqamaNotify = prefs.getBoolean(context.getString(R.string.pref_iqama_fajr_notification_key), true);
        dohrIqamaNotify = prefs.getBoolean(context.getString(R.string.pref_iqama_dohr_notification_key), true);
        asrIqamaNotify = prefs.getBoolean(context.getString(R.string.pref_iqama_asr_notification_key), true);
        maghrebIqamaNotify = prefs.getBoolean(context.getString(R.string.pref_iqama_maghreb_notification_key), true);
        ishaaIqamaNotify = prefs.getBoolean(context.getString(R.string.pref_iqama_ishaa_notification_key), true);
        // Iqama notifications also default to on for each prayer.
        iqamaNotify = new boolean[]{fajrIqamaNotify, dohrIqamaNotify, asrIqamaNotify, maghrebIqamaNotify, ishaaIqamaNotify};

        /* Setting default values
         * SharedPreferences are set with default values only when they are not stored yet.
         **/
        if (!prefs.contains(context.getString(R.string.pref_finish_fajr_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_finish_fajr_duration_key), 25).apply();
        // Finish defaults are 25 for fajr and 15 for the other four prayers; as with the iqama
        // block, the written defaults and the getInt fallbacks must match.
        if (!prefs.contains(context.getString(R.string.pref_finish_dohr_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_finish_dohr_duration_key), 15).apply();
        if (!prefs.contains(context.getString(R.string.pref_finish_asr_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_finish_asr_duration_key), 15).apply();
        if (!prefs.contains(context.getString(R.string.pref_finish_maghreb_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_finish_maghreb_duration_key), 15).apply();
        if (!prefs.contains(context.getString(R.string.pref_finish_ishaa_duration_key)))
            prefs.edit().putInt(context.getString(R.string.pref_finish_ishaa_duration_key), 15).apply();
        // Finish Countdown Durations
        fajrDuration = prefs.getInt(context.getString(R.string.pref_finish_fajr_duration_key), 25);
        dohrDuration = prefs.getInt(context.getString(R.string.pref_finish_dohr_duration_key), 15);
        asrDuration = prefs.getInt(context.getString(R.string.pref_finish_asr_duration_key), 15);
        maghrebDuration = prefs.getInt(context.getString(R.string.pref_finish_maghreb_duration_key), 15);
        ishaaDuration = prefs.getInt(context.getString(R.string.pref_finish_ishaa_duration_key), 15);
        // Unlike the five finish durations, the jumuah period is not written to storage when
        // absent; it only falls back to 20 on read.
        jumuahSilentPeriod = prefs.getInt(context.getString(R.string.pref_silent_jumuah_duration_key), 20);
        // The jumuah period sits at index 5, after the five prayer durations.
        duration = new int[]{fajrDuration, dohrDuration, asrDuration, maghrebDuration, ishaaDuration, jumuahSilentPeriod};
        // Finish Countdown Show
        fajrShowFinish = prefs.getBoolean(context.getString(R.string.pref_finish_fajr_show_duration_key), true);
        dohrShowFinish = prefs.getBoolean(context.getString(R.string.pref_finish_dohr_show_duration_key), true);
        asrShowFinish = prefs.getBoolean(context.getString(R.string.pref_finish_asr_show_duration_key), true);
        maghrebShowFinish = prefs.getBoolean(context.getString(R.string.pref_finish_maghreb_show_duration_key), true);
        ishaaShowFinish = prefs.getBoolean(context.getString(R.string.pref_finish_ishaa_show_duration_key), true);
        // Finish countdown display defaults to on for every prayer.
        showFinish = new boolean[]{fajrShowFinish, dohrShowFinish, asrShowFinish, maghrebShowFinish, ishaaShowFinish};
        // Finish Countdown Notification
        fajrFinishNotify = prefs.getBoolean(context.getString(R.string.pref_finish_fajr_notification_key), true);
        dohrFinishNotify = prefs.getBoolean(context.getString(R.string.pref_finish_dohr_notification_key), true);
        asrFinishNotify = prefs.getBoolean(context.getString(R.string.pref_finish_asr_notification_key), true);
        maghrebFinishNotify = prefs.getBoolean(context.getString(R.string.pref_finish_maghreb_notification_key), true);
        ishaaFinishNotify = prefs.getBoolean(context.getString(R.string.pref_finish_ishaa_notification_key), true);
        // Finish notifications default to on for every prayer.
        finishNotify = new boolean[]{fajrFinishNotify, dohrFinishNotify, asrFinishNotify, maghrebFinishNotify, ishaaFinishNotify};

        // Other Times
        shoruqShow = prefs.getBoolean(context.getString(R.string.pref_other_shuruq_enable_key), true);
        // Only shoruq is shown by default; midnight and both sudus times default to hidden.
        midnightShow = prefs.getBoolean(context.getString(R.string.pref_other_midnight_enable_key), false);
        fifthSudusShow = prefs.getBoolean(context.getString(R.string.pref_other_5thsudus_enable_key), false);
        lastSudusShow = prefs.getBoolean(context.getString(R.string.pref_other_lastsudus_enable_key), false);
        // Built after all four flags are read, in the same order as otherNames is expected to
        // follow.
        otherTimesShow = new boolean[]{shoruqShow, midnightShow, fifthSudusShow, lastSudusShow};

        //Silent Params
        fajrSilent = prefs.getBoolean(context.getString(R.string.pref_fajr_silent_key), true);
        // Silent mode defaults to on for each prayer.
        dohrSilent = prefs.getBoolean(context.getString(R.string.pref_dohr_silent_key), true);
        asrSilent = prefs.getBoolean(context.getString(R.string.pref_asr_silent_key), true);
        maghrebSilent = prefs.getBoolean(context.getString(R.string.pref_maghreb_silent_key), true);
        ishaaSilent = prefs.getBoolean(context.getString(R.string.pref_ishaa_silent_key), true);
        // The toggle*Silent methods invert these final values when writing back.
        prayerSilent = new boolean[]{fajrSilent, dohrSilent, asrSilent, maghrebSilent, ishaaSilent};

        // Ongoing display, silence during prayer and the mini qibla all default to on.
        showOngoing = prefs.getBoolean(context.getString(R.string.pref_show_ongoing_key), true);
        silentDuringPray = prefs.getBoolean(context.getString(R.string.pref_sounds_silent_prayers_key), true);
        activeMiniQibla = prefs.getBoolean(context.getString(R.string.pref_active_mini_qibla_key), true);

        // The sound choice is stored as a string, so the default "1" is written as a string, not
        // an int.
        if (!prefs.contains(context.getString(R.string.pref_sounds_notification_sound_key)))
            prefs.edit().putString(context.getString(R.string.pref_sounds_notification_sound_key), "1").apply();
        // parseInt turns the stored string into the numeric choice; a non-numeric stored value
        // would throw NumberFormatException here.
        notificationSound = Integer.parseInt(prefs.getString(context.getString(R.string.pref_sounds_notification_sound_key), "1"));

        // Setting Text
        uiAt = context.getString(R.string.ui_lc_at_text);
        uiNextTitle = context.getString(R.string.ui_display_next_title);
        uiRemaining = context.getString(R.string.ui_display_remaining);
        uiRemainingTitle = context.getString(R.string.ui_display_remaining_title);
        uiElapsed = context.getString(R.string.ui_display_elapsed);
        uiNow = context.getString(R.string.ui_now_text);
        uiIqama = context.getString(R.string.ui_iqama_text);
        // The title size is kept as a string resource and parsed, so the resource must hold a
        // valid float.
        eventTitleSize = Float.parseFloat(context.getString(R.string.ui_event_title_size));

        // Read with the same literal key that setLastUpdate writes, falling back to "1-1-1 12:12"
        // until the first update is saved.
        lastUpdate = prefs.getString("last_update_str", "1-1-1 12:12");

        // Screen wake while charging defaults to off.
        screenWakeWhilePlugged = prefs.getBoolean(context.getString(R.string.pref_screen_wake_while_plugged_key), false);
    }

    /**
     * Re-reads the theme on each call and returns the low-contrast text color for theme 0 or 1, or
     * 0 for any other theme value. It does not depend on an instance, so it reflects the currently
     * stored theme.
     */
    public static int getTextLoContrastColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.text_low_contrast_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.text_low_contrast_light);
        }
        return 0;
    }

    /**
     * Same theme lookup as the low-contrast helper, returning the high-contrast text color, or 0
     * for an unknown theme.
     */
    public static int getTextHiContrastColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.text_high_contrast_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.text_high_contrast_light);
        }
        return 0;
    }

    /**
     * Stores under the literal key that the constructor reads into lastUpdate; the lastUpdate
     * field itself is not changed.
     */
    public void setLastUpdate(String dateStr) {
        prefs.edit().putString("last_update_str", dateStr).apply();
    }

    /**
     * Writes the name under cityNameKey; the cityName field keeps its old value until a new
     * instance is built.
     */
    public void putCityName(String cityName) {
        prefs.edit().putString(cityNameKey, cityName).apply();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stores the flag that isFirstRun reads.
     */
    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean(context.getString(R.string.pref_first_run_key), firstRun).apply();
    }

    /**
     * Reports true until setFirstRun(false) has been stored, because the default is true.
     */
    public boolean isFirstRun() {
        return prefs.getBoolean(context.getString(R.string.pref_first_run_key), true);
    }

    /**
     * Saves five values under literal keys; getState returns them in this same parameter order.
     * Each value goes through its own edit and apply.
     */
    public void saveState(int currentMode, int currentStage, int demoMode, int currentHour, int currentMinute) {
        prefs.edit().putInt("current_mode", currentMode).apply();
        prefs.edit().putInt("current_stage", currentStage).apply();
        prefs.edit().putInt("demo_mode", demoMode).apply();
        prefs.edit().putInt("current_hour", currentHour).apply();
        prefs.edit().putInt("current_minute", currentMinute).apply();
        // apply has already updated the in-memory map, so this log shows the values just saved.
        Log.v("appPrefs >> >> >> >>", "currentHour:" + prefs.getInt("current_hour", 0) + ", currentMinute:" + prefs.getInt("current_minute", 0));
    }

    /**
     * Order is mode, stage, demo mode, hour, minute; any key that was never saved reads as 0.
     */
    public int[] getState() {
        return new int[]{
                prefs.getInt("current_mode", 0)
                , prefs.getInt("current_stage", 0)
                , prefs.getInt("demo_mode", 0)
                , prefs.getInt("current_hour", 0)
                , prefs.getInt("current_minute", 0)
        };
    }

    /**
     * Writes 0 to each key instead of removing it, so getState afterwards returns five zeros, the
     * same as when nothing was ever saved.
     */
    public void clearState() {
        prefs.edit().putInt("current_mode", 0).apply();
        prefs.edit().putInt("current_stage", 0).apply();
        prefs.edit().putInt("demo_mode", 0).apply();
        prefs.edit().putInt("current_hour", 0).apply();
        prefs.edit().putInt("current_minute", 0).apply();
    }

    /**
     * Reads a stored flag that defaults to false until setPreferenceChanged writes it.
     */
    public boolean isPreferenceChanged() {
        return prefs.getBoolean(context.getString(R.string.pref_ismodified_key), false);
    }

    /**
     * Stores the flag that isPreferenceChanged reads back.
     */
    public void setPreferenceChanged(boolean value) {
        prefs.edit().putBoolean(context.getString(R.string.pref_ismodified_key), value).apply();
    }

    /**
     * Writes the inverse of the fajrSilent value loaded at construction, so calling it twice on
     * one instance writes the same value twice. commit writes to disk before returning, unlike
     * apply in the other toggles.
     */
    public void toggleFajrSilent() {
        prefs.edit().putBoolean(context.getString(R.string.pref_fajr_silent_key), !fajrSilent).commit();
    }

    /**
     * Inverts the dohrSilent value loaded at construction, not the current stored value.
     */
    public void toggleDohrSilent() {
        prefs.edit().putBoolean(context.getString(R.string.pref_dohr_silent_key), !dohrSilent).apply();
    }

    /**
     * Inverts the asrSilent value loaded at construction.
     */
    public void toggleAsrSilent() {
        prefs.edit().putBoolean(context.getString(R.string.pref_asr_silent_key), !asrSilent).apply();
    }

    /**
     * Inverts the maghrebSilent value loaded at construction.
     */
    public void toggleMaghrebSilent() {
        prefs.edit().putBoolean(context.getString(R.string.pref_maghreb_silent_key), !maghrebSilent).apply();
    }

    /**
     * Inverts the ishaaSilent value loaded at construction.
     */
    public void toggleIshaaSilent() {
        prefs.edit().putBoolean(context.getString(R.string.pref_ishaa_silent_key), !ishaaSilent).apply();
    }

    /**
     * Flips the fajr iqama show flag based on fajrShowIqama as loaded; the field and the showIqama
     * array are not updated.
     */
    public void toggleFajrIqama() {
        prefs.edit().putBoolean(context.getString(R.string.pref_iqama_show_fajr_duration_key), !fajrShowIqama).apply();
    }

    /**
     * Flips the dohr iqama show flag from the value loaded at construction.
     */
    public void toggleDohrIqama() {
        prefs.edit().putBoolean(context.getString(R.string.pref_iqama_show_dohr_duration_key), !dohrShowIqama).apply();
    }

    /**
     * Flips the asr iqama show flag from the value loaded at construction.
     */
    public void toggleAsrIqama() {
        prefs.edit().putBoolean(context.getString(R.string.pref_iqama_show_asr_duration_key), !asrShowIqama).apply();
    }

    /**
     * Flips the maghreb iqama show flag from the value loaded at construction.
     */
    public void toggleMaghrebIqama() {
        prefs.edit().putBoolean(context.getString(R.string.pref_iqama_show_maghreb_duration_key), !maghrebShowIqama).apply();
    }

    /**
     * Flips the ishaa iqama show flag from the value loaded at construction.
     */
    public void toggleIshaaIqama() {
        prefs.edit().putBoolean(context.getString(R.string.pref_iqama_show_ishaa_duration_key), !ishaaShowIqama).apply();
    }

    /**
     * Flips the fajr azan notification flag based on fajrNotification as loaded; the notification
     * array is not updated.
     */
    public void toggleFajrAzan() {
        prefs.edit().putBoolean(context.getString(R.string.pref_azan_fajr_notification_key), !fajrNotification).apply();
    }

    /**
     * Flips the dohr azan notification flag from the value loaded at construction.
     */
    public void toggleDohrAzan() {
        prefs.edit().putBoolean(context.getString(R.string.pref_azan_dohr_notification_key), !dohrNotification).apply();
    }

    /**
     * Flips the asr azan notification flag from the value loaded at construction.
     */
    public void toggleAsrAzan() {
        prefs.edit().putBoolean(context.getString(R.string.pref_azan_asr_notification_key), !asrNotification).apply();
    }

    /**
     * Flips the maghreb azan notification flag from the value loaded at construction.
     */
    public void toggleMaghrebAzan() {
        prefs.edit().putBoolean(context.getString(R.string.pref_azan_maghreb_notification_key), !maghrebNotification).apply();
    }

    /**
     * Flips the ishaa azan notification flag from the value loaded at construction.
     */
    public void toggleIshaaAzan() {
        prefs.edit().putBoolean(context.getString(R.string.pref_azan_ishaa_notification_key), !ishaaNotification).apply();
    }

    /**
     * Same key and "hh:mm" default as the timeFormat field, but read fresh on each call.
     */
    public static String getTimeFormat(Context context) {
        return getPrefs(context).getString(context.getString(R.string.pref_time_format_key), "hh:mm");
    }

    /**
     * Returns the navigation ring color of the current theme, or 0 for a theme value other than 0
     * or 1.
     */
    public static int getFrameFillColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.navigation_ring_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.navigation_ring_light);
        }
        return 0;
    }

    /**
     * Returns the times ring stroke color of the current theme, or 0 for an unknown theme.
     */
    public static int getFrameStrokeColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.times_ring_stroke_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.times_ring_stroke_light);
        }
        return 0;
    }

    /**
     * Returns the info circle stroke color of the current theme, or 0 for an unknown theme.
     */
    public static int getInfoCircleStrokeColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.info_circle_stroke_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.info_circle_stroke_light);
        }
        return 0;
    }

    /**
     * Returns the info circle fill color of the current theme, or 0 for an unknown theme.
     */
    public static int getInfoCircleFillColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.info_circle_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.info_circle_light);
        }
        return 0;
    }

    /**
     * Returns the qibla indicator color of the current theme, or 0 for an unknown theme.
     */
    public static int getQiblaIndicatorColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.qibla_indicator_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.qibla_indicator_light);
        }
        return 0;
    }

    /**
     * Returns the time range color of the current theme, or 0 for an unknown theme.
     */
    public static int getTimeRangeColor(Context context) {
        int themeConstant = Integer.parseInt(getPrefs(context).getString(context.getString(R.string.pref_theme_settings_key), "0"));
        switch (themeConstant) {
            case 0: // Dark Theme
                return context.getResources().getColor(R.color.time_range_color_dark);
            case 1: // Light Theme
                return context.getResources().getColor(R.color.time_range_color_light);
        }
        return 0;
    }

    /**
     * Chooses a default method code from the two-letter country code reported by the mobile
     * network; "sa" gives "3", the three codes grouped below give "4", and any other value gives
     * "2".
     */
    public static String getDefaultFajrIshaMethod(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The country code is fetched twice, once for this log and once for the switch below.
        Log.v("AppPreferences", tManager.getNetworkCountryIso());

        // Default method chosen by the network country
        switch (tManager.getNetworkCountryIso()) {
            case "sa":
                return "3";
            case "eg":
            case "il":
            case "ps":
                return "4";
            default:
                return "2";
        }
    }

    /**
     * Coordinates are treated as automatic until the user stores false for this key.
     */
    public static boolean isAutoCoordinates(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.pref_city_auto_coordinates_key), true);
    }

    /**
     * Every read and write in this class goes through the default shared preferences file for the
     * given context.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
