/*
 * Shared JSON field names for the flight parsers: record id, flight ident, the payload wrapper and
 * from_cache.
 */
package com.ik.flightherolib.rest.parsers.flightaware;

public class Keys
{
    public static final String ID        = "id";
    public static final String IDENT     = "ident";
    public static final String PAYLOAD   = "payload";
    public static final String FROM_CACHE = "from_cache";
}
