package com.lorsatix.sajed.ptimes.managers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.data.AppDataManager;
import com.lorsatix.sajed.ptimes.utils.HijriDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The day's prayer times for a fixed place and date, and the Hijri date.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timesForMeccaOnTheMarchEquinox() {
        // The place is Mecca in UTC+3. The latitude and longitude are stored as floats, so they
        // carry float precision.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(context.getString(R.string.pref_city_latitude_key), 21.4225f)
                .putFloat(context.getString(R.string.pref_city_longitude_key), 39.8262f)
                .putString(context.getString(R.string.pref_city_timezone_shift_key), "3")
                .putString(context.getString(R.string.pref_city_fajr_method_key), "3")
                .putString(context.getString(R.string.pref_city_asr_method_key), "0")
                .commit();
        // The calendar is at local midnight on that date; the month constants avoid Calendar's
        // zero-based months.
        SalaTimes times = new SalaTimes(new AppDataManager(context), new GregorianCalendar(2024, Calendar.MARCH, 20));

        double[] day = {times.getFajr(), times.getShoruq(), times.getDohr(), times.getAsr(), times.getMaghreb(), times.getIshaa()};
        // The six times must rise strictly through the day.
        for (int i = 1; i < day.length; i++) assertTrue(day[i - 1] < day[i]);
        // Noon: 12 h plus the zone, less the longitude at 15 degrees an hour, less the equation of
        // time (about -7.6 minutes on that day).
        assertEquals(12 + 3 - 39.8262 / 15 + 7.6 / 60, times.getDohr(), 1.5 / 60);
        // Near the equinox the sun sets about six hours after noon.
        assertEquals(times.getDohr() + 6, times.getMaghreb(), 10 / 60d);
        // Method 3 puts ishaa 90 minutes after maghreb, two hours in Ramadan: 20 March 2024 is
        // 10 Ramadan 1445.
        assertEquals(2.0, times.getIshaa() - times.getMaghreb(), 1e-9);

        // On 21 June the sun stands north of Mecca at noon (declination 23.4): the noon shadow
        // still counts as a length, so Asr's sun is 44.0 degrees high, 3 h 20 min after noon.
        times = new SalaTimes(new AppDataManager(context), new GregorianCalendar(2024, Calendar.JUNE, 21));
        // 3.33 h is 3 h 20 min, checked to within a minute.
        assertEquals(3.33, times.getAsr() - times.getDohr(), 1 / 60d);
    }

    @Test
    public void halfHourZoneOfTheDevice() {
        // Delhi, with no zone set in the app: it takes the device's, UTC+5:30.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(context.getString(R.string.pref_city_latitude_key), 28.6139f)
                .putFloat(context.getString(R.string.pref_city_longitude_key), 77.2090f)
                .commit();
        // The default zone is restored in finally so later tests do not run in Kolkata time.
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Noon works out to 12 + 5.5 - 77.209/15 + 7.6/60 ≈ 12.479 h, within 1.5 minutes of
            // 12:28:30.
            SalaTimes times = new SalaTimes(new AppDataManager(context), new GregorianCalendar(2024, Calendar.MARCH, 20));
            // Solar noon in Delhi that day: 12:28:30 local time.
            assertEquals(12 + 28.5 / 60, times.getDohr(), 1.5 / 60);
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void hijriDateAndWeekday() {
        HijriDate hijri = new HijriDate(context);
        Calendar today = Calendar.getInstance();
        // Whole days from today to 7 July 2024, negative once that date has passed. Both ends are
        // local midnights; rounding absorbs a 23- or 25-hour day across a DST change.
        long days = Math.round((new GregorianCalendar(2024, Calendar.JULY, 7).getTimeInMillis()
                - new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis()) / 86400000.0);
        // The argument is a day offset from today. Slots 0 to 2 of the result hold the Gregorian
        // date and slots 5 to 7 the Hijri date.
        int[] date = hijri.kuwaiticalendar((int) days);
        // 7 July 2024 is 1 Muharram 1446: day, zero-based month, year.
        assertArrayEquals(new int[]{7, 6, 2024}, new int[]{date[0], date[1], date[2]});
        // The Hijri month is zero-based as well, so 0 is Muharram.
        assertArrayEquals(new int[]{1, 0, 1446}, new int[]{date[5], date[6], date[7]});

        // The weekday is today's, also when the Hijri date is adjusted by a day.
        String[] weekDays = context.getResources().getStringArray(R.array.hijri_week_days);
        // DAY_OF_WEEK runs from SUNDAY = 1, so subtracting SUNDAY indexes hijri_week_days from
        // Sunday at 0.
        String todayName = weekDays[today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        assertEquals(todayName, hijri.writeIslamicDate(0, "D"));
        assertEquals(todayName, hijri.writeIslamicDate(1, "D"));
        assertEquals(todayName, hijri.writeIslamicDate(-1, "D"));
    }
}
