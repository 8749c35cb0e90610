/*
 * Builds an AirportItem from one JSON object and copies its airport_id and code fields as text. No
 * other field is set here.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirportItem;

public class AirportParser extends JsonParser<AirportItem> {

    @Override
    public AirportItem parse(JsonNode o) {
        AirportItem item = new AirportItem();

        // Both reads use path, so a missing key gives empty text rather than an exception.
        item.airportId = o.path("airport_id").asText();
        item.code = o.path("code").asText();

        return item;
    }
}
