/*
 * Robolectric tests of the settings activity's header-and-fragment flow, plus helpers the other
 * settings tests reuse to open one fragment directly and to reach the fragment on screen. One test
 * clicks every header in turn and checks that the fragment it opens holds a known key. The other
 * test changes the theme and checks that both the settings activity and the backgrounded main
 * activity come back recreated under it.
 */
package com.lorsatix.sajed.ptimes.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.ThemesPrefsFragment;
import com.lorsatix.sajed.ptimes.utils.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceActivityTest {

    /** Opens the settings screen on one fragment, the way a header click starts it. */
    static ActivityController<AppPreferenceActivity> open(Class<? extends Fragment> fragment) {
        // EXTRA_SHOW_FRAGMENT is the standard PreferenceActivity extra naming the fragment to show
        // instead of the header list.
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        return Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup();
    }

    static PreferenceFragment shownFragment(PreferenceActivity activity) {
        // This assumes the fragment shown is the first one the manager holds, as after opening a
        // single header or fragment.
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void eachHeaderOpensItsFragmentWithItsPreferences() {
        // Each fragment's simple class name maps to one key it must contain. The header count has
        // to equal the map's size.
        Map<String, Integer> keyOf = new HashMap<>();
        keyOf.put("LocationPrefsFragment", R.string.pref_city_coordinates_key);
        keyOf.put("PrayerPrefsFragment", R.string.pref_city_fajr_method_key);
        keyOf.put("TimeDatePrefsFragment", R.string.pref_date_format_key);
        keyOf.put("Prefs1FragmentInner", R.string.pref_sounds_notification_sound_key);
        keyOf.put("ThemesPrefsFragment", R.string.pref_colors_unified_color_key);
        keyOf.put("AdvancedPrefsFragment", R.string.pref_active_mini_qibla_key);

        AppPreferenceActivity headers = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        ListAdapter list = headers.getListView().getAdapter();
        assertEquals(keyOf.size(), list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) list.getItem(i);
            headers.onHeaderClick(header, i);
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragment fragment = shownFragment(headers);
            assertEquals(header.fragment, fragment.getClass().getName());
            // A fragment whose simple name is not in the map gives a null Integer, and unboxing it
            // for getString throws.
            String key = headers.getString(keyOf.get(fragment.getClass().getSimpleName()));
            // The key is also the failure message, so a missing preference names itself.
            assertNotNull(key, fragment.findPreference(key));
        }
    }

    @Test
    public void themeChangeRecreatesSettingsAndMainShowsTheOtherTheme() {
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        MainViewActivity mainBefore = main.get();
        // A freshly created main activity must report that the current theme is applied.
        assertTrue(ThemeHelper.checkCurrentThemeApplied(mainBefore));
        main.pause().stop();

        ActivityController<AppPreferenceActivity> settings = open(ThemesPrefsFragment.class);
        AppPreferenceActivity before = settings.get();
        ListPreference theme = (ListPreference) shownFragment(before).findPreference(before.getString(R.string.pref_theme_settings_key));
        PreferenceClicks.click(shownFragment(before), theme);
        // Picking theme "1" recreates the settings activity. After idling, the controller holds a
        // new instance that has the theme applied.
        PreferenceClicks.pick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, settings.get());
        assertEquals("1", theme.getValue());
        assertTrue(ThemeHelper.checkCurrentThemeApplied(settings.get()));

        // Restarting main must also recreate it, and the new instance's mainBgColor attribute must
        // resolve to the light_theme colour.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(mainBefore, main.get());
        assertTrue(ThemeHelper.checkCurrentThemeApplied(main.get()));
        assertEquals(main.get().getResources().getColor(R.color.light_theme),
                ThemeHelper.getColor(main.get(), R.attr.mainBgColor));
    }
}
