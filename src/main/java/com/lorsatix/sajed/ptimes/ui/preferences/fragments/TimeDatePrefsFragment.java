package com.lorsatix.sajed.ptimes.ui.preferences.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorsatix.sajed.ptimes.R;

/**
 * Settings group: the time format and the Hijri date format.
 */
public class TimeDatePrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference of this group is declared in R.xml.time_date_settings.
        addPreferencesFromResource(R.xml.time_date_settings);
    }
}
