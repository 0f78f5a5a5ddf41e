/*
 * Keeps one event row's title text and colour ribbon views, found once when the row is created, so
 * rows can be rebound without searching the view tree again.
 */
package com.lorsatix.sajed.ptimes.ui.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Event;

@SuppressWarnings("unused")
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final View ribbon;


    public ItemViewHolder(View v) {
        super(v);

        this.ribbon = v.findViewById(R.id.view_ribbon);
        this.title = (TextView) v.findViewById(R.id.textView_event_title);
    }

    public void setEvent(Event event) {
        // The title and formatted time are joined with one space.
        this.title.setText(String.format("%s %s", event.title, event.getTimeFormatted()));
        this.ribbon.setBackgroundColor(event.getColor());
    }
}
