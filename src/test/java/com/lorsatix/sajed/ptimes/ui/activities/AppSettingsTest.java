/*
 * Opens a fresh AppSettings activity before each test, clicks preferences and checks the effects.
 * The effects checked are which preferences are enabled, what AppPreferences reads back, which
 * alarms are scheduled and which notifications are showing. pref finds a preference by the string
 * that a resource id holds, and click passes that preference with the activity's list view to
 * PreferenceClicks. The ongoing-notification test moves the clock, so it restores it in finally
 * even when an assertion fails.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;

import com.lorsatix.sajed.ptimes.AlarmTesting;
import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.managers.AlarmHelper;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.PreferenceClicks;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private AppSettings settings;

    @Before
    public void open() {
        settings = Robolectric.buildActivity(AppSettings.class).setup().get();
    }

    private Preference pref(int keyId) {
        return settings.findPreference(settings.getString(keyId));
    }

    private void click(int keyId) {
        PreferenceClicks.click(settings.getListView(), pref(keyId));
    }

    @Test
    public void oneColourDisablesThePrayerColoursAndEveryPrayerGetsTheUnifiedColour() {
        // After one click the unified-colour preference is enabled and all five per-prayer colour
        // preferences are disabled.
        click(R.string.pref_colors_one_color_key);
        assertTrue(pref(R.string.pref_colors_unified_color_key).isEnabled());
        for (int key : new int[]{R.string.pref_colors_fajr_color_key, R.string.pref_colors_dohr_color_key,
                R.string.pref_colors_asr_color_key, R.string.pref_colors_maghreb_color_key,
                R.string.pref_colors_ishaa_color_key}) {
            assertFalse(pref(key).isEnabled());
        }
        AppPreferences prefs = new AppPreferences(settings);
        int unified = settings.getResources().getColor(R.color.unified);
        // timeColors has one entry per prayer; all five must equal the unified colour resource,
        // and the change flag must be raised.
        for (int i = 0; i < 5; i++) assertEquals(unified, prefs.timeColors[i]);
        assertTrue(prefs.isPreferenceChanged());
    }

    @Test
    public void automaticCoordinatesDisableCityAndCoordinates() {
        // Before any click the city name and coordinates are disabled, and one click on the
        // auto-coordinates switch enables them, so that switch starts on.
        assertFalse(pref(R.string.pref_city_name_key).isEnabled());
        assertFalse(pref(R.string.pref_city_coordinates_key).isEnabled());
        click(R.string.pref_city_auto_coordinates_key);
        assertTrue(pref(R.string.pref_city_name_key).isEnabled());
        assertTrue(pref(R.string.pref_city_coordinates_key).isEnabled());
    }

    @Test
    public void ongoingNotificationSwitchSetsAndCancelsItsAlarmOnly() {
        // At 01:00 every action of the day is to come, Fajr's silent off (index 1) among them.
        AlarmTesting.clockAt(1, 0);
        try {
            // As the first run sets them.
            AlarmHelper.setOngoing(settings, true);
            new EventsController(settings).setEventsAlarms();
            // setOngoing adds one alarm of its own, so subtracting one leaves the number of
            // prayer-action alarms.
            int events = AlarmTesting.broadcastAlarms().size() - 1;
            NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification is posted so the test can see that switching off also cancels what is
            // showing.
            notifications.notify(0, new Notification());

            click(R.string.pref_show_ongoing_key); // on by default: now off
            assertFalse(AlarmTesting.hasOngoingAlarm());
            // Only the ongoing alarm goes: the count falls from events + 1 to events, and the
            // notification list is empty.
            assertEquals(events, AlarmTesting.broadcastAlarms().size());
            assertEquals(0, shadowOf(notifications).size());

            click(R.string.pref_show_ongoing_key); // on again
            assertTrue(AlarmTesting.hasOngoingAlarm());
            // Switching back on adds exactly one alarm again.
            assertEquals(events + 1, AlarmTesting.broadcastAlarms().size());
        } finally {
            AlarmTesting.restoreClock();
        }
    }

    @Test
    public void colourDialogStoresTheColourPicked() {
        Preference fajr = pref(R.string.pref_colors_fajr_color_key);
        click(R.string.pref_colors_fajr_color_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 3 of the colour list is chosen, then the positive button confirms it.
        dialog.getListView().performItemClick(null, 3, 3); // Red
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work the dialog posts to the main looper runs only when it is idled, so the stored value
        // is read after this.
        shadowOf(Looper.getMainLooper()).idle();

        // The red offered in the dialog is the colour resource R.color.maghreb, which must now be
        // both stored as the Fajr colour and shown.
        int red = settings.getResources().getColor(R.color.maghreb);
        assertEquals(red, new AppPreferences(settings).fajrColor);
        // getView renders the preference row so that the background of its colour_box can be
        // compared with the stored colour.
        ColorDrawable shown = (ColorDrawable) fajr.getView(null, settings.getListView())
                .findViewById(R.id.colour_box).getBackground();
        assertEquals(red, shown.getColor());
    }
}
