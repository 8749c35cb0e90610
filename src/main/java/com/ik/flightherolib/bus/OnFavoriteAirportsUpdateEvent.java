package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirportItem;

import java.util.List;

/**
 * Load event filling eventObj with all favourite airports from DBActionsController. When sent
 * through loadAndPost, the query runs off the main thread.
 */
public class OnFavoriteAirportsUpdateEvent extends BaseLoadEvent<List<AirportItem>> {
    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllAirportsFromFavourites();
    }
}
