/*
 * Serves stored settings through LocationData: the constructor builds one AppPreferences from the
 * context, and each getter reads its field on every call, turning method codes into int and the
 * timezone shift into float. More getters return display formats and text, and DefaultEvents lists
 * the fixed event kinds.
 */
package com.lorsatix.sajed.ptimes.data;

import android.content.Context;

import com.lorsatix.sajed.ptimes.model.AppPreferences;

public class AppDataManager implements LocationData {

    protected AppPreferences appPreferences;
    private Context mContext;

    public AppDataManager(Context context) {
        appPreferences = new AppPreferences(context);
        mContext = context;

    }

    @Override
    public double getLatitude() {
        return appPreferences.latitude;
    }

    @Override
    public double getLongitude() {
        return appPreferences.longitude;
    }

    @Override
    public int getFajrAndIshaaMethod() {
        // The single stored fajrMethod value answers for both events in the method name.
        return Integer.valueOf(appPreferences.fajrMethod);
    }

    @Override
    public int getAsrMethod() {
        return Integer.valueOf(appPreferences.asrMethod);

    }

    @Override
    public float getTimezone() {
        return Float.valueOf(appPreferences.tzShift);
    }

    @Override
    public boolean isDST() {
        return appPreferences.useDST;

    }

    public String getTimeFormat() {
        return appPreferences.timeFormat;
    }

    public String getUiNowFormat() {
        return appPreferences.uiNow;
    }

    public String getUiElapsedText() {
        return appPreferences.uiElapsed;
    }

    public enum DefaultEvents {

        FAJR,
        DOHR,
        ASR,
        MAGHREB,
        ISHAA,
        JUMUAH,
        SHORUQ,
        MIDNIGHT,
        THIRD4,
        THIRD5,
    }

}
