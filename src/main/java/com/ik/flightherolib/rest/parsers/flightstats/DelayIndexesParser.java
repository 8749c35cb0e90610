/*
 * Finds the first delayIndexes entry whose airport.iata equals the code given to the constructor
 * and copies its scores and counts into a DelayIndexes. If no entry matches, the object is
 * returned with its own initial values.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.DelayIndexes;

public class DelayIndexesParser extends JsonParser<DelayIndexes> {

    public final String airportCode;

    public DelayIndexesParser(String airportCode) {
        this.airportCode = airportCode;
    }

    @Override
    public DelayIndexes parse(JsonNode reader) {
        DelayIndexes delayIndexes = new DelayIndexes();
        JsonNode indexes = reader.path("delayIndexes");
        for (JsonNode indNode : indexes) {
            // The match is exact and case-sensitive; a null airportCode never matches, so the
            // defaults are returned.
            if (!indNode.path("airport").path("iata").asText().equals(airportCode)) {
                continue;
            }
            delayIndexes.normalizedScore = (float) indNode.path("normalizedScore").asDouble();
            delayIndexes.delta = (float) indNode.path("delta").asDouble();
            delayIndexes.dateEnd = indNode.path("dateEnd").asText();
            delayIndexes.dateStart = indNode.path("dateStart").asText();
            delayIndexes.flights = indNode.path("flights").asInt();
            delayIndexes.observations = indNode.path("observations").asInt();
            // The JSON key is cancelled, but it is stored in canceled.
            delayIndexes.canceled = indNode.path("cancelled").asInt();
            delayIndexes.onTime = indNode.path("onTime").asInt();
            delayIndexes.delayed15 = indNode.path("delayed15").asInt();
            delayIndexes.delayed30 = indNode.path("delayed30").asInt();
            delayIndexes.delayed45 = indNode.path("delayed45").asInt();
            // Later entries for the same airport are ignored.
            break;
        }
        return delayIndexes;
    }
}
