/*
 * Three display type constants: normal, navigation and qibla.
 */
package com.lorsatix.sajed.ptimes.ui.views;

public enum DisplayType {
    TYPE_NORMAL,
    TYPE_NAVIGATION,
    TYPE_QIBLA
}
