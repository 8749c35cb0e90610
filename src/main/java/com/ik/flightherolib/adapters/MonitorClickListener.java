package com.ik.flightherolib.adapters;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.adapters.FlightsAdapterNew.FlightsViewHolder;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Monitor button handler for one row in the FAVORITE list. For a FlightsAdapter row it keeps the
 * row view and parent so the row can be redrawn once the database update finishes; for a
 * FlightsAdapterNew row it keeps the holder whose tracking icon is then set.
 */
public class MonitorClickListener implements View.OnClickListener {
    public final FlightsAdapter flightsAdapter;
    public final FlightItem flightItem;
    public final int position;
    public final View view;
    public final ViewGroup group;
    // FlightsAdapterNew rows
    final FlightsViewHolder holder;


    public MonitorClickListener(FlightsAdapter flightsAdapter, FlightItem flightItem, int position, View view, ViewGroup group) {

        this.flightsAdapter = flightsAdapter;
        this.flightItem = flightItem;
        this.position = position;
        this.view = view;
        this.group = group;
        this.holder = null;
    }

    public MonitorClickListener(FlightsViewHolder holder, FlightItem item) {
        this.flightsAdapter = null;
        this.flightItem = item;
        this.position = -1;
        this.view = null;
        this.group = null;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the serial executor.
        new MonitorTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
