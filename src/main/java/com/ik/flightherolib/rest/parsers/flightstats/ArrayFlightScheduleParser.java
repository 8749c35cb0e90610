/*
 * Turns a scheduledFlights response into FlightItem objects of type SCHEDULE. As for flight
 * statuses, the appendix's airports and airlines are loaded before any flight. parseItem lets
 * FlightParser fill the common fields, then overrides times, status, codeshare flag, operator and
 * codeshare list with schedule values. Each flight is followed by one SCHEDULE copy for each
 * codeshare.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArrayFlightScheduleParser extends JsonParser<List<FlightItem>> {

    public static final SimpleDateFormat SDF_PARSE_CONNECTION_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SDF_PARSE_CONNECTION_TIME = new SimpleDateFormat("HH:mm:ss.SSS");

    public FlightParser flightParser = new FlightParser();

    public FlightItem parseItem(JsonNode node, Map<String, AirportItem> airports, Map<String, AirlineItem> airlines) {
        FlightItem flight = new FlightItem();
        // Fills the shared fields first; every assignment below replaces what this call set.
        flightParser.parseItem(flight, node, airports, airlines);

        if (node.has("departureTime")) {
            // A schedule carries no live times, so each actual time mirrors its scheduled one.
            flight.scheduledDep = FlightParser.sdfConvert(node.path("departureTime").asText());
            flight.actualDep = flight.scheduledDep;
        }
        if (node.has("arrivalTime")) {
            flight.scheduledArr = FlightParser.sdfConvert(node.path("arrivalTime").asText());
            flight.actualArr = flight.scheduledArr;
        }

        // The status is fixed, whatever the shared parser set.
        flight.status = "Scheduled";

        flight.isCodeshare = node.path("isCodeshare").asBoolean();

        // Without a flightId, generateCode supplies the flight's code.
        if (!node.has("flightId")) {
            flight.generateCode();
        }

        if (node.has("operator")) {
            // operatedBy starts from clone(flight, true) and takes the operating carrier's number,
            // and its airline when that carrier is in the appendix map; otherwise it keeps the
            // flight's airline.
            FlightItem operatedBy = new FlightItem().clone(flight, true);
            operatedBy.flightNumber = node.path("operator").path("flightNumber").asText();
            String carrierCode = node.path("operator").path("carrierFsCode").asText();
            if (airlines != null && airlines.containsKey(carrierCode)) {
                operatedBy.airline = airlines.get(carrierCode);
            }
            flight.operator = new FlightItem.Codeshare();
            flight.operator.fCode = node.path("operator").path("carrierFsCode").asText();
            flight.operator.fNumber = node.path("operator").path("flightNumber").asText();

            // The codeShare text is operatedBy.generateCode()'s result followed by the marketing
            // airline code and flight number.
            flight.codeShare = operatedBy.generateCode() + flight.airline.code + flight.flightNumber;
        }

        if (node.has("codeshares")) {
            // The codeshares are cleared first, so only those listed in this node remain.
            flight.codeshares.clear();
            Iterator<JsonNode> codeshares = node.path("codeshares").elements();
            while (codeshares.hasNext()) {
                JsonNode jsonNode = codeshares.next();
                flight.addCodeshare(jsonNode.path("carrierFsCode").asText(), jsonNode.path("flightNumber").asText());
            }
        }

        flight.flightType = FlightTypes.SCHEDULE;

        flight.update();

        return flight;
    }


    @Override
    public List<FlightItem> parse(JsonNode reader) {
        List<FlightItem> flights = new ArrayList<FlightItem>();
        JsonNode flightsNode = reader.path("scheduledFlights");

        Map<String, AirportItem> tmpAirports = new HashMap<String, AirportItem>();
        Map<String, AirlineItem> tmpAirlines = new HashMap<String, AirlineItem>();
        flightParser.parseFlightsAppendix(tmpAirports, tmpAirlines, reader);


        for (Iterator<JsonNode> flightIt = flightsNode.elements(); flightIt.hasNext();) {
            JsonNode flightNode = flightIt.next();
            FlightItem flight = parseItem(flightNode, tmpAirports, tmpAirlines);
            // A null item is skipped rather than added.
            if (flight == null) {
                continue;
            }
            flights.add(flight);
            for (int i=0; i < flight.codeshares.size(); i++) {
                FlightItem codeshare = FlightItem.getCodeshareWithData(flight, i);
                codeshare.isCodeshare = true;
                // The type is set again on each copy, in the same way as on the flight.
                codeshare.flightType = FlightTypes.SCHEDULE;
                flights.add(codeshare);
            }
        }

        return flights;
    }

}
