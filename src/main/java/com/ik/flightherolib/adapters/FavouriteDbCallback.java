/*
 * Runs when the DBConcurrent FAVOURITE task started by FlightAddClickListener finishes, and
 * updates that listener's row from the flight's isFav flag.
 */
package com.ik.flightherolib.adapters;

import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.database.DBConcurrent;

public class FavouriteDbCallback implements DBConcurrent.Callback {

    public final FlightAddClickListener clickListener;

    public FavouriteDbCallback(FlightAddClickListener flightAddClickListener) {
        this.clickListener = flightAddClickListener;
    }

    @Override
    public void onPostExecute() {
        // In the favourites list the clicked row is removed by the position captured at bind time;
        // other lists keep the row and only redraw its icons.
        if (this.clickListener.flightsAdapter.mListType == BaseListMode.FAVORITE) {
            this.clickListener.flightsAdapter.remove(this.clickListener.position);
        } else {
            this.clickListener.flightsAdapter.updateFavImages(this.clickListener.holder, this.clickListener.flightItem.isFav);
        }
    }
}
