/*
 * Captures a display snapshot of an event: its start as "HH:mm" in the default locale, its title
 * and color, and begin and end angles from calculateTimeAngle, with titleColor starting at 0.
 */
package com.lorsatix.sajed.ptimes.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventDraws {
    private String time;
    private String title;
    private float aBegin;
    private float aEnd;
    private int titleColor;
    private int eventColor;

    public EventDraws (String title, Calendar start, Calendar finish, int eventColor) {
        this.time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(start.getTime());
        this.title = title;
        this.aBegin = calculateTimeAngle(start);
        this.aEnd = calculateTimeAngle(finish);
        this.eventColor = eventColor;
        this.titleColor = 0;

    }

    private float calculateTimeAngle (Calendar start) {
        float res = 0;
        return res;
    }
}
