/*
 * Broadcast options for a check-in, each carrying the lowercase string that CheckInCriteria joins
 * into its broadcast value.
 */
package com.ik.flightherolib.externalservices.foursquare.criterias;

public enum BroadCastType {
    PRIVATE("private"),
    PUBLIC("public");

    public String type;

    private BroadCastType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
