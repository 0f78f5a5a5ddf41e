/*
 * Models a timed event on a 24-hour day. The start is held two ways: as fractional hours in time
 * (13.5 is 13:30) and as start and finish Calendars, with the length in minutes. Constructors
 * derive the clock parts, finish and end from the start; setTime and setEndTime update only part
 * of that state. The event draws as an arc on a 24-hour dial and holds Actions that are scheduled
 * with consecutive request codes. It posts notifications keyed by Id and round-trips through a
 * Parcel in a fixed field order.
 */
package com.lorsatix.sajed.ptimes.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.views.DisplayElementsFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Event implements Parcelable {

    private static final String TAG = "Event";
    private static final int DEFAULT_COLOR = 0xFF4466DD;
    protected String summary;
    /**
     * The clock parts of time, set by the constructors; setDuration and the subclass's Calendar
     * builders rebuild Calendars from them, and setTime leaves them as they were.
     */
    protected int hours;
    protected int minutes;
    protected int seconds;
    /**
     * Used both as the notification id and as the PendingIntent request code in runNotification.
     */
    protected int Id;
    /**
     * End as fractional hours, read back from finish or set by setEndTime; it is smaller than time
     * when the event crosses midnight.
     */
    protected double end;
    public String title;
    /**
     * Start as fractional hours, which feeds the dial angles in getDrawable and both draw methods.
     */
    public double time;
    public int duration;
    private Calendar start;
    private Calendar finish;
    private int color;
    private String mTimeFormat = "HH:mm";
    private boolean showStartNotification;
    private boolean showFinishNotification;
    /**
     * Gates both draw methods; only the Calendar and String constructors turn it on.
     */
    private boolean visible = false;
    private boolean noticeable = false;
    private List<Action> actionList = new ArrayList<>();
    private String finishTitle;
    private String finishMessage;
    public AlarmType alarmType;

    /**
     * Builds a 5-minute event from fractional hours, with the title as summary and both flags left
     * false.
     */
    public Event(int id, String ttl, double tim) {
        Id = id;
        title = ttl;
        time = tim;
        duration = 5;
        end = time + (double)duration / 60;
        summary = title;
        hours = (int) time;
        // Minutes are rounded, so seconds is the signed remainder and can be negative: 10 +
        // 29.6/60 gives minutes 30 and seconds -24, which the lenient Calendar turns into
        // 10:29:36.
        minutes = (int) Math.round((time - (double) hours) * 60);
        seconds = (int) Math.round((((time - (double) hours) * 60) - minutes) * 60);
        alarmType = AlarmType.NORMAL;
        color = DEFAULT_COLOR;
        // Calendar.getInstance() supplies today's date and the current milliseconds; only hour,
        // minute and second are replaced.
        start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY,hours);
        start.set(Calendar.MINUTE,minutes);
        start.set(Calendar.SECOND,seconds);
        finish = Calendar.getInstance();
        finish.set(Calendar.HOUR_OF_DAY,hours);
        // MINUTE may pass 59; Calendar is lenient by default, so 13:58 plus 5 becomes 14:03, and
        // past 23:59 it rolls into the next day.
        finish.set(Calendar.MINUTE,minutes+duration);
        finish.set(Calendar.SECOND,seconds);
        // Replaces the earlier estimate with the value read back from finish, which wraps: a 23:58
        // start gives end 0.05.
        end = timeInDouble(finish);
        showStartNotification = false;
        showFinishNotification = false;
    }

    public Event(int id,String ttl, Calendar stCal, boolean vis, boolean notce) {
        Id = id;
        title = ttl;
        time = timeInDouble(stCal);
        duration = 5;
        visible = vis;
        noticeable = notce;
        summary = "";
        hours = (int) time;
        minutes = (int) Math.round((time - (double) hours) * 60);
        seconds = (int) Math.round((((time - (double) hours) * 60) - minutes) * 60);
        alarmType = AlarmType.NORMAL;
        color = DEFAULT_COLOR;
        // start keeps the caller's Calendar object itself, so later changes to stCal move this
        // start; finish is still built on today's date.
        start = stCal;
        finish = Calendar.getInstance();
        finish.set(Calendar.HOUR_OF_DAY,hours);
        finish.set(Calendar.MINUTE,minutes+duration);
        finish.set(Calendar.SECOND,seconds);
        end = timeInDouble(finish);
        showStartNotification = false;
        showFinishNotification = false;
    }

    /**
     * Uses only the clock part after "T": "05:12:30" gives hours 5, minutes 12, seconds 30 and
     * time 5.2083. A string with no "T" or fewer than three colon fields throws
     * ArrayIndexOutOfBoundsException, and a seconds field such as "30Z" makes parseInt throw.
     */
    public Event(String ttl, String timestr) {
        String cal = timestr.split("T")[0];//useless
        String timeS = timestr.split("T")[1];
        String[] tim = timeS.split(":");
        // These locals shadow the fields, hence the this. prefix below.
        int hours, minutes, seconds;
        hours = Integer.parseInt(tim[0]);
        minutes = Integer.parseInt(tim[1]);
        seconds = Integer.parseInt(tim[2]);
        Id = 0;
        title = ttl;
        time = hours + minutes / 60.0 + seconds / 3600.0;
        // This constructor alone uses 15 minutes; the others use 5.
        duration = 15;
        visible = true;
        noticeable = true;
        Calendar tempStart = Calendar.getInstance();
        tempStart.set(Calendar.HOUR_OF_DAY,hours);
        tempStart.set(Calendar.MINUTE,minutes);
        tempStart.set(Calendar.SECOND,seconds);
        start = tempStart;
        Log.v(TAG, "Calendar: "+start);
        summary = "";
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        alarmType = AlarmType.NORMAL;
        color = DEFAULT_COLOR;
        finish = Calendar.getInstance();
        finish.set(Calendar.HOUR_OF_DAY,this.hours);
        finish.set(Calendar.MINUTE,this.minutes+duration);
        finish.set(Calendar.SECOND,this.seconds);
        end = timeInDouble(finish);
        showStartNotification = false;
        showFinishNotification = false;
    }

    /**
     * Same as the id-taking Calendar constructor, with Id 0 and both flags true.
     */
    public Event(String ttl, Calendar stCal) {
        Id = 0;
        title = ttl;
        time = timeInDouble(stCal);
        duration = 5;
        visible = true;
        noticeable = true;
        start = stCal;
        summary = "";
        hours = (int) time;
        minutes = (int) Math.round((time - (double) hours) * 60);
        seconds = (int) Math.round((((time - (double) hours) * 60) - minutes) * 60);
        alarmType = AlarmType.NORMAL;
        color = DEFAULT_COLOR;
        finish = Calendar.getInstance();
        finish.set(Calendar.HOUR_OF_DAY,hours);
        finish.set(Calendar.MINUTE,minutes+duration);
        finish.set(Calendar.SECOND,seconds);
        end = timeInDouble(finish);
        showStartNotification = false;
        showFinishNotification = false;
    }

    /**
     * Rebuilds an event written by writeToParcel; its action list is not carried.
     */
    public Event(Parcel source) {
        readFromParcel(source);
    }

    public void setTimeFormat(String format){
        mTimeFormat = format;
    }

    public void setSummary(String sum){
        summary = sum;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isNoticeable() {
        return noticeable;
    }

    public void setFinishTitle(String title){
        finishTitle = title;
    }

    public void setFinishMessage(String msg){
        finishMessage = msg;
    }

    public List<Action> getActions(){
        return actionList;
    }

    public Calendar getIqama(){
        int colen = actionList.size();
        Calendar iqama = null;
        if(colen>0) {
            // the last iqama action wins
            for (Action act:actionList) {
                if (act.isIqama())
                    iqama = act.getTime();
            }
        }
        // Null when no action is flagged as iqama, including when the list is empty.
        return iqama;
    }

    /**
     * 15 degrees per hour, plus 90 because Canvas angles start at 3 o'clock and run clockwise, so
     * 0:00 sits at the bottom and 12:00 at 270, the top. The sweep is a quarter degree per minute:
     * 5 minutes gives 1.25.
     */
    public EventDrawable getDrawable() {
        float Start = (float) (time * 15 + 90);
        float Sweep = (float) duration / 4;
        return new EventDrawable(color, Start, Sweep);
    }

    /**
     * Draws two passes on the shared indicator: first the outline in full color without center
     * lines, then a wedge to the center at alpha 40. Each pass nulls the Paint it must not use,
     * and the indicator is left with the fill set and useCenter true.
     */
    public void draw(Canvas canvas, RangeIndicator display) {
        if (isVisible()) {
            display.setStart((float) (this.getTime() * 15 + 90));
            display.setSweep((float) this.duration / 4);
            display.setStroke(DisplayElementsFactory.makeStroke(color, 4f));
            display.setFill(null);
            display.setUseCenter(false);
            display.draw(canvas);
            display.setStroke(null);
            display.setFill(DisplayElementsFactory.makeFill(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color))));
            display.setUseCenter(true);
            display.draw(canvas);
        }
    }

    /**
     * Same angles as getDrawable: the outline goes on mask and a wedge at alpha 25 goes on base,
     * with res scaling the 3.5 stroke width.
     */
    public void draw(Canvas canvas, RectF mask, RectF base, float res) {
        if (isVisible()) {
            int tmPColor = color;
            Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arcPaint.setColor(Color.argb(25, Color.red(tmPColor), Color.green(tmPColor), Color.blue(tmPColor)));
            arcPaint.setStyle(Paint.Style.FILL);
            Paint tempStrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tempStrPaint.setStrokeWidth(3.5f * res);
            tempStrPaint.setColor(color);
            tempStrPaint.setStyle(Paint.Style.STROKE);
            float Start = (float) (this.getTime() * 15 + 90), Sweep = (float) this.duration / 4;
            canvas.drawArc(mask, Start, Sweep, false, tempStrPaint);
            canvas.drawArc(base, Start, Sweep, true, arcPaint);

        }
    }

    public int getColor() {
        return color;
    }

    /**
     * 13:45:30 gives 13 + 0.75 + 0.00833 = 13.7583; the float casts make the fractions single
     * precision, so low digits can differ from the constructors' doubles.
     */
    private double timeInDouble(Calendar Cal) {
        return Cal.get(Calendar.HOUR_OF_DAY) + (float) Cal.get(Calendar.MINUTE) / 60 + (float) Cal.get(Calendar.SECOND) / 3600;
    }

    /**
     * Must read in exactly writeToParcel's order, and SalaEvent reads its own fields right after
     * these. The Calendars come back with only their instant in the default time zone. valueOf
     * throws if the stored name is not an AlarmType constant.
     */
    private void readFromParcel(Parcel source) {
        Id = source.readInt();
        title = source.readString();
        summary = source.readString();
        time = source.readDouble();
        end = source.readDouble();
        duration = source.readInt();
        hours = source.readInt();
        minutes = source.readInt();
        seconds = source.readInt();
        color = source.readInt();
        start = Calendar.getInstance();
        start.setTimeInMillis(source.readLong());
        finish = Calendar.getInstance();
        finish.setTimeInMillis(source.readLong());
        mTimeFormat = source.readString();
        finishTitle = source.readString();
        finishMessage = source.readString();
        alarmType = AlarmType.valueOf(source.readString());
        // The length must match the four flags that were written.
        boolean[] flags = new boolean[4];
        source.readBooleanArray(flags);
        showStartNotification = flags[0];
        showFinishNotification = flags[1];
        visible = flags[2];
        noticeable = flags[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String tit) {
        title = tit;
    }

    public double getTime() {
        return time;
    }

    /**
     * Only time changes. The dial angle follows the new value, but start, finish, end and the
     * clock parts keep the old time, and getTimeFormatted reads start.
     */
    public void setTime(double tim) {
        time = tim;
    }

    /**
     * finish is rebuilt on today's date from the stored clock parts: 13:50 with 20 minutes sets
     * MINUTE 70, giving 14:10. end is not wrapped, so 23:50 plus 20 gives 24.17.
     */
    public void setDuration(int min) {
        duration = min;
        end = time + (double) duration / 60;
        finish = Calendar.getInstance();
        finish.set(Calendar.HOUR_OF_DAY,hours);
        finish.set(Calendar.MINUTE,minutes+duration);
        finish.set(Calendar.SECOND,seconds);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * An end before the start counts as the next day when the start is after noon: 23.5 to 0.5
     * gives 30 + 30 = 60. At or before noon the result is start minus end: 10 to 9 gives 60. The
     * cast truncates to whole minutes, and finish is left unchanged.
     */
    public void setEndTime(double end_Time) {
        end = end_Time;
        if (time > end) {
            if (time > 12) {
                duration = (int) ((24 - time) * 60 + (end * 60));
            } else {
                duration = (int) (time * 60 - end * 60);
            }
        } else {
            duration = (int) (end * 60 - time * 60);
        }
    }

    public Calendar getStartTime() {
        return start;
    }

    public Calendar getFinishTime() {
        return finish;
    }

    /**
     * Builds a new formatter from mTimeFormat in the default locale on each call and formats
     * start.
     */
    public String getTimeFormatted() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mTimeFormat, Locale.getDefault());
        return simpleDateFormat.format(getStartTime().getTime());
    }

    /**
     * set the flag for showing notification on start
     * @param doIt flag to enable/disable the notification
     */
    public void enableStartNotification(boolean doIt){
        showStartNotification = doIt;
    }

    /**
     * set the flag  for showing notification on finish or ending of event
     * @param doIt flag to enable/disable the notification
     */
    public void enableFinishNotification(boolean doIt){
        showFinishNotification = doIt;
    }

    public void addAction(Action action, boolean enq){
        // the action is only kept when enq is set
        if(enq) {
            actionList.add(action);
            Log.v("Event-addAction", "actions count:" + actionList.size() + " in " + title);
        }
    }

    /**
     * Request codes run consecutively from reqCode: three actions with reqCode 100 use 100, 101
     * and 102.
     */
    public void setActions(Context cntx, int reqCode){
        Log.v("Event", "actions count:" + actionList.size() + " in " + title);
        for (Action elem:actionList) {
            elem.schedule(cntx,reqCode);
            ++reqCode;
        }
    }

    public void saveActions(Context context){
        for (Action elem:actionList) {
            elem.save(context);
        }
    }

    /**
     * Delegates to the static Action.clearActions and leaves actionList unchanged.
     */
    public void clearActions(Context context){
        Action.clearActions(context);
    }

    /**
     * The write order defines the layout that readFromParcel reads. alarmType must not be null,
     * because name() is called on it, and the Calendars are written as instants only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeDouble(time);
        dest.writeDouble(end);
        dest.writeInt(duration);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeInt(seconds);
        dest.writeInt(color);
        dest.writeLong(start.getTimeInMillis());
        dest.writeLong(finish.getTimeInMillis());
        dest.writeString(mTimeFormat);
        dest.writeString(finishTitle);
        dest.writeString(finishMessage);
        dest.writeString(alarmType.name());
        dest.writeBooleanArray(new boolean[]{showStartNotification, showFinishNotification, visible, noticeable});
    }

    public double getEnd() {
        return end;
    }

    public void setColor(int col) {
        color = col;
    }

    public void showNotification(Context context, NotificationManager notificationManager) {
        // The silent preference is false when unset.
        boolean silentNotifications = AppPreferences.getPrefs(context).getBoolean(context.getString(R.string.pref_sounds_silent_notification_key), false);
        Log.v("Event","showNotification");
        runNotification(context, notificationManager, silentNotifications);
    }

    /**
     * The notification and its PendingIntent share Id, so a later notification with the same Id
     * replaces this one.
     */
    protected void runNotification(Context context, NotificationManager notificationManager, boolean silentNotifications) {
        Intent intent = new Intent(context, MainViewActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Id,
                intent, PendingIntent.FLAG_ONE_SHOT);
        // Android reads this as a 500 ms wait, 100 ms of vibration, a 500 ms pause and 100 ms of
        // vibration.
        long[] vibrationPattern = new long[]{500, 100, 500, 100};
        NotificationCompat.Builder notificationCompat;
        // The silent branch sets no sound and no auto-cancel, so tapping it opens MainViewActivity
        // without dismissing it.
        if(silentNotifications)
            notificationCompat = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_sajed_status_icon)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setVibrate(vibrationPattern);
        else {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationCompat = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_sajed_status_icon)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setVibrate(vibrationPattern)
                    .setSound(alarmSound)
                    .setAutoCancel(true);
        }
                notificationCompat.setContentIntent(pendingIntent);
        Notification status = notificationCompat.build();
        notificationManager.notify(Id, status);
    }

    /**
     * The parcel stores name() rather than value, so it depends on the constant names.
     */
    public static enum AlarmType {
        NONE(0), NORMAL(1), SILENT(2);
        private final int value;

        private AlarmType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Parcelable requires this static creator, which rebuilds through the Parcel constructor.
     */
    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

}
