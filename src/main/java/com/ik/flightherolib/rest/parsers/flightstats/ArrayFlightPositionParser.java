/*
 * Turns payload.flightPositions into FlightPosition objects holding a flight ID and a callsign.
 * parsePosition maps one position node onto a Position, reading lastObserved with FlightParser's
 * formatter.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.Position;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ArrayFlightPositionParser extends JsonParser<List<FlightPosition>> {

    /**
     * The pattern has milliseconds but no zone, so parsed values are read in the default time
     * zone; a shared static SimpleDateFormat is not thread-safe.
     */
    public static final SimpleDateFormat SDF_PARSE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");


    public FlightPosition parseItem(JsonNode node) {
        FlightPosition item = new FlightPosition();
        item.code = node.path("flightId").asText();
        String callsign = node.path("callsign").asText();
        // A JSON null reads as the text null through asText, so it is treated like a missing
        // callsign and stored as an empty string.
        if (TextUtils.isEmpty(callsign) || callsign.equalsIgnoreCase("null")) {
            callsign = "";
        }
        item.callsign = callsign;
        node.path("positions").elements();


        return item;
    }

    public Position parsePosition(JsonNode node) {
        Position position = new Position();
        // Missing numbers default to 0, and missing text becomes an empty string.
        position.lat = node.path("lat").asDouble(0);
        position.lon = node.path("lon").asDouble(0);
        position.speedMph = node.path("speedMph").asInt(0);
        position.altitudeFt = node.path("altitudeFt").asInt(0);
        position.date = node.path("date").asText();
        position.heading = node.path("heading").asInt(0);
        position.vrateMps = node.path("vrateMps").asInt();
        position.phase = node.path("phase").asText();

        // A lastObserved value that can't be parsed is printed and leaves lastObserver unset; the
        // other fields are still returned.
        if (node.has("lastObserved")) {
            try {
                String lastObObserved = node.path("lastObserved").asText();
                position.lastObserver = FlightParser.SDF_PARSE.parse(lastObObserved);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        position.stationID = node.path("stationID").asText();

        return position;
    }

    @Override
    public List<FlightPosition> parse(JsonNode reader) {
        List<FlightPosition> flights = new ArrayList<FlightPosition>();
        JsonNode payload = reader.path("payload");
        JsonNode positions = payload.path("flightPositions");
        for (JsonNode positionNode: positions) {
            FlightPosition flight = parseItem(positionNode);
            flights.add(flight);
        }

        return flights;
    }
}
