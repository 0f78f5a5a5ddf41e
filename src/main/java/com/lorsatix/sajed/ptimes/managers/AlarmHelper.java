/*
 * Schedules the app's alarms: each method wraps an Intent in a PendingIntent and hands it to
 * AlarmManager for a wall-clock time. The request code keeps alarms apart, because rebuilding an
 * equal intent with the same code reuses the pending intent, which lets a later call replace or
 * cancel an earlier one. The event and task overloads target OnAlarmReceiver and differ in the
 * extras they carry, and two of them also schedule UpdateWidgetService for the same moment under
 * request code id + 20. setOngoing starts or stops the ongoing-notification broadcast, and
 * setFirstRunUpdater sets the daily AlarmService run.
 */
package com.lorsatix.sajed.ptimes.managers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsatix.sajed.ptimes.model.Action;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.model.SalaEvent;
import com.lorsatix.sajed.ptimes.ui.widget.UpdateWidgetService;
import com.lorsatix.sajed.ptimes.utils.OnAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmHelper {

    private static String TAG = "AlarmHelper";
    /**
     * Shared formatter used only to render times in log lines.
     */
    private static SimpleDateFormat smf = new SimpleDateFormat("d-M-yy HH:mm", Locale.getDefault());


    /**
     * Both branches send the same extras, the event under sajedapp.event and the action id under
     * reminder_type; the SalaEvent branch differs only in its log text. RTC_WAKEUP wakes the
     * device at the given time.
     */
    public static void setAlarm(Context context, AlarmManager alarms, int actionID, Event event, Calendar time) {

        if (event instanceof SalaEvent){
            SalaEvent salaEvent = (SalaEvent) event;
            Log.v(TAG, "SetReminder-SalaEvent\n"
                    + ">actionID: "+actionID);
            Intent intent = new Intent(context, OnAlarmReceiver.class);
            intent.putExtra("sajedapp.event", salaEvent);
            intent.putExtra("reminder_type", actionID);

            // The request code is the action id, so a second alarm with the same id takes the
            // place of the first pending intent, and FLAG_UPDATE_CURRENT gives it the new event.
            PendingIntent pi = PendingIntent.getBroadcast(context, actionID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            alarms.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(),pi);
        }
        else {
            Log.v(TAG, "SetReminder-Event\n"
                    + ">actionID: "+actionID);
            Intent intent = new Intent(context, OnAlarmReceiver.class);
            intent.putExtra("sajedapp.event", event);
            intent.putExtra("reminder_type", actionID);
            PendingIntent pi = PendingIntent.getBroadcast(context, actionID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            alarms.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(),pi);
        }

    }

    /**
     * Carries only the notification id as _id; the long is narrowed to int for the request code,
     * so ids beyond the int range wrap and can share a slot with smaller ids.
     */
    public static void setAlarm(Context context, AlarmManager alarms, long notificationId, Calendar time){

        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("_id", notificationId);
        int nId = (int) notificationId;
        PendingIntent pi = PendingIntent.getBroadcast(context, nId, intent, PendingIntent.FLAG_ONE_SHOT);

        Log.v(TAG, "SetReminder1"
                + " >Time:[" + smf.format(time.getTime()) + "], ID:" + notificationId);
        alarms.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(),pi);


        Intent m = new Intent(context, UpdateWidgetService.class);
        m.putExtra("widget_key", (1));
        // The widget refresh uses request code nId + 20, and FLAG_CANCEL_CURRENT drops any earlier
        // pending intent with that code before making this one.
        PendingIntent pendingIntent = PendingIntent.getService(context, nId + 20, m, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.v(TAG, "start service >> with widget_key:" + 1);
        // RTC does not wake the device, unlike the RTC_WAKEUP used for the alarm itself.
        alarms.set(AlarmManager.RTC, time.getTimeInMillis(), pendingIntent);


    }


    /**
     * Carries task_id, task_title, task_message and the action type name, which are the keys
     * AlarmService.runReminder reads. Without FLAG_ONE_SHOT the pending intent stays reusable, and
     * a repeat call with the same alarmId only updates its extras.
     */
    public static void setAlarm(Context context, AlarmManager alarms, int alarmId, Calendar time, String alarmTitle, String alarmMessage, Action.ActionType nType) {

        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("task_id", alarmId);
        intent.putExtra("task_title", alarmTitle);
        intent.putExtra("task_message", alarmMessage);
        intent.putExtra("notification_type", nType.name());

        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarms.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
        Log.v(TAG, "SetReminder2 >> title:" + alarmTitle + " at:[" + smf.format(time.getTime()) + "], nType:" + nType);


        Intent m = new Intent(context, UpdateWidgetService.class);
        m.putExtra("widget_key", (1));
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId + 20, m, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.v(TAG, "start service >> with widget_key:" + 1);
        // Here the widget refresh uses RTC_WAKEUP, so it wakes the device too, unlike the RTC
        // refresh in the id-only overload.
        alarms.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

    }

    /**
     * showOngoing is boxed, so a null value throws NullPointerException when it is unboxed below.
     */
    public static void setOngoing(Context context, Boolean showOngoing){

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("action_id", 0);
        intent.putExtra("notification_type", Action.ActionType.ONGOING_NOTIFICATION.name());

        // The same request code -1 and intent are built for set and cancel, so cancel finds the
        // alarm set earlier; the event alarms to the same receiver use their action index (from 0).
        PendingIntent pi = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (showOngoing) {
            Calendar start = Calendar.getInstance();
            Log.v(" persistent", "setOngoing => [" + smf.format(start.getTime()) + "]");
            Log.v(" persistent", "setOngoing => [ Enabled ]");
            // The trigger is the current moment, so the broadcast fires right away without waking
            // the device; it is a one-off, not a repeating alarm.
            alarms.set(AlarmManager.RTC, start.getTimeInMillis(), pi);
        } else {

            // cancel matches by the equal intent and request code -1, so it removes only the alarm
            // set by the branch above.
            alarms.cancel(pi);

            // also cancel existing ongoing notification
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is the notification that AlarmService.runNotification posts for azan, quiet,
            // ongoing and silence-off alarms.
            mNotificationManager.cancel(0);
            Log.v(" persistent", "setOngoing => [Disabled in settings]");
        }
    }

    public static void setFirstRunUpdater(Context context) {

        //Get the AlarmManager Service
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(System.currentTimeMillis());
        startTime.set(Calendar.HOUR_OF_DAY, 1);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        // Today at 01:00:00.000; if that moment has passed, the first run is already due, and
        // AlarmManager delivers a past trigger right away before the daily repeats.
        startTime.set(Calendar.MILLISECOND, 0);

        // Create an Intent that starts the AlarmService
        Intent notificationIntent = new Intent(context, AlarmService.class);
        notificationIntent.putExtra("task_id", 10);
        notificationIntent.putExtra("task_title", "Times updated");
        notificationIntent.putExtra("task_message", "Prayer times updated");
        // Unlike the other alarms this targets AlarmService directly, with the UPDATE_TIMES type,
        // for which runNotification reschedules every event alarm.
        notificationIntent.putExtra("notification_type", Action.ActionType.UPDATE_TIMES.name());


        // Create a PendingIntent that holds the notificationIntent and starts the service
        PendingIntent pi = PendingIntent.getService(context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int MILLISECONDS_PER_SECOND = 1000;
        int MINUTES_PER_HOUR = 60;
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, well inside int range.
        int onceInDay = MILLISECONDS_PER_SECOND * MINUTES_PER_HOUR * MINUTES_PER_HOUR * 24;

        Log.v("Repeating Alarm", "->-->---> alarm created <---<--<-");
        Log.v("setFirstRunUpdater()", "Repeating Updater will run at [" + smf.format(startTime.getTime()) + "], repeating every 30000");

        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), onceInDay, pi);

    }

}
