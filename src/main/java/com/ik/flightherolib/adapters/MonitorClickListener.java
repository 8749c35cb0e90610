package com.ik.flightherolib.adapters;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.objects.FlightItem;

/**
 * Monitor button handler for one row in the FAVORITE list. It keeps the row view and parent so the
 * row can be redrawn once the database update finishes.
 */
public class MonitorClickListener implements View.OnClickListener {
    public final FlightsAdapter flightsAdapter;
    public final FlightItem flightItem;
    public final int position;
    public final View view;
    public final ViewGroup group;


    public MonitorClickListener(FlightsAdapter flightsAdapter, FlightItem flightItem, int position, View view, ViewGroup group) {

        this.flightsAdapter = flightsAdapter;
        this.flightItem = flightItem;
        this.position = position;
        this.view = view;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the serial executor.
        new MonitorTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
