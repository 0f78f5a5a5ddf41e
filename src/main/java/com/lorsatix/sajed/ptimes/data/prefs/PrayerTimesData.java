/*
 * Package-private contract for one event's timing and display settings; TimePreferences implements
 * it by reading stored preferences for its event type.
 */
package com.lorsatix.sajed.ptimes.data.prefs;

/**
 * Interface to provide PrayerTimesData
 */
interface PrayerTimesData {

    int getColorPreferences();

    String getPrayerName();


    String getEventMessage();


    boolean getEventEnabled();


    boolean getIsShowingIqama();


    int getIqamaTimeSettings();


    int getSilentEndPreferences();


    boolean getShowNotification();


    double getTimeModification();

}
