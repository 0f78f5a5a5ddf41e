/*
 * Callback contract through which circle-based views report a tap, a long press, and touch down
 * and up on a CircleElement.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.view.View;

import com.lorsatix.sajed.ptimes.model.CircleElement;

public interface ViewElementsOnClickListener {
    public void onClick(CircleElement circle, View view);

    public void onLongPress(CircleElement circle);

    public void onPress(CircleElement circle, float initialX, float initialY);

    public void onRelease(CircleElement circle);
}
