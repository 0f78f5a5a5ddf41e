/*
 * Robolectric tests of how the day's alarms are scheduled and handed on, with the clock set to
 * 13:00 by AlarmTesting and restored after each test. eventAlarmTypes counts the event alarms by
 * notification_type while checking their extras and that each lies in the future. hasDailyUpdater
 * looks for the 24-hour alarm that starts AlarmService with UPDATE_TIMES. Scheduling is driven in
 * four ways: directly through EventsController and AlarmHelper, through a sent alarm intent,
 * through the boot broadcast and through a first launch of MainViewActivity.
 */
package com.lorsatix.sajed.ptimes.utils;

import static com.lorsatix.sajed.ptimes.AlarmTesting.broadcastAlarms;
import static com.lorsatix.sajed.ptimes.AlarmTesting.fire;
import static com.lorsatix.sajed.ptimes.AlarmTesting.hasOngoingAlarm;
import static com.lorsatix.sajed.ptimes.AlarmTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Parcel;

import com.lorsatix.sajed.ptimes.AlarmTesting;
import com.lorsatix.sajed.ptimes.managers.AlarmHelper;
import com.lorsatix.sajed.ptimes.managers.AlarmService;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.model.SalaEvent;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.widget.UpdateWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmChainTest {
    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        AlarmTesting.clockAt(13, 0);
    }

    @After
    public void tearDown() {
        AlarmTesting.restoreClock();
    }

    /** Counts the event alarms by type; asserts the extras OnAlarmReceiver reads and a future time. */
    private Map<String, Integer> eventAlarmTypes() {
        Map<String, Integer> types = new HashMap<>();
        for (ScheduledAlarm alarm : broadcastAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms without task_id, such as the ongoing notification alarm or the daily updater,
            // are not event alarms and are skipped.
            if (!intent.hasExtra("task_id")) continue;
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertEquals(OnAlarmReceiver.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.hasExtra("task_title") && intent.hasExtra("task_message"));
            String type = intent.getStringExtra("notification_type");
            types.put(type, types.containsKey(type) ? types.get(type) + 1 : 1);
        }
        return types;
    }

    private boolean hasDailyUpdater() {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The interval is 86,400,000 ms, one day.
            if (alarm.interval == 24 * 3600 * 1000L && intent.getComponent().getClassName().equals(AlarmService.class.getName())
                    && "UPDATE_TIMES".equals(intent.getStringExtra("notification_type"))) return true;
        }
        return false;
    }

    @Test
    public void setEventsAlarmsSchedulesTheFutureActionsOnly() {
        new EventsController(app).setEventsAlarms();

        // At 13:00 Fajr, Shuruq and Dohr are past; Asr, Maghreb and Ishaa each have silent on and
        // off, azan and the iqama reminder to come.
        Map<String, Integer> types = eventAlarmTypes();
        // There are 3 remaining prayers × 4 actions, so 12 alarms in 4 types.
        assertEquals(4, types.size());
        for (String type : new String[]{"AZAN", "QUITE", "SILENT_ON", "SILENT_OFF"}) {
            assertEquals(type, 3, (int) types.get(type));
        }
    }

    @Test
    public void anEventAlarmCarriesTheLatestEventThroughItsParcel() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        SalaEvent asr = new SalaEvent(new AppPreferences(app), 2, "Asr", at);
        AlarmHelper.setAlarm(app, alarmManager, 30, new Event(0, "Dohr", 12.5), at);
        // Both alarms use request code 30, so the last one scheduled must carry Asr rather than
        // Dohr.
        AlarmHelper.setAlarm(app, alarmManager, 30, asr, at);

        List<ScheduledAlarm> alarms = broadcastAlarms();
        Parcel parcel = Parcel.obtain();
        // The intent is written to a Parcel and read back, as delivery would, to prove that the
        // SalaEvent and its iqama event survive the round trip.
        shadowOf(alarms.get(alarms.size() - 1).operation).getSavedIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the custom Parcelable in the extras could not be rebuilt.
        delivered.setExtrasClassLoader(SalaEvent.class.getClassLoader());
        SalaEvent got = delivered.getParcelableExtra("sajedapp.event");
        assertEquals(asr.getTimeFormatted(), got.getTimeFormatted());
        assertEquals(asr.getIqamaEvent().getTitle() + asr.getIqamaEvent().getTimeFormatted(),
                got.getIqamaEvent().getTitle() + got.getIqamaEvent().getTimeFormatted());
    }

    @Test
    public void onAlarmReceiverHandsTheAlarmOnToAlarmService() {
        new EventsController(app).setEventsAlarms();
        Intent alarm = null;
        // Stops at the first AZAN alarm. If there is none, the last alarm read is used and the
        // AZAN check at the end fails.
        for (ScheduledAlarm scheduled : broadcastAlarms()) {
            alarm = shadowOf(scheduled.operation).getSavedIntent();
            if ("AZAN".equals(alarm.getStringExtra("notification_type"))) break;
        }

        app.sendBroadcast(alarm);
        // Runs the main looper so that OnAlarmReceiver handles the broadcast and starts the
        // service.
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals(alarm.getIntExtra("task_id", -1), started.getIntExtra("task_id", -2));
        assertEquals(alarm.getStringExtra("task_title"), started.getStringExtra("task_title"));
        assertEquals(alarm.getStringExtra("task_message"), started.getStringExtra("task_message"));
        assertEquals("AZAN", started.getStringExtra("notification_type"));
    }

    @Test
    public void onAlarmReceiverFallsBackToNormalWithoutAType() {
        // With no notification_type extra, the service must receive NORMAL.
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class).putExtra("task_id", 7));
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(7, started.getIntExtra("task_id", 0));
        assertEquals("NORMAL", started.getStringExtra("notification_type"));
    }

    @Test
    public void setOngoingSetsAndCancelsTheOngoingNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        AlarmHelper.setOngoing(app, true);
        assertTrue(hasOngoingAlarm());
        // Firing the first broadcast alarm, the ongoing one, posts notification 0 with the ongoing
        // flag set.
        fire(broadcastAlarms().get(0));
        assertTrue((shadowOf(nm).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        AlarmHelper.setOngoing(app, false);

        assertFalse(hasOngoingAlarm());
        // Turning the setting off both removes the alarm and cancels notification 0.
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void bootSetsTheAlarmsAgainAndUpdatesTheWidgets() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(3, (int) eventAlarmTypes().get("AZAN"));
        assertTrue(hasDailyUpdater());
        assertTrue(hasOngoingAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theOngoingAlarmKeepsApartFromTheEventAlarms() {
        // At 01:00 every action of the day is to come, Fajr's silent off (index 1) among them.
        AlarmTesting.clockAt(1, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // At 01:00 all five prayers still lie ahead, so each has its silent-off alarm alongside
        // the ongoing one.
        assertEquals(5, (int) eventAlarmTypes().get("SILENT_OFF"));
        assertTrue(hasOngoingAlarm());
    }

    @Test
    public void firstRunSetsTheAlarmsAndClearsTheFlag() {
        // setup runs the activity through create, start and resume, which is a first run.
        Robolectric.buildActivity(MainViewActivity.class).setup();

        assertEquals(3, (int) eventAlarmTypes().get("AZAN"));
        assertTrue(hasDailyUpdater());
        assertTrue(hasOngoingAlarm());
        assertFalse(new AppPreferences(app).isFirstRun());
    }
}
