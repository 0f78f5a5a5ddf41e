/*
 * Draws one arc in a bounds rectangle from a start angle and sweep in degrees, filling and
 * outlining it with whichever Paints are set. Callers such as Event.draw set the angles, paints
 * and useCenter, call draw, and may change them between draws. The fill color can also be set one
 * HSV component at a time.
 */
package com.lorsatix.sajed.ptimes.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class RangeIndicator {

    private static final String LOG_TAG = "RangeIndicator";
    private RectF bounds;
    private float startAngle;
    private float sweep;
    private Paint stroke;
    private Paint fill;
    /**
     * Starts as {0, 0, 0}, so setting only the hue still gives black until saturation and
     * brightness are raised.
     */
    private float[] hsv = new float[3];
    private int fillColor;
    private boolean useCenter = true;

    public RangeIndicator(RectF bounds) {
        this.bounds = bounds;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColorHue(float fillColorHue) {
        this.hsv[0] = fillColorHue;
        this.setFillColor(Color.HSVToColor(this.hsv));
    }

    public float getFillColorHue() {
        return this.hsv[0];
    }

    public void setFillColorSaturation(float fillColorSaturation) {
        this.hsv[1] = fillColorSaturation;
        this.setFillColor(Color.HSVToColor(this.hsv));
    }

    public float getFillColorSaturation() {
        return this.hsv[1];
    }

    public void setFillColorBrightness(float fillColorBrightness) {
        this.hsv[2] = fillColorBrightness;
        this.setFillColor(Color.HSVToColor(this.hsv));
    }

    public float getFillColorBrightness() {
        return this.hsv[2];
    }

    /**
     * A fill Paint must be set through setFill first, or this method and the three HSV setters
     * throw NullPointerException.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        this.fill.setColor(fillColor);
    }

    public void setStart(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweep(float sweep) {
        this.sweep = sweep;
    }

    public float getSweep() {
        return sweep;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setStroke(Paint stroke) {
        this.stroke = stroke;
    }

    public void setFill(Paint fill) {
        this.fill = fill;
    }

    public void setUseCenter(boolean useCenter) {
        this.useCenter = useCenter;
    }

    /**
     * Fill is drawn before stroke so the outline sits on top; useCenter applies to both passes and
     * turns the arc into a wedge to the center.
     */
    public void draw(Canvas canvas) {
        if(this.fill != null) {
            canvas.drawArc(bounds, startAngle, sweep, useCenter, fill);
        }
        if(this.stroke != null) {
            canvas.drawArc(bounds, startAngle, sweep, useCenter, stroke);
        }
    }

    public float getStart() {
        return startAngle;
    }
}
