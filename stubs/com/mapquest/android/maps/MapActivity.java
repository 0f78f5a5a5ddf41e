/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.MapActivity, the base
 * of screens that hold a MapView. A plain Activity.
 */
package com.mapquest.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
