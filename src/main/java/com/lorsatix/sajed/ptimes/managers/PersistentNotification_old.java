/*
 * Runs as a wake-lock-backed intent service task. runReminder gathers the notification manager,
 * the app preferences, the next title and an inbox style headed by the prayer list string.
 * showNotification posts an ongoing notification that opens MainViewActivity in the app package
 * when tapped.
 */
package com.lorsatix.sajed.ptimes.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;

import java.util.Calendar;

public class PersistentNotification_old extends WakeReminderIntentService 
{
	private NotificationManager notificationManager;
	private AppPreferences appPrefs;
	private int selectedEvent=1;
	
	public PersistentNotification_old() {
		super("PersistentNotification");
	}

	@Override
	void runReminder(Intent intent)
	{
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		appPrefs=new AppPreferences(this.getBaseContext());
		
		// The intent must carry extras, because getExtras() is dereferenced directly; an intent
		// without any throws here, and the base class still releases the wake lock.
		intent.getExtras().getInt("action_code");
		
		Log.v("PersistentNotification >>>> >>", ">>>>>> >> preparing taskID:, title: |nType:");
      	
		Calendar.getInstance();
		
		String title = appPrefs.uiNextTitle;
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(getString(R.string.ui_prayer_list_text));
	}
	
	
	private void showNotification(int NOTIFY_ID, String title, String content, 
			                      NotificationCompat.InboxStyle inboxStyle) {
		String activityName = getPackageName()+".MainViewActivity";
		
		Intent notifyIntent2 = new Intent();
		notifyIntent2.setClassName(this, activityName);
		
		// NOTIFY_ID doubles as the request code, so calls with the same id share one
		// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				                                                NOTIFY_ID,
				                                                notifyIntent2,
				                                                PendingIntent.FLAG_UPDATE_CURRENT);
		
		// setOngoing keeps the notification from being swiped away, and the title is parsed as
		// HTML so its tags render as styling.
		NotificationCompat.Builder mBuilder = 
        new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
				        .setContentTitle(Html.fromHtml(title))
				        .setContentText(content)
				        .setStyle(inboxStyle)
				        .setOngoing(true);

    mBuilder.setContentIntent(contentIntent);
    Notification note = mBuilder.build();

    NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notifyManager.notify(NOTIFY_ID, note);
	}

}
