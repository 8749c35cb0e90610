/*
 * Handles the server's reply to saving an optimized trip order. When the task asked for serial
 * ordering, it sorts the holders and, for two or more, starts DurationStoreTask to fetch travel
 * times. The task's callback is told true in every case.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import com.ik.flightherolib.objects.server.ItemHolder;

import java.util.Collections;
import java.util.List;

public class RouteOptimizeCallback implements DataLoader.AsyncCallback<Boolean> {
    public final RouteOptimizeTask task;
    public final List<ItemHolder> holders;

    public RouteOptimizeCallback(RouteOptimizeTask task, List<ItemHolder> holders) {
        this.task = task;
        this.holders = holders;
    }

    @Override
    public void onResult(Boolean result) {
        if (task.sortBySerial) {
            // The list is sorted in place, and DurationStoreTask then reads this same list.
            Collections.sort(holders, ItemHolder.getCompareBySerial());

            if (holders.size() > 1) {
                DurationStoreTask durationTask = new DurationStoreTask(this);
                durationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // This fires immediately, before any durations are stored, so the callback can run a
        // second time later from TripInfoUpdateCallback.
        if (task.callback != null) {
            task.callback.onResult(true);
        }
    }
}
