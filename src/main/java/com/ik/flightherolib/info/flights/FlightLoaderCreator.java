/*
 * Gives the activity's base loader a FlightDataLoader for each load and decides beforehand whether
 * a network pre-load must run first. onComplete runs at once, except when a pre-load is started;
 * FlightLoadListener then runs it when the load is final.
 */
package com.ik.flightherolib.info.flights;

import android.text.TextUtils;

import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.rest.MultiRestStrategy;

public class FlightLoaderCreator extends AbstractInfoActivity<FlightItem>.DataLoaderCreator {
	final FlightInfoActivity activity;

	public FlightLoaderCreator(FlightInfoActivity activity) {
		activity.super();
		this.activity = activity;
	}

	@Override
	public AbstractInfoActivity<FlightItem>.DataLoader create() {
		return new FlightDataLoader(this);
	}

	@Override
	public void preLoad(final Runnable onComplete) {
		if (activity.item == null) {
			if (onComplete != null) {
				onComplete.run();
			}
		} else {
			// A copy taken before the pre-load, which FlightLoadListener uses if the activity has
			// no item afterwards.
			final FlightItem cachedItem = new FlightItem();
			cachedItem.clone(activity.item);

			// Fresh flights that are not favourites, or whose status starts with "l", need no
			// pre-load.
			if (!ModelsUtils.isOld(activity.item) && (!activity.item.isFav || activity.item.status.toLowerCase().toString().startsWith("l"))) {
				if (onComplete != null) {
					onComplete.run();
				}
			} else {
				final FlightSearchCommand command = new FlightSearchCommand(activity.item);
				command.context = activity;
				// A pre-load needs an info URL; without one the load continues at once.
				if (!TextUtils.isEmpty(activity.item.infoUrl)) {
					MultiRestStrategy.request().preLoad(command, new FlightLoadListener(this, command, cachedItem, onComplete));
				} else {
					if (onComplete != null) {
						onComplete.run();
					}
				}
			}
		}
	}
}
