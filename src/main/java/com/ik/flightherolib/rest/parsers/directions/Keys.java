/*
 * Field names the directions parsers look up: the routes array, each route's legs and waypoint
 * order, and leg durations.
 */
package com.ik.flightherolib.rest.parsers.directions;

public class Keys
{
    public static final String WAYPOINT_ORDER = "waypoint_order";
    public static final String ROUTES = "routes";
    public static final String LEGS = "legs";
    public static final String DURATION = "duration";
    public static final String VALUE = "value";
}
