/*
 * Turns one flight node into a FlightItem by letting the schedule parser read it, then replacing
 * both airports with DBConnector records and deriving UTC times from each airport's offset. The
 * status comes from the JSON when present, else from the current time against the actual UTC
 * times. The flight is then typed BASE and finalised with update(). Both airports must resolve,
 * since their timeZoneOffset is read for each time that is set.
 */
package com.ik.flightherolib.rest.parsers.flightcomposite;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.parsers.flightstats.ArrayFlightPositionParser;
import com.ik.flightherolib.rest.parsers.flightstats.ArrayFlightScheduleParser;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ArrayFlightParser extends ArrayFlightScheduleParser {
    @Override
    public FlightItem parseItem(JsonNode root, Map<String, AirportItem> airports, Map<String, AirlineItem> airlines) {
        FlightItem item = super.parseItem(root, airports, airlines);

        // Only the parsed airport code is kept; the DBConnector record replaces the object, so its
        // timeZoneOffset drives the UTC conversion below.
        item.airportArr = DBConnector.getAirport(item.airportArr.code);
        item.airportDep = DBConnector.getAirport(item.airportDep.code);

        if (item.scheduledDep != null) {
            item.scheduledDepUtc = new Date();
            // Local time minus the zone offset gives UTC; the offset is taken at that instant, so
            // daylight saving is applied. Example: an airport at +3 h with 12:00 local gives 09:00
            // UTC.
            long time = item.scheduledDep.getTime()
                    - LightConvertor.numberToTimeZone((float) item.airportDep.timeZoneOffset)
                    .getOffset(item.scheduledDep.getTime());
            item.scheduledDepUtc.setTime(time);
        }
        if (item.actualDep != null) {
            item.actualDepUtc = new Date();
            long time = item.actualDep.getTime()
                    - LightConvertor.numberToTimeZone((float) item.airportDep.timeZoneOffset)
                    .getOffset(item.actualDep.getTime());
            item.actualDepUtc.setTime(time);
        }
        if (item.scheduledArr != null) {
            item.scheduledArrUtc = new Date();
            long time = item.scheduledArr.getTime()
                    - LightConvertor.numberToTimeZone((float) item.airportArr.timeZoneOffset)
                    .getOffset(item.scheduledArr.getTime());
            item.scheduledArrUtc.setTime(time);
        }
        if (item.actualArr != null) {
            item.actualArrUtc = new Date();
            long time = item.actualArr.getTime()
                    - LightConvertor.numberToTimeZone((float) item.airportArr.timeZoneOffset)
                    .getOffset(item.actualArr.getTime());
            item.actualArrUtc.setTime(time);
        }

        if (root.has("status")) {
            item.status = root.path("status").asText();
        } else {
            // With no status in the JSON, the status is inferred from the current time. Between
            // actual departure and arrival gives "E", after arrival gives "L", and otherwise "U"
            // only if no status is already set. A missing actual UTC time skips the checks that
            // need it.
            TimeZone tz = Calendar.getInstance().getTimeZone();
            // The current time has the device's own offset removed, matching the shifted UTC dates
            // it is compared with.
            long time = System.currentTimeMillis() - tz.getOffset(System.currentTimeMillis());
            if (item.actualDepUtc != null && item.actualArrUtc != null
                    && (time >= item.actualDepUtc.getTime()) && time < item.actualArrUtc.getTime()) {
                item.status = "E";
            } else if (item.actualArrUtc != null && time >= item.actualArrUtc.getTime()) {
                item.status = "L";
            } else if (TextUtils.isEmpty(item.status)) {
                item.status = "U";
            }
        }
        // A status of "a" or "A" is stored as "E". Status must be non-null here, or this throws.
        if (item.status.equalsIgnoreCase("a")) {
            item.status = "E";
        }

        item.flightType = FlightTypes.BASE;

        FlightItem.FlightRecord record = new FlightItem.FlightRecord();
        // Only the first element of positions is parsed.
        for (JsonNode node : root.path("positions")) {
            record.position = new ArrayFlightPositionParser().parsePosition(node);
            break;
        }

        item.update();
        return item;
    }

    /**
     * Adds nothing to the parent's list parsing; per-item work happens in parseItem.
     */
    @Override
    public List<FlightItem> parse(JsonNode root) {
        return super.parse(root);
    }
}
