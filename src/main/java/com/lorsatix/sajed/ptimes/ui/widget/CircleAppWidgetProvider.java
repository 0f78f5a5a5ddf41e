/*
 * Renders a TimeCircleView off-screen for each widget instance and pushes the resulting bitmap
 * into that widget's RemoteViews. For each widget id it builds a fresh EventsController. From it,
 * it feeds the view the event list and the next event's title, formatted time and remaining-time
 * text. It then gives the view a fixed 250 by 250 pixel size and reads its drawing cache as the
 * widget image.
 */
package com.lorsatix.sajed.ptimes.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.RectF;
import android.widget.RemoteViews;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.ui.views.TimeCircleView;
import com.lorsatix.sajed.ptimes.utils.EventsController;

import java.util.Calendar;

public class CircleAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Every widget id gets its own RemoteViews, controller and view, so nothing is carried
        // over between iterations.
        for (int aWidgetId : appWidgetIds) {
            RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.circle_widget_layout);

            EventsController eventsController = new EventsController(context);
            TimeCircleView circleView = new TimeCircleView(context);

            circleView.setPrayerTimes(eventsController.getEventList());

            Event nextEvent = eventsController.getNextEvent();
            // Minutes from now until the next event are taken from the controller's decimal "now"
            // and the event time, then turned into text below; getNextEvent is relied on to return
            // an event because its fields are read directly.
            int timeUltil = eventsController.timePeriodMinutes(eventsController.getTimeNowDouble(), nextEvent.getTime());

            circleView.setTimeParameters(
                    Calendar.getInstance(),
                    nextEvent.title,
                    nextEvent.getTimeFormatted(),
                    eventsController.makeRemainingTimeText(timeUltil));

            circleView.setBgFillColor(false);
            // The view is never attached to a window, so it has to be measured and laid out by
            // hand; without this layout it has zero size and draws nothing.
            circleView.measure(250, 250);
            circleView.layout(0, 0, 250, 250);
            // Insetting 10 pixels inside the 250 pixel square gives a circle area from 10 to 240,
            // 230 pixels across.
            circleView.setIndicatorBounds(new RectF(10, 10, 240, 240));

            // Render the view off-screen and hand the bitmap to the widget
            circleView.setDrawingCacheEnabled(true);

            // Because caching was just enabled, getDrawingCache draws the laid-out view into a
            // bitmap that RemoteViews carries to the widget host.
            appWidgetView.setImageViewBitmap(R.id.circleWidget_ImageView, circleView.getDrawingCache());

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(aWidgetId, appWidgetView);
        }


    }
}
