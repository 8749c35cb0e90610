/*
 * Bus event carrying a nearest count as a plain int.
 */
package com.ik.flightherolib.bus;

public class OnNearestUpdateEvent {
    public int nearestCount;

    public OnNearestUpdateEvent(int count) {
        this.nearestCount = count;
    }
}
