/*
 * Turns the airports array of a response into AirportItem objects in array order, handing each
 * element to the held AirportParser.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirportItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayAirportParser extends JsonParser<List<AirportItem>> {

    public AirportParser airportParser = new AirportParser();

    @Override
    public List<AirportItem> parse(JsonNode node) {
        List<AirportItem> list = new ArrayList<>();

        // An absent airports key gives a missing node with no elements, so the result is simply an
        // empty list.
        Iterator<JsonNode> arrIt = node.path("airports").elements();
        while (arrIt.hasNext()) {
            JsonNode o = arrIt.next();
            list.add(airportParser.parse(o));
        }

        return list;
    }
}
