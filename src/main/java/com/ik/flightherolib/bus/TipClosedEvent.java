/*
 * Bus event carrying the unique id string of the closed tip.
 */
package com.ik.flightherolib.bus;

public class TipClosedEvent {
    public String uniqueId;

    public TipClosedEvent(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
