/*
 * Keeps the colour both in memory (value) and in the preference store. The square in the widget
 * area is painted from value on each bind. A click offers the fixed colour list, and OK writes the
 * pick to value, the store and the displayed square through notifyChanged.
 */
package com.lorsatix.sajed.ptimes.ui.dialogs.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;

/**
 * Colour preference: stores an int colour, shows it in the AmbilWarnaPrefWidgetView square of
 * its widget area, and on a click offers a list of colours; OK stores the one picked.
 */
public class AmbilWarnaPreference extends Preference {
    /** The colours offered, in the order of R.array.colour_names. */
    private static final int[] COLOURS = {R.color.fajr, R.color.dohr, R.color.asr,
            R.color.maghreb, R.color.ishaa, R.color.unified, R.color.other_times};

    /**
     * The current colour as an ARGB int; 0 until onSetInitialValue runs.
     */
    private int value;

    public AmbilWarnaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_colour_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.colour_box).setBackgroundColor(value);
    }

    @Override
    protected void onClick() {
        // Resource ids are resolved to colour ints so they can be compared with value. For
        // example, when value equals the resolved R.color.asr, checked becomes 2 and that row
        // starts selected. When no entry matches, checked stays -1 and no row is selected.
        final int[] colours = new int[COLOURS.length];
        int checked = -1;
        for (int i = 0; i < COLOURS.length; i++) {
            colours[i] = getContext().getResources().getColor(COLOURS[i]);
            if (colours[i] == value) checked = i;
        }
        // The item listener is null, so tapping a row only moves the check mark; OK reads the
        // checked position.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(R.array.colour_names, checked, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int picked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // Nothing picked (the stored colour is not in the list) stores nothing.
                        if (picked >= 0) {
                            value = colours[picked];
                            persistInt(value);
                            notifyChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a colour, 0 when absent.
        return a.getColor(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // value, still 0 here, is the fallback when nothing is stored.
            value = getPersistedInt(value);
        } else {
            // With no stored colour, the XML default is stored at once.
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }
}
