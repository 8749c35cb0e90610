/*
 * Works through an ordered list of trip items in the background. It looks up the travel time
 * between each adjacent pair and stores it, then fills durations back onto the holders. Finally it
 * sends the edited trip through DataLoader. It reads the holders and the trip from the
 * RouteOptimizeCallback that started it, and TripInfoUpdateCallback later reaches that owner again
 * through this task.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.server.ItemHolder;

public class DurationStoreTask extends AsyncTask<Void, Void, Void> {
    public final RouteOptimizeCallback owner;

    public DurationStoreTask(RouteOptimizeCallback routeCallback) {
        super();
        owner = routeCallback;
    }

    @Override
    public Void doInBackground(Void... params) {
        // The loop walks adjacent pairs (i, i+1), so n holders give n-1 lookups, each made on this
        // worker thread.
        for (int i = 0; i < owner.holders.size() - 1; i++) {
            ItemHolder item1 = owner.holders.get(i);
            ItemHolder item2 = owner.holders.get(i + 1);

            // Pairs missing a position needed for the lookup are skipped.
            if (item1.getPos(true) != null && item2.getPos(false) != null) {
                ItemHolder.DurationTime time = new ItemHolder.DurationTime(item1, item2);
                int duration = DirectionRest.getDirectionSinc(item1, item2,
                        item2.getTripTypeForDirection());
                // Only a positive duration marks the later item as optimized and gets persisted. A
                // zero or negative result leaves both tables untouched.
                if (duration > 0) {
                    item2.isOptimized = true;
                    StorageHelper.getInstance().getTripItemHolderTable().update(item2);
                    time.setDuration(item2.tripItemType, duration);
                    StorageHelper.getInstance().getDurationTable().insert(time);
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // This runs on the main thread after every pair has been handled, so fill can read back
        // the durations written above before the trip edit is sent.
        StorageHelper.getInstance().getDurationTable().fill(owner.holders);
        DataLoader.editTripItem(owner.task.trip, owner.holders, new TripInfoUpdateCallback(this));
    }
}
