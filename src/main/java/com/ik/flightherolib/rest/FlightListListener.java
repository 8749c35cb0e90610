/*
 * Hands a fetched flight list to a LandedStatisticsTask, which builds landed-flight statistics off
 * the main thread. That task reads the stored callback and user item back when it finishes.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import com.apihelper.Request;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.UserItem;

import java.util.List;

public final class FlightListListener implements Request.Listener<List<FlightItem>> {
    public final DataLoader.AsyncCallback callback;
    public final UserItem item;

    public FlightListListener(DataLoader.AsyncCallback callback, UserItem item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onResponse(List<FlightItem> response) {
        LandedStatisticsTask task = new LandedStatisticsTask(this, response);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing on
        // the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
