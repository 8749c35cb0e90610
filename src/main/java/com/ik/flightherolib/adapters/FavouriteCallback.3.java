package com.ik.flightherolib.adapters;

import com.ik.flightherolib.database.DBConcurrent;

/**
 * Runs after the favourite database task and redraws the row's icons from the item's current
 * isFav.
 */
public class FavouriteCallback implements DBConcurrent.Callback {
    public final FavouriteClickListener clickListener;

    public FavouriteCallback(FavouriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPostExecute() {
        clickListener.adapter.updateFavImages(clickListener.holder, clickListener.item.isFav);
    }
}
