/*
 * Turns the places array of a response into PlaceItem objects in array order. Each element goes to
 * PlaceParser.parseItem, and a response without a places key yields an empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.PlaceItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayPlaceParser extends JsonParser<List<PlaceItem>> {

    public PlaceParser placeParser = new PlaceParser();

    @Override
    public List<PlaceItem> parse(JsonNode node) {
        List<PlaceItem> list = new ArrayList<>();

        if(node.has("places")) {
            Iterator<JsonNode> arrIt = node.path("places").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                // Calls parseItem rather than parse, so each element is handled as a single place
                // object.
                list.add(placeParser.parseItem(o));
            }
        }

        return list;
    }
}
