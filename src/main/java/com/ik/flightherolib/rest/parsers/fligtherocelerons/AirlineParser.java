/*
 * Builds an AirlineItem from one JSON object and copies only its code field, read as text.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirlineItem;

public class AirlineParser extends JsonParser<AirlineItem> {

    @Override
    public AirlineItem parse(JsonNode o) {
        AirlineItem item = new AirlineItem();

        // path never returns null, so a missing code key still yields a string instead of
        // throwing.
        item.code = o.path("code").asText();

        return item;
    }
}
