/*
 * Hit-tests a ring made of two circles: a point counts as inside when the outer circle holds it
 * and the inner circle does not. Both circles start with the constructor's paints and can be
 * replaced through the setters. The touch listener is kept here and also handed to the parent,
 * while clickability is passed only to the two circles.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.graphics.Paint;
import android.util.Log;

import com.lorsatix.sajed.ptimes.model.CircleElement;

public class RingShape extends CircleElement {

    private CircleElement outerCircle;
    private CircleElement innerCircle;
    private ViewElementsOnClickListener clickListener;


    public RingShape(Paint ringPaint, Paint fillPaint) {
        super(ringPaint, fillPaint);
        outerCircle = new CircleElement(ringPaint, fillPaint);
        innerCircle = new CircleElement(ringPaint, fillPaint);
    }

    public void setOuterCircle(CircleElement outerCircle) {
        this.outerCircle = outerCircle;
    }

    public void setInnerCircle(CircleElement innerCircle) {
        this.innerCircle = innerCircle;
    }

    public boolean contains(float x, float y) {

        Log.d("RingShape", "Inner:" + innerCircle.outBounds(x,y) + ", Outer:" + outerCircle.inBounds(x,y) + " > > > x:" + x + ", y:" + y);
        return outerCircle.inBounds(x, y) && innerCircle.outBounds(x, y);
    }

    @Override
    public void setTouchListener(ViewElementsOnClickListener listener) {
        this.clickListener = listener;
        super.setTouchListener(listener);
    }

    @Override
    public void isClickable(boolean isClickable) {
        outerCircle.isClickable(isClickable);
        innerCircle.isClickable(isClickable);
    }
}
