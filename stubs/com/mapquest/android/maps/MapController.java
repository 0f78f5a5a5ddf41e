/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.MapController. It hands
 * the zoom and centre to its MapView; nothing moves or animates.
 */
package com.mapquest.android.maps;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void setZoom(int zoomLevel) {
        map.zoomLevel = zoomLevel;
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
    }

    public void animateTo(GeoPoint point) {
        map.center = point;
    }
}
