package com.lorsatix.sajed.ptimes.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget host's part that Robolectric leaves out: an update sent to a provider reaches every
 * widget of that provider, and a partial update is laid over what each widget shows.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // A provider-wide update goes to the id-array overload, which updates every widget of the
        // provider.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
        // reapply keeps what each widget already shows and runs only these views' actions on it.
        for (int id : ids) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
    }
}
