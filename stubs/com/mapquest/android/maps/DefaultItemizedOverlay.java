/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.DefaultItemizedOverlay,
 * a layer of markers. A tap on a marker's point focuses it, a tap elsewhere clears the focus (-1);
 * either way the tap listener hears of it.
 */
package com.mapquest.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DefaultItemizedOverlay extends Overlay {
    private final Drawable marker;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private int lastFocusedIndex = -1;
    private OverlayTapListener tapListener;

    public DefaultItemizedOverlay(Drawable marker) {
        this.marker = marker;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    public int getLastFocusedIndex() {
        return lastFocusedIndex;
    }

    public void setTapListener(OverlayTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        lastFocusedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            GeoPoint point = items.get(i).getPoint();
            // Only an exact coordinate match focuses, unlike the SDK, which hit-tests the marker's
            // drawn bounds.
            if (point.getLatitude() == p.getLatitude() && point.getLongitude() == p.getLongitude())
                lastFocusedIndex = i;
        }
        if (tapListener != null) tapListener.onTap(p, mapView);
        return lastFocusedIndex > -1;
    }
}
