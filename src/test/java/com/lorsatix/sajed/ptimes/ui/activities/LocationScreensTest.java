/*
 * Builds the location-related screens under Robolectric, with a shadow Geocoder in every test and,
 * in some, a LocationManager shadow that demands the fine-location permission. Fixes are fed
 * through the shadow LocationManager, and results are read back from default SharedPreferences,
 * the shadow AlarmManager and private fields reached by reflection. setUp makes AsyncTask work run
 * on the calling thread, so idling the main looper is enough for results to land. Tests that move
 * the clock or the default time zone restore them in finally. store and assertStored share raw
 * preference keys with the app.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.AlarmTesting;
import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.views.MainSurfaceView;
import com.lorsatix.sajed.ptimes.ui.views.MenuItem;
import com.lorsatix.sajed.ptimes.ui.views.adapters.InfoListAdapter;
import com.lorsatix.sajed.ptimes.utils.DbAdapter;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.location.MyLocation;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location, information, map and about screens, and the location check at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreensTest.CityGeocoder.class)
public class LocationScreensTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * The city-name lookup: a stand-in geocoder that names every place "Found City" but the open
     * sea at 0, 0, for which it finds nothing, as a real one may, and gives null.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (latitude == 0 && longitude == 0) return null;
            Address address = new Address(Locale.US);
            address.setLocality("Found City");
            // A single result with only the locality set.
            return Collections.singletonList(address);
        }
    }

    /** As on a device: without the permission, reading the last fix throws. */
    @Implements(LocationManager.class)
    public static class GuardedLocationManager extends ShadowLocationManager {
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            // Permission is read from the application, so granting it with
            // shadowOf(app).grantPermissions lifts the guard at once.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(FINE) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException(provider);
            // Once permission is granted, the stock shadow returns whatever setLastKnownLocation
            // stored for the provider.
            return super.getLastKnownLocation(provider);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The city-name lookup runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void store(float latitude, float longitude, String city) {
        // Besides the place, store turns on daylight saving and sets Fajr method "2" and Asr
        // method "1", which the info screens show as "Yes", "Muslim World League" and "Hanafi".
        prefs.edit().putFloat("pref_city_latitude_key", latitude).putFloat("pref_city_longitude_key", longitude)
                .putString("pref_city_name_key", city).putBoolean("pref_city_daylight_key", true)
                .putString("pref_city_fajr_method_key", "2").putString("pref_city_asr_method_key", "1").commit();
    }

    private void assertStored(double latitude, double longitude, String city) {
        // The values are stored as floats, which cannot hold a number like 30.0444 exactly, so
        // they are compared within 1e-4.
        assertEquals(latitude, prefs.getFloat("pref_city_latitude_key", 0), 1e-4);
        assertEquals(longitude, prefs.getFloat("pref_city_longitude_key", 0), 1e-4);
        assertEquals(city, prefs.getString("pref_city_name_key", null));
    }

    private String details(ListAdapter adapter, int row) {
        // Each list item is a map, and its "details" entry is the text that the row shows.
        return ((Map<?, ?>) adapter.getItem(row)).get("details").toString();
    }

    @Test
    @Config(shadows = GuardedLocationManager.class)
    public void infoListShowsTheLocationAndItsSearchStoresANewFixAndResetsTheAlarms() throws Exception {
        store(51.5074f, -0.1278f, "London");
        InfoListAdapter screen = Robolectric.buildActivity(InfoListAdapter.class).setup().get();
        ListAdapter list = screen.getListAdapter();
        // For London the rows are, in order, place with coordinates, qibla bearing, daylight
        // saving, Fajr method and Asr method.
        assertEquals("London (51.5074, -0.1278)", details(list, 0));
        assertEquals("119.0\u00b0", details(list, 1));
        assertEquals("Yes", details(list, 2));
        assertEquals("Muslim World League", details(list, 3));
        assertEquals("Hanafi", details(list, 4));

        // A time zone where it is now about 9 in the morning, and a fix on its meridian, so the
        // day still has prayers ahead whatever the real time is.
        int zone = 9 - (int) (System.currentTimeMillis() / 3600000 % 24);
        // Offsets below -11 wrap round by a day: at 22 UTC, 9 - 22 = -13 becomes +11. This keeps
        // zone within -11 to +12.
        zone = zone < -11 ? zone + 24 : zone;
        TimeZone before = TimeZone.getDefault();
        // Gives names such as "GMT+6" or "GMT-3"; Locale.US keeps the digits plain ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", zone)));
        try {
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Nothing is scheduled before the search, so any alarm seen later comes from the
            // stored fix.
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
            // Without the permission the search asks for it, and runs once it is granted.
            assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_search));
            grantAsked(screen);
            // One hour of offset is 15 degrees, so zone * 15 is the zone's central meridian; zone
            // 6 puts the fix at 90 degrees east.
            locations().simulateLocation(fix(30, zone * 15));
            idle();
            assertStored(30, zone * 15, "Found City");
            // The name comes after the list is refreshed; the next refresh shows it.
            assertTrue(details(screen.getListAdapter(), 0).endsWith(String.format(" (30.0000, %.4f)", zone * 15f)));
            assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

            // A search that finds no location hides its spinner again.
            assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_search));
            View spinner = screen.findViewById(R.id.loading_spinner);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            // The GPS listener is an inner-class object, and its this$0 field is the reference to
            // its enclosing search object, which holds timer1 and locationResult.
            Object search = field(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0), "this$0");
            ((Timer) field(search, "timer1")).cancel();
            ((MyLocation.LocationResult) field(search, "locationResult")).gotLocation(null);
            idle();
            assertEquals(View.GONE, spinner.getVisibility());
            // The home button leaves the screen.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            // The home button must finish the activity, not just return to it.
            assertTrue(screen.isFinishing());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    /** Checks that the screen asked for the location permission, then grants it. */
    private void grantAsked(Activity screen) {
        // grantAsked fails unless the last permission request carried MyLocation's request code.
        assertEquals(MyLocation.LOCATION_PERMISSION_REQUEST_CODE, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(FINE);
        // The answer is delivered as the system would send it: fine location granted and coarse
        // denied.
        screen.onRequestPermissionsResult(MyLocation.LOCATION_PERMISSION_REQUEST_CODE,
                new String[]{FINE, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    @Config(shadows = GuardedLocationManager.class)
    public void infoViewShowsTheLocationAndItsButtonStoresAFix() {
        AlarmTesting.clockAt(9, 0); // the day's prayers are still to come
        store(51.5074f, -0.1278f, "n/a");
        InfoView screen = Robolectric.buildActivity(InfoView.class).setup().get();
        // With the stored name "n/a" the text holds only a leading space and the coordinates,
        // without a space after the comma.
        assertEquals(" (51.5074,-0.1278)", ((TextView) screen.findViewById(R.id.locationText)).getText().toString());
        assertEquals("119.0\u00b0", ((TextView) screen.findViewById(R.id.qiblaText)).getText().toString());
        assertEquals("Yes", ((TextView) screen.findViewById(R.id.dstText)).getText().toString());
        assertEquals("Muslim World League", ((TextView) screen.findViewById(R.id.fajrMethodText)).getText().toString());
        assertEquals("Hanafi", ((TextView) screen.findViewById(R.id.asrMethodText)).getText().toString());

        try {
            screen.findViewById(R.id.editPrefsButton).performClick();
            grantAsked(screen);
            // After the grant the button registers exactly one GPS listener.
            assertEquals(1, locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
            // The fix ends the request, and is stored and shown; the alarms follow it.
            locations().simulateLocation(fix(30, 31));
            idle();
            // No provider may keep a listener once the fix has arrived.
            assertTrue(locations().getLocationUpdateListeners().isEmpty());
            assertStored(30, 31, "Found City");
            assertEquals(" (30.0000,31.0000)", ((TextView) screen.findViewById(R.id.locationText)).getText().toString());
            // An alarm must be due at Dhuhr's azan for the new place, within a second.
            assertTrue(hasAlarmAt(dohrAzan()));
        } finally {
            AlarmTesting.restoreClock();
        }
    }

    private double dohr() {
        // A fresh controller reads whatever place is stored now, so a call before a change and a
        // call after it can be compared; index 1 is Dhuhr, and its time is in hours.
        Event dohr = new EventsController(app).getPrayerEvents().get(1);
        return dohr.getTime();
    }

    /** Dhuhr as the open main screen shows it. */
    private double shownDohr(MainViewActivity main) throws Exception {
        // The surface is the first child of the content frame, and its factory's controller holds
        // the times the screen is drawing.
        Object surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        EventsController shown = (EventsController) field(field(surface, "displayElementsFactory"), "eventsController");
        return shown.getPrayerEvents().get(1).getTime();
    }

    /** When Dhuhr's azan alarm is due for the stored place. */
    private long dohrAzan() {
        // The first action of Dhuhr is taken as its azan, in epoch milliseconds.
        return new EventsController(app).getPrayerEvents().get(1).getActions().get(0).getTime().getTimeInMillis();
    }

    /** Within the second: each build of the times takes the milliseconds of its own moment. */
    private boolean hasAlarmAt(long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : AlarmTesting.broadcastAlarms())
            if (Math.abs(alarm.triggerAtTime - time) < 1000) return true;
        return false;
    }

    @Test
    public void atStartAKnownFixBecomesTheStoredLocationAndThePrayerTimesFollowIt() {
        // Nothing is stored yet, so this is Dhuhr for the app's default place.
        double dohrBefore = dohr();
        shadowOf(app).grantPermissions(FINE);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.0444, 31.2357));
        Robolectric.buildActivity(MainViewActivity.class).setup();
        idle();
        assertStored(30.0444, 31.2357, "Found City");
        // Noon comes four minutes later for each degree west: here from 34.4667 to 31.2357.
        assertEquals((34.4667 - 31.2357) * 4 / 60, dohr() - dohrBefore, 0.5 / 60);
    }

    @Test
    public void aPlaceWithoutANameKeepsTheFallbackName() {
        // Setting 0, 0 makes the geocoder return null, so the name must stay "n/a".
        MyLocation.setLocation(0, 0, app);
        idle();
        assertStored(0, 0, "n/a");
    }

    @Test
    public void atStartWithAutomaticCoordinatesOffTheStoredLocationStays() {
        prefs.edit().putBoolean("pref_city_auto_coordinates_key", false).commit();
        shadowOf(app).grantPermissions(FINE);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.0444, 31.2357));
        Robolectric.buildActivity(MainViewActivity.class).setup();
        idle();
        // With the switch off, even a granted permission and a known fix write no latitude.
        assertFalse(prefs.contains("pref_city_latitude_key"));
    }

    @Test
    @Config(shadows = GuardedLocationManager.class)
    public void atStartWithoutPermissionItAsksAndChecksAgainOnceGranted() throws Exception {
        ActivityController<MainViewActivity> controller = Robolectric.buildActivity(MainViewActivity.class).setup();
        MainViewActivity main = controller.get();
        // Without the permission the guarded shadow would throw, so nothing is stored and the
        // screen asks for it instead.
        assertFalse(prefs.contains("pref_city_latitude_key"));

        // The permission dialog pauses the screen; the answer comes before it resumes.
        controller.pause();
        // The fix becomes known only now, so it is the check after resume that must find and store
        // it.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.0444, 31.2357));
        grantAsked(main);
        controller.resume();
        idle();
        assertStored(30.0444, 31.2357, "Found City");
        // The open screen must have rebuilt its times from the new place, not just stored it.
        assertEquals(dohr(), shownDohr(main), 1e-9);
    }

    @Test
    public void aFixThatComesLaterRebuildsTheOpenMainScreenAndItsAlarms() throws Exception {
        AlarmTesting.clockAt(9, 0); // the day's prayers are still to come
        try {
            shadowOf(app).grantPermissions(FINE);
            // Permission is granted but no fix is known, so start stores nothing and the alarms
            // are those of the default place.
            MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
            long oldDohr = dohrAzan();
            assertTrue(hasAlarmAt(oldDohr));
            // No fix was known at start; one comes from Mecca while the screen is open.
            locations().simulateLocation(fix(21.4225, 39.8262));
            idle();
            assertStored(21.4225, 39.8262, "Found City");
            assertEquals(dohr(), shownDohr(main), 1e-9);
            assertTrue(hasAlarmAt(dohrAzan()));
            // The alarm for the old Dhuhr must be gone, not just joined by a new one.
            assertFalse(hasAlarmAt(oldDohr));
        } finally {
            AlarmTesting.restoreClock();
        }
    }

    @Test
    public void mapCentresOnTheStoredLocationWithTheLineAndBothMarkers() {
        store(30.0444f, 31.2357f, "Cairo");
        LocationMapView screen = Robolectric.buildActivity(LocationMapView.class).setup().get();
        MapView map = (MapView) screen.findViewById(R.id.map);
        // The map opens at zoom 9, centred on the stored place, with exactly two overlays: the
        // line first, then the markers.
        assertEquals(9, map.getZoomLevel());
        assertEquals(30.0444, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(31.2357, map.getMapCenter().getLongitude(), 1e-4);
        assertEquals(2, map.getOverlays().size());
        assertTrue(map.getOverlays().get(0) instanceof LineOverlay);
        DefaultItemizedOverlay markers = (DefaultItemizedOverlay) map.getOverlays().get(1);
        // The first marker is the stored city and the second is Mecca.
        assertEquals("Cairo", markers.getItem(0).getTitle());
        assertEquals(31.2357, markers.getItem(0).getPoint().getLongitude(), 1e-4);
        assertEquals("Mecca", markers.getItem(1).getTitle());

        // A tap at 0, 0 hides the annotation, while a tap near Mecca shows its title and "Qibla".
        markers.onTap(new GeoPoint(0, 0), map);
        assertEquals(View.GONE, screen.annotation.getVisibility());
        markers.onTap(new GeoPoint(21.42, 39.83), map);
        assertEquals(View.VISIBLE, screen.annotation.getVisibility());
        assertEquals("Mecca\nQibla", screen.annotation.getText().toString());
    }

    /**
     * opened clicks a button and returns the data of the view intent it started, failing on any
     * other action.
     */
    private String opened(AboutView screen, View button) {
        button.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aboutShowsTheVersionAndWhatsNewAndItsButtonsOpenTheirPages() {
        AboutView screen = Robolectric.buildActivity(AboutView.class).setup().get();
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.versionTextView)).getText().toString());
        screen.findViewById(R.id.version_button).performClick();
        assertEquals("Bug fixes and improvements.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("https://plus.google.com/b/100000000000000000000/",
                opened(screen, screen.findViewById(R.id.plus_one_button)));
        assertEquals("https://plus.google.com/100000000000000000000/posts",
                opened(screen, screen.findViewById(R.id.gplusImgBtn)));
        assertEquals("https://www.facebook.com/example-page", opened(screen, screen.findViewById(R.id.facebookImgBtn)));
        assertEquals("https://www.twitter.com/example-page", opened(screen, screen.findViewById(R.id.twitterImgBtn)));
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The layout's last child is the privacy-policy button.
        assertEquals("https://privacy-policy.example/", opened(screen, layout.getChildAt(layout.getChildCount() - 1)));
    }

    @Test
    public void locationViewListsTheStoredRows() {
        // The row is inserted and the adapter closed before the screen opens, so the screen's
        // query finds it.
        DbAdapter db = new DbAdapter(app).open();
        ContentValues row = new ContentValues();
        row.put(DbAdapter.KEY_TITLE, "Jumuah");
        row.put(DbAdapter.KEY_DATE_TIME, "2026-01-02 12:30");
        row.put(DbAdapter.KEY_ALARM_TYPE, "1");
        db.insertRow(row);
        db.close();
        LocationView screen = Robolectric.buildActivity(LocationView.class).setup().get();
        ListAdapter list = screen.getListAdapter();
        assertEquals(1, list.getCount());
        // Each row shows the title in text1 and the date-time in text2.
        View view = list.getView(0, null, screen.getListView());
        assertEquals("Jumuah", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2026-01-02 12:30", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
    }

    private Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass is
        // not found and this throws.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void touch(View view, int action, float x, float y) {
        // obtain takes the event from a pool, so it is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mainMenuOpensTheAboutAndMapScreens() throws Exception {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        MainSurfaceView surface = (MainSurfaceView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888));
        surface.draw(canvas);
        String[] titles = {"About", "Map"};
        Class<?>[] screens = {AboutView.class, LocationMapView.class};
        for (int i = 0; i < titles.length; i++) {
            main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            // The menu key opens the menu, and drawing again gives its items the rects that the
            // touches aim at.
            surface.draw(canvas);
            for (Object item : (List<?>) field(surface, "menuItems")) {
                // Only the item whose title matches gets a down and an up at the centre of its
                // rect.
                if (!((MenuItem) item).getTitle().equals(titles[i])) continue;
                RectF rect = (RectF) field(item, "rect");
                touch(surface, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
                touch(surface, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
            }
            // The tap must have started the screen matched to that title: About, then the map.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
