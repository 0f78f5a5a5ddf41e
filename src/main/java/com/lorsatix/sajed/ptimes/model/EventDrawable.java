/*
 * Holds the color, start angle and sweep for drawing an event as an arc, plus an anti-aliased
 * Paint in that color. The Event constructor uses getDrawable's mapping: 15 degrees per hour
 * offset by 90, and a quarter degree per minute.
 */
package com.lorsatix.sajed.ptimes.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EventDrawable {
    public int color;
    public float startAngle;
    public float sweep;
    public Paint paint;
    private Canvas canvas;

    public EventDrawable(int color, float startAngle, float sweep) {
        this.color = color;
        this.startAngle = startAngle;
        this.sweep = sweep;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    public EventDrawable (Event event) {
        color = event.getColor();
        startAngle = (float) (event.getTime() * 15 + 90);
        sweep = (float) event.duration / 4;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(event.getColor());
    }

}
