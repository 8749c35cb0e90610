/*
 * Immutable bus event carrying only whether the side menu is active.
 */
package com.ik.flightherolib;

public class SideMenuActiveEvent {

    public final boolean isActive;

    public SideMenuActiveEvent(boolean isActive) {
        this.isActive = isActive;
    }
}
