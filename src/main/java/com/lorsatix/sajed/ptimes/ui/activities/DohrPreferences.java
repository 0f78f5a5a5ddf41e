/*
 * Settings screen whose preferences are inflated entirely from the dohr_preference XML resource
 * through PreferenceActivity.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorsatix.sajed.ptimes.R;

public class DohrPreferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dohr_preference);
    }
}
