/*
 * Turns a TripIt JSON node into FlightItems by finding its "AirObject" and passing each air object
 * to FlightItemParser.parseItem. An "AirObject" holding "Segment" is one object; otherwise its
 * elements are each treated as an air object. The raw node is logged either way.
 */
package com.ik.flightherolib.externalservices.tripit;

import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlightArrayParser {

    /**
     * Replaced with a fresh parser on every parse call.
     */
    public FlightItemParser itemParser;

    public List<FlightItem> parse(JsonNode node) {
        itemParser = new FlightItemParser();
        List<FlightItem> list = new ArrayList<>();

        // Without "AirObject" the list stays empty, but the node is still logged.
        if (node.has("AirObject")) {
            if (node.path("AirObject").has("Segment")) {
                list.addAll(itemParser.parseItem(node.path("AirObject")));
            } else {
                Iterator<JsonNode> tripItIt = node.path("AirObject").elements();
                while (tripItIt.hasNext()) {
                    JsonNode airObject = tripItIt.next();
                    list.addAll(itemParser.parseItem(airObject));
                }
            }
        }

        L.logLong("FlightArrayParser", node.toString());

        return list;
    }
}
