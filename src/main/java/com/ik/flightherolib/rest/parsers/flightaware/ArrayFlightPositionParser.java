/*
 * Turns each element of a payload array into a FlightPosition that carries its id, an airline code
 * and flight number split from ident, a LatLng point and a one-letter status. parse walks the
 * array in order and hands each element to parseItem, which fills the item and calls update() on
 * it before returning. The constructor reads a string resource through FlightHero.getInstance(),
 * so that instance must be ready before the parser is built.
 */
package com.ik.flightherolib.rest.parsers.flightaware;

import static com.ik.flightherolib.rest.parsers.flightaware.Keys.ID;
import static com.ik.flightherolib.rest.parsers.flightaware.Keys.IDENT;
import static com.ik.flightherolib.rest.parsers.flightaware.Keys.PAYLOAD;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightPosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayFlightPositionParser extends JsonParser<List<FlightPosition>>
{
    public static final String LAT        = "lat";
    public static final String LON        = "lon";
    public static final String AIR_GROUND = "air_ground";

    public final String unknown;

    public ArrayFlightPositionParser()
    {
        unknown = FlightHero.getInstance().getString(R.string.unknown);
    }

    /**
     * Maps air_ground "A" to "E" and "G" to "L"; any other value, including a missing field, which
     * reads as an empty string, gives "U".
     */
    public final String mapAirGroundStatus(JsonNode node)
    {
        String status = node.path(AIR_GROUND).asText();
        if ("A".equals(status))
            return "E";
        else if ("G".equals(status))
            return "L";
        else
            return "U";
    }

    public FlightPosition parseItem(JsonNode jsonNode) {
        FlightPosition item = new FlightPosition();
        item.resource = 2;
        item.code = jsonNode.path(ID).asText();

        String ident = jsonNode.path(IDENT).asText();
        // Ident is split after three characters, so "ABC123" gives carrier "ABC" and flight "123";
        // an ident of three characters or fewer leaves both fields as they were.
        if (!TextUtils.isEmpty(ident) && ident.length() > 3) {
            item.airline.carrierIcaoCode = ident.substring(0, 3);
            item.flightNumber = ident.substring(3);
        }
        // Missing lat or lon read as 0.0, so a node lacking both yields the point (0, 0).
        double lat = jsonNode.path(LAT).asDouble();
        double lon = jsonNode.path(LON).asDouble();
        item.point = new LatLng(lat, lon);

        item.status = mapAirGroundStatus(jsonNode);
        item.update();
        return item;
    }

    @Override
    public List<FlightPosition> parse(JsonNode parser)
    {
        List<FlightPosition> list = new ArrayList<>();
        for (Iterator<JsonNode> iter = parser.path(PAYLOAD).elements(); iter.hasNext(); ) {
            JsonNode jsonNode = iter.next();
            FlightPosition item = parseItem(jsonNode);
            list.add(item);
        }
        return list;
    }
}
