package com.lorsatix.sajed.ptimes.ui.preferences.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorsatix.sajed.ptimes.R;

/**
 * Settings group: automatic location, city name, coordinates, time zone and daylight saving.
 */
public class LocationPrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole group comes from this XML; this class adds no behaviour of its own.
        addPreferencesFromResource(R.xml.location_settings);
    }
}
