/*
 * Models one prayer on top of Event. The start is the adhan, the iqama follows iqamaPeriodTime
 * minutes later, and the prayer period runs prayerPeriodTime minutes after that, with duration set
 * to their sum whenever either setter runs. getAzanEvent and getIqamaEvent split it into two plain
 * Events for display and notification, and addActions builds alarm actions around the start.
 * showNotification also switches the device ringer by preference. The parcel holds Event's fields
 * followed by this class's, in an order shared by writeToParcel and the Parcel constructor.
 */
package com.lorsatix.sajed.ptimes.model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.managers.AlarmService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SalaEvent extends Event {

    private Calendar azanTime;
    private String iqamaMsg;
    private String iqamaTitle;
    /**
     * finishTitle, alarmType and showFinishNotification are separate from Event's fields of the
     * same names, and this class's code reads and writes only these.
     */
    private String finishTitle;
    private String finishMsg;
    private Event.AlarmType alarmType;
    private int iqamaPeriodDisp;
    private int prayerPeriodDisp;
    /**
     * Minutes from adhan to iqama, and from iqama to the end of the prayer period.
     */
    private int iqamaPeriodTime;
    private int prayerPeriodTime;
    private String prayerMsg;
    private boolean showPrayer;
    private boolean showIqama;
    private boolean showAzanNotification;
    private boolean showIqamaNotification;
    private boolean showFinishNotification;
    private AppPreferences appPrefs;
    /** Kept from appPrefs so that an unparcelled object, which has no preferences, still has them. */
    private String timeFormat;
    /**
     * Minutes before the start at which Friday silencing begins in addActions.
     */
    private int jumuahSilentPeriod;
    public int alarmSound;

    /**
     * super marks the event neither visible nor noticeable, and prayerMsg uses
     * appPrefs.prayerMessage as a format string with the title as its argument. Both period times
     * start at 10, but duration stays at the 5 set by super until a period setter runs.
     */
    public SalaEvent(AppPreferences appPrefs, int id, String ttl, Calendar stCal) {
        super(id, ttl, stCal, false, false);
        this.prayerMsg = String.format(appPrefs.prayerMessage,ttl);
        Context ctx = appPrefs.getContext();
        this.appPrefs = appPrefs;
        timeFormat = appPrefs.timeFormat;
        jumuahSilentPeriod = appPrefs.jumuahSilentPeriod;

        // The same Calendar object as start.
        azanTime = stCal;
        iqamaTitle =  ctx.getString(R.string.ui_iqama_title);
        iqamaMsg = ctx.getString(R.string.ui_iqama_message);
        finishTitle = ctx.getString(R.string.ui_prayer_finish_title);
        finishMsg = ctx.getString(R.string.ui_prayer_finish);
        alarmType = AlarmType.NORMAL;
        iqamaPeriodDisp = 5;
        prayerPeriodDisp = 5;
        iqamaPeriodTime = 10;
        prayerPeriodTime = 10;
        setColor(appPrefs.defaultColor);
        showPrayer = showIqama = true;
        showAzanNotification = false;
        showIqamaNotification = false;
        showFinishNotification = false;
    }

    /**
     * Rebuilds a SalaEvent written by writeToParcel; appPrefs stays null, as no Context travels.
     */
    public SalaEvent(Parcel source) {
        // Reads Event's fields first, then these in writeToParcel's order; the array lengths, 6
        // ints and 5 booleans, must match what was written.
        super(source);
        azanTime = Calendar.getInstance();
        azanTime.setTimeInMillis(source.readLong());
        iqamaMsg = source.readString();
        iqamaTitle = source.readString();
        finishTitle = source.readString();
        finishMsg = source.readString();
        prayerMsg = source.readString();
        timeFormat = source.readString();
        alarmType = AlarmType.valueOf(source.readString());
        int[] numbers = new int[6];
        source.readIntArray(numbers);
        iqamaPeriodDisp = numbers[0];
        prayerPeriodDisp = numbers[1];
        iqamaPeriodTime = numbers[2];
        prayerPeriodTime = numbers[3];
        jumuahSilentPeriod = numbers[4];
        alarmSound = numbers[5];
        boolean[] flags = new boolean[5];
        source.readBooleanArray(flags);
        showPrayer = flags[0];
        showIqama = flags[1];
        showAzanNotification = flags[2];
        showIqamaNotification = flags[3];
        showFinishNotification = flags[4];
    }

    /**
     * Appended after Event's fields; any change here must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(azanTime.getTimeInMillis());
        dest.writeString(iqamaMsg);
        dest.writeString(iqamaTitle);
        dest.writeString(finishTitle);
        dest.writeString(finishMsg);
        dest.writeString(prayerMsg);
        dest.writeString(timeFormat);
        dest.writeString(alarmType.name());
        dest.writeIntArray(new int[]{iqamaPeriodDisp, prayerPeriodDisp, iqamaPeriodTime, prayerPeriodTime, jumuahSilentPeriod, alarmSound});
        dest.writeBooleanArray(new boolean[]{showPrayer, showIqama, showAzanNotification, showIqamaNotification, showFinishNotification});
    }

    /**
     * A new Calendar on today's date, not start's date, set to the start clock time plus
     * iqamaPeriodTime; leniency carries the overflow, so 12:55 plus 10 gives 13:05.
     */
    public Calendar getIqamaCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes + iqamaPeriodTime);
        cal.set(Calendar.SECOND, seconds);
        return cal;
    }

    public String getIqamaTimeFormatted() {
        // "H" is the 0-23 hour, so five past midnight shows as 0:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
        return simpleDateFormat.format(getIqamaCalendar().getTime());
    }

    /**
     * Built the same way but with duration, which is the period sum after either setter runs.
     */
    public Calendar getPrayerEndCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes + getDuration());
        cal.set(Calendar.SECOND, seconds);
        return cal;
    }

    /**
     * With iqama 15 and prayer 10, duration becomes 25, and setDuration rebuilds finish and end.
     */
    public void setIqamaTimePeriod(int min) {
        iqamaPeriodTime = min;
        setDuration(prayerPeriodTime + iqamaPeriodTime);
    }

    public void setPrayerTimePeriod(int min) {
        prayerPeriodTime = min;
        setDuration(prayerPeriodTime + iqamaPeriodTime);
    }

    public void setIqamaDisplayPeriod(int min) {
        iqamaPeriodDisp = min;
    }

    public void setPrayerDisplayPeriod(int min) {
        prayerPeriodDisp = min;
    }

    @Override
    public void showNotification(Context context, NotificationManager notificationManager){
        // Reads the default SharedPreferences directly; both settings are false when unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean silentNotifications = prefs.getBoolean(context.getString(R.string.pref_sounds_silent_notification_key), false);
        boolean silentPrayers = prefs.getBoolean(context.getString(R.string.pref_sounds_silent_prayers_key), false);
        // This changes the device-wide ringer mode as a side effect of showing a notification;
        // without silent prayers only a mode kept from an earlier silencing is put back.
        Log.v("SalaEvent", "showNotification");
        if(silentPrayers){
            AlarmService.silenceRinger(context, AudioManager.RINGER_MODE_SILENT);
        }
        else {
            AlarmService.restoreRinger(context);
        }
        runNotification(context, notificationManager, silentNotifications);
    }

    public void showIqamaNotification(AlarmService alarmService, NotificationManager alarmServiceNotificationManager) {
        Log.v("SalaEvent", "showIqamaNotificatoin");
    }

    public void enableAzanNotification(boolean showAzanNotification) {
        this.showAzanNotification = showAzanNotification;
    }

    public void enableIqamaNotification(boolean showIqamaNotification) {
        this.showIqamaNotification = showIqamaNotification;
    }

    @Override
    public void enableFinishNotification(boolean showFinishNotification) {
        this.showFinishNotification = showFinishNotification;
    }

    public void enableIqamaPeriod(boolean doIt) {
        showIqama = doIt;
    }

    public void enablePrayerPeriod(boolean doIt) {
        showPrayer = doIt;
    }

    /**
     * Spans adhan to iqama with the same Id and start Calendar, the color at alpha 150, and the
     * finish notification always off. A 12:00 adhan with iqamaPeriodTime 10 gives 12:00 to 12:10.
     */
    public Event getAzanEvent() {
        Event eve = new Event(Id,title,getStartTime(),false, false);
        Log.v("SalaEvent", this.title+"Azan>"+this.getStartTime().get(Calendar.HOUR_OF_DAY)+":"+this.getStartTime().get(Calendar.MINUTE));
        eve.setColor(Color.argb(150, Color.red(this.getColor()), Color.green(this.getColor()), Color.blue(this.getColor())));
        eve.setTimeFormat(timeFormat);
        eve.setDuration(iqamaPeriodTime);
        eve.setSummary(prayerMsg);
        eve.enableStartNotification(showAzanNotification);
        eve.enableFinishNotification(false);
        return eve;
    }

    /**
     * Starts at the iqama time and lasts prayerPeriodTime: continuing the example with
     * prayerPeriodTime 10, it spans 12:10 to 12:20. Id + 1 keeps its notification and
     * PendingIntent ids apart from the azan event's, and only this event carries the finish flag,
     * title and message.
     */
    public Event getIqamaEvent() {
        Event eve = new Event(Id + 1, iqamaTitle, getIqamaCalendar(), false, false);
        Log.v("SalaEvent", this.title+"Iqama>"+this.getIqamaCalendar().get(Calendar.HOUR_OF_DAY)+":"+this.getIqamaCalendar().get(Calendar.MINUTE));
        eve.setColor(this.getColor());
        eve.setTimeFormat(timeFormat);
        eve.setDuration(prayerPeriodTime);
        eve.setSummary(iqamaMsg);
        eve.enableStartNotification(showIqamaNotification);
        eve.enableFinishNotification(showFinishNotification);
        eve.setFinishTitle(finishTitle);
        eve.setFinishMessage(finishMsg);
        return eve;
    }

    public void silentOn() {
        Log.v("SalaEvent","silentOn");
    }

    public void silentOff() {
        Log.v("SalaEvent","silentOff");
    }

    /**
     * Builds azan, iqama (QUITE), silence-on and silence-off actions around the start and finish
     * times.
     */
    public void addActions() {
        Log.v("SalaEvent","Actions added for:"+this.title);
        addAction(new Action(Action.ActionType.AZAN, getStartTime(), new String[]{this.title, prayerMsg}), false);
        addAction(new Action(Action.ActionType.QUITE, getIqamaCalendar(), new String[]{iqamaTitle, iqamaMsg}), false);
        Calendar actionDate = Calendar.getInstance();
        // The Friday test reads the start Calendar's date, the day of this prayer.
        boolean isFriday = getStartTime().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        // Copying the instant into a new Calendar keeps add() from moving the start Calendar that
        // azanTime shares.
        actionDate.setTime(getStartTime().getTime());
        // On a Friday with Id 5, silencing begins jumuahSilentPeriod minutes before the start, so
        // 30 turns 12:00 into 11:30; otherwise it begins 4 minutes after the start.
        if(isFriday&&(this.Id==5)){//this is Juma
            actionDate.add(Calendar.MINUTE, jumuahSilentPeriod * -1);
        }
        else actionDate.add(Calendar.MINUTE, 4);
        addAction(new Action(Action.ActionType.SILENT_ON, actionDate, null), false);
        // Silencing ends at finish, which lies on today's date.
        addAction(new Action(Action.ActionType.SILENT_OFF, getFinishTime(), null), false);

    }

    public enum PrayerName {FAJR, DOHR, ASR, MAGHREB, ISHAA}

    public enum Toggles {AZAN, IQAMA, SILENT}

    /**
     * Hides Event.CREATOR, so the creator looked up for SalaEvent rebuilds a SalaEvent rather than
     * a plain Event.
     */
    public static final Parcelable.Creator<SalaEvent> CREATOR
            = new Parcelable.Creator<SalaEvent>() {
        public SalaEvent createFromParcel(Parcel in) {
            return new SalaEvent(in);
        }

        public SalaEvent[] newArray(int size) {
            return new SalaEvent[size];
        }
    };

}
