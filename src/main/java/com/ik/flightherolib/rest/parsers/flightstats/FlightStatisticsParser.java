/*
 * Picks, from the ratings array of a response, the first entry whose departureAirportFsCode equals
 * the code given at construction, and lets FlightItem.FlightStatistic parse it; with no match the
 * statistic is returned unfilled.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;

import java.util.Iterator;

public class FlightStatisticsParser extends JsonParser<FlightItem.FlightStatistic> {
    public final String departureAirportCode;

    /**
     * The code must not be null, since parse calls equals on it for every rating.
     */
    public FlightStatisticsParser(String departureAirportCode) {
        this.departureAirportCode = departureAirportCode;
    }

    @Override
    public FlightItem.FlightStatistic parse(JsonNode root) {
        FlightItem.FlightStatistic fs = new FlightItem.FlightStatistic();
        Iterator<JsonNode> iterator = root.path("ratings").elements();
        while (iterator.hasNext()) {
            JsonNode n = iterator.next();
            if (departureAirportCode.equals(n.path("departureAirportFsCode").asText())) {
                fs.parse(n);
                break;
            }
        }
        return fs;
    }
}
