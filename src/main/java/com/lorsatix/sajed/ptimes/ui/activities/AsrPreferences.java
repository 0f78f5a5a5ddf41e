/*
 * Shows, as an activity of its own, only the preferences declared in the asr_preference XML
 * resource.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorsatix.sajed.ptimes.R;

public class AsrPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.asr_preference);
    }

}
