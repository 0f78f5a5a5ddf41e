/*
 * Callback that receives the new MainSurfaceView.DisplayState when the display mode changes.
 */
package com.lorsatix.sajed.ptimes.ui.views;

public interface DisplayModeChangeListener {
    void onDisplayModeChanged(MainSurfaceView.DisplayState mode);
}
