/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.AnnotationView, the
 * bubble over a marker. Here a hidden line of text on the map that shows the item's title and
 * snippet.
 */
package com.mapquest.android.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class AnnotationView extends TextView {

    public AnnotationView(MapView map) {
        super(map.getContext());
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setVisibility(View.GONE);
        map.addView(this);
    }

    public void showAnnotationView(OverlayItem item) {
        setText(item.getTitle() + "\n" + item.getSnippet());
        setVisibility(View.VISIBLE);
    }
}
