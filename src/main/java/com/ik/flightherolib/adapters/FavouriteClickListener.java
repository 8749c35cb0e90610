package com.ik.flightherolib.adapters;

import android.view.View;

import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseObject;

/**
 * Each listener is created per bind and tied to one row and its airline.
 */
public class FavouriteClickListener implements View.OnClickListener {
    public final AirlinesAdapterNew.AirlinesViewHolder holder;
    public final AirlineItem airline;

    public FavouriteClickListener(AirlinesAdapterNew.AirlinesViewHolder holder, AirlineItem airline) {
        this.holder = holder;
        this.airline = airline;
    }


    @Override
    public void onClick(View v) {
        // Only real airlines can be favourited. Unknown codes, placeholders and custom airlines
        // are ignored.
        if(airline.itemType != BaseObject.SearchType.UNKNOWN_CODE && airline.itemType!=BaseObject.SearchType.NOTHING_FOUND && !airline.isCustom) {
            new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(null, airline, new FavouriteCallback(this));
        }
    }


}
