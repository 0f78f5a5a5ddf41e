package com.lorsatix.sajed.ptimes.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Base of the shapes drawn on the main surface: hit testing, drawing with a fill and a stroke, and
 * touch handling.
 */
public abstract class DisplayElement implements View.OnTouchListener {

    public abstract boolean inBounds(float x, float y);

    /**
     * This is a separate test, not defined here as the opposite of inBounds. Each shape decides
     * both.
     */
    public abstract boolean outBounds(float x, float y);

    public abstract void drawShape(Canvas canvas, Paint fill, Paint stroke);

    public abstract void setShape(Bitmap bitmap);
}
