package com.lorsatix.sajed.ptimes.ui.preferences.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorsatix.sajed.ptimes.R;

/**
 * Settings group: the azan sound, silencing and the ongoing notification.
 */
public class Prefs1FragmentInner extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference of this group is declared in R.xml.sounds_settings.
        addPreferencesFromResource(R.xml.sounds_settings);
    }
}
