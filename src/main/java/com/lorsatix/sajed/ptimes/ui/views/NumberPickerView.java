/*
 * An Activity whose only behaviour is to show the pref_number_picker layout as its content when
 * created.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.app.Activity;
import android.os.Bundle;

import com.lorsatix.sajed.ptimes.R;

public class NumberPickerView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_number_picker);
    }
}
