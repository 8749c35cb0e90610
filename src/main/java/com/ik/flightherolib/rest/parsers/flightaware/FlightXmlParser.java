/*
 * Reads one flight JSON object into a FlightItem, field for field in the same way as FlightParser:
 * id, ident split into carrier and number, origin and destination codes, epoch-second times as
 * Dates, a one-letter status, en-route minutes and aircraft type. parse unwraps payload first,
 * while parseItem works on the flight object directly. Terminals and gates always get "-", and
 * update() is called on the item once all fields are set.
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

public class FlightXmlParser extends JsonParser<FlightItem>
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

    public final String unknown;

    public FlightXmlParser()
    {
        unknown = FlightHero.getInstance().getString(R.string.unknown);
    }

    /**
     * "F" becomes "E", "Z" becomes "L", "X" becomes "C", and any other or missing value becomes
     * "U".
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
        // An ident like "XYZ42" yields carrier "XYZ" and flight "42"; three characters or fewer
        // leave both untouched.
        if (!TextUtils.isEmpty(ident) && ident.length() > 3) {
            item.airline.carrierIcaoCode = ident.substring(0, 3);
            item.flightNumber = ident.substring(3);
        }
        item.airportDep = new AirportItem();
        item.airportDep.code = jsonNode.path(ORIG).asText();
        item.airportArr = new AirportItem();
        item.airportArr.code = jsonNode.path(DEST).asText();

        // Times are read only when present and are multiplied by 1,000 to get milliseconds. An edt
        // marks the departure as actual and estimated.
        if (jsonNode.has(FDT))
            item.scheduledDepUtc = new Date(TimeUnit.SECONDS.toMillis(jsonNode.path(FDT).asLong()));
        if (jsonNode.has(EDT)) {
            item.actualDepUtc = new Date(TimeUnit.SECONDS.toMillis(jsonNode.path(EDT).asLong()));
            item.isActualDep = true;
            item.isEstimatedDep = true;
        }
        if (jsonNode.has(ETA)) {
            // The scheduled and actual arrival share one Date object taken from eta.
            item.scheduledArrUtc = new Date(TimeUnit.SECONDS.toMillis(jsonNode.path(ETA).asLong()));
            item.actualArrUtc = item.scheduledArrUtc;
            item.isActualArr = true;
            item.isEstimatedArr = true;
        }

        if (jsonNode.has(STATUS))
            item.status = mapFlightStatus(jsonNode);

        // Status stays at its FlightItem value when the field is absent; an empty status then
        // becomes "U", and "a" or "A" becomes "E".
        if (item.status.length() == 0) item.status = "U";
        else if (item.status.equalsIgnoreCase("a")) item.status = "E";

        item.termDep = EMPTY_TERM_GATE;
        item.termArr = EMPTY_TERM_GATE;
        item.gateDep = EMPTY_TERM_GATE;
        item.gateArr = EMPTY_TERM_GATE;

        // seconds to minutes
        item.enRouteTime = jsonNode.path(ETE).asInt(0);
        // ete arrives in seconds and defaults to 0; positive values are cut to whole minutes, so
        // 3,599 gives 59.
        if (item.enRouteTime > 0) item.enRouteTime = item.enRouteTime / 60;

        // Without aircrafttype the item keeps its FlightItem aircraft.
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
        // A missing payload leaves every has() check false, so only defaults are filled.
        return parseItem(parser.path(PAYLOAD));
    }
}
