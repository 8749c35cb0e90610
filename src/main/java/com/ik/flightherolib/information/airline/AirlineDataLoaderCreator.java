/*
 * Gives the airline screen a factory that makes a new AirlineDataLoader each time create is
 * called, and holds the activity so the loader can reach its item and helpers.
 */
package com.ik.flightherolib.information.airline;

import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.objects.AirlineItem;

public class AirlineDataLoaderCreator extends AbstactInformationActivity<AirlineItem>.DataLoaderCreator {
	public final AirlineInformationActivity activity;

	public AirlineDataLoaderCreator(AirlineInformationActivity activity) {
		// DataLoaderCreator is an inner class of the activity base type, so the activity is passed
		// as its enclosing instance.
		activity.super();
		this.activity = activity;
	}

	@Override
	public AbstactInformationActivity<AirlineItem>.DataLoader create() {
		return new AirlineDataLoader(this);
	}
}
