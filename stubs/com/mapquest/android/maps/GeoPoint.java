/*
 * Stand-in for the MapQuest Android maps SDK's com.mapquest.android.maps.GeoPoint: a latitude and
 * longitude in degrees.
 */
package com.mapquest.android.maps;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
