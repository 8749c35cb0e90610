/*
 * Load event whose load() selects all trips through DBActionsController into eventObj. loadAndPost
 * runs that query on a background thread and then posts on the main thread.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.server.TripItem;

import java.util.List;

public class OnTripsUpdateEvent extends BaseLoadEvent<List<TripItem>> {

    public OnTripsUpdateEvent() {
    }

    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllTrips();
    }
}
