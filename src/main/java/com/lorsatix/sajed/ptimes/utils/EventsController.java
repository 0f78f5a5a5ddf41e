/*
 * Builds one day's schedule of prayer-related events from stored preferences and answers
 * time-of-day queries against it for the UI. The constructor turns each prayer into a silent, an
 * azan and an iqama Event, and turns each remaining default time into a single Event. addEvent
 * keeps eventList sorted by start hour and appends each event's actions to actionList, which
 * setEventsAlarms later schedules. Queries work on hours of the day as doubles (13.5 is 13:30) and
 * wrap past midnight, either to the next day's Fajr or to the 24-hour difference.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.data.AppDataManager;
import com.lorsatix.sajed.ptimes.data.prefs.TimePreferences;
import com.lorsatix.sajed.ptimes.managers.SalaTimes;
import com.lorsatix.sajed.ptimes.model.Action;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.model.SalaEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventsController {
    final static private String LOG_TAG = "EventsController";
    /**
     * Actions of every added event, in the order their events were added rather than in time
     * order; a list position is the index later passed to Action.schedule.
     */
    private List<Action> actionList = new ArrayList<>();
    /**
     * Kept sorted by Event.getTime() ascending by addEvent; every search below relies on that
     * order.
     */
    private List<Event> eventList = new ArrayList<>();
    /**
     * Only azan events, one per prayer in the order the constructor adds them, so
     * getPrayerByIndex(0) is the first prayer added.
     */
    private List<Event> prayerEvents = new ArrayList<>();
    private Context context;
    private AppDataManager appDataManager;


    public EventsController(Context context){
        this.context = context;
        this.appDataManager = new AppDataManager(context);
        // One SalaTimes for today's date is shared by every TimePreferences below, so all events
        // come from the same calculation.
        SalaTimes salaTimes = new SalaTimes(new AppDataManager(context), Calendar.getInstance());

        // Each prayer adds three events. The call order matters only for prayerEvents, since
        // addEvent sorts eventList by time.
        addPrayerTimeEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.FAJR));
        addPrayerTimeEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.DOHR));
        addPrayerTimeEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.ASR));
        addPrayerTimeEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.MAGHREB));
        addPrayerTimeEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.ISHAA));


        // These times get a single event with one QUITE action and no silent or iqama parts.
        addNormalEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.MIDNIGHT));
        addNormalEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.THIRD4));
        addNormalEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.THIRD5));
        addNormalEvent(new TimePreferences(context, salaTimes, AppDataManager.DefaultEvents.SHORUQ));
    }

    /**
     * The noticeable flag, the foreground flag and the action flag all follow the stored enabled
     * setting. A disabled time therefore stays in eventList but is skipped by every search that
     * requires isNoticeable.
     */
    private void addNormalEvent(TimePreferences newEvent){
        String prayerName = newEvent.getPrayerName();
        String eventName = newEvent.getTimeMessage();
        Event normalEvent = new Event(
            newEvent.getId(),
            prayerName,
            newEvent.getPrayerTime(),
            newEvent.getEventEnabled(),
            newEvent.getEventEnabled()
        );

        normalEvent.addAction(
            new Action(
                Action.ActionType.QUITE,
                newEvent.getPrayerTime(),
                new String[]{prayerName, eventName}
            ),
            newEvent.getEventEnabled()
        );


        normalEvent.setColor(newEvent.getColor());
        normalEvent.setTimeFormat(newEvent.getTimeFormat());
        addEvent(normalEvent);
    }

    /**
     * Adds three events for one prayer, all sharing its id: a translucent silent window, the azan
     * event (always noticeable and foreground) and the iqama event. The iqama notice is attached
     * as an action of the azan event, so the iqama event itself contributes no actions.
     */
    private void addPrayerTimeEvent(TimePreferences newEvent){
        Calendar prayerTime = newEvent.getPrayerTime();
        Calendar iqamaTime = newEvent.getIqamaTime();
        Calendar silentStart = newEvent.getSilentStart();
        Calendar silentEnd = newEvent.getSilentEnd();
        int color = newEvent.getColor();

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Log.v(LOG_TAG, format.format(prayerTime.getTime()));

        String prayerName = newEvent.getPrayerName();
        String prayerMessage = newEvent.getEventMessage();
        String iqamaTitle = newEvent.getIqamaTitle();
        String iqamaMessage = newEvent.getIqamaMessage();

        //SILENT
        Event silentEvent = new Event(
            newEvent.getId(),
            prayerName,
            silentStart,
            newEvent.getEventEnabled(),
            false
        );
        silentEvent.setTimeFormat(newEvent.getTimeFormat());

        // Same hue as the prayer but with alpha 120 of 255, so the silent window draws as a
        // lighter band.
        silentEvent.setColor(Color.argb(120, Color.red(color), Color.green(color), Color.blue(color)));
        long stm = silentStart.getTimeInMillis();
        long edm = silentEnd.getTimeInMillis();
        // Duration in whole minutes, truncated: a silent window from 12:00:00 to 12:25:40 gives
        // 25.
        silentEvent.setDuration((int) ((edm - stm ) / (60 * 1000)));
        silentEvent.addAction(
            new Action(Action.ActionType.SILENT_ON,  silentStart, null),
            newEvent.getEventEnabled()
        );
        silentEvent.addAction(
            new Action(Action.ActionType.SILENT_OFF, silentEnd, null),
            newEvent.getEventEnabled()
        );
        addEvent(silentEvent);

        //Azan
        Event prayerEvent = new Event(
            newEvent.getId(),
            prayerName,
            prayerTime,
            true, //noticeable
            true //forground
        );
        // With notifications on, the azan fires an AZAN action; otherwise it gets a QUITE action
        // plus a 2-minute duration.
        if (newEvent.getShowNotification()) {
            prayerEvent.addAction(new Action(Action.ActionType.AZAN, prayerTime, new String[]{prayerName, prayerMessage}), true);
        }else {
            prayerEvent.setDuration(2);
            prayerEvent.addAction(new Action(Action.ActionType.QUITE, prayerTime, new String[]{prayerName, prayerMessage}), true);
        }

        // Always added to the azan event, with its flag taken from the show-iqama setting.
        prayerEvent.addAction(
            new Action(Action.ActionType.QUITE, iqamaTime, new String[]{iqamaTitle, iqamaMessage}),
            newEvent.getIsShowingIqama()
        );

        prayerEvent.setTimeFormat(newEvent.getTimeFormat());
        prayerEvent.setColor(color);

        addEvent(prayerEvent);
        // Only the azan event goes into prayerEvents, so that list has one entry per prayer.
        prayerEvents.add(prayerEvent);

        //Iqama
        Event iqamaEvent = new Event(
            newEvent.getId(),
            newEvent.getIqamaTitle(),
            iqamaTime,
            newEvent.getIsShowingIqama(),
            newEvent.getIsShowingIqama()
        );

        iqamaEvent.setTimeFormat(newEvent.getTimeFormat());
        iqamaEvent.setColor(color);
        iqamaEvent.setDuration(2);
        addEvent(iqamaEvent);

    }

    /**
     * Inserts before the first event with a strictly later time, so a new event with the same time
     * as existing ones lands after them and ties keep insertion order. Example: times [4.5, 12.0]
     * plus a new 12.0 gives [4.5, 12.0, 12.0(new)].
     */
    private void addEvent(Event newEvent){
        boolean placed = false;
        for (int i = 0; i < eventList.size(); i++) {
            Event event = eventList.get(i);
            if (newEvent.getTime() < event.getTime()) {
                eventList.add(i, newEvent);
                placed = true;
                break;
            }
        }

        if (!placed){
            eventList.add(newEvent);
        }

        //Add event actions.
        for (Action action: newEvent.getActions()){
            actionList.add(action);
        }
    }

    public List<Event> getPrayerEvents(){
        return prayerEvents;
    }

    public List<Event> getEventList(){
        return eventList;
    }

    /**
     * Schedules only actions whose time is still after now. Past actions are skipped but still
     * advance index, so each action's index is its position in actionList whatever the clock says.
     */
    public void setEventsAlarms(){
        Calendar now = Calendar.getInstance();

        int index = 0;
        for (Action action: actionList){
            if (now.before(action.getTime())) {
                action.schedule(context, index);
            }

            index++;
        }
    }

    /**
     * Clears events and actions; prayerEvents is left as is.
     */
    public void rest(){
        actionList.clear();
        eventList.clear();
    }

    //Search events starting the next time
    Event slctEvent;
    /**
     * Returns the index of the first noticeable event that starts strictly after givenTime. If
     * there is none, it retries from the current clock time, so a query past the last event can
     * still land on a later event today; it returns -1 when neither search finds one.
     */
    private int getNextEventIndexFrom(final double givenTime){
        int tempIndex = -1;
        for (Event event: eventList) {
            if ( (givenTime < event.getTime()) && event.isNoticeable()) {
                tempIndex = eventList.indexOf(event);
                break;
            }
        }

        //Successor of last event
        if (tempIndex == -1) {
            for (Event event: eventList) {
                if ((getTimeNowDouble() < event.getTime()) && event.isNoticeable()) {
                    tempIndex = eventList.indexOf(event);
                    break;
                }
            }
        }

        Log.i(LOG_TAG, "--> result:" + tempIndex);
        return tempIndex;
    }

    //Search events starting the prev time
    private int getPreviousEventIndexFrom(final double givenTime){
        int tempIndex = -1;
        //Search events starting the prev time
        for (int i = eventList.size() -1; i >= 0; i--) {
            if ((givenTime > eventList.get(i).getTime()) && (eventList.get(i).isNoticeable())) {
                tempIndex = i;
                break;
            }
        }

        //Search from the end of list
        if (tempIndex == -1) {
            for (int i = eventList.size() - 1; i >= 0; i--) {
                if ((eventList.get(i).isNoticeable())) {
                    tempIndex = i;
                    break;
                }
            }
        }

        Log.v("EventsController-prev", "result:" + tempIndex);
        return tempIndex;
    }

    /**
     * Angle of the next event's start via getFirstTimeAfter, which may fall back to tomorrow's
     * Fajr.
     */
    public double getAngleOfNextEvent(double atTime) {
        return getAngleOfTime(getFirstTimeAfter(atTime));
    }

    /**
     * Returns 360 - 15h for the previous noticeable event's start, so a start of 18.0 gives 90.0.
     * It throws when no event is noticeable, since getFirstEventBefore then gets index -1.
     */
    public double getNearestPrevEvent(double atTime) {

        return 360.0 - getFirstEventBefore(atTime).getTime()* 15.0;
    }

    /**
     * Current local time as fractional hours: 13:30:36 gives 13 + 0.5 + 0.01 = 13.51. The Calendar
     * is also kept in mDate.
     */
    public double getTimeNowDouble() {
        mDate = Calendar.getInstance();

        return mDate.get(Calendar.HOUR_OF_DAY) + (mDate.get(Calendar.MINUTE)/60d) + (mDate.get(Calendar.SECOND)/3600d);
    }

    Calendar mDate;

    double value = 0;
    /**
     * True when value lies in the event's span, widened by 0.005 h (18 s) on each side. When the
     * computed end passes 24 the span wraps past midnight, so the two bounds are joined with OR
     * instead of AND.
     */
    private boolean eventIn(double value, Event event){
        double end = (event.time + (event.duration / 60));
        // Events running past midnight wrap around
        if (end > 24){
            if ((value > event.getTime() - 0.005) || (value < event.getEnd() + 0.005))
                return true;
        }else {
            if ((value > event.getTime() - 0.005) && (value < event.getEnd() + 0.005))
                return true;
        }

        return false;
    }

    Event calEvent;
    /**
     * Converts the calendar's time of day to fractional hours and returns the first noticeable
     * event whose span contains it, or null. Calling run() on the Thread executes the search on
     * the calling thread, so calEvent is set before it is returned.
     */
    public Event getEventAround(final Calendar calendar){
        final double time = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE)/60d) + (calendar.get(Calendar.SECOND)/3600d);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                boolean founded = false;
                for (Event event: eventList) {
                    if (eventIn(time, event) && event.isNoticeable()) {
                        calEvent = event;
                        founded = true;
                        break;
                    }
                }

                if (!founded) {
                    calEvent = null;
                }
            }
        };
        new Thread(r).run();

        return calEvent;
    }

    @Nullable
    public Event getEventAtTime(double time){
        value = time;

        Runnable r = new Runnable() {
            @Override
            public void run() {
            }
        };

        Log.v(LOG_TAG, "time>> ===========================================");
        boolean founded = false;
        for (Event event: eventList) {
            Log.i(LOG_TAG, "time>> " + "title:" +event.title + ", time: "+ event.getTime() + ", noticeable: " + event.isNoticeable()+ ", eventIn("+value+")==>" + eventIn(value, event));

            if (eventIn(value, event) && event.isNoticeable()) {
                slctEvent = event;
                founded = true;
                break;
            }
        }
        Log.v(LOG_TAG, "time>> ===========================================");

        if (!founded) {
            slctEvent = null;
        }

        return slctEvent;
      }

    /**
     * Splits minutes into hours and minutes with localized symbols and omits zero parts, so 125
     * gives 2 and 5 with the hour and minute symbols. Hours are split off only above 60, so
     * exactly 60 stays as 60 minutes, and 0 or less gives an empty string.
     */
    public String minutesIntToStrFormatted(int minutes){
        String result = "";
        int hours = 0;
        if (minutes > 60) {
            hours = (minutes / 60);
            minutes -= (hours * 60);
        }

        if (hours > 0){
            if (minutes > 0){
                result = String.format(Locale.getDefault(), "%d%s, %d%s", hours, context.getString(R.string.ui_hour_symbol), minutes, context.getString(R.string.ui_minute_symbol));
            }else {
                result = String.format(Locale.getDefault(), "%d%s", hours, context.getString(R.string.ui_hour_symbol));
            }
        }else if (minutes > 0){
            result = String.format(Locale.getDefault(), "%d%s", minutes, context.getString(R.string.ui_minute_symbol));
        }

        return result;
    }

    /**
     * Formats as H:MM with the minute padded to two digits: 125 gives 2:05, 65 gives 1:05.
     */
    public String minutesIntToStr(int minutes){
        int hours = minutes / 60;
        int min  = minutes - (hours * 60);

        if (min < 10){
            return hours + ":0" + min;
        } else{
            return hours + ":" + min;
        }
    }

    /**
     * Absolute difference in hours converted to whole minutes, truncated and with no midnight
     * wrap: 13.5 and 12.0 give 90.
     */
    public int timeElapsedMinutes(double timeA, double timeB){
        return (int) (Math.abs(timeA - timeB) * 60);
    }

    /**
     * Countdown from now to the iqama start, wrapping across midnight through timePeriodSeconds.
     * For example, 125 s gives 2 minutes 5 seconds, exactly 60 gives 1 minute, and anything below
     * 60 shows seconds only.
     */
    public String getIqamaPeriodStr(SalaEvent event) {
        double timeNow = getTimeNowDouble();

        int timePeriod = timePeriodSeconds(timeNow, event.getIqamaEvent().time);

        String result ;
        if (timePeriod > 60) {
            int minutes = (timePeriod / 60);
            int seconds = timePeriod - (minutes * 60);

            result = String.format(
                Locale.getDefault(),
                "%d%s %d%s",
                minutes,
                context.getString(R.string.ui_minute_symbol),
                seconds,
                context.getString(R.string.ui_second_symbol)
            );
        }else if (timePeriod == 60) {
            result = String.format(
                Locale.getDefault(),
                "%d%s",
                1,
                context.getString(R.string.ui_minute_symbol)
            );
        } else {
            result = String.format(
                Locale.getDefault(),
                "%d%s",
                timePeriod,
                context.getString(R.string.ui_second_symbol)
            );
        }

        return  result;
    }

    /**
     * Index of the first noticeable event whose start Calendar is after now; returns 0, not -1,
     * when nothing matches.
     */
    private int getNextEventIndex() {
        int targetIndex = 0;
        for (Event event: eventList) {
            if (Calendar.getInstance().getTimeInMillis() < event.getStartTime().getTimeInMillis() &&
                    event.isNoticeable()) {
                targetIndex = eventList.indexOf(event);
                break;
            }
        }

        return targetIndex;
    }

    @Nullable
    public Event getNextEvent(){
        return getFirstEventAfter(getTimeNowDouble());
    }

    @Nullable
    public Event getFirstEventAfter(double atTime){
        int index = getNextEventIndexFrom(atTime);
        if (index > -1) {
            Log.i(LOG_TAG, "time>> atTime: " + eventList.get(index).title);
        }

        return (index > -1) ? eventList.get(index): getNextDayEvent();
    }

    @Nullable
    public double getFirstTimeAfter(double atTime){
        int index = getNextEventIndexFrom(atTime);
        Event event = (index > -1) ? eventList.get(index): getNextDayEvent();

        return event.time;
    }

    /**
     * Builds a standalone event for tomorrow's Fajr from a new SalaTimes for tomorrow's date. It
     * is titled with the first entry of the prayer names array, has id 0 and no actions, and is
     * not added to eventList.
     */
    private Event getNextDayEvent(){
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        SalaTimes salaTimes = new SalaTimes(new AppDataManager(context), tomorrow);

        Calendar time = salaTimes.hourDoubleToCalendar(salaTimes.calculateFajr());
        String eventTitle = context.getResources().getStringArray(R.array.prayer_names)[0];

        Event result = new Event(0, eventTitle, time, true, true);

        return result;
    }

    /**
     * Requires at least one noticeable event, since an index of -1 makes get throw.
     */
    public Event getFirstEventBefore(double atTime){
        return eventList.get(getPreviousEventIndexFrom(atTime));
    }

    /**
     * Splits seconds into h, m and s and then formats by pattern: 3725 gives h=1, m=2, s=5, so
     * "-h:m" yields -1:02 and "-h:m:s" yields -1:02:05. format2 shows hours and minutes when both
     * are set and otherwise the largest non-zero unit through plural resources. Any other pattern
     * does the same with short symbols.
     */
    public String secondsToStr(int seconds, String pattern){

        String result;

        int h = seconds / 3600;
        int m = (seconds - (h*3600)) / 60;
        int s = (seconds - (h * 3600) - m * 60);

        switch (pattern){
            case "-h:m":
                // Under one minute this pattern shows "< 1" with the minute symbol instead of
                // -0:00.
                if (seconds < 60){
                    result = "< 1" + context.getString(R.string.ui_minute_symbol);
                }else {
                    result = String.format(Locale.ENGLISH, "-%d:%02d", h, m);
                }
                break;
            case "-h:m:s":
                result = String.format(Locale.ENGLISH, "-%d:%02d:%02d", h, m, s);
                break;
            case "format2":
                Resources resources = context.getResources();

                if (h > 0){
                    if (m > 0){
                        result = String.format(Locale.getDefault(), "%d %s, %d %s", h, context.getString(R.string.ui_hour_symbol), m, context.getString(R.string.ui_minute_symbol));
                    }else {
                        result = String.format("%s", resources.getQuantityString(R.plurals.numberOfHours, h, h));
                    }
                }else if (m > 0){
                    result = String.format("%s", resources.getQuantityString(R.plurals.numberOfMinutes, m, m));
                }else {
                    result = String.format("%s", resources.getQuantityString(R.plurals.numberOfSeconds, s, s));
                }

                break;

            default:
                if (h > 0) {
                    if (m > 0) {
                        result = String.format(Locale.getDefault(), "%d%s %d%s", h, context.getString(R.string.ui_hour_symbol), m, context.getString(R.string.ui_minute_symbol));
                    } else {
                        result = String.format(Locale.getDefault(), "%d%s", h, context.getString(R.string.ui_hour_symbol));
                    }
                } else {
                    if (m > 0){
                        result = String.format(Locale.getDefault(), "%d%s", m, context.getString(R.string.ui_minute_symbol));
                    }else {
                        result = String.format(Locale.getDefault(), "%d%s", s, context.getString(R.string.ui_second_symbol));
                    }
                }

                break;
        }

        return result;
    }

    /**
     * Seconds from now to the next event's start, wrapping over midnight; with no next event the
     * target is hour 0.
     */
    private int currentTimePeriodSeconds() {
        Event nextEvent = getNextEvent();

        return  (timePeriodSeconds(getTimeNowDouble(), (nextEvent != null) ? nextEvent.getTime() : 0));
    }

    public String currentTimePeriodStr(String pattern) {
        return  secondsToStr(currentTimePeriodSeconds(),pattern);
    }

    /**
     * Returns four strings: title, formatted time, relative-time text and the color as a decimal
     * integer. If an event spans the given time, the text is the minutes elapsed since its start,
     * or the now text when under a minute. Otherwise the result describes the next event, with the
     * time left in format2.
     */
    public String[] getInfoForTime(Calendar time){
        String[] result = new String[4];

        Event eventAtTime = getEventAround(time);
        if (eventAtTime != null) {
            // Elapsed minutes compare the event's start with the clock, not with the given time.
            int timeElapsed = timeElapsedMinutes(eventAtTime.getTime(), getTimeNowDouble());
            result[0] = eventAtTime.title;
            result[1] = eventAtTime.getTimeFormatted();
            // For Arabic (ISO3 code "ara") the elapsed label goes before the number; otherwise it
            // goes after it.
            result[2] = (timeElapsed > 0) ? ((Locale.getDefault().getISO3Language().equals("ara")) ?
                    String.format(Locale.getDefault(), "%s %d%s",
                    appDataManager.getUiElapsedText(),
                    timeElapsed,
                    context.getString(R.string.ui_minute_symbol))
                :
                String.format(Locale.getDefault(),"%d%s %s",
                    timeElapsed,
                    context.getString(R.string.ui_minute_symbol),
                    appDataManager.getUiElapsedText()))
               :
               String.format("%s",appDataManager.getUiNowFormat());

            result[3] = Integer.toString(eventAtTime.getColor());

            // Only SalaEvent instances take the iqama branch. Any other event throws
            // ClassCastException here, which is caught and leaves salaEvent null.
            SalaEvent salaEvent = null;
            try {
                salaEvent = (SalaEvent) eventAtTime;
                result[3] = Integer.toString(salaEvent.getColor());
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            if (salaEvent != null){
                // Still within the azan period: show the time left until iqama
                if (timeElapsed < salaEvent.getAzanEvent().duration){
                    result[0] = eventAtTime.title;
                    result[1] = eventAtTime.getTimeFormatted();
                    result[2] = String.format("%s", getIqamaPeriodStr(salaEvent));
                }
            }
        }else {
            Event nextEvent = getNextEvent();
            if (nextEvent != null) {
                result[0] = nextEvent.getTitle();
                result[1] = nextEvent.getTimeFormatted();
                result[2] = currentTimePeriodStr("format2");
                result[3] = Integer.toString(nextEvent.getColor());
            }else {
                // Placeholders with the dark range color when there is no next event.
                result[0] = "--";
                result[1] = "--:--";
                result[2] = currentTimePeriodStr("format2");
                result[3] = Integer.toString(ContextCompat.getColor(context, R.color.time_range_color_dark));
            }
        }

        return result;
    }

    /**
     * Indexes prayerEvents, so 0 is the first prayer added in the constructor; an index out of
     * range throws.
     */
    public Event getPrayerByIndex(int index){
        return prayerEvents.get(index);
    }

    /**
     * Positive minutes become minutesIntToStrFormatted text; zero or negative minutes give the now
     * text.
     */
    public String makeRemainingTimeText(int timePeriod){
        return (timePeriod > 0) ?
                String.format(
                        "%s",
                        minutesIntToStrFormatted(timePeriod))
                :
                String.format("%s", appDataManager.getUiNowFormat());
    }

    public String makeRemainingTimeText(double timeNow, double atTime){
        return makeRemainingTimeText(timePeriodMinutes(timeNow, atTime));
    }

    /**
     * Maps a fractional hour onto a 24-hour dial at 15 degrees per hour, offset by half a degree:
     * 6.0 gives 269.5 and 12.0 gives 179.5.
     */
    public double getAngleOfTime(double time) {
        return (359.5 - (15  * time)); // 15 degrees per hour
    }


    /**
     * Minutes until atTime, wrapping to the next day when atTime is earlier: now 23.5 and target
     * 0.25 give (24 - 23.5 + 0.25) * 60 = 45. The result is truncated toward zero.
     */
    public int timePeriodMinutes(double timeNow, double atTime) {
        int result;
        if (atTime < timeNow) {
            result = (int)((24.0 - timeNow + atTime) * 60);
        } else {
            result = (int) ((atTime - timeNow) * 60);
        }
        return result;
    }

    /**
     * Seconds version of timePeriodMinutes: now 23.5 and target 0.25 give 2700.
     */
    public int timePeriodSeconds(double timeNow, double atTime) {
        int result;
        if (atTime < timeNow){
            result = (int) ((24.0 - timeNow + atTime) * 3600);
        } else {
            result = (int) ((atTime - timeNow) * 3600);
        }

        return result;
    }

    public void updatePrayerEvents() {
    }

    /**
     * Computes the next event's dial angle in doInBackground and hands it to the callback in
     * onPostExecute, which AsyncTask runs on the main thread. The background step reads the
     * controller's eventList, which the caller shares.
     */
    public static class AsyncGetEvent extends AsyncTask<Void , Void, Double> {

        private final EventsController eventsController;
        private final AsyncTaskDone asyncTaskDone;
        private double time;
        public AsyncGetEvent(AsyncTaskDone asyncTaskDone, EventsController eventsManager, double time) {
            this.time = time;
            this.eventsController = eventsManager;
            this.asyncTaskDone = asyncTaskDone;
        }

        @Override
        protected Double doInBackground(Void... params) {
            return eventsController.getAngleOfNextEvent(time);
        }

        @Override
        protected void onPostExecute(Double value) {
            super.onPostExecute(value);
            asyncTaskDone.onTaskDone(value);
        }
    }

    /**
     * Receives the angle computed by AsyncGetEvent.
     */
    public interface AsyncTaskDone{
        void onTaskDone(double text);
    }
}
