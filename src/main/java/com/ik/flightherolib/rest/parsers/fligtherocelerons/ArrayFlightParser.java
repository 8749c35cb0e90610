/*
 * Turns the flights array of a response into FlightItem objects in array order, handing each
 * element to the held FlightParser.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayFlightParser extends JsonParser<List<FlightItem>> {


    public FlightParser flightParser = new FlightParser();

    @Override
    public List<FlightItem> parse(JsonNode node) {
        List<FlightItem> list = new ArrayList<>();

        // With no flights key, path yields a node with no elements, so the list comes back empty.
        Iterator<JsonNode> arrIt = node.path("flights").elements();
        while (arrIt.hasNext()) {
            JsonNode o = arrIt.next();
            list.add(flightParser.parse(o));
        }

        return list;
    }
}
