/*
 * Seven identifiers for the clickable screen elements, from the qibla button to the list button.
 */
package com.lorsatix.sajed.ptimes.ui.views;

public enum ClickableObject {
    QIBLA_BUTTON,
    RETURN_BUTTON,
    NAVIGATION_RING,
    NAVIGATE_PLUS,
    NAVIGATE_MINUS,
    MENU_BUTTON,
    LIST_BUTTON
}
