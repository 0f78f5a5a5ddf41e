/*
 * Draws a qibla indicator over the compass. The indicator is a filled 15° wedge that points from
 * the current heading towards a fixed target point, plus a highlight ring when the heading is
 * within 2° of that point. The constructor converts the device coordinates and the target
 * (meccaLat, meccaLng) to radians once. calculateBearing turns these into a bearing, and draw
 * subtracts the Compass superclass azimuth and a screen-rotation offset from it. draw reads
 * layoutBounds, so setLayoutBounds must be called before the first draw.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Coordinates;
import com.lorsatix.sajed.ptimes.utils.location.Compass;

class CompassView extends Compass {
    /**
     * Target point in radians, fixed at construction; calculateBearing measures the bearing from
     * the device position (myLat, myLng) to it.
     */
    private final double meccaLat;
    private final double meccaLng;
    private final double myLat;
    private final double myLng;
    private final Context context;

    private int indicatorColor;
    private String LOG_TAG = getClass().getSimpleName();

    private Paint paint;
    private boolean magneticFieldInterference;
    private int mOrientation;

    private RectF layoutBounds;
    private SweepGradient sweepGradient;
    private DisplayMetrics displayMetrics;

    CompassView(Context context, Coordinates coordinates) {
        super(context, coordinates);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();

        // Starts true, so the wedge is drawn translucent (alpha 120) until
        // setMagneticFieldInterference(false) is called.
        magneticFieldInterference = true;

        myLat = Math.toRadians(coordinates.latitude);
        myLng = Math.toRadians(coordinates.longitude);
        meccaLat = Math.toRadians(21.42);
        meccaLng = Math.toRadians(39.83);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorColor = ContextCompat.getColor(context, R.color.qibla_indicator_dark);
    }


    /**
     * Gives the initial great-circle bearing in degrees clockwise from north, from atan2 of the
     * east and north components. The modulo steps move atan2's -180..180 result into 0..360, so
     * -90 becomes 270.
     */
    private double calculateBearing() {
        double diffLong = meccaLng - myLng;
        double x = Math.sin(diffLong) * Math.cos(meccaLat);
        double y = Math.cos(myLat) * Math.sin(meccaLat) - Math.sin(myLat) * Math.cos(meccaLat) * Math.cos(diffLong);
        double b = Math.toDegrees(Math.atan2(x, y));
        return ((b + 360) % 360 + 360) % 360;
    }

    /**
     * Grows the given rect by the screen width in pixels on every side and keeps its centre. A
     * 200-pixel-wide layout on a 1080-pixel-wide screen gives bounds 2360 wide, so the ring radius
     * in draw is 1180.
     */
    void setLayoutBounds(RectF layout) {
        this.layoutBounds = new RectF(layout.left - displayMetrics.widthPixels,
                layout.top - displayMetrics.widthPixels,
                layout.right + displayMetrics.widthPixels,
                layout.bottom + displayMetrics.widthPixels);
    }

    public void setOrientation(int orientation){
        this.mOrientation = orientation;
    }


    void setMagneticFieldInterference(boolean magneticFieldInterference) {
        this.magneticFieldInterference = magneticFieldInterference;
    }

    public void draw(Canvas canvas) {

        // Rotation offset by orientation code; unknown codes leave it at 0.
        int d = 0;

        switch (mOrientation){
            case 1: d=90;
                break;
            case 2: d=180;
                break;
            case 3: d=-90;
                break;
        }

        // Wrapped into -180..180, so a near match across north is caught too.
        double azimuth = ((calculateBearing() - getAzimuth() - d) % 360 + 540) % 360 - 180;

        // Example: bearing 10, azimuth 355 and offset 0 give (-345 + 540) % 360 - 180 = 15, so no
        // ring is drawn. The ring needs compassAvailable() and a result strictly between -2 and 2.
        if (compassAvailable() && azimuth < 2 && azimuth > -2) {

            // highlight ring while the device points towards the qibla
            paint.reset();
            // reset() also clears the anti-alias flag set in the constructor, so anti-aliasing is
            // switched on again after each reset.
            paint.setAntiAlias(true);
            paint.setStrokeWidth(displayMetrics.density * 2.5f);
            paint.setColor(indicatorColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(layoutBounds.centerX(), layoutBounds.centerY(), layoutBounds.width() / 2, paint);

        }

        // The wedge colour is read from preferences on every frame; only its RGB is kept, and the
        // alpha is replaced below.
        int color = AppPreferences.getQiblaIndicatorColor(context);
        // draw qibla indicator
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(magneticFieldInterference ? 120 : 255, Color.red(color), Color.green(color), Color.blue(color)));
        // Android measures arc angles clockwise from 3 o'clock. Subtracting 90 moves zero to the
        // top, and the extra -7.5 with a 15° sweep centres the wedge on azimuth. useCenter true
        // fills the wedge as a pie slice.
        canvas.drawArc(layoutBounds, (float) azimuth - 90 - 7.5f, 15f, true, paint);
    }
}
