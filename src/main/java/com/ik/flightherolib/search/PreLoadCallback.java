/*
 * Reacts to the end of one flight's preload in the fragment's sequential refresh chain. It fetches
 * the flight synchronously, stores it through a DBConcurrent FAVOURITE task, and then queues the
 * next index on the UI thread.
 */
package com.ik.flightherolib.search;

import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.FlightHeroUtils;

public class PreLoadCallback implements MultiRestStrategy.OnLoadListener {

	public final SearchFlightResultFragment fragment;
	public final FlightSearchCommand command;
	public final FlightItem item;
	public final int index;

	public PreLoadCallback(SearchFlightResultFragment fragment, FlightSearchCommand command, FlightItem item, int index) {
		this.fragment = fragment;
		this.command = command;
		this.item = item;
		this.index = index;
	}

	@Override
	public void onLoad(boolean result) {
		// Runs on whatever thread MultiRestStrategy calls back on; the result is what gets saved
		// below.
		final FlightItem flightItem = MultiRestStrategy.request().flightSync(command);

		// A failed load with an incomplete flight returns early when the strategy asks for a
		// repeat. Nothing is saved, onEndLoad is not called and the chain does not advance from
		// here.
		if (!result && !FlightHeroUtils.isFlightFull(flightItem)) {
			if (MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
				return;
			}
		}

		MultiRestStrategy.request().postLoad(command, null);

		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(fragment.getActivity(), flightItem, new DbLoadEndCallback(this));
		// The next load is queued right after the database task starts, without waiting for it to
		// finish.
		fragment.getActivity().runOnUiThread(new NextLoadRunnable(this));
	}
}
