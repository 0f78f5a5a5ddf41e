/*
 * Two Robolectric tests. The first checks that the power receiver takes a wake lock on charging,
 * with a toast, and releases it on unplugging, but only while the wake-while-plugged setting is
 * on. The second checks that EventsNotification, reached through its LocalBinder, posts
 * notification 102 and that destroying the service removes it.
 */
package com.lorsatix.sajed.ptimes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerAndEventsNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void powerConnectedWakesTheScreenUntilDisconnectedWhileTheSettingIsOn() {
        // Off by default: charging leaves the screen alone.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the setting off, the latest wake lock must not be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));

        AppPreferences.getPrefs(app).edit().putBoolean(app.getString(R.string.pref_screen_wake_while_plugged_key), true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("plugged!", ShadowToast.getTextOfLatestToast());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock taken on connect is kept so that the same object can be checked as released
        // after disconnect.
        assertTrue(lock.isHeld());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unplugged!", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isHeld());
    }

    @Test
    public void eventsNotificationPostsThroughItsBinder() {
        ServiceController<EventsNotification> controller = Robolectric.buildService(EventsNotification.class).create();
        // onBind is called directly to get the LocalBinder and from it the service instance.
        EventsNotification.LocalBinder binder = (EventsNotification.LocalBinder) controller.get().onBind(new Intent(app, EventsNotification.class));
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(), 0);

        binder.getService().showNotification("Asr", "Time for Asr", open);

        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(102);
        assertEquals("Asr", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(open, n.contentIntent);
        controller.destroy();
        // Destroying the service must cancel notification 102.
        assertNull(shadowOf(nm).getNotification(102));
    }
}
