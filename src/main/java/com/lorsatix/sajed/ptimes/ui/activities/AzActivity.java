/*
 * Shows the azan layout, but sets it in onPostCreate, after the framework's own onCreate step has
 * finished.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.lorsatix.sajed.ptimes.R;

public class AzActivity extends Activity{
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.azan_view);
    }
}
