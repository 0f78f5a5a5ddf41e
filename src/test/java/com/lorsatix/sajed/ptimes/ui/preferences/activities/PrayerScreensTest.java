/*
 * Robolectric tests that build each of the five per-prayer preference activities and the number
 * picker activity. Each prayer screen must hold exactly six preferences whose keys are built from
 * the prayer's name. Clicking its azan preference must change the first action of that prayer's
 * event from AZAN to QUITE, as seen by a newly built EventsController. That shows the click
 * reached the stored preferences.
 */
package com.lorsatix.sajed.ptimes.ui.preferences.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Action;
import com.lorsatix.sajed.ptimes.ui.activities.AsrPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.DohrPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.PreferenceClicks;
import com.lorsatix.sajed.ptimes.ui.views.NumberPickerView;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The five per-prayer screens the list widgets' rows open, and the number picker screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreensTest {

    /** The first action of prayer i's azan event, as the next EventsController builds it. */
    private static Action.ActionType azanAction(int i) {
        // A new controller is built on every call, so the result reflects the preferences as they
        // are stored at that moment.
        EventsController events = new EventsController(RuntimeEnvironment.getApplication());
        return events.getPrayerEvents().get(i).getActions().get(0).getType();
    }

    @Test
    public void eachPrayerScreenShowsItsSwitchesAndAzanOffGivesThatPrayerAQuietAction() {
        // screens and prayers are parallel arrays in prayer order, so index i also picks prayer i
        // from getPrayerEvents.
        Class<?>[] screens = {FajrPreferences.class, DohrPreferences.class, AsrPreferences.class,
                MaghrebPreferences.class, IshaaPreferences.class};
        String[] prayers = {"fajr", "dohr", "asr", "maghreb", "ishaa"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            PreferenceActivity screen = Robolectric.buildActivity(
                    (Class<? extends PreferenceActivity>) screens[i]).setup().get();
            String p = prayers[i];
            String azan = "pref_azan_" + p + "_notification_key";
            // The six keys are built from the prayer name, so a screen missing one fails with that
            // key as the message.
            for (String key : new String[]{azan, "pref_iqama_show_" + p + "_duration_key",
                    "pref_iqama_" + p + "_notification_key", "pref_" + p + "_silent_key",
                    "pref_finish_" + p + "_show_duration_key", "pref_finish_" + p + "_notification_key"}) {
                assertNotNull(key, screen.findPreference(key));
            }
            // The count must be exactly six, so an extra preference also fails.
            assertEquals(6, screen.getPreferenceScreen().getPreferenceCount());

            assertEquals(p, Action.ActionType.AZAN, azanAction(i));
            // Azan is AZAN before the click and QUITE after it, so one click through the list row
            // turns that prayer's azan off.
            PreferenceClicks.click(screen.getListView(), screen.findPreference(azan));
            assertEquals(p, Action.ActionType.QUITE, azanAction(i));
        }
    }

    @Test
    public void numberPickerScreenOpensWithItsPicker() {
        NumberPickerView screen = Robolectric.buildActivity(NumberPickerView.class).setup().get();
        // The picker must be the content frame's first child.
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof NumberPicker);
    }
}
