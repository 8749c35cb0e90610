/*
 * Finishes the network pre-load that FlightLoaderCreator starts. When the strategy reports a load,
 * the flight is fetched synchronously, merged into the activity's item if it is complete, and the
 * pending continuation runs.
 */
package com.ik.flightherolib.info.flights;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.FlightHeroUtils;

public class FlightLoadListener implements MultiRestStrategy.OnLoadListener {
	private final FlightSearchCommand command;
	private final FlightItem cachedItem;
	private final Runnable onComplete;
	private final FlightLoaderCreator creator;

	public FlightLoadListener(FlightLoaderCreator flightLoaderCreator, FlightSearchCommand command, FlightItem cachedItem, Runnable onComplete) {
		this.creator = flightLoaderCreator;
		this.command = command;
		this.cachedItem = cachedItem;
		this.onComplete = onComplete;
	}

	@Override
	public void onLoad(boolean fromCache) {
		FlightItem itemFromCache = MultiRestStrategy.request().flightSync(command);
		// The load counts as final when it came from cache, when the result is full, or when the
		// strategy says an empty result should not be repeated. Otherwise nothing happens and
		// onComplete waits for a later onLoad.
		if (fromCache || FlightHeroUtils.isFlightFull(itemFromCache) || !MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
			MultiRestStrategy.request().postLoad(command, null);
			if (creator.activity.item != null && FlightHeroUtils.isFlightFull(itemFromCache)) {
				creator.activity.item.clone(itemFromCache);
			}
			// With no item on the activity, the copy taken before the pre-load is used.
			if (creator.activity.item == null) {
				creator.activity.item = cachedItem;
			}
			if (onComplete != null) {
				onComplete.run();
			}
		}
	}
}
