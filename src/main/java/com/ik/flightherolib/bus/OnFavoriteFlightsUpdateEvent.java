package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;

import java.util.List;

/**
 * Load event whose load() reads all favourite flights from DBActionsController. When used with
 * loadAndPost, this happens on a worker thread before posting.
 */
public class OnFavoriteFlightsUpdateEvent extends BaseLoadEvent<List<FlightItem>> {
    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllFlightsFromFavourites();
    }
}
