package com.lorsatix.sajed.ptimes.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lorsatix.sajed.ptimes.AlarmTesting;
import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.views.DisplayElementsFactory;
import com.lorsatix.sajed.ptimes.ui.views.MainSurfaceView;
import com.lorsatix.sajed.ptimes.ui.views.MainSurfaceView.DisplayState;
import com.lorsatix.sajed.ptimes.ui.views.SajedClockView;
import com.lorsatix.sajed.ptimes.ui.views.adapters.InfoListAdapter;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a user drives it: the dial, the info circle, the explore buttons, the drawn
 * menu, the tutorial, and pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * One activity per start(); each test builds its own.
     */
    private ActivityController<MainViewActivity> controller;
    private MainSurfaceView surface;
    private Bitmap bitmap;

    private void start() {
        controller = Robolectric.buildActivity(MainViewActivity.class).setup();
        surface = (MainSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Posted work runs first, so the surface has its laid-out size before the bitmap is made
        // from it.
        shadowOf(Looper.getMainLooper()).idle();
        bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame sizes the dial and the second draws it at that size.
        frame();
        frame();
    }

    private void frame() {
        surface.draw(new Canvas(bitmap));
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        surface.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // A frame after each tap lets the changed state be drawn and read back.
        frame();
    }

    /**
     * Reads private fields by name, so renaming one in the view breaks these tests only when they
     * run.
     */
    private Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private DisplayElementsFactory factory() throws Exception {
        return (DisplayElementsFactory) field(surface, "displayElementsFactory");
    }

    // The dial's geometry as DisplayElementsFactory lays it out in portrait.
    private float cX() { return surface.getWidth() / 2f; }
    private float cY() { return surface.getHeight() / 1.78f; }
    /**
     * These constants must match DisplayElementsFactory. With a 720 px wide surface, cX is 360 and
     * maxR ≈ 360 / 0.872786 ≈ 412.5 px.
     */
    private float maxR() { return surface.getWidth() / 2f / 0.872786f; }

    /**
     * Angles run clockwise from three o'clock because screen y grows downward; 90 degrees is the
     * bottom of the dial.
     */
    private float[] onCircle(float radius, double degrees) {
        return new float[]{cX() + radius * (float) Math.cos(Math.toRadians(degrees)),
                cY() + radius * (float) Math.sin(Math.toRadians(degrees))};
    }

    /**
     * + sits at lower right and - at lower left on the same ring. The mini button is at upper
     * right, outside the dial at 1.08 maxR.
     */
    private float[] plusButton() { return onCircle(maxR() * 0.9625f, 45); }
    private float[] minusButton() { return onCircle(maxR() * 0.9625f, 135); }
    private float[] miniButton() { return onCircle(maxR() * 1.08f, 305); }

    private void tapInfoCircle() throws Exception {
        tap(cX(), cY());
        // The next event is looked up off the main thread.
        for (int i = 0; i < 500 && surface.getDisplayState() != DisplayState.ExploreMode; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        frame();
    }

    private double selected() throws Exception {
        return factory().getSelectedTimeValue();
    }

    @Test
    public void drawsTheDialWithEachPrayerInItsColour() throws Exception {
        start();
        int[] colours = {R.color.fajr, R.color.dohr, R.color.asr, R.color.maghreb, R.color.ishaa};
        for (int colour : colours) {
            int argb = RuntimeEnvironment.getApplication().getColor(colour);
            boolean found = false;
            // Only exactly matching pixels count, sampled every 2 px, so each arc must be drawn
            // thicker than that.
            for (int y = 0; y < bitmap.getHeight() && !found; y += 2)
                for (int x = 0; x < bitmap.getWidth() && !found; x += 2)
                    found = bitmap.getPixel(x, y) == argb;
            assertTrue("no arc in colour " + Integer.toHexString(argb), found);
        }
        // The mini qibla button is drawn over the dial's background.
        int background = RuntimeEnvironment.getApplication().getColor(R.color.dark_theme);
        assertNotEquals(background, bitmap.getPixel((int) miniButton()[0], (int) miniButton()[1]));
        assertEquals(DisplayState.ViewMode, surface.getDisplayState());
        // The action bar's Hijri date is drawn in its top right, within the bar's 48dp (96 px here).
        factory().drawActionBar();
        boolean dated = false;
        for (int y = 0; y < 96; y++)
            for (int x = bitmap.getWidth() / 2; x < bitmap.getWidth(); x++)
                dated |= bitmap.getPixel(x, y) != bitmap.getPixel(bitmap.getWidth() / 2, 1);
        assertTrue(dated);

        // The dial as a view of its own, laid out away from its parent's corner, draws within it.
        SajedClockView dial = new SajedClockView(controller.get());
        dial.setEventsController(new EventsController(controller.get()));
        // The view is laid out as 300 × 300 at (100, 300) and drawn into a bitmap of its own size,
        // so its drawing must use its local coordinates.
        dial.layout(100, 300, 400, 600);
        Bitmap own = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(own));
        assertNotEquals(own.getPixel(0, 0), own.getPixel(150, 150));
    }

    private void longPress(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Waiting past the long-press timeout lets the posted long press fire; the move at the
        // same point stays within the touch slop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_MOVE, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        frame();
    }

    @Test
    public void exploresFromTheInfoCircleAndReturns() throws Exception {
        // 13:00, so the day's first event and the next one from now differ.
        AlarmTesting.clockAt(13, 0);
        try {
            start();
            EventsController events = new EventsController(controller.get());
            // In view mode the info circle explores from now, not from the pointer (00:00 here).
            tapInfoCircle();
            assertEquals(DisplayState.ExploreMode, surface.getDisplayState());
            // The pointer stops half a degree, two minutes, inside the event.
            assertEquals(events.getFirstTimeAfter(events.getTimeNowDouble()) + 0.5 / 15, selected(), 1e-6);

            double before = selected();
            tap(plusButton()[0], plusButton()[1]);
            // One minute is 1/60 h, and the arithmetic is exact to 1e-9.
            assertEquals(before + 1 / 60d, selected(), 1e-9);
            tap(minusButton()[0], minusButton()[1]);
            tap(minusButton()[0], minusButton()[1]);
            // Two taps on - from one minute above end one minute below the start.
            assertEquals(before - 1 / 60d, selected(), 1e-9);

            // A long press on + jumps to the next event, on - back to the previous one; the release
            // adds no minute.
            longPress(plusButton());
            double jumped = selected();
            // One minute below the start is still after the event, so the jump must reach the
            // following one.
            assertEquals(events.getFirstTimeAfter(before - 1 / 60d) + 0.5 / 15, jumped, 1e-6);
            assertNotEquals(before, jumped, 1e-6);
            longPress(minusButton());
            // The jump back lands on the event itself, without the two-minute step inside it.
            assertEquals(events.getFirstEventBefore(jumped).getTime(), selected(), 1e-6);

            // A long press elsewhere is gone with its touch: a plain tap on + then adds a minute.
            double here = selected();
            // y = 5 is at the top edge, away from the dial and its buttons.
            longPress(new float[]{cX(), 5});
            tap(plusButton()[0], plusButton()[1]);
            assertEquals(here + 1 / 60d, selected(), 1e-9);

            tap(miniButton()[0], miniButton()[1]);
            assertEquals(DisplayState.ViewMode, surface.getDisplayState());
            // Back in view mode, the circle explores from now again, not from where the pointer was.
            tapInfoCircle();
            assertEquals(events.getFirstTimeAfter(events.getTimeNowDouble()) + 0.5 / 15, selected(), 1e-6);
            // The first back leaves explore mode; only the second finishes the activity.
            pressBack();
            assertEquals(DisplayState.ViewMode, surface.getDisplayState());
            assertFalse(controller.get().isFinishing());
            pressBack();
            assertTrue(controller.get().isFinishing());
        } finally {
            AlarmTesting.restoreClock();
        }
    }

    private void pressBack() {
        // Both down and up are sent, as a real key press would send them.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private float menuItemY(int index) throws Exception {
        // Items are 36dp high, 72 px at this density, and stacked up from the bottom of the
        // surface. 0.6 of an item's height lands just below its middle.
        float itemHeight = 36 * surface.getResources().getDisplayMetrics().density;
        int items = ((java.util.List<?>) field(surface, "menuItems")).size();
        return surface.getHeight() - items * itemHeight + index * itemHeight + itemHeight * 0.6f;
    }

    private void openMenu() {
        controller.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frame();
    }

    private boolean menuShown() throws Exception {
        return (Boolean) field(field(surface, "menuBuilder"), "visible");
    }

    @Test
    public void menuKeyOpensTheMenuWhoseEntriesOpenTheirScreens() throws Exception {
        start();
        openMenu();
        tap(cX(), menuItemY(0));
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InfoListAdapter.class.getName(), started.getComponent().getClassName());
        // Picking an entry closes the menu.
        assertFalse(menuShown());

        // A tap outside the items closes it too, so the next touches reach the dial again.
        openMenu();
        // y = 10 lies above the items, which sit at the bottom of the surface.
        tap(cX(), 10);
        assertFalse(menuShown());

        openMenu();
        tap(cX(), menuItemY(1));
        assertEquals(DisplayState.DemoMode, surface.getDisplayState());
        assertEquals(1, factory().getDemoStage());
        assertFalse(menuShown());
    }

    @Test
    public void tutorialAdvancesOnTheTapsEachStageExpects() throws Exception {
        // Just south-west of Mecca, the qibla lies 1.6 degrees east of north; the device heads 0.2
        // degrees west of north, so it points at the qibla across north.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("pref_city_latitude_key", 10f).putFloat("pref_city_longitude_key", 39.5f).commit();
        // Both sensors are added before start, so the activity finds them when it registers its
        // listeners.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        start();
        openMenu();
        tap(cX(), menuItemY(1));
        DisplayElementsFactory factory = factory();
        // A touch at cY + ringRadius lands on the bottom of the ring the tutorial asks to be
        // dragged.
        float ringRadius = maxR() * 0.81812f * 0.8f;
        // Cases 3 and 8 each complete two stages and set stage so that the increment lands on the
        // next stage due.
        for (int stage = 1; stage < 15; stage++) {
            assertEquals(stage, factory.getDemoStage());
            RectF box = (RectF) field(factory, "demoMsgBoxRect");
            switch (stage) {
                case 3:
                    headSlightlyWestOfNorth();
                    tap(miniButton()[0], miniButton()[1]);
                    // The device already points to the qibla, so stage 4 passes on its first frame.
                    assertEquals(5, factory.getDemoStage());
                    // The dial's compass, listening from then on, rings the whole dial.
                    headSlightlyWestOfNorth();
                    final List<Float> radii = new ArrayList<>();
                    // This canvas records the radii without drawing, so the bitmap is left as it
                    // was.
                    surface.draw(new Canvas(bitmap) {
                        @Override
                        public void drawCircle(float x, float y, float radius, Paint paint) {
                            radii.add(radius);
                        }
                    });
                    assertTrue(radii.toString(), Collections.max(radii) > surface.getWidth());
                    stage = 4;
                    break;
                case 6:
                case 12:
                    tap(miniButton()[0], miniButton()[1]);
                    break;
                case 8:
                    // The press and move advance the tutorial to stage 9 and the release to stage
                    // 10; each step is checked separately.
                    touch(MotionEvent.ACTION_DOWN, cX(), cY() + ringRadius);
                    touch(MotionEvent.ACTION_MOVE, cX(), cY() + ringRadius);
                    assertEquals(9, factory.getDemoStage());
                    touch(MotionEvent.ACTION_UP, cX(), cY() + ringRadius);
                    assertEquals(10, factory.getDemoStage());
                    frame();
                    stage = 9;
                    break;
                case 10:
                    // Each text tells what its stage does: here + moves the selected time a minute.
                    assertTrue(text(R.string.ui_demo_navigation_buttons_message).contains("a minute"));
                    double before = selected();
                    tap(plusButton()[0], plusButton()[1]);
                    // From midnight, the pointer at the bottom of the dial, to 00:01.
                    assertEquals((before + 1 / 60d) % 24, selected(), 1e-9);
                    break;
                case 11:
                    // and a long press jumps to the next prayer.
                    assertTrue(text(R.string.ui_demo_navigation_buttons_longpress_message).contains("next or previous prayer"));
                    double from = selected();
                    longPress(plusButton());
                    assertEquals(new EventsController(controller.get()).getFirstTimeAfter(from) + 0.5 / 15, selected(), 1e-6);
                    // A tap on the message box moves the tutorial on once the long press has been
                    // checked.
                    tap(box.centerX(), box.centerY());
                    break;
                default:
                    tap(box.centerX(), box.centerY());
            }
        }
        assertEquals(15, factory.getDemoStage());
        frame();
        // After the last stage, the next frame returns the screen to view mode.
        assertEquals(DisplayState.ViewMode, surface.getDisplayState());
    }

    private SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private void headSlightlyWestOfNorth() {
        for (Sensor sensor : sensors().getSensorList(Sensor.TYPE_ALL)) {
            // 9.81 on z means the device lies flat, face up. The field points mostly along y with
            // a small x part: atan(0.07 / 20) ≈ 0.2 degrees off north.
            float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? new float[]{0, 0, 9.81f} : new float[]{0.07f, 20, -40};
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        }
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void pauseAndResumeKeepTheModeAndTheSelectedTime() throws Exception {
        // Saved by an earlier run: exploring at 05:07.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveState(1, 0, 0, 5, 7);
        start();
        assertEquals(DisplayState.ExploreMode, surface.getDisplayState());
        assertEquals(5 + 7 / 60d, selected(), 1e-9);
        // A press on the info circle that slides off it before the release.
        touch(MotionEvent.ACTION_DOWN, cX(), cY());
        touch(MotionEvent.ACTION_MOVE, cX(), 5);
        touch(MotionEvent.ACTION_UP, cX(), 5);
        // A full teardown, so whatever is saved on leaving is what the next start reads.
        controller.pause().stop().destroy();

        // The next start explores at the same minute.
        start();
        assertEquals(DisplayState.ExploreMode, surface.getDisplayState());
        assertEquals(5 + 7 / 60d, selected(), 1e-9);
    }
}
