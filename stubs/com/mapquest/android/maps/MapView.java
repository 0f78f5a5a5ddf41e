/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.MapView. It renders no
 * map: a plain map area that keeps the centre, zoom and overlays the code gives it.
 */
package com.mapquest.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean builtInZoomControls;
    GeoPoint center;
    int zoomLevel;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(170, 200, 220));
    }

    /**
     * Only stored; no zoom buttons appear, unlike the SDK's MapView.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }
}
