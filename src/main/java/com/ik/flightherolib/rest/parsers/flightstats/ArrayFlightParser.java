/*
 * Turns a flightStatuses response into FlightItem objects. The appendix's airports and airlines
 * are read into maps first, because each flight is then parsed by the shared FlightParser against
 * those maps. Each flight is followed in the list by one copy for each of its codeshares.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArrayFlightParser extends JsonParser<List<FlightItem>> {

    /**
     * Public, so a caller can swap in a configured FlightParser before parse runs.
     */
    public FlightParser flightParser = new FlightParser();

    @Override
    public List<FlightItem> parse(JsonNode reader) {

        List<FlightItem> flights = new ArrayList<FlightItem>();


        JsonNode flightNodes = reader.path("flightStatuses");

        Map<String, AirportItem> tmpAirports = new HashMap<String, AirportItem>();
        Map<String, AirlineItem> tmpAirlines = new HashMap<String, AirlineItem>();

        flightParser.parseFlightsAppendix(tmpAirports, tmpAirlines, reader);

        Iterator<JsonNode> iterator = flightNodes.elements();
        while (iterator.hasNext()) {
            JsonNode flightNode = iterator.next();
            FlightItem flight = flightParser.parseItem(flightNode, tmpAirports, tmpAirlines);
            flights.add(flight);
            // A flight with two codeshares adds three entries: the flight itself, then two copies
            // flagged isCodeshare, in codeshare order.
            for (int i=0; i < flight.codeshares.size(); i++) {
                FlightItem codeshare = FlightItem.getCodeshareWithData(flight, i);
                codeshare.isCodeshare = true;
                flights.add(codeshare);
            }
        }


        return flights;
    }

}
