/*
 * Bound Android service that posts notifications. Clients bind, get the instance from
 * LocalBinder.getService() and call showNotification. That call builds a notification with the
 * default notification sound, a vibration pattern and auto-cancel, then posts it under one fixed
 * id. onStartCommand returns START_STICKY so a started service is recreated after being killed,
 * and onDestroy cancels the posted notification.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.City;

public class EventsNotification extends Service {
    private Context context;

    private NotificationManager notificationManager;
    private Notification notification;

    private final IBinder mBinder = new LocalBinder();
    /**
     * A single id for every notification, so each showNotification call replaces the previous one
     * and onDestroy removes it.
     */
    private static final int NOTIFICATION = 102;

    private Thread runningTask;

    public class LocalBinder extends Binder {
        public EventsNotification getService() {
            // Return this instance so clients can call public methods
            return EventsNotification.this;
        }
    }

    @Override
    public void onCreate() {
        Log.v("TAG", "OK_created");
        super.onCreate();

        new City("Gaza", 34.4667f, 31.5000f, 2f, false, City.AsrMthd.STANDARD, City.FajrMthd.EGAS);

        this.context = this;
        // Fetched once here; showNotification and onDestroy rely on onCreate having already run.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        notificationManager.cancel(NOTIFICATION);

        // Tell the user we stopped.
        Toast.makeText(this, "Stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * pendingIntent is launched when the user taps the notification, and auto-cancel dismisses the
     * notification on that tap.
     */
    public void showNotification(String title, String message, PendingIntent pendingIntent) {
        // Use NotificationCompat.Builder to set up our notification.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibrate pattern waits 500 ms, vibrates 100 ms, waits 500 ms and vibrates 100 ms.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
            this)
            .setSmallIcon(R.drawable.ic_stat_sajed_status_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setVibrate(new long[]{500, 100, 500, 100})
            .setSound(sound)
            .setAutoCancel(true);

        builder.setContentIntent(pendingIntent);
        notification = builder.build();

        notificationManager.notify(NOTIFICATION, notification);
    }
}
