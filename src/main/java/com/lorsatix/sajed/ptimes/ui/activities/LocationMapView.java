/*
 * Shows the saved location on a MapQuest map, linked by a line to fixed coordinates labelled Mecca
 * and Qibla. onCreate loads AppPreferences, centres the map on the saved coordinates at zoom 9 and
 * then adds two overlays. The first is a black three-pixel line between the saved point and
 * 21.42,39.83. The second is a marker overlay for those same two points, and tapping a marker
 * opens an annotation bubble.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class LocationMapView extends MapActivity {
    protected MapView map;
    private AppPreferences aPref;
    /**
     * Built on the map in onCreate and shown by the marker tap listener in addPoiOverlay.
     */
    AnnotationView annotation;
    private MyLocationOverlay myLocationOverlay;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    /**
     * No route is drawn on this map, so the library is told that none is displayed.
     */
    @Override
    public boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        aPref = new AppPreferences(this);
        map = (MapView) findViewById(R.id.map);
        // Must exist before addPoiOverlay runs, because the tap listener it installs uses this
        // field.
        annotation = new AnnotationView(map);

        setupMapView();
        centerToMyLocation();
        addPoiOverlay();
    }

    private void setupMapView() {
        map = (MapView) findViewById(R.id.map);
        map.setBuiltInZoomControls(true);
    }

    private void centerToMyLocation() {
        map.getController().setZoom(9);
        map.getController().setCenter(new GeoPoint(aPref.latitude,aPref.longitude));
        map.setBuiltInZoomControls(true);
    }

    /**
     * Follows the device's live position: on the first fix it animates there, zooms to 5, adds its
     * overlay and keeps following.
     */
    private void setupMyLocation() {
        myLocationOverlay = new MyLocationOverlay(this, map);
        myLocationOverlay.enableMyLocation();

        myLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                GeoPoint loc = myLocationOverlay.getMyLocation();
                map.getController().animateTo(loc);
                map.getController().setZoom(5);
                map.getOverlays().add(myLocationOverlay);
                myLocationOverlay.setFollowing(true);
            }
        });
    }

    private void addPoiOverlay() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        List<GeoPoint> pointList = new ArrayList<GeoPoint>();
        pointList.add(new GeoPoint(aPref.latitude, aPref.longitude));
        // The second end of the line is the fixed Mecca coordinate, the same point used for the
        // Qibla marker below.
        pointList.add(new GeoPoint(21.42,39.83));
        LineOverlay line = new LineOverlay(paint);
        line.setData(pointList);
        // The line is added before the marker overlay, so the markers are drawn over it.
        map.getOverlays().add(line);
        Drawable poiImage = getResources().getDrawable(R.drawable.map_mark);
        final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(poiImage);
        poiOverlay.addItem(new OverlayItem(
                new GeoPoint(aPref.latitude, aPref.longitude),
                aPref.cityName, "My Location"));
        poiOverlay.addItem(new OverlayItem(
                new GeoPoint( 21.42,39.83),
                "Mecca", "Qibla"));

        poiOverlay.setTapListener(new Overlay.OverlayTapListener() {
            @Override
            public void onTap(GeoPoint p, MapView mapView) {
                // The overlay records which item was last focused; -1 means none, so a tap that
                // hits no marker shows nothing.
                final int index = poiOverlay.getLastFocusedIndex();
                if(index > -1) {
                    OverlayItem item = poiOverlay.getItem(index);
                    annotation.showAnnotationView(item);
                }
            }
        });
        map.getOverlays().add(poiOverlay);
    }
}
