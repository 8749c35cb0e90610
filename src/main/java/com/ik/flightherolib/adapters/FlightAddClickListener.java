/*
 * Handles a tap on a flight row's favourite image, which the adapter reveals by swiping the row
 * right. A flight older than the delete-old-flights setting is refused with a toast. A fully
 * loaded flight goes to a DBConcurrent FAVOURITE task, and its FavouriteDbCallback then updates
 * the row. An incomplete flight that is not a favourite is handed to the adapter's load listener
 * instead.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;

public class FlightAddClickListener implements View.OnClickListener {

    /**
     * Adapter, item, holder and position are captured when the row is bound, and
     * FavouriteDbCallback reads them later.
     */
    public final FlightsAdapter flightsAdapter;
    public final FlightItem flightItem;
    public final FlightsAdapter.FlightsViewHolder holder;
    public final int position;

    public FlightAddClickListener(FlightsAdapter flightsAdapter, FlightItem flightItem, FlightsAdapter.FlightsViewHolder holder, int position) {
        this.flightsAdapter = flightsAdapter;
        this.flightItem = flightItem;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (SettingsDataHelper.isDeleteOldEnable()) {
            // The comparison is ">=", so a flight whose age equals the setting is refused too.
            if (FlightHeroUtils.howOldFlight(flightItem) >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
                // The adapter keeps one shared toast, so cancelling it first stops repeated taps
                // from queueing messages.
                if (flightsAdapter.toast != null) {
                    flightsAdapter.toast.cancel();
                }
                String message = flightsAdapter.mContext.getString(R.string.flight_not_added) + "\"" + flightsAdapter.mContext.getString(R.string.general) + "\"";
                flightsAdapter.toast = Toast.makeText(FlightHero.getInstance(), message, Toast.LENGTH_SHORT);
                flightsAdapter.toast.show();
                return;
            }
        }
        if (FlightHeroUtils.isFlightFull(flightItem)) {
            new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(flightsAdapter.mContext, flightItem, new FavouriteDbCallback(this));
        } else if (!flightItem.isFav) {
            // The adapter's load listener must be set before such a tap.
            flightsAdapter.getOnFlightLoadListener().onStartLoad(flightItem);
            // Setting loading also makes a tap on the row's foreground show the loading message
            // instead of opening the flight.
            flightItem.loading = true;
            holder.loading.setVisibility(flightItem.loading ? View.VISIBLE : View.GONE);
        }
    }


}
