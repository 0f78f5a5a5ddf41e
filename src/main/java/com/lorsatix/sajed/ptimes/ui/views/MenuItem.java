/*
 * A menu row that MenuBuilder draws onto a shared canvas, not one laid out as a normal child view.
 * MenuBuilder measures it with getTextWidth, gives it a rectangle through prepare and draws it
 * with drawItem; hit tests use that rectangle. The press, release and click methods switch the
 * background between transparent and a solid blue highlight, and onClicked also plays the click
 * sound on the given view.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class MenuItem extends View {
    private int itemWidth;
    private int itemHeight;
    private String title;
    /**
     * Set by getTextWidth or prepare; drawItem reads both, so one of them must run before drawing.
     */
    private Rect txtBounds;
    private Paint textPaint;
    private int backgroundColor;
    private RectF rect;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Leaves the title, rect and colours unset; setTitle and prepare are needed before measuring,
     * drawing or hit testing.
     */
    public MenuItem(Context context) {
        super(context);
    }

    public MenuItem(Context context, String title) {
        super(context);
        this.title = title;

        // Alpha 0 makes the idle background fully transparent; the highlight colour used on press
        // is opaque.
        backgroundColor = Color.argb(0, 20, 20, 20);
        rect = new RectF(0, 0, 0, 0);


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("MenuItem", ">clicked");
            }
        });
        // Returns false, so the event is not consumed and other handling, such as the click
        // listener, still runs.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.v("MenuItem", ">touched" + event.toString());
                return false;
            }
        });
        this.setClickable(true);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean itemRectConatns(float x, float y) {
        return rect.contains(x, y);
    }

    /**
     * Resets the background only on a hit; a miss leaves any highlight in place.
     */
    public boolean clickItem(float x, float y) {

        boolean itemRectConatns = rect.contains(x, y);
        if (itemRectConatns)
            backgroundColor = Color.argb(0, 20, 20, 20);

        return itemRectConatns;

    }

    /**
     * Highlights on a hit, clears the background on a miss, and returns whether the point is
     * inside.
     */
    public boolean touchItem(float x, float y) {
        boolean itemRectConatns = rect.contains(x, y);
        Log.v("_+_+_+_+_", "touch item:" + itemRectConatns);
        if (itemRectConatns) {
            backgroundColor = Color.rgb(60, 100, 190);
        } else {
            backgroundColor = Color.argb(0, 20, 20, 20);
        }

        return itemRectConatns;
    }

    public void releaseItem(float x, float y) {

    }

    public void drawItem(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawRect(rect, paint);
        // With centred alignment, x is the row's middle. The baseline sits half the text height
        // above the row bottom: top 100, height 56 and text height 30 give a baseline of 141.
        canvas.drawText(title, rect.left + rect.width() / 2, rect.top + rect.height() - txtBounds.height() / 2, textPaint);
    }

    /**
     * Returns the width of the tight glyph bounds at the given size, and as a side effect replaces
     * textPaint and txtBounds.
     */
    public float getTextWidth(float textSize) {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.rgb(200, 200, 200));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        txtBounds = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), txtBounds);

        return txtBounds.width();

    }

    public void prepare(RectF rect) {
        this.rect = rect;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.rgb(200, 200, 200));
        // The text size is 60% of the row height, so a 56-pixel row gets size 33.6.
        textPaint.setTextSize(rect.height() * 0.6f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        txtBounds = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), txtBounds);
    }

    public void onPressed() {
        // pressed... highlight the background
        backgroundColor = Color.rgb(60, 100, 190);
        Log.v("MenuItem-" + title, "Pressed");
    }


    /**
     * The sound plays through the view passed in, so it follows that view's sound-effect setting.
     */
    public void onClicked(View mainSurfaceView) {
        // clicked... reset background color and let's have some sound
        backgroundColor = Color.argb(0, 20, 20, 20);
        mainSurfaceView.playSoundEffect(SoundEffectConstants.CLICK);
        Log.v("MenuItem-" + title, "CLicked");
    }

    public void onReleased() {
        // released... reset background color
        backgroundColor = Color.argb(0, 20, 20, 20);
        Log.v("MenuItem-" + title, "Released");
    }
}
