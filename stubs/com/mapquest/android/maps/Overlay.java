/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.Overlay, a layer on the
 * map. onTap is where the map hands a tap to its overlays.
 */
package com.mapquest.android.maps;

public abstract class Overlay {

    public interface OverlayTapListener {
        void onTap(GeoPoint p, MapView mapView);
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
