/*
 * Parses every element of the payload array into a FlightItem, in order, by handing each one to a
 * shared FlightParser.
 */
package com.ik.flightherolib.rest.parsers.flightaware;

import static com.ik.flightherolib.rest.parsers.flightaware.Keys.PAYLOAD;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayFlightParser extends JsonParser<List<FlightItem>>
{
    public FlightParser flightParser = new FlightParser();

    @Override
    public List<FlightItem> parse(JsonNode parser)
    {
        List<FlightItem> list = new ArrayList<>();

        for (Iterator<JsonNode> iter = parser.path(PAYLOAD).elements(); iter.hasNext(); ) {
            JsonNode node = iter.next();
            // parseItem is called rather than parse, since parse would look for a payload field
            // inside each element; a missing payload gives an empty list.
            list.add(flightParser.parseItem(node));
        }

        return list;
    }
}
