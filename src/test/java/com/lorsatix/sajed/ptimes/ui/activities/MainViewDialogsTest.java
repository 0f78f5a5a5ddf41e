/*
 * Robolectric tests that start MainViewActivity with setup(), drain the main looper, and then
 * inspect what the start left behind: the fragment tagged "first_run", values in the app's
 * SharedPreferences, and alert dialogs found by title among those Robolectric recorded as shown.
 * Robolectric gives each test a fresh application, so the first start in a test is a first run.
 * Later starts in the same test see the preferences the earlier starts wrote, which is how the
 * once-only behaviour and the start counter are checked.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.dialogs.DialogManager;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What MainViewActivity shows at start: the first-run wizard, the free-version limit and the
 * what's-new dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewDialogsTest {

    /**
     * Both fields come from the application Robolectric builds for this test instance. prefs is
     * the store AppPreferences.getPrefs returns, so tests can seed it before a start and read the
     * activity's writes back from it afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppPreferences.getPrefs(app);

    private Activity start() {
        Activity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // Idling runs anything the activity posted during setup, such as dialog shows or fragment
        // transactions. Without it, the lookups below could run before those happen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The showing dialog with this title, or null. */
    private AlertDialog shown(String title) {
        // Only AlertDialogs that are still showing and whose title text equals the given title
        // match. String.valueOf turns a null title into "null", so an untitled dialog never
        // matches a real title.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    private String whatsNewTitle() {
        // The what's-new title is expected to be the app name followed by " 1.0".
        return app.getString(R.string.ui_about_text_app_name) + " 1.0";
    }

    @Test
    public void firstStartShowsWizardWithTheFivePrayersLaterStartsDoNot() {
        Activity activity = start();
        android.app.Fragment wizard = activity.getFragmentManager().findFragmentByTag("first_run");
        assertNotNull(wizard);
        RecyclerView list = (RecyclerView) wizard.getView().findViewById(R.id.fajrValues_recyclerView);
        List<Event> prayers = new EventsController(activity).getPrayerEvents();
        // The wizard's list must hold exactly one row per prayer, in the order EventsController
        // returns them. Each row reads "title time" and has a ribbon in that prayer's colour.
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            Event prayer = prayers.get(i);
            assertEquals(prayer.title + " " + prayer.getTimeFormatted(),
                    ((TextView) item.findViewById(R.id.textView_event_title)).getText().toString());
            assertEquals(prayer.getColor(), ((ColorDrawable) item.findViewById(R.id.view_ribbon).getBackground()).getColor());
        }
        assertEquals("Fajr", prayers.get(0).title);

        // A second start in the same test finds the first run already recorded, so no wizard
        // fragment is added.
        assertNull(start().getFragmentManager().findFragmentByTag("first_run"));
    }

    @Test
    public void pastTheThresholdSettingsAreResetAndPremiumDialogShows() {
        // The test seeds the counter at 20 and sets non-default values for one-colour, sound ("2")
        // and theme ("1"). The start should reset these to true, "1" and "0", zero the counter,
        // and show the premium dialog.
        prefs.edit().putInt(app.getString(R.string.prefs_app_limit_counter_key), 20)
                .putBoolean(app.getString(R.string.pref_colors_one_color_key), false)
                .putString(app.getString(R.string.pref_sounds_notification_sound_key), "2")
                .putString(app.getString(R.string.pref_theme_settings_key), "1").commit();
        Activity activity = start();

        assertTrue(prefs.getBoolean(app.getString(R.string.pref_colors_one_color_key), false));
        assertEquals("1", prefs.getString(app.getString(R.string.pref_sounds_notification_sound_key), null));
        assertEquals("0", prefs.getString(app.getString(R.string.pref_theme_settings_key), null));
        assertEquals(0, prefs.getInt(app.getString(R.string.prefs_app_limit_counter_key), -1));
        AlertDialog premium = shown(app.getString(R.string.ui_premium_dialog_title));
        assertNotNull(premium);
        // The image button inside the premium dialog must start an ACTION_VIEW intent for the
        // store URL. getNextStartedActivity returns the intent Robolectric captured instead of
        // launching it.
        premium.findViewById(R.id.imageButton).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.url_slideme), link.getDataString());
    }

    @Test
    public void belowTheThresholdEachStartCountsOne() {
        // Starting from an empty counter, two starts leave it at 2, well under the 20 seeded
        // above, and no premium dialog appears.
        start();
        start();
        assertEquals(2, prefs.getInt(app.getString(R.string.prefs_app_limit_counter_key), -1));
        assertNull(shown(app.getString(R.string.ui_premium_dialog_title)));
    }

    @Test
    public void whatsNewShowsOncePerVersionAndAlwaysFromAbout() {
        // On the first start at this version the dialog carries the whatsnew text. Clicking
        // positive and idling lets the dismiss run.
        start();
        AlertDialog whatsNew = shown(whatsNewTitle());
        assertEquals(app.getString(R.string.whatsnew), shadowOf(whatsNew).getMessage().toString());
        whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(whatsNew.isShowing());

        // A second start at the same version code must not show the dialog again.
        Activity activity = start();
        assertNull(shown(whatsNewTitle()));

        // What the about screen's button does.
        new DialogManager(activity).showWhatsNew(false);
        assertNotNull(shown(whatsNewTitle()));
        shown(whatsNewTitle()).dismiss();

        // Raising versionCode to 2 in Robolectric's package info makes the next start treat the
        // app as a new version, so the dialog shows once more.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        start();
        assertNotNull(shown(whatsNewTitle()));
    }
}
