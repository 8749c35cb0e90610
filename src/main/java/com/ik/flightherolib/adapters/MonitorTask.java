package com.ik.flightherolib.adapters;

import android.os.AsyncTask;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Marks the captured flight as monitored off the UI thread and then redraws its row. The varargs
 * passed to execute are ignored.
 */
public class MonitorTask extends AsyncTask<FlightItem, Void, Void> {

    public final MonitorClickListener clickListener;

    public MonitorTask(MonitorClickListener monitorClickListener) {
        this.clickListener = monitorClickListener;
    }


    @Override
    public Void doInBackground(FlightItem... flightItems) {
        DBActionsController.setMonitored(this.clickListener.flightItem);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (clickListener.holder != null) {
            // FlightsAdapterNew row: sets the tracking icon from item.isMonitored.
            clickListener.holder.setMonitoredState(clickListener.flightItem.isMonitored);
            return;
        }
        // Runs on the UI thread. Because the stored view is passed as convertView, it is rebound
        // in place and no new view is inflated.
        this.clickListener.flightsAdapter.getView(this.clickListener.position, this.clickListener.view, this.clickListener.group);
    }
}
