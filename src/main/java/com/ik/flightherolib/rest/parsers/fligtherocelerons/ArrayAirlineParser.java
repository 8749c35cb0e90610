/*
 * Turns the airlines array of a response into AirlineItem objects in array order, handing each
 * element to the held AirlineParser.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirlineItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayAirlineParser extends JsonParser<List<AirlineItem>> {

    public AirlineParser airlineParser = new AirlineParser();

    @Override
    public List<AirlineItem> parse(JsonNode node) {
        List<AirlineItem> list = new ArrayList<>();

        // No has check is needed: path gives a missing node whose elements iterator is empty, so
        // an absent key yields an empty list.
        Iterator<JsonNode> arrIt = node.path("airlines").elements();
        while (arrIt.hasNext()) {
            JsonNode o = arrIt.next();
            list.add(airlineParser.parse(o));
        }

        return list;
    }
}
