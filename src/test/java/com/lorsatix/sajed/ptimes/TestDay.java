package com.lorsatix.sajed.ptimes;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helper: a time zone in which it is noon now, and the five prayers moved to chosen hours of
 * that day through their time-adjustment settings.
 */
public final class TestDay {

    private static final int HOUR = 3600000;
    private static final int[] ADJUST_KEYS = {
            R.string.pref_azan_fajr_modification_key, R.string.pref_azan_dohr_modification_key,
            R.string.pref_azan_asr_modification_key, R.string.pref_azan_maghreb_modification_key,
            R.string.pref_azan_ishaa_modification_key};

    /**
     * Makes the local time 12:00 now and returns the time zone it replaces, to be set back later.
     */
    public static TimeZone noon() {
        TimeZone old = TimeZone.getDefault();
        // The offset is 12 hours less the time since UTC midnight, so UTC plus the offset is
        // 12:00. At 09:30 UTC it is +2.5 h; at 15:00 UTC it is -3 h. It stays within ±12 h, which
        // fits in an int.
        int offset = (int) (12L * HOUR - System.currentTimeMillis() % (24L * HOUR));
        TimeZone.setDefault(new SimpleTimeZone(offset, "Noon"));
        return old;
    }

    /**
     * Moves Fajr, Dhuhr, Asr, Maghrib and Isha to the given hours of today and hides sunrise, so
     * the prayers are the only events around noon.
     */
    public static void placePrayers(Context context, double... hours) {
        // Built before any edit, so the prayer times it gives already include the current
        // adjustments.
        EventsController now = new EventsController(context);
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // hours needs at least five values, in the order of ADJUST_KEYS: Fajr, Dhuhr, Asr,
        // Maghrib, Isha.
        for (int i = 0; i < 5; i++) {
            String key = context.getString(ADJUST_KEYS[i]);
            // The shift is in minutes. Wanting 14.0 where the prayer now falls at 15.5 gives -90.
            // It is added to the stored adjustment because the current time already includes that
            // adjustment.
            double shift = (hours[i] - now.getPrayerByIndex(i).getTime()) * 60;
            editor.putInt(key, prefs.getInt(key, 0) + (int) Math.round(shift));
        }
        // A single commit writes the adjustments and the sunrise switch together and
        // synchronously, so later reads see them.
        editor.putBoolean(context.getString(R.string.pref_other_shuruq_enable_key), false).commit();
    }
}
