/*
 * Reads only the iata codes from the response's airports array, joins them into a quoted SQL IN
 * list and lets DBConnector load the matching airports into the returned list.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;

import java.util.ArrayList;
import java.util.List;

public class ArrayAirportsParser extends JsonParser<List<AirportItem>> {

    @Override
    public List<AirportItem> parse(JsonNode reader) {
        List<AirportItem> airports = new ArrayList<AirportItem>();
        JsonNode airportsNode = reader.path("airports");
        StringBuilder inCodes = new StringBuilder();
        // Quoted, comma-separated codes for an SQL IN list; embedded quotes are doubled
        for (JsonNode airport : airportsNode) {
            // E.g. LHR and O'X give 'LHR','O''X', once the trailing comma is removed.
            inCodes.append("'" + airport.path("iata").asText().replace("'", "''") + "',");
        }
        // An empty array leaves the builder empty, and an empty string is passed on.
        if (inCodes.length() > 0) {
            inCodes.deleteCharAt(inCodes.length() - 1);
        }
        DBConnector.loadAirPortsNearestWCodes(airports, inCodes.toString());
        return airports;
    }
}
