/*
 * Hosts the app's main screen. onDraw asks DisplayElementsFactory to draw the view for the current
 * DisplayState, then lets MenuBuilder draw the popup menu on top. PanelThread starts when the
 * surface is created; it calls postInvalidate in a loop and sleeps 100 to 1000 ms, depending on
 * the status set through setStatus. initialize must run first, because it creates the factory and
 * the menu builder and registers the surface callback. resume restores the mode, demo stage and
 * selected time from AppPreferences, pause saves them back, and testTouchPoint routes touches to
 * the menu, the demo or the normal controls.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.HijriDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final String LOG_TAG = MainSurfaceView.class.getSimpleName();
    private PanelThread _thread;
    /**
     * Current screen mode. resume, doReturn, the factory's mode-change listener and onDraw's demo
     * check all replace it, and onDraw switches on it, so it must be set before the first frame.
     */
    private DisplayState mode;
    private DisplayElementsFactory displayElementsFactory;
    private int orientation;
    private AppPreferences appPrefs;
    /**
     * Read by PanelThread on every pass to choose its sleep interval.
     */
    private SurfaceViewStatus activity = SurfaceViewStatus.ACTIVE;
    /**
     * Handed to MenuBuilder.prepareMenu on every frame, which replaces the builder's own list.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private MenuBuilder menuBuilder;
    private ViewElementsOnClickListener menuTouchListener;
    private Context context;

    public MainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) {
            Log.v(LOG_TAG, "edit mode active!");
        }
    }

    public void setStatus(SurfaceViewStatus status) {
        this.activity = status;
    }

    /**
     * The click listener is passed on only once initialize has created menuBuilder; before that,
     * the items are kept but the listener is dropped.
     */
    public void setMenuItems(List<MenuItem> items, MenuOnItemClickListener menuItemClicklistener) {
        this.menuItems = items;
        if (menuBuilder != null) {
            this.menuBuilder.setItemClickListener(menuItemClicklistener);
        }
    }


    public void setLongPress(boolean longPress) {
        displayElementsFactory.setLongPress(longPress);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDisplayState(DisplayState mode) {
        this.mode = mode;

    }

    public DisplayState getDisplayState() {
        return this.mode;
    }

    /**
     * In DemoMode at stage 6 or 12, the stage is advanced instead of leaving the mode; any other
     * case switches to ViewMode. The result is therefore true only when a demo stage was advanced.
     * For example, stage 12 becomes 13 and true is returned, while from QiblaMode the view goes to
     * ViewMode and false is returned.
     */
    public boolean doReturn() {
        int demoStage = displayElementsFactory.getDemoStage();
        Log.v("DisplaySurface", "DsiplayState:" + getDisplayState() + ", DemoStage:" + demoStage);

        if (getDisplayState() == DisplayState.DemoMode && (demoStage == 6 || demoStage == 12)) {
            displayElementsFactory.setDemoStage((demoStage + 1));
            Log.v("DisplaySurface", "DsiplayState:" + getDisplayState() + ", DemoStage:" + displayElementsFactory.getDemoStage());
        } else {
            setDisplayState(DisplayState.ViewMode);
        }

        return getDisplayState() == DisplayState.DemoMode ||
                getDisplayState() == DisplayState.ExploreMode ||
                getDisplayState() == DisplayState.QiblaMode;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView skips onDraw by default; clearing willNotDraw lets the thread's
        // postInvalidate calls reach onDraw.
        setWillNotDraw(false);
        // A new thread is made each time the surface is created, because a finished Thread cannot
        // be started again.
        _thread = new PanelThread(getHolder());
        _thread.setRunning(true);
        _thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // join waits until the loop sees the cleared flag, which can take one full sleep of up
            // to 1000 ms; only then are the factory's resources released. If join is interrupted,
            // destroy() is skipped.
            _thread.setRunning(false);
            _thread.join();
            displayElementsFactory.destroy();

            Log.v("DisplaySurface", ". . . : : : Surface Destroyed : : : . . .");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only marks the menu visible; it appears on the next onDraw.
     */
    public void openOptionsMenu() {
        menuBuilder.show();
    }

    /**
     * Must be called before the surface is created and before any other method here, because it
     * sets up the factory, the menu builder and the holder callback.
     */
    public void initialize(Context context, AppPreferences appPrefs, EventsController eventsController) {
        this.context = context;
        this.appPrefs = appPrefs;
        getHolder().addCallback(this);
        displayElementsFactory = new DisplayElementsFactory(context, appPrefs, eventsController);
        // The listener adopts every mode the factory reports. The time maps to a navigation angle
        // at 15 degrees per hour, so 6.5 hours gives 360 - 97.5 = 262.5.
        displayElementsFactory.setDisplayModeChangeListener(new DisplayModeChangeListener() {
            @Override
            public void onDisplayModeChanged(DisplayState newMode) {
                // From view mode, a press on the info circle explores from now, the time it shows.
                if (mode == DisplayState.ViewMode && newMode == DisplayState.ExploreModePress)
                    displayElementsFactory.setNavPosition(360 - 15 * eventsController.getTimeNowDouble());
                MainSurfaceView.this.mode = newMode;
            }
        });

        // if the device is set to Arabic language, then prepare the layout for RTL mode
        if (Locale.getDefault().getISO3Language().equals("ara")) {
            displayElementsFactory.setRTL_layout(true);
        } else {
            displayElementsFactory.setRTL_layout(false);
        }

        menuBuilder = new MenuBuilder();
    }


    /**
     * Each frame sets up the canvas and menu geometry first, then draws the view for the current
     * mode, then draws the menu last so it lies over that view.
     */
    protected void onDraw(Canvas canvas) {
        if (!this.isInEditMode()) {
            displayElementsFactory.prepareCanvas(canvas);
            menuBuilder.prepareMenu(canvas, menuItems, getResources().getDisplayMetrics());

            switch (mode) {
                case ViewMode:
                    displayElementsFactory.drawTimeView();
                    break;
                case ExploreModePress:
                    displayElementsFactory.drawNavigationView(true);
                    break;
                case ExploreMode:
                    displayElementsFactory.drawNavigationView(false);
                    break;
                case QiblaMode:
                    displayElementsFactory.drawQiblaView();
                    break;
                case DemoMode:
                    displayElementsFactory.drawDemoView();
                    // From stage 15 on, the demo ends and the next frame draws ViewMode.
                    if (displayElementsFactory.getDemoStage() >= 15)
                        mode = DisplayState.ViewMode;
                    break;
                case ListMode:
                    displayElementsFactory.drawListView();
                    break;
            }
            displayElementsFactory.menuBtn.setTouchListener(menuTouchListener);
            // prepareMenu moves the menu back to the bottom centre on every frame. In action-bar
            // mode it is moved again here, with top at the factory's action bar height and left at
            // 0.
            if (menuBuilder.actionBarMode) {
                menuBuilder.setPosition(displayElementsFactory.actionBarHeight, 0);
            }
            menuBuilder.drawMenu();
        }
    }

    /**
     * Reads the saved int array: index 0 selects the mode, index 1 the demo stage, and indexes 3
     * and 4 the hours and minutes of the selected time. A value at index 0 outside 0 to 5 leaves
     * mode unchanged.
     */
    public void resume() {
        displayElementsFactory.setHijri(new HijriDate(context));
        displayElementsFactory.setmResources(getResources());
        displayElementsFactory.setOrientation(orientation);

        int[] state = appPrefs.getState();
        switch (state[0]) {
            case 0:
                mode = DisplayState.ViewMode;
                break;
            case 1:
            case 5: // a press on the info circle that slid off it
                mode = DisplayState.ExploreMode;
                break;
            case 2:
                mode = DisplayState.QiblaMode;
                break;
            case 3:
                mode = DisplayState.DemoMode;
                break;
            case 4:
                mode = DisplayState.ListMode;
                break;

        }
        // A stored stage of 0 counts as unset, so the demo starts at stage 1.
        int demoStage = state[1] != 0 ? state[1] : 1;

        displayElementsFactory.setDemoStage(demoStage);
        // Hours and minutes become fractional hours, then a navigation angle: 18 h 30 min gives
        // 18.5, and 360 - 277.5 = 82.5.
        double d = state[3] + (double) state[4] / 60;
        d = 360 - 15 * d;
        displayElementsFactory.setNavPosition(d);

        displayElementsFactory.resumeQiblaCompass();
    }

    /**
     * Saves the mode value, the demo stage, a fixed 0 and the selected time as hours and minutes.
     * ExploreModePress is saved as 5, which resume maps back to ExploreMode.
     */
    public void pause() {

        double d = displayElementsFactory.getSelectedTimeValue();
        int h = (int) d;
        // Minutes are rounded, so 7.75 gives 7 h 45 min. A fraction within half a minute of the
        // next hour gives 60 minutes: 7.995 gives 7 h 60 min, which resume reads back as 8.0.
        int m = (int) Math.round((d - h) * 60);

        this.appPrefs.saveState(mode.getValue(), displayElementsFactory.getDemoStage(), 0, h, m);
        displayElementsFactory.pauseQiblaCompass();
    }


    /**
     * A visible menu takes every touch: down and move highlight the item under the finger, up
     * clicks it, and cancel and outside release it. Otherwise DemoMode sends the event to the
     * demo's listeners, and all other modes send it to the normal object click test.
     */
    public void testTouchPoint(MotionEvent event) {
        if (menuBuilder.visible) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    menuBuilder.searchPressedItem(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    menuBuilder.searchClickedItem(MainSurfaceView.this, event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    menuBuilder.searchReleasedItem(event.getX(), event.getY());
                    break;
            }

        } else if (mode == DisplayState.DemoMode) {
            displayElementsFactory.setTouchListeners(this, event);
        } else {
            displayElementsFactory.testObjectClick(this, event);
        }
    }

    /**
     * These numbers are what pause saves and what resume switches on. setValue changes the number
     * of that constant for every user in the process.
     */
    public enum DisplayState {
        ViewMode(0), ExploreMode(1), QiblaMode(2),
        DemoMode(3), ListMode(4), ExploreModePress(5);
        private int value;

        DisplayState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public void setValue(int newValue) {
            this.value = newValue;
        }
    }

    /**
     * Each pass locks and posts the holder's canvas without drawing into it. The drawing happens
     * on the UI thread in onDraw, requested through postInvalidate.
     */
    class PanelThread extends Thread {
        private final SurfaceHolder _surfaceHolder;
        /**
         * Volatile, so setRunning(false) from another thread is seen by the loop.
         */
        private volatile boolean _run = false;

        public PanelThread(SurfaceHolder surfaceHolder) {
            _surfaceHolder = surfaceHolder;
        }

        public void setRunning(boolean run) {
            _run = run;
        }

        @Override
        public void run() {

            // The flag is checked once per pass, after the sleep, so stopping takes up to one
            // interval.
            while (_run) {
                Canvas c = null;

                try {
                    c = _surfaceHolder.lockCanvas(null);

                    synchronized (_surfaceHolder) {
                        postInvalidate();
                    }

                } finally {
                    if (c != null) {
                        _surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                try {
                    // REAL_TIME redraws about ten times a second, ACTIVE every 600 ms, and IDLE or
                    // any other status once a second.
                    switch (activity) {
                        case IDLE:
                            sleep(1000);
                            break;
                        case REAL_TIME:
                            sleep(100);
                            break;
                        case ACTIVE:
                            sleep(600);
                            break;
                        default:
                            sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

        }

    }

}
