/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.ik.flightherolib.bus;

public class AccessFineLocationEvent {
}
