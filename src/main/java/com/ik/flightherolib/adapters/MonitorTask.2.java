package com.ik.flightherolib.adapters;

import android.os.AsyncTask;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Runs setMonitored off the UI thread, then sets the tracking icon from item.isMonitored.
 */
public class MonitorTask extends AsyncTask<FlightItem, Void, Void> {
	private final MonitorClickListener listener;

	public MonitorTask(MonitorClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Void doInBackground(FlightItem... params) {
		DBActionsController.setMonitored(listener.item);
		return null;
	}

	@Override
	public void onPostExecute(Void aVoid) {
		listener.holder.setMonitoredState(listener.item.isMonitored);
	}
}
