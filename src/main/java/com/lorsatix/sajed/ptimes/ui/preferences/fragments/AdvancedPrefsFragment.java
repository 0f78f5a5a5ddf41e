/*
 * Fills the fragment with the preferences declared in the advanced_settings XML resource.
 */
package com.lorsatix.sajed.ptimes.ui.preferences.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorsatix.sajed.ptimes.R;

/**
 * Settings group: screen and Qibla compass options.
 */
public class AdvancedPrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences there read and write the default shared preferences by their keys.
        addPreferencesFromResource(R.xml.advanced_settings);
    }
}
