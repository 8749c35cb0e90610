/*
 * Load event whose load() puts every photo from DataStorage into eventObj. Through loadAndPost,
 * that read happens on a worker thread before posting.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.utils.DataStorage;

import java.util.List;

public class OnTicketsUpdateEvent extends BaseLoadEvent<List<PhotoItem>> {

    public OnTicketsUpdateEvent() {
    }

    @Override
    public void load() {
        this.eventObj = DataStorage.getAllPhotos();
    }
}
