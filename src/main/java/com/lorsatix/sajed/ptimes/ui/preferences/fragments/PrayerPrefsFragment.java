package com.lorsatix.sajed.ptimes.ui.preferences.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorsatix.sajed.ptimes.R;

/**
 * Settings group: the calculation methods and which other times are shown.
 */
public class PrayerPrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference of this group is declared in R.xml.prayer_settings.
        addPreferencesFromResource(R.xml.prayer_settings);
    }
}
