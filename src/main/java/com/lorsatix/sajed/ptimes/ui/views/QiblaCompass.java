/*
 * Draws an icon that turns toward Mecca and reports when the device faces it. The user's position
 * and the fixed Mecca position are kept in radians, and getQibla passes them to calculateBearing
 * to get a bearing of 0..360 degrees. draw subtracts the inherited azimuth and the screen rotation
 * given through setOrientation from that bearing, then rotates the icon by the result.
 * setContainerRadius and setCenter must be called before draw, because the icon is sized from the
 * radius and centred on the point. isPointingToQibla returns the flag left by the last draw made
 * while active.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Coordinates;
import com.lorsatix.sajed.ptimes.utils.BitmapMan;
import com.lorsatix.sajed.ptimes.utils.location.Compass;

// Custom Compass that can Draw Qibla direction :)
public class QiblaCompass extends Compass {

    private final Context context;
    private DisplayMetrics displayMetrics;
    private double meccaLat, meccaLng;
    private double myLat, myLng;
    private Bitmap qiblaIcon;

    /*
        Design Params
     */
    private Paint greenStroke;
    private float containerRadious;
    private boolean active, pointingToQibla;
    private int qiblaIndicatorColor, mOrientation;
    private boolean isDemoQiblaConfirm;
    private PointF center;
    private Coordinates coordinates;


    public QiblaCompass(Context context, Coordinates coordinates) {
        super(context, coordinates);
        // Stored in radians because calculateBearing hands them straight to the trig functions.
        // The coordinates field stays at (0,0) until setCoordinates is called.
        this.myLat = Math.toRadians(coordinates.latitude);
        this.myLng = Math.toRadians(coordinates.longitude);
        this.meccaLat = Math.toRadians(21.42); // Mecca latitude
        this.meccaLng = Math.toRadians(39.83); // Mecca longitude

        this.qiblaIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mehrab);
        this.greenStroke = new Paint();
        this.containerRadious = 0f;
        this.active = false;
        this.mOrientation = 0;
        this.qiblaIndicatorColor = Color.parseColor("#ff44ee77");
        this.isDemoQiblaConfirm = false;
        this.center = new PointF(0f, 0f);
        this.coordinates = new Coordinates(0d, 0d);
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.context = context;

    }

    public void setQiblaIndicatorColor(int qiblaIndicatorColor) {
        this.qiblaIndicatorColor = qiblaIndicatorColor;
    }

    public void setisDemoQiblaConfirm(boolean demoQiblaConfirm) {
        this.isDemoQiblaConfirm = demoQiblaConfirm;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
        this.myLat = Math.toRadians(coordinates.latitude);
        this.myLng = Math.toRadians(coordinates.longitude);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setContainerRadius(float containerRadious) {
        this.containerRadious = containerRadious;
    }

    public void setGreenStroke(Paint greenStroke) {
        this.greenStroke = greenStroke;
    }


    // Calculate Qibla rotation
    public double getQibla() {
        return calculateBearing(myLat, myLng, meccaLat, meccaLng);
    }


    /**
     * Gives the initial great-circle bearing from the first point to the second, in degrees
     * clockwise from north. All inputs must be in radians. atan2 returns -180..180, and adding 360
     * before the modulo maps that into 0..360, so -90 becomes 270.
     */
    public static double calculateBearing(double myLat, double myLng, double checkLat, double checkLng) {
        double finalBearing;
        double distLng = checkLng - myLng;
        double y = Math.sin(distLng) * Math.cos(checkLat);
        double x = (Math.cos(myLat) * Math.sin(checkLat) - Math.sin(myLat) * Math.cos(checkLat) * Math.cos(distLng));
        finalBearing = Math.toDegrees(Math.atan2(y, x));
        finalBearing = (finalBearing + 360) % 360;
        return (finalBearing + 360) % 360;
    }

    public void draw(Canvas canvas) {
        // Fits the icon's longer side to the container radius. For a 200x100 icon and a radius of
        // 50, the factor is 4, which gives 50 and 25.
        float scaleFactor = Math.max(qiblaIcon.getWidth(), qiblaIcon.getHeight()) / containerRadious;
        int qiblaHeight = (int) (qiblaIcon.getWidth() / scaleFactor);
        int qiblaWidth = (int) (qiblaIcon.getHeight() / scaleFactor);

        // Reset on every frame, so any style on a Paint passed to setGreenStroke is replaced by
        // these settings. The stroke width is 2.5 dp, converted to pixels by the screen density.
        greenStroke.reset();
        greenStroke.setStrokeWidth(2.5f * displayMetrics.density);
        greenStroke.setColor(qiblaIndicatorColor);
        greenStroke.setAntiAlias(true);
        greenStroke.setStyle(Paint.Style.STROKE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ContextCompat.getColor(context,R.color.text_high_contrast_dark));
        paint.setTextSize(12);


        if (!compassAvailable()) {
            canvas.drawText("make your device point to North for Qibla", center.x, center.y, paint);
        }

        BitmapMan bitmap = new BitmapMan(this.qiblaIcon);
        int _orientation;
        // Maps the Surface rotation constant to degrees; any other value counts as 0.
        switch (mOrientation) {
            case Surface.ROTATION_270:
                _orientation = -90;
                break;
            case Surface.ROTATION_90:
                _orientation = 90;
                break;
            case Surface.ROTATION_180:
                _orientation = 180;
                break;
            default:
                _orientation = 0;
        }

        // The icon is rotated and pointingToQibla is updated only while active; otherwise the flag
        // keeps its last value. For example, with a Qibla bearing of 10, an azimuth of 350 and no
        // rotation, the steps give -340, then 200, then 20, so no circle is drawn. Java's % keeps
        // the sign, which is why 540 is added before the second modulo.
        if (active)  {
            // Angle of the Qibla relative to where the screen faces: bearing minus device azimuth
            // minus screen rotation, wrapped into -180..180.
            double currentDegree = ((getQibla() - getAzimuth() - _orientation) % 360 + 540) % 360 - 180;

            // The green circle shows only within 5 degrees either side.
            if (-5 < currentDegree && currentDegree < 5) {
                canvas.drawCircle(center.x, center.y, qiblaHeight, greenStroke);
                pointingToQibla = true;
            } else {
                pointingToQibla = false;
            }
            bitmap.rotate((float) currentDegree);
        }

        bitmap.scale(qiblaHeight, qiblaWidth);

        // Shifts the icon up and left by half its scaled size so its middle lands on center.
        bitmap.translate(center.x - qiblaHeight / 2.0f, center.y - qiblaWidth / 2.0f);
        bitmap.draw(canvas);
    }

    public boolean isPointingToQibla() {
        return pointingToQibla;
    }

    public void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }
}
