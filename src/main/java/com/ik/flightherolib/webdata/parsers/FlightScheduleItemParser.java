package com.ik.flightherolib.webdata.parsers;

/**
 * Class for parsing flights schedule to {@link com.ik.flightherolib.objects.FlightScheduleItem}. Currently has no methods.
 */
public class FlightScheduleItemParser {
}
