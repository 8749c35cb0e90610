/*
 * Reads an airport response's delay index node and turns its arrivals and departures values into a
 * DelayIndexes object, using -1 for either value when its key is absent or its text is "null".
 */
package com.ik.flightherolib.rest.parsers.flightradar;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.DelayIndexes;

public class AirportDelayIndexesParser extends JsonParser<DelayIndexes> {

    @Override
    public DelayIndexes parse(JsonNode json) {
        DelayIndexes result = new DelayIndexes();

        JsonNode delayIndex = json.
                path(Keys.RESULT).
                path(Keys.RESPONSE).
                path(Keys.AIRPORT).
                path(Keys.PLUGIN_DATA).
                path(Keys.DETAILS).
                path(Keys.DELAY_INDEX);

        // A key that holds JSON null has text "null", and asDouble would read it as 0, so the text
        // check keeps such a value at -1 and apart from a real zero index.
        if (!delayIndex.path(Keys.ARRIVALS).isMissingNode() && !delayIndex.path(Keys.ARRIVALS).asText().equalsIgnoreCase("null")) {
            result.arrivalIndex = delayIndex.path(Keys.ARRIVALS).asDouble();
        } else {
            result.arrivalIndex = -1;
        }

        if (!delayIndex.path(Keys.DEPARTURES).isMissingNode() && !delayIndex.path(Keys.DEPARTURES).asText().equalsIgnoreCase("null")) {
            result.departureIndex = delayIndex.path(Keys.DEPARTURES).asDouble();
        } else {
            result.departureIndex = -1;
        }

        return result;
    }

}
