/*
 * Reads a flight-track response and keeps only the first entry of flightTrack.positions, decoding
 * it with ArrayFlightPositionParser.parsePosition.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;

import java.util.Iterator;

public class FlightRecordParser extends JsonParser<FlightItem.FlightRecord> {
    public FlightRecordParser() {
    }

    @Override
    public FlightItem.FlightRecord parse(JsonNode root) {
        FlightItem.FlightRecord record = new FlightItem.FlightRecord();
        Iterator<JsonNode> iterator = root.path("flightTrack").path("positions").iterator();
        // With no positions, the record is returned with position as FlightRecord's constructor
        // left it.
        if (iterator.hasNext()) {
            JsonNode n = iterator.next();
            ArrayFlightPositionParser parser = new ArrayFlightPositionParser();
            record.position = parser.parsePosition(n);
        }
        return record;
    }
}
