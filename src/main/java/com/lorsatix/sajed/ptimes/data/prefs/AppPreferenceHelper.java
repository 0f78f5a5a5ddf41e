/*
 * Public class with no fields or methods, so it carries no state or behavior.
 */
package com.lorsatix.sajed.ptimes.data.prefs;

public class AppPreferenceHelper {
}
