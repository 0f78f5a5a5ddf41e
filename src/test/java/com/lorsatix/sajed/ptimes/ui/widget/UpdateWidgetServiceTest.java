/*
 * Robolectric tests that create widgets of four providers through Robolectric's widget manager,
 * with HostAppWidgetManager installed so that updates reach the created views. Each test starts
 * UpdateWidgetService with a widget_key extra and checks which widgets were redrawn. Before each
 * start every widget is blanked, so content that reappears shows that start drew that widget. One
 * service controller is reused across the starts in a test, so tick registration and teardown can
 * be checked on it.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import static com.lorsatix.sajed.ptimes.ui.widget.WidgetsTest.ROWS;
import static com.lorsatix.sajed.ptimes.ui.widget.WidgetsTest.assertOpens;
import static com.lorsatix.sajed.ptimes.ui.widget.WidgetsTest.background;
import static com.lorsatix.sajed.ptimes.ui.widget.WidgetsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.TestDay;
import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class UpdateWidgetServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private TimeZone zone;
    private ServiceController<UpdateWidgetService> service;

    @Before
    public void setUp() {
        // TestDay.noon runs before each test, and the zone it returns is set back as the default
        // after the test.
        zone = TestDay.noon();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void widgetKeysRedrawTheirWidgetsAndTicksKeepNextTimeCurrent() {
        // Prayers are placed at 4, 9, 12.5, 17 and 20 hours. With this setup the test expects Asr,
        // the third, to be next.
        TestDay.placePrayers(app, 4, 9, 12.5, 17, 20);
        View next = widget(NextAppWidgetProvider.class, R.layout.next_appwidget);
        View circle = widget(CircleAppWidgetProvider.class, R.layout.circle_widget_layout);
        View list = widget(ListWidgetProvider.class, R.layout.list_appwidget);
        View small = widget(ListMiniWidgetProvider.class, R.layout.list_appwidget_small);

        mark(next, circle, list, small);
        // Key 0 redraws the next and circle widgets only: the next-time text and the circle's
        // click return, while both list widgets stay blank.
        start(0);
        assertEquals("Asr", text(next, R.id.nextTimeTV));
        assertOpens(circle, MainViewActivity.class);
        assertEquals("", text(list, R.id.asrValueTV));
        assertEquals("", text(small, R.id.asrValueTV));

        String asr = new EventsController(app).getPrayerByIndex(2).getTimeFormatted();
        mark(next, circle, list, small);
        // Key 2 redraws only the big list. The small list stays blank.
        start(2);
        assertEquals(asr, text(list, R.id.asrValueTV));
        assertEquals("", text(small, R.id.asrValueTV));
        // No prayer is in progress, so the next one, Asr, is the highlighted row.
        int highlight = app.getColor(R.color.widget_highlight_bg);
        int dark = app.getColor(R.color.widget_dark_bg);
        for (int i = 0; i < 5; i++) {
            // Row 2 must take the highlight colour and every other row the dark colour.
            assertEquals(i == 2 ? highlight : dark, background(list, ROWS[i]));
        }

        mark(next, circle, list, small);
        // Key 1 redraws both lists but not the next widget, whose text stays blank until a time
        // tick arrives.
        start(1);
        assertEquals(asr, text(list, R.id.asrValueTV));
        assertEquals(asr, text(small, R.id.asrValueTV));
        assertEquals("", text(next, R.id.nextTimeTV));

        // The tick broadcast reaches the receiver the service registered, which redraws the next
        // widget.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asr", text(next, R.id.nextTimeTV));
        // The three starts leave one tick receiver, which goes with the service.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        // Destroying the service must leave no receiver for time ticks.
        service.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void prayerInProgressHighlightsItsRowInItsColour() {
        // Asr is placed at 11.98 hours so it counts as in progress, and its row takes the prayer's
        // own colour instead of the highlight.
        TestDay.placePrayers(app, 4, 9, 11.98, 17, 20);
        View list = widget(ListWidgetProvider.class, R.layout.list_appwidget);
        start(2);
        assertEquals(new EventsController(app).getPrayerByIndex(2).getColor(), background(list, R.id.asrLayout));
    }

    private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // createWidget returns the new widget's id, and getViewFor returns the view for that id,
        // which the updates are applied to.
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(provider, layout));
    }

    /** Starts the one service again, as each widget's refresh does. */
    private void start(int key) {
        Intent intent = new Intent(app, UpdateWidgetService.class).putExtra("widget_key", key);
        // The service is created once and reused, so all starts in one test share its state,
        // including its tick receiver.
        if (service == null) service = Robolectric.buildService(UpdateWidgetService.class).create();
        // Each start delivers the intent with flags 0 and start id 1, then idles so posted updates
        // are applied.
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Blanks what each widget shows, so a widget that is redrawn can be told from one that is not.
     */
    private static void mark(View next, View circle, View list, View small) {
        ((TextView) next.findViewById(R.id.nextTimeTV)).setText("");
        // Clearing the circle's click listener means a redraw can be detected by the click intent
        // being set again, which assertOpens checks.
        circle.setOnClickListener(null);
        ((TextView) list.findViewById(R.id.asrValueTV)).setText("");
        ((TextView) small.findViewById(R.id.asrValueTV)).setText("");
    }
}
