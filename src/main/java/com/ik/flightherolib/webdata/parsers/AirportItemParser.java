package com.ik.flightherolib.webdata.parsers;

import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirportItem;

/**
 * Class for parsing airports from JSON to {@link AirportItem}.
 */
public class AirportItemParser {

    /**
     * Parses airport data from JSON into the AirportItem object. Currently does nothing.
     *
     * @param airportJSON JSON node with object information.
     * @param airport     AirportItem object to fill.
     */
    public static void parse(JsonNode airportJSON, AirportItem airport) {
    }
}
