/*
 * Holds the JSON field names that the flight parsers pass to path, one constant per key. The same
 * name is reused at different depths. CODE, for example, appears under the airline, owner,
 * aircraft model and airport nodes. STATUS appears twice in the status, generic, status, type
 * chain.
 */
package com.ik.flightherolib.rest.parsers.flightradar;

public class Keys {

    public static final String DEFAULT = "default";
    public static final String AIRLINE = "airline";
    public static final String ALTERNATIVE = "alternative";
    public static final String IDENTIFICATION = "identification";
    public static final String OWNER = "owner";
    public static final String CODE = "code";
    public static final String IATA = "iata";
    public static final String ICAO = "icao";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String STATUS = "status";
    public static final String TEXT = "text";
    public static final String TYPE = "type";
    public static final String GENERIC = "generic";
    public static final String ORIGIN = "origin";
    public static final String DESTINATION = "destination";
    public static final String INFO = "info";
    public static final String TERMINAL = "terminal";
    public static final String GATE = "gate";
    public static final String BAGGAGE = "baggage";
    public static final String TIME = "time";
    public static final String SCHEDULED = "scheduled";
    public static final String DEPARTURE = "departure";
    public static final String ARRIVAL = "arrival";
    public static final String ESTIMATED = "estimated";
    public static final String REAL = "real";
    public static final String AIRCRAFT = "aircraft";
    public static final String MODEL = "model";
    /**
     * The root key of every response read by these parsers.
     */
    public static final String RESULT = "result";
    public static final String RESPONSE = "response";
    public static final String DATA = "data";
    /**
     * Written in camel case, unlike most keys here, and it must match the response exactly because
     * JSON field lookups are case-sensitive.
     */
    public static final String PLUGIN_DATA = "pluginData";
    public static final String SCHEDULE = "schedule";
    /**
     * Used both as a schedule board key and as a delay index key.
     */
    public static final String DEPARTURES = "departures";
    public static final String AIRPORT = "airport";
    /**
     * Read under request for the current page, and under each board together with TOTAL for the
     * page count.
     */
    public static final String PAGE = "page";
    public static final String TOTAL = "total";
    /**
     * Like DEPARTURES, this serves both the schedule boards and the delay index.
     */
    public static final String ARRIVALS = "arrivals";
    public static final String DETAILS = "details";
    public static final String TIMEZONE = "timezone";
    public static final String ID = "id";
    public static final String REQUEST = "request";
    public static final String DELAY_INDEX = "delayIndex";
    /**
     * Wraps the fields of each board entry's flight; parseItem unwraps it.
     */
    public static final String FLIGHT = "flight";
}
