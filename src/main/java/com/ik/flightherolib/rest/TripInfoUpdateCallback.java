/*
 * Final step of route optimization, after durations are stored. It posts an OnTripInfoUpdateEvent
 * for the trip and tells the original task's callback true, reaching both through the
 * DurationStoreTask's owner.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnTripInfoUpdateEvent;

public class TripInfoUpdateCallback implements DataLoader.AsyncCallback<Boolean> {
    public final DurationStoreTask durationTask;

    public TripInfoUpdateCallback(DurationStoreTask durationTask) {
        this.durationTask = durationTask;
    }

    @Override
    public void onResult(Boolean result) {
        // The result flag is not checked, so the event is posted for any reply.
        BusProvider.post(new OnTripInfoUpdateEvent(durationTask.owner.task.trip));

        if (durationTask.owner.task.callback != null) {
            durationTask.owner.task.callback.onResult(true);
        }
    }
}
