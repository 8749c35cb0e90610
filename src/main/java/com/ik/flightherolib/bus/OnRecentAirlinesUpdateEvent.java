/*
 * Load event whose load() selects all recent airlines through DBActionsController. loadAndPost
 * runs that query on a background thread, then posts the event.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirlineItem;

import java.util.List;

public class OnRecentAirlinesUpdateEvent extends BaseLoadEvent<List<AirlineItem>> {

    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllAirlinesFromRecent();
    }
}
