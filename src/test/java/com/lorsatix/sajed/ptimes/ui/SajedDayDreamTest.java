/*
 * Runs the screen-saver dream under Robolectric with native graphics and hands it a window the way
 * the system would. It then pumps frames by moving the fake clock, and checks three things: that
 * the first view in the dream is a TimeCircleView, that its drawn text names the prayer at index 2
 * with its time and remaining time, and that it has moved after twenty seconds. setUp keeps the
 * TimeZone that TestDay.noon returns, and tearDown sets it back as the default, so the day the
 * test pins does not leak into other tests.
 */
package com.lorsatix.sajed.ptimes.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorsatix.sajed.ptimes.TestDay;
import com.lorsatix.sajed.ptimes.ui.views.TimeCircleView;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class SajedDayDreamTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TestDay.noon();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dreamShowsMovingTimeCircleWithNextPrayer() throws Exception {
        // Five prayer times in hours; the assertions below read the prayer at index 2, which here
        // is 12.5, that is 12:30.
        TestDay.placePrayers(app, 4, 9, 12.5, 17, 20);
        SajedDayDream dream = Robolectric.buildService(SajedDayDream.class).create().get();
        // The system's part: the dream gets a window, then is attached to it.
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // The test cannot call onWindowCreated directly, so it is reached by reflection and made
        // accessible before the call.
        Method windowCreated = DreamService.class.getDeclaredMethod("onWindowCreated", Window.class);
        windowCreated.setAccessible(true);
        windowCreated.invoke(dream, window);
        // Frames come only when the clock moves; none holds the main thread for a second.
        ShadowChoreographer.setPaused(true);
        dream.onAttachedToWindow();
        // Each frameAfter moves the fake clock one second, yet both must finish in under one real
        // second (1000_000_000 ns), so no frame may block the main thread.
        long started = System.nanoTime();
        frameAfter(1);
        frameAfter(1);
        assertTrue(System.nanoTime() - started < 1000_000_000L);

        // The content frame's first child is the dream's layout, and that layout's first child
        // must be the circle.
        ViewGroup container = (ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        View circle = container.getChildAt(0);
        assertTrue(circle instanceof TimeCircleView);
        final List<String> texts = new ArrayList<>();
        // A Canvas that records the string of every drawText call, so the assertions can check
        // what the circle wrote; the 250 by 250 bitmap only gives it somewhere to draw.
        circle.draw(new Canvas(Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        EventsController events = new EventsController(app);
        assertTrue(texts.toString(), texts.contains("Asr"));
        assertTrue(texts.toString(), texts.contains(events.getPrayerByIndex(2).getTimeFormatted()));
        // The expected countdown is built by EventsController from its own reading of the current
        // time to the index-2 prayer, so it must match the text the circle drew.
        String left = events.makeRemainingTimeText(events.getTimeNowDouble(), events.getPrayerByIndex(2).getTime());
        assertTrue(texts + " has " + left, texts.contains(left));

        float x = circle.getX();
        float y = circle.getY();
        // Twenty seconds later at least one of the two coordinates must differ from its earlier
        // value.
        frameAfter(20);
        assertTrue(x != circle.getX() || y != circle.getY());
    }

    /**
     * With the choreographer paused, a frame callback can only run once the shadow clock has been
     * advanced and the main looper idled, in that order.
     */
    private static void frameAfter(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
