/*
 * Turns one page of an airport schedule into a flight list. It reads the requested page, picks the
 * departures board or else the arrivals board, and parses each entry with the shared FlightParser.
 * Each flight gets the board's airport as its departure or arrival airport. The list also begins
 * with one extra flight for each operating carrier, built from the codeshare entries. When the
 * requested page is past the last page, the result is null.
 */
package com.ik.flightherolib.rest.parsers.flightradar;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.AppRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArrayFlightBoardParser extends JsonParser<List<FlightItem>> {

    /**
     * Shared by every parse call; parseItem unwraps each entry's flight node before parsing it.
     */
    public FlightParser flightParser = new FlightParser();

    /**
     * For every codeshare flight that has an operator, builds a copy under the operator's airline
     * and number and marks it as not a codeshare. Copies are grouped by flight name, so several
     * marketing flights flown as the same operator flight collapse into one item. Example: two
     * entries with different marketing codes that share one operator flight give a single item
     * holding two codeshare entries.
     */
    public List<FlightItem> generateOperators(List<FlightItem> flights) {
        Map<String, FlightItem> codeshares = new HashMap<>();
        for (FlightItem flight : flights) {
            if (flight.isCodeshare && flight.operator != null) {
                FlightItem codeshare = new FlightItem();
                codeshare.cloneAll(flight);
                codeshare.airline = DBConnector.getAirline(flight.operator.fCode);
                codeshare.flightNumber = flight.operator.fNumber;
                codeshare.isCodeshare = false;
                FlightItem target = codeshare;
                // When an item for this operator flight already exists, the new copy is discarded
                // and the marketing code and number are added to the existing item instead.
                if (codeshares.containsKey(codeshare.getFlightName())) {
                    target = codeshares.get(codeshare.getFlightName());
                }

                target.addCodeshare(flight.airline.code, flight.flightNumber);
                codeshares.put(codeshare.getFlightName(), target);
            }
        }
        // Items come out in HashMap iteration order, not in board order.
        return new ArrayList<>(codeshares.values());
    }

    @Override
    public List<FlightItem> parse(JsonNode json) {
        // The requested page number; when it is missing this gives 0.
        int currentPageNumber = json.path(Keys.RESULT).path(Keys.REQUEST).path(Keys.PAGE).asInt();
        List<FlightItem> flights = new ArrayList<>();
        JsonNode schedule = json.
                path(Keys.RESULT).
                path(Keys.RESPONSE).
                path(Keys.AIRPORT).
                path(Keys.PLUGIN_DATA).
                path(Keys.SCHEDULE);

        FlightItem.DirectionMode mode;
        JsonNode data;
        int totalPages;
        // Airport details come from the same response and are shared by reference across every
        // flight on the board.
        AirportItem airport = new AirportParser().parse(json.
                path(Keys.RESULT).
                path(Keys.RESPONSE).
                path(Keys.AIRPORT).
                path(Keys.PLUGIN_DATA).
                path(Keys.DETAILS));
        // A schedule that has a departures key is treated as departures. Anything else, including
        // a schedule with neither key, falls back to arrivals, whose missing nodes then give 0
        // pages and no entries.
        if (schedule.has(Keys.DEPARTURES)) {
            mode = FlightItem.DirectionMode.DEPARTURE;
            totalPages = schedule.
                    path(Keys.DEPARTURES).
                    path(Keys.PAGE).
                    path(Keys.TOTAL).asInt();
            data = schedule.
                    path(Keys.DEPARTURES).
                    path(Keys.DATA);
        } else {
            mode = FlightItem.DirectionMode.ARRIVAL;
            totalPages = schedule.
                    path(Keys.ARRIVALS).
                    path(Keys.PAGE).
                    path(Keys.TOTAL).asInt();
            data = schedule.
                    path(Keys.ARRIVALS).
                    path(Keys.DATA);
        }

        // Example: requesting page 3 when the total is 2 returns null, which marks that no pages
        // are left; when both values are 0, parsing goes on.
        if (currentPageNumber > totalPages) {
            return null;
        }

        Iterator<JsonNode> iterator = data.elements();
        while (iterator.hasNext()) {
            JsonNode flightNode = iterator.next();
            FlightItem flight = flightParser.parseItem(flightNode);
            if (mode == FlightItem.DirectionMode.DEPARTURE) {
                // The board's airport replaces whatever FlightParser parsed for that side of the
                // flight.
                flight.airportDep = airport;
            } else {
                flight.airportArr = airport;
            }
            // When the stored airline with this code is flagged custom, the parsed airline is
            // flagged as custom too and saved through AppRest.
            if (flight.airline != null && DBConnector.getAirline(flight.airline.code).isCustom) {
                flight.airline.isCustom = true;
                AppRest.saveCustomAirline(flight.airline);
            }
            flights.add(flight);
        }

        List<FlightItem> result = new ArrayList<>();
        // Operator items come first, followed by every parsed flight, including the codeshare
        // flights they were built from.
        result.addAll(generateOperators(flights));
        result.addAll(flights);

        return result;
    }

}
