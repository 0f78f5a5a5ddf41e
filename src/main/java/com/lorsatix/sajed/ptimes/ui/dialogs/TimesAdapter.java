/*
 * Feeds a list of events to a RecyclerView. The framework asks getItemCount for the size, creates
 * rows from the event item layout in onCreateViewHolder and binds the event at each position
 * through ItemViewHolder.
 */
package com.lorsatix.sajed.ptimes.ui.dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.Event;

import java.util.List;

public class TimesAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final List<Event> eventList;
    private Context context;

    public TimesAdapter(Context c, List<Event> list) {
        this.eventList = list;
        this.context = c;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params, while the RecyclerView attaches it.
        View item = inflater.inflate(R.layout.layout_event_list_item, parent, false);

        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.setEvent(eventList.get(position));
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }
}
