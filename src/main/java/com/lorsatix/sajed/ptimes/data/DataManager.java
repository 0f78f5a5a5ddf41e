/*
 * A single contract that returns an int time color for an Event.
 */
package com.lorsatix.sajed.ptimes.data;

import com.lorsatix.sajed.ptimes.model.Event;

public interface DataManager {

    public int getTimeColor(Event event);

}
