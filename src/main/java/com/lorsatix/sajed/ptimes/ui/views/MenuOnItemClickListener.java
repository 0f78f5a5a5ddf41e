/*
 * Callback for menu rows: onClicked gets the surface and the row index, and onReleased gets the
 * builder, the index and the touch point.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.view.View;

public interface MenuOnItemClickListener {
    void onClicked(View mainSurface, int index);

    void onReleased(MenuBuilder menuBuilder, int index, float x, float y);
}
