package com.ik.flightherolib.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;

/**
 * Captures the row's item, position and views at bind time for use by FavouriteCallback.
 */
public class FavouriteClickListener implements View.OnClickListener{
    public final AirportItem item;
    public final AirportsAdapter adapter;
    public final int position;
    public final View view;
    public final ViewGroup group;

    public FavouriteClickListener(AirportsAdapter adapter, AirportItem item, int position, View view, ViewGroup group) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.view = view;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // Only real, non-custom airports can be favourited.
        if (item.itemType == BaseObject.SearchType.UNKNOWN_CODE || item.itemType == BaseObject.SearchType.NOTHING_FOUND
                || item.isCustom) {
            return;
        }

        // Toggles the favourite in the database, then FavouriteCallback refreshes the list.
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE)
                .execute(null, item, new FavouriteCallback(this));
    }

}
