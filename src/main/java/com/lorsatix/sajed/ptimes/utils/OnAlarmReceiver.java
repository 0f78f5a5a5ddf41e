/*
 * Passes a fired alarm on to AlarmService: it copies the task id, title, message, show-message
 * flag and notification type from the incoming intent into a new service intent, takes the shared
 * wake lock through WakeReminderIntentService, then starts the service.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsatix.sajed.ptimes.managers.AlarmService;
import com.lorsatix.sajed.ptimes.managers.WakeReminderIntentService;
import com.lorsatix.sajed.ptimes.model.Action;

public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int taskID = intent.getExtras().getInt("task_id");
        String title = intent.getExtras().getString("task_title");
        String message = intent.getExtras().getString("task_message");
        boolean showMessage = intent.getExtras().getBoolean("show_message");
        Action.ActionType type = Action.ActionType.NORMAL;

        // A missing or unknown type name makes valueOf throw; the exception is caught and type
        // stays NORMAL.
        try{
            type = Action.ActionType.valueOf(intent.getExtras().getString("notification_type"));
        }catch(Exception e){
            e.printStackTrace();
        }

        WakeReminderIntentService.acquireStaticLock(context);
        Log.v("OnAlarmReceiver", "taskID:" +taskID+", title:" +title+", nType:" + type);
        if(type == Action.ActionType.UPDATE_TIMES){
            Log.v("Repeating Alarm", "->-->---> alarm received <---<--<-");
        }
        Intent i = new Intent(context, AlarmService.class);
        i.putExtra("task_id", taskID);
        i.putExtra("task_title", title);
        i.putExtra("task_message", message);
        i.putExtra("show_message", showMessage);
        // The type goes onward as its name string, the same form valueOf parsed above.
        i.putExtra("notification_type", type.name());
        context.startService(i);
    }
}
