/*
 * Copies flight statuses from a JSON flights array onto FlightItems already in memory, matching
 * them by callsign. The list is given at construction, changed in place, and the result is always
 * true.
 */
package com.ik.flightherolib.rest.parsers.flightcomposite;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArrayStatusesParser extends JsonParser<Boolean> {

    public List<FlightItem> flights = new ArrayList<>();

    public ArrayStatusesParser(List<FlightItem> flights) {
        this.flights = flights;
    }

    @Override
    public Boolean parse(JsonNode root) {
        JsonNode account = root.path("flights");
        Iterator<JsonNode> iterator = account.elements();
        // Maps callsign to status; a repeated callsign keeps the last status seen.
        Map<String, String> map = new HashMap<String, String>();

        while (iterator.hasNext()) {
            JsonNode node = iterator.next();
            map.put(node.path("callsign").asText(), node.path("status").asText());
        }

        for (FlightItem item : flights) {
            // Flights whose callsign is absent keep their current status.
            if (map.containsKey(item.getCallsign())) {
                item.status = map.get(item.getCallsign());
            }
        }

        return true;
    }
}
