/*
 * Turns the trips array of a response into TripItem objects in array order, handing each element
 * to TripParser.parseItem.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.TripItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayTripParser extends JsonParser<List<TripItem>> {

    public TripParser tripParser = new TripParser();

    @Override
    public List<TripItem> parse(JsonNode node) {
        List<TripItem> list = new ArrayList<>();

        // No has check is needed: a missing trips key gives a node with no elements, and the list
        // comes back empty.
        Iterator<JsonNode> arrIt = node.path("trips").elements();
        while (arrIt.hasNext()) {
            JsonNode o = arrIt.next();
            list.add(tripParser.parseItem(o));
        }

        return list;
    }
}
