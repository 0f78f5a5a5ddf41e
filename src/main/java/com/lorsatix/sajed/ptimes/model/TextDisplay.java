/*
 * Draws a centered block of four text lines onto a Canvas around a center point: a small title, a
 * large time and two description lines. Every text size and vertical offset is a fraction of a
 * stored radius. Callers set the strings, the position and the radius, then call draw. Until
 * setPosition and setContainerRadius run, the center is the origin and every size is zero. The
 * title and both description lines share loText, so draw resets its text size before each of them.
 */
package com.lorsatix.sajed.ptimes.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class TextDisplay {

    private static final String LOG_TAG = "TextDisplay";

    private Paint loText;
    private Paint hiText;

    private float cX;
    private float cY;
    private float containerRadius;

    private String title;
    private String time;
    private String line1;
    private String line2;

    /**
     * Instantiates a new text display.
     */
    public TextDisplay() {

        loText = new Paint();
        loText.setAntiAlias(true);
        loText.setColor(Color.DKGRAY);
        loText.setTextAlign(Paint.Align.CENTER);
        hiText = new Paint();
        hiText.setAntiAlias(true);
        hiText.setColor(Color.LTGRAY);
        hiText.setTextAlign(Paint.Align.CENTER);

        title  = "title";
        time   = "00:00";
        line1  = "line1";
        line2 = "line2";

    }

    public void setHiText(Paint hiText) {
        this.hiText = hiText;
    }

    public void setLoText(Paint loText) {
        this.loText = loText;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLine1(String mLine1){
        this.line1 = mLine1;
    }
    public void setLine2(String mLine2){
        this.line2 = mLine2;
    }

    public void setPosition(float cX, float cY){
        this.cX = cX;
        this.cY = cY;
    }

    public void setContainerRadius(float containerRadius) {
        // Keeps three quarters of the given radius, and draw scales everything from this value. A
        // radius of 200 is stored as 150.
        this.containerRadius = containerRadius * 3/4;
    }

    // Draw into canvas
    public void draw(Canvas canvas) {
        // title
        loText.setTextSize( 0.18f * containerRadius);
        Rect bounds = new Rect();
        loText.getTextBounds(title,0,title.length(),bounds);
        // A title wider than two thirds of the radius drops to a smaller size. With a stored
        // radius of 150 the limit is 100 pixels, and the size falls from 27 to 22.5.
        if ( bounds.width() > 2*containerRadius / 3 )
            loText.setTextSize(0.15f * containerRadius);
        // Both paints are center-aligned, so cX is the middle of each line and the y value is its
        // baseline.
        canvas.drawText(title, cX, cY - 0.35f*containerRadius, loText);

        // time
        hiText.setTextSize(0.47f*containerRadius);
        canvas.drawText(time, cX, cY + 0.15f*containerRadius, hiText);

        // description
        loText.setTextSize(0.1f*containerRadius);
        canvas.drawText(line1, cX, cY + 0.3f*containerRadius, loText);
        loText.setTextSize(0.17f*containerRadius);
        canvas.drawText(line2, cX, cY + 0.5f*containerRadius, loText);

        // Log
        Log.v(LOG_TAG, "TimeView>> line1: " + line1+"line2: "+line2);
    }
}
