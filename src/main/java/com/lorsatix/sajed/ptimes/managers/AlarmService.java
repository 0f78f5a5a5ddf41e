/*
 * Runs alarm work in the background: runReminder reads the task extras, maps the type name to an
 * Action.ActionType, and lets runNotification pick the effect. Azan and quiet alarms post
 * notification 0 with a sound choice and vibration. The ongoing and silence-off cases refresh that
 * same notification with the next event, silence on and off switch the ringer, and the update case
 * reschedules every event alarm through EventsController and records when it did so. silenceRinger
 * and restoreRinger share one preference key holding the ringer mode to return to, so they work as
 * a pair.
 */
package com.lorsatix.sajed.ptimes.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Action;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.activities.ReminderEditActivity;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmService extends WakeReminderIntentService {
    private static final String TAG = "AlarmService";
    /**
     * Preference key for the saved ringer mode; while it is present, a silencing is still in
     * effect.
     */
    private static final String RINGER_BEFORE_SILENT = "ringer_mode_before_silent";
    private Notification notification;
    /**
     * Set in runReminder; the public showNotification posts through it, so that method needs
     * runReminder to have run on this instance first.
     */
    private NotificationManager notificationManager;
    /**
     * Vibration timings in milliseconds: wait 500, vibrate 100, three times over.
     */
    private long[] vibrationPattern = {500, 100, 500, 100, 500, 100};
    /**
     * Set from task_id in runReminder and used only in its log line.
     */
    int taskID;

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * Posts a notification for a stored row. A missing _id reads as 0, and the int form of the id
     * serves as both the notification id and the request code, so a repeat for the same row
     * replaces its notification and opens ReminderEditActivity for that row.
     */
    void doReminderWork(Intent intent) {
        Bundle extras = intent.getExtras();
        Long rowId = extras.getLong("_id");
        Log.v(TAG, "rowID:" + rowId);

        Notification note;
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentToFire = new Intent(this, ReminderEditActivity.class);
        intentToFire.putExtra("_id", rowId);
        int rid = rowId.intValue();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, rid,
                intentToFire, PendingIntent.FLAG_ONE_SHOT);

        note = new Notification(android.R.drawable.stat_sys_warning,
                getString(R.string.notify_new_task_message), System.currentTimeMillis());
        note.defaults |= Notification.DEFAULT_SOUND;
        // Auto-cancel clears it once the user taps it.
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        note.contentIntent = pendingIntent;

        nm.notify(rid, note);
    }

    @Override
    void runReminder(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Bundle extras = intent.getExtras();
        taskID = extras.getInt("task_id");
        String taskTitle = extras.getString("task_title");
        String taskMessage = extras.getString("task_message");
        String nType = extras.getString("notification_type");
        // Without a type nothing is shown; an unknown name makes valueOf throw
        // IllegalArgumentException.
        if (nType == null) return;
        Action.ActionType notificationType = Action.ActionType.valueOf(nType);


        Log.v(TAG + " >>>> >>", ">>>>>> >> preparing taskID:" + taskID
                + ", title:" + taskTitle
                + " |nType:" + notificationType
        );

        runNotification(taskTitle, taskMessage, notificationType);
    }

    /**
     * Posts a tap-to-open notification with id 1, separate from the id-0 notification, then
     * switches the ringer to vibrate when silent prayers is on, which is its default. It uses the
     * default notification tone unless silent notification is set.
     */
    private void showIqamaNotification(String title, String message, boolean notify) {
        SharedPreferences sharedPref = AppPreferences.getPrefs(getApplicationContext());
        boolean silence = sharedPref.getBoolean(getString(R.string.pref_sounds_silent_notification_key), false);
        Uri uri = null;
        if (!silence) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // The PendingIntent argument selects the public overload, which depends on
        // notificationManager.
        if (notify) showNotification(1, title, message, createPendingIntent(1), uri);
        boolean silent = sharedPref.getBoolean(getString(R.string.pref_sounds_silent_prayers_key), true);
        if (silent) {
            silenceRinger(this, AudioManager.RINGER_MODE_VIBRATE);
        }
        Log.v(TAG, "IqamaNotification");
    }

    /**
     * Mirrors showIqamaNotification with the finish texts, but restores the saved ringer mode
     * instead of silencing.
     */
    private void prayerFinish(boolean notify) {
        String message = getString(R.string.ui_prayer_finish);
        String title = getString(R.string.ui_prayer_finish_title);
        SharedPreferences sharedPref = AppPreferences.getPrefs(getApplicationContext());
        boolean silence = sharedPref.getBoolean(getString(R.string.pref_sounds_silent_notification_key), false);
        Uri uri = null;
        if (!silence) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (notify) showNotification(1, title, message, createPendingIntent(1), uri);
        boolean silent = sharedPref.getBoolean(getString(R.string.pref_sounds_silent_prayers_key), true);
        if (silent) {
            // Puts the ringer back to the mode it had before silencing.
            restoreRinger(this);
        }
        Log.v(TAG, "PrayerFinishNotification");
    }

    private void runNotification(String title, String message, Action.ActionType actiontype) {
        SharedPreferences sharedPref = AppPreferences.getPrefs(getApplicationContext());
        AppPreferences aPreferences = new AppPreferences(getApplicationContext());
        EventsController eventsController = buildEventsManager();
        // next is read before the switch for every type; only the ongoing and silence-off cases
        // show it. Types without a case do nothing.
        Event next = eventsController.getNextEvent();
        switch (actiontype) {

            case QUITE:
                // No sound, but wake is true, so it still vibrates.
                showNotification(0, title, message, null, true);
                break;

            case AZAN:
                Uri uri = null;
                // The stored choice is a numeric string with default 4; a non-numeric value makes
                // parseInt throw NumberFormatException.
                String PrayerSound = sharedPref.getString(getString(R.string.pref_sounds_notification_sound_key), "4");

                int sound = Integer.parseInt(PrayerSound);
                String PackageName = getApplication().getPackageName();
                switch (sound) {


                    case 1:
                        uri = Uri.parse(String.format("android.resource://%s/%s",
                                PackageName, R.raw.azan1));
                        break;

                    case 2:
                        uri = Uri.parse(String.format("android.resource://%s/%s",
                                PackageName, R.raw.azan2));
                        break;

                    case 3:
                        uri = Uri.parse(String.format("android.resource://%s/%s",
                                PackageName, R.raw.azan3));
                        break;

                    case 4:
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;

                    default:
                        // Any other number gives no sound, though the notification still vibrates.
                        uri = null;
                        break;

                }


                // Id 0 replaces whichever id-0 notification was showing.
                showNotification(0, title, message, uri, true);
                break;

            case ONGOING_NOTIFICATION:
                if (next != null) {
                    // No sound and no vibration; when there is no next event, the current
                    // notification is left as it is.
                    showNotification(0, aPreferences.uiNextTitle, next.title + " " + next.getTimeFormatted(), null, false);
                }
                break;

            case UPDATE_TIMES:
                updatePrayerNotifications();
                break;

            case SILENT_ON:
                // The silence preference defaults to true, so silencing happens unless the user
                // turned it off.
                boolean silent = sharedPref.getBoolean(getString(R.string.pref_sounds_silent_prayers_key), true);
                if (silent) {
                    silenceRinger(this, AudioManager.RINGER_MODE_VIBRATE);
                }
                break;

            case SILENT_OFF:
                // Reuses the variable declared in the SILENT_ON case, since all cases share the
                // switch scope.
                silent = sharedPref.getBoolean(getString(R.string.pref_sounds_silent_prayers_key), true);
                if (silent) {
                    restoreRinger(this);
                }
                if (next != null) {
                    // After restoring, notification 0 switches to the next event and replaces the
                    // azan one.
                    showNotification(0, aPreferences.uiNextTitle, next.title + " " + next.getTimeFormatted(), null, false);
                }
                break;

        }
    }

    /**
     * Sets the ringer to mode, first keeping the user's own mode unless one is already kept from
     * an earlier silencing. Without notification-policy access newer systems refuse the change.
     */
    public static void silenceRinger(Context context, int mode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        // The mode is saved only when none is kept, so repeated silencing keeps the first one:
        // starting from normal, two switches to vibrate still restore normal. commit writes the
        // mode before the ringer changes.
        if (!prefs.contains(RINGER_BEFORE_SILENT)) prefs.edit().putInt(RINGER_BEFORE_SILENT, am.getRingerMode()).commit();
        try {
            am.setRingerMode(mode);
        } catch (SecurityException e) {
            Log.w(TAG, "ringer mode not changed", e);
        }
    }

    /** Puts back the ringer mode kept by silenceRinger; with none kept the ringer stays as it is. */
    public static void restoreRinger(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        if (!prefs.contains(RINGER_BEFORE_SILENT)) return;
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(prefs.getInt(RINGER_BEFORE_SILENT, AudioManager.RINGER_MODE_NORMAL));
        } catch (SecurityException e) {
            Log.w(TAG, "ringer mode not restored", e);
        }
        // The key is removed even when setRingerMode threw, so the next silencing saves the mode
        // current at that time.
        prefs.edit().remove(RINGER_BEFORE_SILENT).commit();
    }

    /**
     * Builds a new EventsController on every call; nothing is kept between calls.
     */
    private EventsController buildEventsManager() {
        AppPreferences appPreferences = new AppPreferences(getBaseContext());
        return new EventsController(getBaseContext());
    }

    private NotificationCompat.InboxStyle buildInboxStyle(String title, String message) {
        EventsController eventsController = buildEventsManager();
        eventsController.getEventAround(Calendar.getInstance());
        double timeNow = eventsController.getTimeNowDouble();
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        // marks the first upcoming prayer with an arrow, the rest with a bullet
        boolean seperator = false;
        // Only the first event later than timeNow gets the arrow; if every event has passed, all
        // lines get the bullet.
        for (Event e : eventsController.getPrayerEvents()) {
            if (!seperator) {
                if (timeNow < e.getTime()) {
                    // Arabic text runs right to left, so the arrow points left there.
                    if (Locale.getDefault().getISO3Language().equals("ara")) {
                        inbox.addLine(Html.fromHtml("◀" + "<b>" + e.getTitle() + "</b> " + e.getTimeFormatted()));
                    } else {
                        inbox.addLine(Html.fromHtml("▶" + "<b>" + e.getTitle() + "</b> " + e.getTimeFormatted()));
                    }
                    seperator = true;
                } else {
                    inbox.addLine(Html.fromHtml("▫" + "<b>" + e.getTitle() + "</b> " + e.getTimeFormatted()));
                }
            } else {
                inbox.addLine(Html.fromHtml("▫" + "<b>" + e.getTitle() + "</b> " + e.getTimeFormatted()));
            }
        }
        // The collapsed summary repeats the title in bold, then the message.
        inbox.setSummaryText(Html.fromHtml("<b>" + title + "</b> | " + message));
        inbox.setBigContentTitle(getString(R.string.ui_prayer_list_text));

        return inbox;
    }

    /**
     * Opens MainViewActivity with _id; the id narrowed to int is the request code, and
     * FLAG_ONE_SHOT lets the intent be used once.
     */
    private PendingIntent createPendingIntent(long notificationId) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainViewActivity.class);
        notificationIntent.putExtra("_id", notificationId);
        int rid = (int) notificationId;
        return (PendingIntent.getActivity(this, rid, notificationIntent, PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Posts notification alarmId with the prayer inbox; the MainViewActivity tap intent uses the
     * same id as its request code with FLAG_UPDATE_CURRENT.
     */
    private void showNotification(int alarmId, String title, String message, Uri sound, boolean wake) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, alarmId,
                new Intent(this, MainViewActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Log.v(TAG, "Notification Started> id:" + alarmId + ", title:" + title);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        if (sound != null) {
            Log.v(TAG, "ShowNotification> id:" + alarmId + ", title:" + title + ", Sound:" + sound.toString());
            builder.setSound(sound);
        }
        SharedPreferences sharedPref = AppPreferences.getPrefs(getBaseContext());
        // The title passes through Html.fromHtml, so markup in it renders; the ongoing preference,
        // default true, keeps the notification from being swiped away.
        builder
                .setSmallIcon(R.drawable.ic_stat_sajed_status_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(Html.fromHtml(title))
                .setContentText(message)
                .setStyle(buildInboxStyle(title, message))
                .setOngoing(sharedPref.getBoolean(getString(R.string.pref_show_ongoing_key), true));

        // Only wake notifications vibrate; whether a sound plays depends solely on the sound
        // argument.
        if (wake) {

            builder.setVibrate(vibrationPattern);

        }

        builder
                .setContentIntent(contentIntent);


        Notification notification = builder.build();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(alarmId, notification);
    }

    /**
     * Public variant with auto-cancel, always vibrating and no inbox; it posts through the
     * notificationManager field, so runReminder must have set it.
     */
    public void showNotification(long notificationId, String title, String message, PendingIntent contentIntent, Uri sound) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        if (sound != null) builder.setSound(sound);

        builder
                .setSmallIcon(R.drawable.ic_stat_sajed_status_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(vibrationPattern);

        builder
                .setContentIntent(contentIntent);

        notification = builder.build();

        int nId = (int) notificationId;
        notificationManager.notify(nId, notification);
    }

    private void updatePrayerNotifications() {
        AppPreferences preferences = new AppPreferences(getApplicationContext());

        EventsController ec = new EventsController(getApplicationContext());
        SimpleDateFormat smf = new SimpleDateFormat("d-M-yy HH:mm:ss.SSS", Locale.getDefault());
        SimpleDateFormat smf2 = new SimpleDateFormat("d-M-yy", Locale.getDefault());
        Calendar today = Calendar.getInstance();
        // Subtracts the elapsed time of day from now to reach midnight: at 13:05:10.250 it removes
        // 47,110,250 ms.
        Long todayStart = Long.valueOf(today.getTimeInMillis()) - ((today.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (today.get(Calendar.MINUTE) * 60 * 1000) + (today.get(Calendar.SECOND) * 1000) + today.get(Calendar.MILLISECOND));
        Date tDate = new Date();
        tDate.setTime(todayStart);
        Date updateDate = new Date();
        // Defaults to one millisecond before midnight, which stays when parsing fails.
        updateDate.setTime(todayStart - 1);

        try {
            // lastUpdate is written with the longer pattern below; parse(String) reads from the
            // start and ignores trailing text, so only the date part is taken.
            updateDate = smf2.parse(preferences.lastUpdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.v("Repeating Alarm", "Today:" + smf.format(tDate));
        Log.v("Repeating Alarm", "updateTime:" + smf.format(updateDate));

        // Alarms are rescheduled on every run regardless of the dates above, which only feed the
        // log.
        ec.setEventsAlarms();
        Log.v("Repeating Alarm", "->-->---> events updated <---<--<-");
        preferences.setLastUpdate(smf.format(today.getTime()));
        appendToFile("- updated:" + smf.format(today.getTime()) + "\n");
    }

    /**
     * Appends to the app-private sajed.log.txt, which MODE_APPEND keeps growing across runs;
     * closing the writer also closes the stream.
     */
    private void appendToFile(String data) {
        String FILENAME = "sajed.log.txt";
        FileOutputStream fos;

        try {
            fos = openFileOutput(FILENAME, this.MODE_APPEND);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(data);
            writer.flush();
            writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


}
