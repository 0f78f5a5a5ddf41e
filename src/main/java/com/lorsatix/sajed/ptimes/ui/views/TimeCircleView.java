package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.model.RangeIndicator;
import com.lorsatix.sajed.ptimes.model.TextDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A 24-hour ring showing the day's prayer times as arcs, the time elapsed since midnight as a
 * thin ring, and the next event's title, time and remaining time in the middle. It needs no
 * Activity or window, so it can be rendered off-screen through its drawing cache.
 */
public class TimeCircleView extends View {

    /**
     * Used for a side whose measure spec gives size 0. At density 2 this is 400 px.
     */
    private static final int DEFAULT_SIZE_DP = 200;
    // Inset of the ring when no indicator bounds are given; 10 pixels on a 250 pixel view.
    private static final float PADDING_RATIO = 0.04f;

    private final float density;
    private final int backgroundColor;

    private final Paint frameFill;
    private final Paint frameStroke;
    private final Paint infoCircleFill;
    private final Paint infoCircleStroke;

    private final RectF eventBounds = new RectF();
    private final RectF timeBounds = new RectF();
    private final RectF frameBounds = new RectF();
    private final RectF infoCircleBounds = new RectF();

    private final RangeIndicator eventIndicator = new RangeIndicator(eventBounds);
    private final RangeIndicator timeIndicator = new RangeIndicator(timeBounds);
    private final TextDisplay textDisplay = new TextDisplay();

    private List<Event> events = new ArrayList<>();
    private float timeNowHours;
    private boolean fillBackground;
    private RectF indicatorBounds;

    public TimeCircleView(Context context) {
        super(context);
        Resources res = context.getResources();
        // This is read once. Colours from preferences are also fixed here, so a changed setting
        // shows only in a new view.
        density = res.getDisplayMetrics().density;
        backgroundColor = res.getColor(R.color.dark_theme);
        int timeIndicatorColor = res.getColor(R.color.time_indicator_color2);

        frameFill = DisplayElementsFactory.makeFill(AppPreferences.getFrameFillColor(context));
        // A stroke of 0.5 dp, which is 1 px at density 2.
        frameStroke = DisplayElementsFactory.makeStroke(AppPreferences.getFrameStrokeColor(context), density * 0.5f);
        infoCircleFill = DisplayElementsFactory.makeFill(AppPreferences.getInfoCircleFillColor(context));
        infoCircleStroke = DisplayElementsFactory.makeStroke(AppPreferences.getInfoCircleStrokeColor(context), density * 0.5f);

        timeIndicator.setStroke(DisplayElementsFactory.makeStroke(timeIndicatorColor, density * 1.0f));
        timeIndicator.setUseCenter(false);

        textDisplay.setHiText(DisplayElementsFactory.makeTextPaint(
                AppPreferences.getTextHiContrastColor(context), Paint.Align.CENTER, 12f));
        textDisplay.setLoText(DisplayElementsFactory.makeTextPaint(
                AppPreferences.getTextLoContrastColor(context), Paint.Align.CENTER, 12f));
        textDisplay.setTitle("");
        textDisplay.setTime("");
        textDisplay.setLine1(res.getString(R.string.ui_display_remaining_title));
        textDisplay.setLine2("");
    }

    public void setPrayerTimes(List<Event> events) {
        // A null list becomes an empty list, so onDraw draws no events.
        this.events = events != null ? events : new ArrayList<Event>();
    }

    /**
     * Only the time of day of now is used; it sets the length of the current time ring.
     */
    public void setTimeParameters(Calendar now, String title, String time, String remaining) {
        if (now != null) {
            // For example, 13:30:36 gives 13 + 0.5 + 0.01 = 13.51 hours. A null now keeps the last
            // value.
            timeNowHours = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f
                    + now.get(Calendar.SECOND) / 3600f;
        }
        textDisplay.setTitle(title != null ? title : "");
        textDisplay.setTime(time != null ? time : "");
        textDisplay.setLine2(remaining != null ? remaining : "");
    }

    /**
     * True fills the whole view with the theme background; false leaves it transparent, as a
     * home screen widget needs.
     */
    public void setBgFillColor(boolean fill) {
        this.fillBackground = fill;
    }

    /**
     * The square the ring is drawn in, in view coordinates. Without it the ring is centred in the
     * view with a small padding.
     */
    public void setIndicatorBounds(RectF bounds) {
        this.indicatorBounds = bounds;
    }

    public void redrawAll() {
        // Also marks the drawing cache as stale, so the next getDrawingCache draws again.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (DEFAULT_SIZE_DP * density);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec mode is ignored: any non-zero size is taken as is, even an AT_MOST limit.
        setMeasuredDimension(width > 0 ? width : fallback, height > 0 ? height : fallback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (fillBackground) {
            // drawColor fills the whole view, not just the ring's square.
            canvas.drawColor(backgroundColor);
        }

        float cx, cy, radius;
        if (indicatorBounds != null) {
            cx = indicatorBounds.centerX();
            cy = indicatorBounds.centerY();
            // The smaller side sets the radius, so a bounds rectangle that is not square still
            // gives a circle.
            radius = Math.min(indicatorBounds.width(), indicatorBounds.height()) / 2;
        } else {
            cx = getWidth() / 2f;
            cy = getHeight() / 2f;
            // The radius shrinks by 8 percent. For example, a 250 px view gives 125 * 0.92 = 115
            // px.
            radius = Math.min(getWidth(), getHeight()) / 2f * (1 - 2 * PADDING_RATIO);
        }
        // Same proportions as SajedClockView: event rim, current time ring, frame, info circle.
        setCircle(eventBounds, cx, cy, radius * 0.97f);
        setCircle(timeBounds, cx, cy, radius * 0.952f);
        setCircle(frameBounds, cx, cy, radius * 0.95f);
        setCircle(infoCircleBounds, cx, cy, radius * 0.71f);

        // Drawing order is stacking order: the frame, then the events, then the time ring, then
        // the info circle over their inner parts.
        canvas.drawOval(frameBounds, frameFill);
        canvas.drawOval(frameBounds, frameStroke);

        // Each visible event draws itself as a rim arc plus a translucent wedge, at 15 degrees
        // per hour with hour 0 at the bottom.
        for (Event event : events) {
            event.draw(canvas, eventIndicator);
        }

        // The current time ring starts at hour 0 (90 degrees) and grows with the time of day.
        timeIndicator.setStart(90f);
        // This gives 360 degrees at 24:00. For example, 06:00 sweeps 90 degrees from the bottom.
        timeIndicator.setSweep(timeNowHours * 15.0f);
        timeIndicator.draw(canvas);

        canvas.drawOval(infoCircleBounds, infoCircleFill);
        canvas.drawOval(infoCircleBounds, infoCircleStroke);

        textDisplay.setPosition(cx, cy);
        // The info circle's width is passed, which is its full diameter.
        textDisplay.setContainerRadius(infoCircleBounds.width());
        textDisplay.draw(canvas);
    }

    private static void setCircle(RectF rect, float cx, float cy, float radius) {
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }
}
