package com.lorsatix.sajed.ptimes.ui.preferences.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.lorsatix.sajed.ptimes.R;

/**
 * The coordinates preference: a dialog with latitude and longitude, stored as floats under their
 * own keys, where AppPreferences reads them. A field left empty, or not a number, keeps its
 * stored value.
 */
public class FloatPreferences extends DialogPreference {
    /**
     * These are set in onBindDialogView, so they exist only once the dialog has been shown.
     */
    private EditText latitude, longitude;

    public FloatPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_coordinates);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        latitude = (EditText) view.findViewById(R.id.latitude);
        longitude = (EditText) view.findViewById(R.id.longitude);
        // Read from storage each time the dialog opens, so the text of a cancelled edit is
        // dropped.
        latitude.setText(read(R.string.pref_city_latitude_key));
        longitude.setText(read(R.string.pref_city_longitude_key));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Each field is written on its own. A bad latitude still lets the longitude be saved.
            write(R.string.pref_city_latitude_key, latitude);
            write(R.string.pref_city_longitude_key, longitude);
        }
    }

    /** The stored value as text, or an empty field while none is stored. */
    private String read(int keyId) {
        SharedPreferences prefs = getSharedPreferences();
        String key = getContext().getString(keyId);
        // contains is checked first, since getFloat would fill an empty entry with 0.
        return prefs.contains(key) ? String.valueOf(prefs.getFloat(key, 0)) : "";
    }

    private void write(int keyId, EditText field) {
        try {
            // parseFloat trims spaces and takes forms such as "1e1".
            float value = Float.parseFloat(field.getText().toString());
            // Each key is applied in its own edit, so change listeners hear latitude and longitude
            // separately.
            getSharedPreferences().edit().putFloat(getContext().getString(keyId), value).apply();
        } catch (NumberFormatException e) {
            // empty or not a number: the stored value stays
        }
    }
}
