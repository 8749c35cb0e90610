/*
 * Holds the parameters of a Foursquare check-in: venue, event, shout text, location and a
 * broadcast string, with plain getters and setters.
 */
package com.ik.flightherolib.externalservices.foursquare.criterias;

import android.location.Location;

public class CheckInCriteria {
    public String venueId;
    public String eventId;
    public String shout;
    public Location location;
    /**
     * The default is the lowercase getType() value of PUBLIC.
     */
    public String broadcast = BroadCastType.PUBLIC.getType();

    public String getBroadcast() {
        return broadcast;
    }

    public String getEventId() {
        return eventId;
    }

    public Location getLocation() {
        return location;
    }

    public String getShout() {
        return shout;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * Replaces broadcast with the given types joined by commas in argument order, e.g. (PRIVATE,
     * PUBLIC) gives "private,public". With no arguments the result is an empty string, and
     * duplicates are kept.
     */
    public void setBroadcast(BroadCastType... broadcastType) {
        broadcast = "";
        for (int i = 0; i < broadcastType.length; i++) {
            broadcast += broadcastType[i].getType();
            if (i != broadcastType.length - 1) broadcast += ",";
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setShout(String shout) {
        this.shout = shout;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
