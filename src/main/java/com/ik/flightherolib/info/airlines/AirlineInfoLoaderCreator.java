/*
 * Supplies AirlineInfoDataLoader instances for one AirlineInfoActivity, bound to it by the
 * enclosing-instance super call. Each call to create makes a new loader.
 */
package com.ik.flightherolib.info.airlines;

import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.objects.AirlineItem;

public class AirlineInfoLoaderCreator extends AbstractInfoActivity<AirlineItem>.DataLoaderCreator {
	public final AirlineInfoActivity activity;

	public AirlineInfoLoaderCreator(AirlineInfoActivity activity) {
		activity.super();
		this.activity = activity;
	}

	@Override public AbstractInfoActivity<AirlineItem>.DataLoader create() {
		return new AirlineInfoDataLoader(this);
	}
}
