package com.ik.flightherolib.bus;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirlineItem;

import java.util.List;

/**
 * Load event whose load() queries DBActionsController for all favourite airlines into eventObj.
 * Under loadAndPost, that query runs on a background thread.
 */
public class OnFavoriteAirlinesUpdateEvent extends BaseLoadEvent<List<AirlineItem>> {

    @Override
    public void load() {
        this.eventObj = DBActionsController.selectAllAirlinesFromFavourites();
    }
}
