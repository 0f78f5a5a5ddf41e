/*
 * Keeps latitude and longitude as doubles, with float copies as the point's x and y.
 */
package com.lorsatix.sajed.ptimes.model;

import android.graphics.PointF;

public class Coordinates extends PointF{

	public double latitude, longitude;
	
	
	public Coordinates(double lat, double lon) {
		super((float)lat, (float)lon);
	
		latitude  = lat;
		longitude = lon;
	}
}
