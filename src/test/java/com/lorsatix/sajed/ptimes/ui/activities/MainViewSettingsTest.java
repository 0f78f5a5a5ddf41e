/*
 * Robolectric tests that read the Fajr time behind the main screen's dial, then send the main
 * activity to the background. Each test changes a setting through the real settings screens,
 * brings main back, and checks that the time moved. The time is read by reflection from the
 * EventsController the view's DisplayElementsFactory holds, so it is the controller the dial is
 * drawn from, not a new one. ActivityController drives the lifecycle in the order a user causes:
 * pause and stop before settings opens, restart and resume after it closes.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.AppPreferenceActivity;
import com.lorsatix.sajed.ptimes.ui.preferences.PreferenceClicks;
import com.lorsatix.sajed.ptimes.ui.views.DisplayElementsFactory;
import com.lorsatix.sajed.ptimes.ui.views.MainSurfaceView;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Settings changed while the main screen waits in the background are in its times on return.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewSettingsTest {

    private static MainSurfaceView surface(Activity main) {
        // The content frame's first child is cast to MainSurfaceView, the view the activity uses
        // as its content.
        return (MainSurfaceView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The Fajr time the main screen's dial is drawn from. */
    private static double shownFajr(Activity main) throws Exception {
        // Both fields are private, so setAccessible is required. If either field is renamed,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field factory = MainSurfaceView.class.getDeclaredField("displayElementsFactory");
        factory.setAccessible(true);
        Field events = DisplayElementsFactory.class.getDeclaredField("eventsController");
        events.setAccessible(true);
        EventsController controller = (EventsController) events.get(factory.get(surface(main)));
        // Index 0 of the prayer list is Fajr. The double it returns is compared below with a 1e-6
        // tolerance.
        return controller.getPrayerEvents().get(0).getTime();
    }

    @Test
    public void fajrMethodPickedThroughTheSettingsMenuChangesTheTimes() throws Exception {
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        double before = shownFajr(main.get());

        // Menu key, one frame to lay the menu out, then a tap on its third row of five (Settings).
        MainSurfaceView surface = surface(main.get());
        main.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu is laid out only when the view draws, so the test draws once onto an off-screen
        // bitmap of the view's size before tapping.
        surface.draw(new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888)));
        // Rows are 36dp tall and five rows stack up from the bottom edge, so the tap point is
        // height − 3 rows + 0.6 row, inside the third row. For example, at density 2 a row is
        // 72px, and on a 1000px-tall view the tap lands at 1000 − 216 + 43.2 = 827.2.
        float rowHeight = 36 * surface.getResources().getDisplayMetrics().density;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                surface.getWidth() / 2f, surface.getHeight() - 3 * rowHeight + rowHeight * 0.6f, 0));
        // The tap must have started AppPreferenceActivity for a result with that activity's
        // request code. The captured intent is reused below to build the settings screen.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(AppPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AppPreferenceActivity.REQUEST_CODE, started.requestCode);
        main.pause().stop();

        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class, started.intent).setup().get();
        // Header 1 opens the prayer fragment. After idling, that fragment is the first one the
        // manager holds.
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListView().getAdapter().getItem(1), 1);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment prayer = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListPreference method = (ListPreference) prayer.findPreference(settings.getString(R.string.pref_city_fajr_method_key));
        // Clicking goes through the fragment's list row, so the ListPreference opens its dialog.
        // pick(1) then chooses entry 1, which stores the value "1".
        PreferenceClicks.click(prayer, method);
        PreferenceClicks.pick(1);
        assertEquals("1", method.getValue());
        settings.finish();

        // Main receives a cancelled result with no data, so the new Fajr time has to come from
        // what restart and resume read, not from the result.
        shadowOf(main.get()).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        main.restart().resume();
        assertNotEquals(before, shownFajr(main.get()), 1e-6);
    }

    @Test
    public void coordinatesEnteredInAppSettingsChangeTheTimesAndAnEmptyLatitudeKeepsItsValue() throws Exception {
        // Latitude is stored as 21.4 first, so the coordinates dialog opens prefilled and the
        // empty-field case has a known value to keep.
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putFloat(RuntimeEnvironment.getApplication().getString(R.string.pref_city_latitude_key), 21.4f).apply();
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        double before = shownFajr(main.get());
        main.pause().stop();

        ActivityController<AppSettings> screen = Robolectric.buildActivity(AppSettings.class).setup();
        AppSettings settings = screen.get();
        // Auto-coordinates is clicked first, then coordinates. The latest dialog after the second
        // click is taken to be the coordinates dialog.
        PreferenceClicks.click(settings.getListView(), settings.findPreference(settings.getString(R.string.pref_city_auto_coordinates_key)));
        PreferenceClicks.click(settings.getListView(), settings.findPreference(settings.getString(R.string.pref_city_coordinates_key)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText latitude = dialog.findViewById(R.id.latitude);
        assertEquals("21.4", latitude.getText().toString());
        // Latitude is left empty and longitude set to 39.8. After the positive button, the stored
        // values must be 21.4 (kept) and 39.8.
        latitude.setText("");
        ((EditText) dialog.findViewById(R.id.longitude)).setText("39.8");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.finish();
        // The settings screen is fully destroyed before main comes back.
        screen.pause().stop().destroy();

        main.restart().resume();
        AppPreferences prefs = new AppPreferences(main.get());
        assertEquals(21.4, prefs.latitude, 1e-5);
        assertEquals(39.8, prefs.longitude, 1e-5);
        assertNotEquals(before, shownFajr(main.get()), 1e-6);
        // A new AppPreferences built after main resumes must report no pending preference change.
        assertFalse(prefs.isPreferenceChanged());
    }
}
