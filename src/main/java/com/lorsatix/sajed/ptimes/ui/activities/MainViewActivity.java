/*
 * Builds the main screen from stored preferences, a MainSurfaceView and an EventsController, and
 * routes touches, keys and menu picks to the surface. Settings changes reach it two ways:
 * returning from the settings screen sets rebuildOnResume, and a change of the stored latitude or
 * longitude is picked up by the preferences listener. A change that arrives while the screen is
 * paused only sets that flag, and onResume performs it. rebuild reloads the preferences,
 * initialises the surface again and resets the event alarms. On the first run it also shows the
 * setup dialog and schedules the alarms once.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.managers.AlarmHelper;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.dialogs.DialogManager;
import com.lorsatix.sajed.ptimes.ui.dialogs.FirstRunSetupDialog;
import com.lorsatix.sajed.ptimes.ui.preferences.AppPreferenceActivity;
import com.lorsatix.sajed.ptimes.ui.views.MainSurfaceView;
import com.lorsatix.sajed.ptimes.ui.views.MenuBuilder;
import com.lorsatix.sajed.ptimes.ui.views.MenuItem;
import com.lorsatix.sajed.ptimes.ui.views.MenuOnItemClickListener;
import com.lorsatix.sajed.ptimes.ui.views.adapters.InfoListAdapter;
import com.lorsatix.sajed.ptimes.utils.DbAdapter;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.ThemeHelper;
import com.lorsatix.sajed.ptimes.utils.VersionLimiter;
import com.lorsatix.sajed.ptimes.utils.location.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the 24-hour dial drawn on a full-screen MainSurfaceView, with its drawn
 * menu, the tutorial and touch, long-press and key handling.
 */
public class MainViewActivity extends Activity {
    /**
     * The same array object as DbAdapter.TABLE_COLUMNS, not a copy.
     */
    public static final String[] REMINDERS_TABLE_COLUMNS = DbAdapter.TABLE_COLUMNS;

    private MainSurfaceView surface;
    private AppPreferences appPrefs;
    private GestureDetector gestureDetector;
    /**
     * Set by onActivityResult and by the listener while paused; cleared only by rebuild.
     */
    private boolean rebuildOnResume;
    /**
     * True from onResume until onPause, the span in which the surface's drawing runs.
     */
    private boolean resumed;
    // New stored coordinates build the times and alarms again, at once while the screen
    // shows, else on its return
    private final SharedPreferences.OnSharedPreferenceChangeListener coordinatesListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Keys other than the two coordinates are ignored.
                    if (!getString(R.string.pref_city_latitude_key).equals(key)
                            && !getString(R.string.pref_city_longitude_key).equals(key)) return;
                    if (!resumed) {
                        rebuildOnResume = true;
                        return;
                    }
                    // Same order as onPause, onResume and rebuild: the surface is initialised
                    // again while paused, then resumed.
                    surface.pause();
                    rebuild();
                    surface.resume();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted before the theme is applied, since past its limit it sets the theme back.
        new VersionLimiter(this, true);
        ThemeHelper.applyTheme(this);
        // Android requires window features before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        checkLocation(); // before the times are built, so a known fix applies at once
        appPrefs = new AppPreferences(this);
        // Read before the surface is built and cleared at the end of the first-run block, so that
        // block runs only once.
        boolean firstRun = appPrefs.isFirstRun();
        surface = new MainSurfaceView(this, null);
        surface.initialize(this, appPrefs, new EventsController(this));
        surface.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
        setContentView(surface);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                surface.setLongPress(true);
            }
        });
        // Every event goes both to the gesture detector, which sets the long-press flag, and to
        // the surface's hit test. Returning true keeps the whole gesture, so the later MOVE and UP
        // events arrive here too.
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                surface.testTouchPoint(event);
                return true;
            }
        });
        setMenu();
        // Paired with the unregister in onDestroy.
        AppPreferences.getPrefs(this).registerOnSharedPreferenceChangeListener(coordinatesListener);
        if (firstRun) {
            FirstRunSetupDialog.newInstance(this).show(getFragmentManager(), "first_run");
            AlarmHelper.setFirstRunUpdater(this);
            AlarmHelper.setOngoing(this, appPrefs.showOngoing);
            new EventsController(this).setEventsAlarms();
            appPrefs.setFirstRun(false);
        }
        new DialogManager(this).showWhatsNew(true);
    }

    /**
     * Item positions are the indices the switch below tests, so reordering the list means
     * renumbering the cases.
     */
    private void setMenu() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(this, getString(R.string.menu_location_details)));
        items.add(new MenuItem(this, getString(R.string.menu_tutorial)));
        items.add(new MenuItem(this, getString(R.string.menu_settings)));
        items.add(new MenuItem(this, getString(R.string.menu_about)));
        items.add(new MenuItem(this, getString(R.string.menu_map)));
        surface.setMenuItems(items, new MenuOnItemClickListener() {
            @Override
            public void onClicked(View mainSurface, int index) {
                switch (index) {
                    case 0:
                        startActivity(new Intent(MainViewActivity.this, InfoListAdapter.class));
                        break;
                    // Tutorial: the stored state is cleared and the surface is resumed in
                    // DemoMode.
                    case 1:
                        appPrefs.clearState();
                        surface.resume();
                        surface.setDisplayState(MainSurfaceView.DisplayState.DemoMode);
                        break;
                    case 2:
                        // Started for a result, so its return reaches onActivityResult and a
                        // rebuild follows on resume.
                        startActivityForResult(new Intent(MainViewActivity.this, AppPreferenceActivity.class),
                                AppPreferenceActivity.REQUEST_CODE);
                        break;
                    case 3:
                        startActivity(new Intent(MainViewActivity.this, AboutView.class));
                        break;
                    case 4:
                        startActivity(new Intent(MainViewActivity.this, LocationMapView.class));
                        break;
                }
            }

            @Override
            public void onReleased(MenuBuilder menuBuilder, int index, float x, float y) {
                // A release outside the menu's area closes it; a release inside leaves it open.
                if (!menuBuilder.contains(x, y)) menuBuilder.hide();
            }
        });
    }

    // With automatic coordinates on, the stored coordinates follow the device's location
    private void checkLocation() {
        // With automatic coordinates off, the stored coordinates are left as typed.
        if (!AppPreferences.isAutoCoordinates(this)) return;
        try {
            new MyLocation(this).checkLocation();
        } catch (SecurityException e) {
            // No location permission yet: the answer comes back to onRequestPermissionsResult.
            MyLocation.requestPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location check is retried only when this request was granted, so a refusal does not
        // loop back into another request.
        if (MyLocation.permissionGranted(requestCode, grantResults)) checkLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen sets no result code of its own, so any return from it counts.
        if (requestCode == AppPreferenceActivity.REQUEST_CODE) rebuildOnResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A rebuild happens either after a flagged change or when the preferences report a change,
        // and always before the surface resumes.
        if (rebuildOnResume || appPrefs.isPreferenceChanged()) rebuild();
        surface.resume();
        // If the theme changed while away, the activity is recreated, and onCreate applies the new
        // theme.
        if (!ThemeHelper.checkCurrentThemeApplied(this)) recreate();
    }

    // Times, colours and alarms are built again from the new settings.
    private void rebuild() {
        rebuildOnResume = false;
        // Fresh preference and event objects pick up the new settings; the old ones keep the
        // values they were built with.
        appPrefs = new AppPreferences(this);
        EventsController eventsController = new EventsController(this);
        surface.initialize(this, appPrefs, eventsController);
        // The menu is attached again to the re-initialised surface.
        setMenu();
        eventsController.setEventsAlarms();
        // The change flag is cleared last, after the alarms are set.
        appPrefs.setPreferenceChanged(false);
    }

    @Override
    protected void onPause() {
        // Cleared before the surface pauses, so a coordinates change from now on is deferred to
        // onResume.
        resumed = false;
        surface.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppPreferences.getPrefs(this).unregisterOnSharedPreferenceChangeListener(coordinatesListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            surface.openOptionsMenu();
            return true;
        }
        // Back leaves any other display state, such as the tutorial's DemoMode, through the
        // surface. Only in ViewMode does it reach the default handling and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && surface.getDisplayState() != MainSurfaceView.DisplayState.ViewMode) {
            surface.doReturn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
