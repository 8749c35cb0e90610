/*
 * Load event whose load() fetches all recent flights from DBActionsController into eventObj.
 * loadAndPost runs it on a worker thread before posting on the main thread.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;

import java.util.List;

public class OnRecentFlightsUpdateEvent extends BaseLoadEvent<List<FlightItem>> {

    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllFlightsFromRecent();
    }
}
