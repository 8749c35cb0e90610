/*
 * Bus event wrapping one TripItem, readable through the public field or through getTrip.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.objects.server.TripItem;

public class OnTripInfoUpdateEvent {
    public TripItem trip;

    public OnTripInfoUpdateEvent(TripItem trip) {
        this.trip = trip;
    }

    public TripItem getTrip() {
        return trip;
    }
}
