package com.lorsatix.sajed.ptimes;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorsatix.sajed.ptimes.managers.AlarmService;
import com.lorsatix.sajed.ptimes.model.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helpers for the alarm chain: a fixed local time of day, alarms by kind, and Android's part
 * of firing an alarm and running the services it starts.
 */
public final class AlarmTesting {
    /**
     * A day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Taken when the class loads, before any clockAt, so restoreClock goes back to it.
     */
    private static final TimeZone SAVED = TimeZone.getDefault();

    private AlarmTesting() {
    }

    /**
     * Prayer times for UTC+2 at the default place, and a default time zone in which the local
     * time now is hour:minute.
     */
    public static void clockAt(int hour, int minute) {
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the value is stored before the test goes on.
        AppPreferences.getPrefs(app).edit().putString(app.getString(R.string.pref_city_timezone_shift_key), "2").commit();
        // The offset is the target time of day minus UTC's current time of day, brought into -12h
        // to +12h. Adding DAY keeps the value non-negative for Java's %. Example: UTC 10:00 with a
        // target of 14:30 gives 16,200,000 ms, which is +4.5 hours.
        long offset = ((hour * 60L + minute) * 60000L - System.currentTimeMillis() % DAY + DAY + DAY / 2) % DAY - DAY / 2;
        // The int cast cannot overflow, since the offset is within 12 hours.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    public static void restoreClock() {
        TimeZone.setDefault(SAVED);
    }

    public static void idle() {
        // Every looper is idled, since a broadcast or a service may post work to more than the
        // main looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    }

    /** The scheduled alarms whose operation is a broadcast (to OnAlarmReceiver). */
    public static List<ShadowAlarmManager.ScheduledAlarm> broadcastAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms whose PendingIntent starts a service or an activity are left out.
            if (shadowOf(alarm.operation).isBroadcast()) result.add(alarm);
        }
        return result;
    }

    public static boolean hasOngoingAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : broadcastAlarms()) {
            if ("ONGOING_NOTIFICATION".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_type"))) return true;
        }
        return false;
    }

    /** Sends the alarm's broadcast, then runs the AlarmService intents that came of it. */
    public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        Application app = RuntimeEnvironment.getApplication();
        // The saved intent is sent directly, with no AlarmManager involved.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        idle();
        Intent started;
        // Drains every started service. Those of other classes are dropped without running.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(AlarmService.class.getName())) runAlarmService(started);
        }
    }

    public static void runAlarmService(Intent intent) {
        // No flags, start id 1.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        idle();
    }
}
