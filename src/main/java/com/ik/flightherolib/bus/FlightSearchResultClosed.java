/*
 * Marker event with no payload; only its type is meaningful.
 */
package com.ik.flightherolib.bus;

public class FlightSearchResultClosed {
}
