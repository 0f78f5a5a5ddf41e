/*
 * Robolectric tests that have each home-screen widget built through a host-side AppWidgetManager
 * shadow and then read the inflated views it returns. setUp fixes the clock with TestDay.noon()
 * and places the day's five prayer times at 4, 9, 12.5, 17 and 20 hours. It keeps the TimeZone
 * that TestDay.noon() returns, and tearDown sets it back as the default. The tests compare texts,
 * colour backgrounds, the screens that clicks open, the hourly refresh alarm, sampled pixels of
 * the circle bitmap, the quick-settings toggles and what the manifest registers against values
 * computed by EventsController and AppPreferences. The small static helpers at the end are
 * package-visible.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.TestDay;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.SajedDayDream;
import com.lorsatix.sajed.ptimes.ui.activities.AsrPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.DohrPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.FajrPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.IshaaPreferences;
import com.lorsatix.sajed.ptimes.ui.preferences.activities.MaghrebPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.HijriDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.IntStream;

/**
 * NATIVE graphics mode makes Canvas drawing really set bitmap pixels, which the circle test
 * samples. HostAppWidgetManager takes the place of AppWidgetManager, so createWidget and
 * getViewFor hand back real inflated views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetsTest {

    /**
     * These are parallel arrays in prayer order 0 to 4, the same index that
     * EventsController.getPrayerByIndex takes. PRAYERS supplies the word used inside the resource
     * id names that checkSettings builds.
     */
    static final int[] ROWS = {R.id.fajrLayout, R.id.duhrLayout, R.id.asrLayout, R.id.maghrebLayout, R.id.ishaaLayout};
    private static final int[] TIMES = {R.id.fajrValueTV, R.id.dohrValueTV, R.id.asrValueTV, R.id.maghrebValueTV, R.id.ishaaValueTV};
    private static final int[] COLORS = {R.id.fajrColorView, R.id.dohrColorView, R.id.asrColorView, R.id.maghrebColorView, R.id.ishaaColorView};
    private static final Class<?>[] SCREENS = {FajrPreferences.class, DohrPreferences.class, AsrPreferences.class, MaghrebPreferences.class, IshaaPreferences.class};
    private static final String[] PRAYERS = {"fajr", "dohr", "asr", "maghreb", "ishaa"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TestDay.noon();
        // The times are in hours of the day, so 12.5 is 12:30, the first one after the noon clock.
        TestDay.placePrayers(app, 4, 9, 12.5, 17, 20);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void nextTimeWidgetShowsDateAndNextPrayerAndOpensMainScreen() {
        AppPreferences.getPrefs(app).edit().putString(app.getString(R.string.pref_date_format_key), "d M Y").commit();
        // Element 2 of getInfoForTime is the time-left string. It is read both before and after
        // the widget is built, so a minute boundary crossed during the build is still accepted at
        // the assertion below.
        String leftBefore = new EventsController(app).getInfoForTime(Calendar.getInstance())[2];
        View view = widget(NextAppWidgetProvider.class, R.layout.next_appwidget);
        Event asr = new EventsController(app).getPrayerByIndex(2);
        String leftAfter = new EventsController(app).getInfoForTime(Calendar.getInstance())[2];

        // Offset 0 is today, written in the "d M Y" format that was stored in the preferences
        // above.
        assertEquals(new HijriDate(app).writeIslamicDate(0, "d M Y"), text(view, R.id.dateText));
        assertEquals("Asr", text(view, R.id.nextTimeTV));
        assertEquals(asr.getTimeFormatted(), text(view, R.id.nextTimeValueTV));
        String left = text(view, R.id.timeValueTV);
        assertTrue(left, left.equals(leftBefore) || left.equals(leftAfter));
        // The next time's value cell is filled with that prayer's own colour.
        assertEquals(asr.getColor(), background(view, R.id.nextTimeValueTV));
        assertOpens(view, MainViewActivity.class);
    }

    @Test
    public void listWidgetsShowPrayerTimesAndOpenTheirSettings() {
        EventsController events = new EventsController(app);
        checkList(widget(ListWidgetProvider.class, R.layout.list_appwidget), events);
        checkList(widget(ListMiniWidgetProvider.class, R.layout.list_appwidget_small), events);

        // Building the list widgets leaves a repeating alarm behind. Its PendingIntent must start
        // UpdateWidgetService every hour with widget_key 1.
        ShadowAlarmManager.ScheduledAlarm refresh = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, refresh.getIntervalMs());
        assertTrue(shadowOf(refresh.operation).isServiceIntent());
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(refresh.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, shadowOf(refresh.operation).getSavedIntent().getIntExtra("widget_key", -1));
    }

    @Test
    public void circleWidgetShowsTheDayCircle() {
        View view = widget(CircleAppWidgetProvider.class, R.layout.circle_widget_layout);
        Bitmap circle = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.circleWidget_ImageView)).getDrawable()).getBitmap();
        // The bitmap is 250 pixels wide, so its centre is at 125, 125.
        assertEquals(250, circle.getWidth());

        // The ring is centred at 125 with radius 115: prayer arcs run on its rim at 15 degrees an
        // hour from the bottom, the time ring just inside from midnight to now (noon).
        EventsController events = new EventsController(app);
        for (int i = 0; i < 5; i++) {
            Event prayer = events.getPrayerByIndex(i);
            // The angle is time × 15 + 90, so midnight sits at the bottom, plus 0.6 degrees to
            // land just inside the arc. At radius 112 this falls within the rim. For 12.5 the
            // angle is 278.1 degrees, which gives pixel (140, 14), just right of the top.
            assertNear(prayer.getColor(), pixel(circle, 112, prayer.getTime() * 15 + 90 + 0.6));
        }
        // 180 degrees is 6:00, between midnight and the noon clock, so the time ring must be drawn
        // there at radius 109.5, the pixel (15, 125).
        assertNear(app.getColor(R.color.time_indicator_color2), pixel(circle, 109.5, 180));
        // The corner lies outside the circle and must stay fully transparent.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        // The next prayer's name, time and time left are written in the middle.
        int[] middle = new int[130 * 130];
        // This copies the central 130 × 130 square starting at (60, 60). More than 100 pixels in
        // the high-contrast text colour show that text was drawn there.
        circle.getPixels(middle, 0, 130, 60, 60, 130, 130);
        assertTrue(IntStream.of(middle).filter(c -> c == AppPreferences.getTextHiContrastColor(app)).count() > 100);
    }

    @Test
    public void quickSettingsWidgetShowsAndTogglesPrayerSettings() {
        // These three settings start as false, but checkSettings compares against whatever
        // AppPreferences then reads, not against fixed values.
        AppPreferences.getPrefs(app).edit()
                .putBoolean(app.getString(R.string.pref_azan_dohr_notification_key), false)
                .putBoolean(app.getString(R.string.pref_iqama_show_asr_duration_key), false)
                .putBoolean(app.getString(R.string.pref_ishaa_silent_key), false).commit();
        // As a host that builds the widget again from the views it keeps for it.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(manager).createWidget(SettingsAppWidgetProvider.class, R.layout.quick_settings_widget_layout);
        checkSettings(shadowOf(manager).getViewFor(id));

        // Each click looks the view up again, because the host may have rebuilt it after the
        // previous update.
        shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_fajr_azan_ImageButton).performClick();
        shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_dohr_azan_ImageButton).performClick();
        shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_maghreb_silent_ImageButton).performClick();
        // Running the main looper delivers the broadcasts the clicks sent, so the preferences
        // change before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each toggle is sent to the provider by name, as receivers declared in the manifest
        // get no implicit broadcasts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(SettingsAppWidgetProvider.class.getName(), sent.getComponent().getClassName());
        }

        AppPreferences prefs = new AppPreferences(app);
        // Each click flips one setting. Dohr goes from the false stored above to true.
        assertEquals(false, prefs.fajrNotification);
        assertEquals(true, prefs.dohrNotification);
        assertEquals(false, prefs.maghrebSilent);
        checkSettings(shadowOf(manager).getViewFor(id));

        // The redrawn widget's buttons still toggle.
        shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_fajr_azan_ImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, new AppPreferences(app).fajrNotification);
    }

    @Test
    public void widgetsAndServicesAreRegistered() throws Exception {
        PackageManager pm = app.getPackageManager();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        Map<String, Integer> layouts = new HashMap<>();
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            XmlResourceParser info = receiver.activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Skips the start of the document up to the first start tag, which is the provider
            // element whose attributes are read.
            while (info.next() != XmlResourceParser.START_TAG) {
            }
            // An absent initialLayout is stored as 0, which then fails the comparison below.
            layouts.put(receiver.activityInfo.name, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
        }
        Class<?>[] providers = {NextAppWidgetProvider.class, ListWidgetProvider.class, ListMiniWidgetProvider.class,
                CircleAppWidgetProvider.class, SettingsAppWidgetProvider.class};
        int[] built = {R.layout.next_appwidget, R.layout.list_appwidget, R.layout.list_appwidget_small,
                R.layout.circle_widget_layout, R.layout.quick_settings_widget_layout};
        for (int i = 0; i < 5; i++) {
            // A provider missing from the manifest makes get return null, and unboxing it throws,
            // failing the test.
            assertEquals(built[i], (int) layouts.get(providers[i].getName()));
        }
        assertNotNull(pm.resolveService(new Intent(app, UpdateWidgetService.class), 0));
        // The dream is found by the DreamService action. It must be SajedDayDream and must be
        // guarded by BIND_DREAM_SERVICE.
        ResolveInfo dream = pm.resolveService(new Intent(DreamService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        assertEquals(SajedDayDream.class.getName(), dream.serviceInfo.name);
        assertEquals(Manifest.permission.BIND_DREAM_SERVICE, dream.serviceInfo.permission);
    }

    /**
     * For each prayer index this checks the formatted time, the colour cell and that clicking the
     * row opens that prayer's settings screen.
     */
    private void checkList(View view, EventsController events) {
        for (int i = 0; i < 5; i++) {
            assertEquals(events.getPrayerByIndex(i).getTimeFormatted(), text(view, TIMES[i]));
            assertEquals(events.getPrayerByIndex(i).getColor(), background(view, COLORS[i]));
            assertOpens(view.findViewById(ROWS[i]), SCREENS[i]);
        }
    }

    /**
     * The ids are found by name. For example, i = 0 gives "appwidget_fajr_azan_ImageButton" and
     * "appwidget_fajr_iqama_indicator".
     */
    private void checkSettings(View view) {
        AppPreferences prefs = new AppPreferences(app);
        for (int i = 0; i < 5; i++) {
            String row = "appwidget_" + PRAYERS[i] + "_";
            checkToggle(view, row + "azan", prefs.notification[i], R.drawable.azan_active, R.drawable.azan_inactive, View.GONE);
            // When azan is on, a separate "_active" indicator is shown; it is GONE when azan is
            // off.
            assertEquals(prefs.notification[i] ? View.VISIBLE : View.GONE, view.findViewById(id(row + "azan_indicator_active")).getVisibility());
            checkToggle(view, row + "iqama", prefs.showIqama[i], R.drawable.iqama_active, R.drawable.iqama_inactive, View.INVISIBLE);
            checkToggle(view, row + "silent", prefs.prayerSilent[i], R.drawable.silent_active, R.drawable.silent_inactive, View.INVISIBLE);
            assertEquals(prefs.timeColors[i], background(view, id(row + "iqama_indicator")));
            // The silent indicator keeps the prayer colour's RGB with alpha 0x64. For example,
            // 0xFF3366CC becomes 0x643366CC.
            assertEquals((prefs.timeColors[i] & 0xFFFFFF) | 0x64000000, background(view, id(row + "silent_indicator")));
        }
    }

    // On shows the active icon and the indicator, except that azan then shows its active one.
    private void checkToggle(View view, String name, boolean on, int active, int inactive, int hidden) {
        ImageView button = view.findViewById(id(name + "_ImageButton"));
        // getCreatedFromResId tells which drawable resource the button's image was loaded from.
        assertEquals(name, on ? active : inactive, shadowOf(button.getDrawable()).getCreatedFromResId());
        boolean azan = name.endsWith("azan");
        // For iqama and silent, the indicator is VISIBLE when on and otherwise takes the given
        // hidden value. For azan this is reversed: on gives the hidden value GONE, and off gives
        // VISIBLE.
        assertEquals(name, on != azan ? View.VISIBLE : hidden, view.findViewById(id(name + "_indicator")).getVisibility());
    }

    private int id(String name) {
        // getIdentifier gives 0 when no id of that name exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View widget(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(provider, layout));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The cast fails the test when the background is not a plain colour.
     */
    static int background(View view, int id) {
        return ((ColorDrawable) view.findViewById(id).getBackground()).getColor();
    }

    static void assertOpens(View view, Class<?> screen) {
        view.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the earliest started activity not yet read, so repeated
        // calls check the clicks in order.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Degrees run clockwise from three o'clock.
    private static int pixel(Bitmap circle, double radius, double degrees) {
        double a = Math.toRadians(degrees);
        // The int casts truncate, so the sampled pixel is the one whose square contains the point.
        return circle.getPixel((int) (125 + radius * Math.cos(a)), (int) (125 + radius * Math.sin(a)));
    }

    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        // The alpha must exceed 64, and each colour channel may differ by up to 11 to allow for
        // anti-aliased edges. For example, 0xFF3366CC passes against 0xFF3A60C4.
        assertTrue(message, Color.alpha(actual) > 64
                && Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
