/*
 * Builds one FlightItem from a flight JSON object: id and ident, origin and destination codes,
 * departure and arrival times, status, en-route minutes and aircraft type. parse expects the
 * flight under payload, while parseItem takes the flight object itself, which lets
 * ArrayFlightParser reuse it for each element. Time fields are taken as epoch seconds and turned
 * into Date values. Terminals and gates are always set to "-", and the item's update() runs last,
 * after every field is filled.
 */
package com.ik.flightherolib.rest.parsers.flightaware;

import static com.ik.flightherolib.rest.parsers.flightaware.Keys.ID;
import static com.ik.flightherolib.rest.parsers.flightaware.Keys.IDENT;
import static com.ik.flightherolib.rest.parsers.flightaware.Keys.PAYLOAD;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FlightParser extends JsonParser<FlightItem>
{
    public final static String STATUS = "status";
    public final static String ORIG   = "orig";
    public final static String DEST   = "dest";
    public final static String FDT    = "fdt";
    public final static String EDT    = "edt";
    public final static String ETA    = "eta";
    public final static String ETE    = "ete";

    public final static String STATUS_U = "U";
    public final static String STATUS_E = "E";
    public final static String STATUS_A = "a";

    public final static String AIRCRAFTTYPE = "aircrafttype";

    public final static String EMPTY_TERM_GATE = "-";

    public final  String unknown;

    public FlightParser()
    {
        unknown = FlightHero.getInstance().getString(R.string.unknown);
    }

    /**
     * Maps status "F" to "E", "Z" to "L" and "X" to "C"; everything else, including a missing
     * status, gives "U".
     */
    public final String mapFlightStatus(JsonNode node)
    {
        String status = node.path(STATUS).asText();
        String result;
        if ("F".equals(status))
            result = STATUS_E;
        else if ("Z".equals(status))
            result = "L";
        else if ("X".equals(status))
            result = "C";
        else
            result = "U";
        return result;
    }

    public FlightItem parseItem(JsonNode jsonNode) {
        FlightItem item = new FlightItem();
        item.resource = 2;
        item.code = jsonNode.path(ID).asText();

        String ident = jsonNode.path(IDENT).asText();
        // Carrier takes the first three characters and the flight number the rest; idents of three
        // characters or fewer set neither.
        if (!TextUtils.isEmpty(ident) && ident.length() > 3) {
            item.airline.carrierIcaoCode = ident.substring(0, 3);
            item.flightNumber = ident.substring(3);
        }
        item.airportDep = new AirportItem();
        item.airportDep.code = jsonNode.path(ORIG).asText();
        item.airportArr = new AirportItem();
        item.airportArr.code = jsonNode.path(DEST).asText();

        // Each time is read only when its field exists, and 1,000 seconds becomes a Date of
        // 1,000,000 ms. An edt sets actualDepUtc and flags the departure as both actual and
        // estimated.
        if (jsonNode.has(FDT))
            item.scheduledDepUtc = new Date(TimeUnit.SECONDS.toMillis(jsonNode.path(FDT).asLong()));
        if (jsonNode.has(EDT)) {
            item.actualDepUtc = new Date(TimeUnit.SECONDS.toMillis(jsonNode.path(EDT).asLong()));
            item.isActualDep = true;
            item.isEstimatedDep = true;
        }
        if (jsonNode.has(ETA)) {
            // eta fills both the scheduled and the actual arrival with the same Date object and
            // flags the arrival as actual and estimated.
            item.scheduledArrUtc = new Date(TimeUnit.SECONDS.toMillis(jsonNode.path(ETA).asLong()));
            item.actualArrUtc = item.scheduledArrUtc;
            item.isActualArr = true;
            item.isEstimatedArr = true;
        }

        if (jsonNode.has(STATUS))
            item.status = mapFlightStatus(jsonNode);

        // Without a status field, item.status keeps its FlightItem value; this step turns an empty
        // status into "U" and "a" or "A" into "E".
        if (item.status.length() == 0) item.status = "U";
        else if (item.status.equalsIgnoreCase("a")) item.status = "E";

        item.termDep = EMPTY_TERM_GATE;
        item.termArr = EMPTY_TERM_GATE;
        item.gateDep = EMPTY_TERM_GATE;
        item.gateArr = EMPTY_TERM_GATE;

        // seconds to minutes
        item.enRouteTime = jsonNode.path(ETE).asInt(0);
        // Only positive values are divided, and integer division truncates, so 5,459 seconds gives
        // 90 minutes; a missing ete stays 0.
        if (item.enRouteTime > 0) item.enRouteTime = item.enRouteTime / 60;

        // aircraft is replaced only when aircrafttype is present; otherwise it keeps its
        // FlightItem value.
        if (jsonNode.has(AIRCRAFTTYPE)) {
            item.aircraft = new Aircraft();
            item.aircraft.code = jsonNode.path(AIRCRAFTTYPE).asText();
        }

        item.update();
        return item;
    }

    @Override
    public FlightItem parse(JsonNode parser)
    {
        // A response without payload passes a missing node, so every has() check fails and only
        // defaults, empty codes and "-" markers are set.
        return parseItem(parser.path(PAYLOAD));
    }
}
