/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.LineOverlay, a line
 * through the given points. It keeps the paint and points; it draws nothing.
 */
package com.mapquest.android.maps;

import android.graphics.Paint;

import java.util.List;

public class LineOverlay extends Overlay {
    private final Paint paint;
    private List<GeoPoint> data;

    public LineOverlay(Paint paint) {
        this.paint = paint;
    }

    public void setData(List<GeoPoint> data) {
        this.data = data;
    }
}
