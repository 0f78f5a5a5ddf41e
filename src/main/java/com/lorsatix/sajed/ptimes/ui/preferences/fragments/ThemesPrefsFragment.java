package com.lorsatix.sajed.ptimes.ui.preferences.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.utils.ThemeHelper;

/**
 * Settings group: the theme and the prayer colours. A theme change is broadcast, so open screens
 * recreate themselves with it.
 */
public class ThemesPrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.themes_settings);
        // The theme key must exist in themes_settings, or findPreference returns null here.
        findPreference(getString(R.string.pref_theme_settings_key)).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The broadcast is delivered later, after the new value is stored.
                        ThemeHelper.broadcastTheChanges(getActivity());
                        // Returning true stores the new theme. The broadcast has already gone out
                        // either way.
                        return true;
                    }
                });
    }
}
