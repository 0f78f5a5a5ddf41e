/*
 * Passes a prayer alarm on to AlarmService: it copies task id, title, message and reminder type
 * into a service intent, takes the shared wake lock through WakeReminderIntentService, then starts
 * the service.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsatix.sajed.ptimes.managers.AlarmService;
import com.lorsatix.sajed.ptimes.managers.WakeReminderIntentService;
import com.lorsatix.sajed.ptimes.model.Action;

public class OnPrayerAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int taskID = intent.getExtras().getInt("task_id");
        String title = intent.getExtras().getString("task_title");
        String message = intent.getExtras().getString("task_message");
        // The type arrives as a Serializable under reminder_type and leaves under task_type,
        // unlike OnAlarmReceiver, which sends a name string under notification_type; a missing
        // extra gives null.
        Action.ActionType type = (Action.ActionType) intent.getExtras().getSerializable("reminder_type");

        WakeReminderIntentService.acquireStaticLock(context);

        Intent i = new Intent(context, AlarmService.class);
        i.putExtra("task_id",taskID);
        i.putExtra("task_title",title);
        i.putExtra("task_message",message);
        i.putExtra("task_type", type);
        context.startService(i);

    }
}
