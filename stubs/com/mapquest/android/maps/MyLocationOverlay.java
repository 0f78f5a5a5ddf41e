/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.MyLocationOverlay, the
 * layer that follows the device. The stand-in has no location source, so no first fix comes.
 */
package com.mapquest.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

    public MyLocationOverlay(Context context, MapView map) {
    }

    public boolean enableMyLocation() {
        return false;
    }

    public void runOnFirstFix(Runnable runnable) {
    }

    public GeoPoint getMyLocation() {
        return null;
    }

    public void setFollowing(boolean following) {
    }
}
