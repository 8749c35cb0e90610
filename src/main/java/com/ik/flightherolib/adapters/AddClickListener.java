/*
 * Handles a tap on a flight row's add control and picks one of three outcomes: refuse a flight
 * that is too old with a toast, pass a flight with full data to a DBConcurrent task in FAVOURITE
 * mode whose FavoriteCallback updates the row, or ask the adapter's load listener to fetch missing
 * data. The toast is kept on the holder's adapter, so only one message is visible at a time.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FlightsAdapterNew.FlightsViewHolder;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;

public class AddClickListener implements View.OnClickListener {
	final FlightsViewHolder holder;
	final FlightItem item;

	public AddClickListener(FlightsViewHolder holder, FlightItem item) {
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onClick(View v) {

		// A flight is refused when old-flight deletion is on and its age reaches the configured
		// limit; with a limit of 3, an age of 3 is already refused.
		if (SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight(item) >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
			// Cancelling the previous toast keeps repeated taps from stacking messages.
			if(holder.adapter.toast != null) {
				holder.adapter.toast.cancel();
			}

			String message = holder.itemView.getContext().getString(R.string.flight_not_added) + "\""
					+ holder.itemView.getContext().getString(R.string.general) + "\"";

			holder.adapter.toast = Toast.makeText(FlightHero.getInstance(), message,
					Toast.LENGTH_SHORT);
			holder.adapter.toast.show();

		} else if (FlightHeroUtils.isFlightFull(item)) {
			new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(holder.itemView.getContext(), item, new FavoriteCallback(this));
		} else if (!item.isFav) {
			holder.adapter.loadListener.onStartLoad(item);
			// Setting loading makes a tap on the row's foreground show a loading message instead
			// of opening details.
			item.loading = true;
			holder.loading.setVisibility(item.loading ? View.VISIBLE : View.GONE);
		}
	}
}
