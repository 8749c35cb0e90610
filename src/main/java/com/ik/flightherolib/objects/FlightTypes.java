/*
 * Five flight categories: base, connection, their return variants, and schedule.
 */
package com.ik.flightherolib.objects;

public enum  FlightTypes {

    BASE,
    BASE_RETURN,
    CONNECTION,
    CONNECTION_RETURN,
    SCHEDULE;
}
