package com.ik.flightherolib.adapters;

import android.os.AsyncTask;
import android.view.View;

import com.ik.flightherolib.adapters.FlightsAdapterNew.FlightsViewHolder;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Handles clicks on the tracking button of FAVORITE rows.
 */
public class MonitorClickListener implements View.OnClickListener {
	final FlightsViewHolder holder;
	final FlightItem item;

	public MonitorClickListener(FlightsViewHolder holder, FlightItem item) {
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// The thread pool lets this run alongside other AsyncTasks instead of queuing serially.
		new MonitorTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


}
