package com.ik.flightherolib.webdata.parsers;

/**
 * Class for parsing flights positions to {@link com.ik.flightherolib.objects.FlightPosition}. Currently has no methods.
 */
public class FlightPositionParser {
}
