/*
 * Drives AlarmService with intents shaped as run() builds them and checks what each notification
 * type leaves behind: the posted notification, the ringer mode, broadcast alarms and the update
 * log. Each test starts the service through run(), then asserts on the shadowed
 * NotificationManager and AudioManager. setUp moves the clock before any test runs, and tearDown
 * puts it back, so a failing test does not leave the clock moved for the next one.
 */
package com.lorsatix.sajed.ptimes.managers;

import static com.lorsatix.sajed.ptimes.AlarmTesting.broadcastAlarms;
import static com.lorsatix.sajed.ptimes.AlarmTesting.runAlarmService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.lorsatix.sajed.ptimes.AlarmTesting;
import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.SalaEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private Application app;
    private NotificationManager nm;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // Holds the time at 13:00, so which prayer comes next is known; the ongoing-notification
        // test relies on Asr being next.
        AlarmTesting.clockAt(13, 0);
    }

    @After
    public void tearDown() {
        AlarmTesting.restoreClock();
    }

    /** Starts AlarmService with the extras OnAlarmReceiver passes on; a null type is left out. */
    private Notification run(String type, String title) {
        Intent intent = new Intent(app, AlarmService.class).putExtra("task_id", 3)
                .putExtra("task_title", title).putExtra("task_message", title + " message");
        // Leaving the extra out, rather than putting a null string, gives the service an intent
        // that has no type key at all.
        runAlarmService(type == null ? intent : intent.putExtra("notification_type", type));
        // Reads the notification the shadow holds under id 0; it is null when the service posted
        // none, which the no-type test relies on.
        return shadowOf(nm).getNotification(0);
    }

    private void putPref(int key, Object value) {
        // Picks the editor call by the value's runtime type: a String is stored as a string, and
        // anything else is cast to Boolean, so any other type throws. commit() writes before it
        // returns, so the service started next reads the new value.
        if (value instanceof String) AppPreferences.getPrefs(app).edit().putString(app.getString(key), (String) value).commit();
        else AppPreferences.getPrefs(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void azanPostsThePrayerWithTheChosenSound() {
        putPref(R.string.pref_sounds_notification_sound_key, "2");
        Notification n = run("AZAN", "Asr");
        assertEquals("Asr", title(n));
        // The URI is compared as a whole string, so both its package and its resource id must
        // match this build.
        assertEquals("android.resource://com.lorsatix.sajedapp/2131623937", n.sound.toString());

        putPref(R.string.pref_sounds_notification_sound_key, "4");
        // Choice "4" gives the system's default notification sound, and "0" gives a notification
        // with no sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, run("AZAN", "Asr").sound);

        putPref(R.string.pref_sounds_notification_sound_key, "0");
        assertNull(run("AZAN", "Asr").sound);
    }

    @Test
    public void quitePostsWithoutSound() {
        Notification n = run("QUITE", "Iqama");
        assertEquals("Iqama", title(n));
        assertNull(n.sound);
    }

    @Test
    public void silentOnAndOffSwitchTheRingerAndPostTheNextEvent() {
        // The user had the phone on silent: the silent period vibrates, then silent comes back.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        run("SILENT_ON", null);
        // From silent, a silent period switches the ringer to vibrate rather than leaving the
        // phone mute.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        Notification n = run("SILENT_OFF", null);
        // SILENT_OFF puts back the mode from before SILENT_ON (silent here) and posts a
        // notification titled with the next-event heading.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(app.getString(R.string.ui_display_next_title), title(n));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With silent prayers turned off, SILENT_ON leaves a normal ringer as it is.
        putPref(R.string.pref_sounds_silent_prayers_key, false);
        run("SILENT_ON", null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void aPrayerNotificationWithoutSilentPrayersKeepsTheRinger() {
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The event's id, 1, is also the id its notification is posted under, which is why it is
        // looked up there rather than through run().
        new SalaEvent(new AppPreferences(app), 1, "Asr", Calendar.getInstance()).showNotification(app, nm);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Asr", title(shadowOf(nm).getNotification(1)));
    }

    @Test
    public void ongoingListsTheDaysPrayersWithTheNextMarked() {
        Notification n = run("ONGOING_NOTIFICATION", null);

        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.ui_display_next_title), title(n));
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] names = app.getResources().getStringArray(R.array.prayer_names);
        assertEquals(5, lines.length);
        // At 13:00 Asr comes next.
        for (int i = 0; i < 5; i++) {
            // Index 2 is Asr in prayer_names. Each line must start with a marker, the name and a
            // space, and only the next prayer gets ▶, e.g. "▶Asr " for the third line.
            assertTrue(lines[i].toString(), lines[i].toString().startsWith((i == 2 ? "▶" : "▫") + names[i] + " "));
        }
    }

    @Test
    public void updateTimesSetsTheAlarmsAndLogsTheUpdate() throws Exception {
        run("UPDATE_TIMES", "Times updated");

        // After UPDATE_TIMES the test expects exactly twelve broadcast alarms.
        assertEquals(12, broadcastAlarms().size());
        String updated = AppPreferences.getPrefs(app).getString("last_update_str", null);
        String log = new String(Files.readAllBytes(app.getFileStreamPath("sajed.log.txt").toPath()), StandardCharsets.UTF_8);
        // The whole log file is compared, so it must hold only this one line, built from the
        // string the service saved under last_update_str.
        assertEquals("- updated:" + updated + "\n", log);
    }

    @Test
    public void anIntentWithoutATypeIsIgnored() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With no type, the service posts nothing, sets no alarm and leaves the ringer as it was.
        assertNull(run(null, "x"));
        assertTrue(broadcastAlarms().isEmpty());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
