package com.lorsatix.sajed.ptimes.ui.views;

/**
 * How busy the main surface is; it sets the redraw period of the surface's thread.
 */
public enum SurfaceViewStatus {
    IDLE, REAL_TIME, ACTIVE
}
