/*
 * Runs a full-screen dream in which a prayer-time circle view drifts slowly around the screen.
 * onAttachedToWindow builds a TimeLayout, sets its speed, adds the circle view and makes the
 * layout the content. The layout's TimeAnimator then calls onTimeUpdate on every frame. That
 * method asks the events controller for the next event and the minutes left, pushes them into the
 * circle view and redraws it. It then moves each child by its stored velocity and reflects it off
 * the layout edges. The event list and next event live in fields so the inner layout can reach
 * them.
 */
package com.lorsatix.sajed.ptimes.ui;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.service.dreams.DreamService;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.views.TimeCircleView;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import java.util.Calendar;
import java.util.List;

/**
 * DreamService and setFullscreen are available from API level 17, which this annotation declares.
 */
@TargetApi(17)
public class SajedDayDream extends DreamService {

    private Runnable mUpdateTimeTask;
    private ImageView image;
    private TimeCircleView sajedTimeView;
    private EventsController tequlaEventsController;
    private List<Event> mList;
    private Event mNextEvent;

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFullscreen(true);

        final TimeLayout flContainer = new TimeLayout(this);
        flContainer.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContainer.setBackgroundColor( getResources().getColor(R.color.dark_theme));
        // The speed must be set before addView, because addView calls setupView, which scales the
        // random direction by mMaxSpeed. If it were set later, the view would start with zero
        // velocity until a size change ran setupView again.
        flContainer.setSpeed(1);

        tequlaEventsController = new EventsController(getApplicationContext());
        mList = tequlaEventsController.getEventList();

        this.sajedTimeView = new TimeCircleView(this);
        mNextEvent = tequlaEventsController.getNextEvent();

        // widget layout
        FrameLayout.LayoutParams timeViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The layout has no size yet, so setupView centers against zero here. onSizeChanged
        // centers the view again and picks a new velocity once real dimensions arrive.
        flContainer.addView(sajedTimeView, timeViewParams);

        // calculate time until the next event
        tequlaEventsController.timePeriodMinutes(
                tequlaEventsController.getTimeNowDouble(),
                mNextEvent.getTime());

        // populate views
        setContentView(flContainer);

    }

    /**
     * Layout that moves its children around, bouncing them off its edges,
     * and refreshes the time view on every animator tick.
     */
    private class TimeLayout extends FrameLayout implements TimeAnimator.TimeListener {

        /**
         * Started when the layout attaches and cancelled when it detaches, so frames arrive only
         * while the layout is on screen.
         */
        private final TimeAnimator mAnimator = new TimeAnimator();
        private int mWidth;
        private int mHeight;
        /**
         * Velocity magnitude, in pixels per second, that setupView gives each child.
         */
        private int mMaxSpeed;

        public TimeLayout(Context context) {
            this(context, null);
        }

        public TimeLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TimeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mAnimator.setTimeListener(this);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            mAnimator.start();
        }

        @Override
        public void addView(View child, ViewGroup.LayoutParams params) {
            super.addView(child, params);
            setupView(child);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mWidth = w;
            mHeight = h;
            for (int idx = 0; idx < getChildCount(); idx++) {
                setupView(getChildAt(idx));
            }
        }

        private void setupView(View view) {
            PointF pvel = new PointF();
            // The random number goes straight to cos and sin, which read it as radians. The
            // direction is therefore random while the speed stays mMaxSpeed, and at speed 1 the
            // view moves one pixel per second.
            float angle = (float) (Math.random() * 360);
            pvel.x = mMaxSpeed * (float) Math.cos(angle);
            pvel.y = mMaxSpeed * (float) Math.sin(angle);
            // The velocity is kept on the view's tag; onTimeUpdate reads it back and flips its
            // components on each bounce.
            view.setTag(pvel);
            // Integer division centers the view: a 1080 by 1920 layout and a 250-pixel square view
            // give x 415 and y 835.
            view.setX(mWidth / 2 - view.getWidth() / 2);
            view.setY(mHeight / 2 - view.getHeight() / 2);
        }

        @Override
        protected void onDetachedFromWindow() {
            mAnimator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {

            Log.v("TimeAnimator", "totalTime:"+totalTime +", deltaTime:"+deltaTime);
            // set params
            sajedTimeView.setPrayerTimes(mList);

            mNextEvent = tequlaEventsController.getNextEvent();

            // calculate time until the next event
            int diff = tequlaEventsController.timePeriodMinutes(tequlaEventsController.getTimeNowDouble(), mNextEvent.getTime());

            // time indicator parameters
            sajedTimeView.setPrayerTimes(mList);
            sajedTimeView.setTimeParameters(
                    Calendar.getInstance(),
                    mNextEvent.title,
                    mNextEvent.getTimeFormatted(),
                    tequlaEventsController.makeRemainingTimeText(diff)
            );
            sajedTimeView.setBgFillColor(true);

            // measure takes encoded MeasureSpecs, and a bare 250 carries size 250 with the
            // unspecified mode. layout then fixes the view at 250 by 250 pixels whatever its
            // layout params say.
            sajedTimeView.measure(250, 250);
            sajedTimeView.layout(0, 0, 250, 250);
            // Leaves a 10-pixel margin inside the 250-pixel square for the indicator.
            final RectF timeBounds = new RectF(10,10,240,240);
            sajedTimeView.setIndicatorBounds(timeBounds);

            // invoke drawing cache
            sajedTimeView.setDrawingCacheEnabled(true);
            sajedTimeView.redrawAll();

            // Frame time arrives in milliseconds; converting it to seconds makes the velocity a
            // per-second rate. A 16 ms frame at speed 1 moves a view 0.016 pixels.
            final float dtSeconds = deltaTime / 1000f;

            for (int idx = 0; idx < getChildCount(); idx++) {
                final View view = getChildAt(idx);
                final PointF pvel;
                // A child without a velocity tag gets a zero vector that is never stored, so that
                // child stays where it is.
                if (view.getTag() == null) {
                    pvel = new PointF();
                } else {
                    pvel = (PointF) view.getTag();
                }
                view.setX(view.getX() + pvel.x * dtSeconds);
                view.setY(view.getY() + pvel.y * dtSeconds);
                float x = view.getX();
                float y = view.getY();
                float w = view.getWidth();
                float h = view.getHeight();
                boolean bouncedX = false;
                boolean bouncedY = false;
                // Overshoot past an edge is mirrored back inside. In a 1080-pixel layout, a
                // 250-pixel view at x 832 overshoots by 2 and lands at 828. A view at x -3 lands
                // at 3.
                if (x + w > mWidth) {
                    view.setX(view.getX()-(x + w - mWidth) * 2);
                    bouncedX = true;
                } else if (x < 0) {
                    view.setX(-x);
                    bouncedX = true;
                }
                if (y + h > mHeight) {
                    view.setY(view.getY()-(y + h - mHeight) * 2);
                    bouncedY = true;
                } else if (y < 0) {
                    view.setY(-y);
                    bouncedY = true;
                }
                // The flags are applied only after both axes are checked, so a corner hit reverses
                // both components in the same frame.
                if (bouncedX) {
                    pvel.x = pvel.x * -1;
                }
                if (bouncedY) {
                    pvel.y = pvel.y * -1;
                }
            }
        }

        public void setSpeed(int pixelsPerSecond) {
            mMaxSpeed = pixelsPerSecond;
        }
    }

}
