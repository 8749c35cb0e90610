package com.ik.flightherolib.webdata.parsers;

/**
 * Class for parsing flights to {@link com.ik.flightherolib.objects.FlightItem}. Currently has no methods.
 */
public class FlightItemParser {
}
