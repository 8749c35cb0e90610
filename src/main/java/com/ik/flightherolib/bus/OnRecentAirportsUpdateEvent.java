/*
 * Load event filling eventObj with all recent airports from DBActionsController. Posted through
 * loadAndPost, the query runs on a background thread.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirportItem;

import java.util.List;

public class OnRecentAirportsUpdateEvent extends BaseLoadEvent<List<AirportItem>> {

    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllAirportsFromRecent();
    }
}
