package com.lorsatix.sajed.ptimes.ui.preferences.dialogs;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * The city-name preference: a text field whose string is stored under its key.
 */
public class CityNamePreferences extends EditTextPreference {

    public CityNamePreferences(Context context, AttributeSet attrs) {
        // This two-argument constructor is the one used when the preference is inflated from XML.
        super(context, attrs);
    }
}
