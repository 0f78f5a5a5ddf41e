/*
 * Shows one settings screen built from the Ishaa preference XML. onCreate loads it after
 * super.onCreate, which must run first to set up the activity.
 */
package com.lorsatix.sajed.ptimes.ui.preferences.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorsatix.sajed.ptimes.R;

public class IshaaPreferences extends PreferenceActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ishaa_preference);

    }


}
