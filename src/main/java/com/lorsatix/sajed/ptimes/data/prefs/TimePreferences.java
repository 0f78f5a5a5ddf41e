/*
 * Turns one event type into today's concrete times. The decimal hour from SalaTimes, shifted by a
 * per-event minute adjustment, becomes the event Calendar. The iqama follows it by a set number of
 * minutes, and a silent window runs from a few minutes after the event to a set number of minutes
 * after the iqama. The constructor computes all four once, so the setting getters it calls may
 * only rely on mEventType and appPreferences. Settings are looked up by enum ordinal: ordinals
 * below 5 have timing settings, and ordinals above 5 read the other-times arrays at ordinal minus
 * 6.
 */
package com.lorsatix.sajed.ptimes.data.prefs;

import android.content.Context;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.data.AppDataManager;
import com.lorsatix.sajed.ptimes.managers.SalaTimes;

import java.util.Calendar;
import java.util.InputMismatchException;

public class TimePreferences extends AppDataManager implements PrayerTimesData {

    private final Context mContext;

    private final SalaTimes mSalaTimes;
    private final DefaultEvents mEventType;
    private Calendar mTime;
    private Calendar mIqama;
    private int mColor;
    private Calendar silentStart;
    private Calendar silentEnd;
    /**
     * True only when today is Friday and the event is DOHR; it changes the silent start offset and
     * the displayed name.
     */
    private final boolean mIsJumuah;

    public TimePreferences(Context context, SalaTimes salaTimes, DefaultEvents eventType) {
        super(context);
        mContext = context;
        mSalaTimes = salaTimes;
        // mSalaTimes and mEventType are assigned before any time is computed, because getTimeOf
        // and the setting getters below read them.
        mEventType = eventType;

        // The modification is in minutes, so it is divided by 60 before being added to the decimal
        // hour; for example 12.5 plus 3 minutes gives 12.55, which becomes 12:33.
        mTime = hourDoubleToCalendar(getTimeOf(eventType) + (getTimeModification() / 60));
        mIqama = Calendar.getInstance();
        mIqama.setTimeInMillis(mTime.getTimeInMillis());
        // The iqama is a separate Calendar copied from mTime and moved forward; for ordinals 5 and
        // up the offset is 0, so it equals the event time.
        mIqama.add(Calendar.MINUTE, getIqamaTimeSettings());
        mColor = getColorPreferences();

        silentStart = Calendar.getInstance();
        // DAY_OF_WEEK comes from mTime, which hourDoubleToCalendar builds on the current date, so
        // this checks today.
        mIsJumuah = mTime.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && eventType == DefaultEvents.DOHR;


        silentStart.setTimeInMillis(mTime.getTimeInMillis());
        // Silencing starts jumuahSilentPeriod minutes after the time on a Friday DOHR, and 4
        // minutes after it otherwise.
        silentStart.add(Calendar.MINUTE, mIsJumuah ? appPreferences.jumuahSilentPeriod : 4);

        silentEnd = Calendar.getInstance();
        silentEnd.setTimeInMillis(mIqama.getTimeInMillis());
        // The window ends the duration setting after the iqama; with the 0 returned for ordinals 5
        // and up, it ends at the iqama itself.
        silentEnd.add(Calendar.MINUTE, getSilentEndPreferences());

    }


    /**
     * Maps each listed event to the matching SalaTimes decimal hour; any other constant throws
     * InputMismatchException, which escapes the constructor.
     */
    private double getTimeOf(DefaultEvents eventType) {
        switch (eventType) {

            case FAJR:
                return mSalaTimes.getFajr();

            case DOHR:
                return mSalaTimes.getDohr();

            case ASR:
                return mSalaTimes.getAsr();

            case MAGHREB:
                return mSalaTimes.getMaghreb();

            case ISHAA:
                return mSalaTimes.getIshaa();

            case SHORUQ:
                return mSalaTimes.getShoruq();

            case THIRD4:
                return mSalaTimes.getThird4();

            case THIRD5:
                return mSalaTimes.getThird5();

            case MIDNIGHT:
                return mSalaTimes.getMidnight();

            default:
                throw new InputMismatchException("invalid input: " + eventType);
        }

    }

    /**
     * Returns the stored instance, not a copy; changing it also changes later results, and nothing
     * recomputes the iqama or silent times.
     */
    public Calendar getPrayerTime() {
        return mTime;
    }

    public int getColor() {
        return mColor;
    }

    public Calendar getSilentStart() {
        return silentStart;
    }

    public Calendar getSilentEnd() {
        return silentEnd;
    }

    public Calendar getIqamaTime() {
        return mIqama;
    }


    /**
     * Splits a decimal hour into hour, minute and second on today's date, and milliseconds keep
     * their current value. Minutes are rounded, so the leftover can be negative: 5.49333 gives
     * 29.6 minutes, rounded to 30 with -0.4 left, which is -24 seconds, and the lenient Calendar
     * turns that into 5:29:36.
     */
    private Calendar hourDoubleToCalendar(double hour) {
        Calendar calendar = Calendar.getInstance();

        int hourOfDay = (int) hour;
        double decimalvalue = hour - hourOfDay;
        decimalvalue = decimalvalue * 60;
        int minutes = (int) Math.round(decimalvalue);
        decimalvalue = decimalvalue - minutes;
        decimalvalue = decimalvalue * 60;
        int seconds = (int) Math.round(decimalvalue);

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        return calendar;
    }

    @Override
    public int getSilentEndPreferences() {

        // Ordinals 0 to 4 index the duration array; this getter and the modification and iqama
        // getters below return 0 for every later ordinal.
        if (mEventType.ordinal() < 5) {
            return appPreferences.duration[mEventType.ordinal()];
        } else {
            return 0;
        }

    }


    @Override
    public double getTimeModification() {

        if (mEventType.ordinal() < 5) {
            return appPreferences.modifications[mEventType.ordinal()];
        } else {
            return 0.0d;
        }

    }

    @Override
    public int getIqamaTimeSettings() {

        if (mEventType.ordinal() < 5) {
            return appPreferences.iqama[mEventType.ordinal()];
        } else {
            return 0;
        }

    }

    @Override
    public int getColorPreferences() {
        // Unlike the timing getters this boundary is > 5, so ordinal 5 still reads timeColors[5],
        // while 6 and up share eventColor.
        if (mEventType.ordinal() > 5) {
            return appPreferences.eventColor;
        } else return appPreferences.timeColors[mEventType.ordinal()];
    }

    @Override
    public String getPrayerName() {
        if (mEventType.ordinal() > 5) {
            // 4 - (10 - ordinal) equals ordinal - 6, so ordinal 6 reads index 0 and ordinal 10
            // reads index 4.
            return mContext.getResources().getStringArray(R.array.other_times_names)[4 - (10 - mEventType.ordinal())];
        } else if (mIsJumuah && mEventType == DefaultEvents.DOHR) {
            return mContext.getResources().getStringArray(R.array.prayer_names)[5];
        } else return mContext.getResources().getStringArray(R.array.prayer_names)[mEventType.ordinal()];
    }

    @Override
    public String getEventMessage() {
        if (mEventType.ordinal() > 5) {
            return mContext.getResources().getStringArray(R.array.other_times_msg)[4 - (10 - mEventType.ordinal())];
        } else {
            return mContext.getResources().getStringArray(R.array.prayer_times_msg)[mEventType.ordinal()];
        }
    }

    @Override
    public boolean getEventEnabled() {
        if (mEventType.ordinal() > 5) {
            // Other times read their show flag; ordinals 0 to 5 read the prayerSilent flag at
            // their ordinal.
            return appPreferences.otherTimesShow[4 - (10 - mEventType.ordinal())];
        } else {
            return appPreferences.prayerSilent[mEventType.ordinal()];
        }
    }

    @Override
    public boolean getIsShowingIqama() {
        // Indexed by ordinal for every event, so the array needs an entry up to the highest
        // ordinal in use.
        return appPreferences.showIqama[mEventType.ordinal()];
    }

    @Override
    public boolean getShowNotification() {
        return appPreferences.notification[mEventType.ordinal()];
    }

    public int getId() {
        return mEventType.ordinal();
    }

    public String getIqamaTitle() {
        return mContext.getString(R.string.ui_iqama_title);
    }

    public String getIqamaMessage() {
        return mContext.getString(R.string.ui_iqama_message);
    }

    public String getTimeMessage() {
        // prayerMessage is the format pattern, and the display name, Friday-aware, fills its
        // placeholder.
        return String.format(appPreferences.prayerMessage, getPrayerName());
    }
}
