/*
 * Maps one flight JSON object to a FlightItem. Identity fields are read unconditionally, which
 * gives "" for missing keys. Airport, airline, time, distance and flag fields are set only when
 * their key is present. Departure and arrival times are read as UTC using a per-call formatter. A
 * URL or TripIt id that is empty or the text "null" is dropped.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.TripItItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class FlightParser extends JsonParser<FlightItem> {

    @Override
    public FlightItem parse(JsonNode result) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // pattern has no zone, so text is read in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        FlightItem item = new FlightItem();
        item.flightId = result.path(Keys.FLIGHT_ID).asText();
        item.code = result.path(Keys.FS_ID).asText();
        item.status = result.path(Keys.STATUS).asText();
        item.codeShare = result.path(Keys.FLIGHT_UNIQUE_CODE).asText();
        // A flight counts as codeshare when its fs_id differs from its flight_unique_code, or ends
        // in "-CS" even when the two match. For example, "A-CS" equal to "A-CS" still gives true.
        if (!item.code.equals(item.codeShare) || item.code.endsWith("-CS")) {
            item.isCodeshare = true;
        }
        item.flightNumber = result.path(Keys.FLIGHT_NUMBER).asText();
        // Airport and airline objects are only created when a code is present; otherwise they are
        // left as FlightItem has them.
        if (result.has(Keys.ARRIVAL_AIRPORT_CODE)) {
            item.airportArr = new AirportItem();
            item.airportArr.code = result.path(Keys.ARRIVAL_AIRPORT_CODE).asText();
        }
        if (result.has(Keys.DEPARTURE_AIRPORT_CODE)) {
            item.airportDep = new AirportItem();
            item.airportDep.code = result.path(Keys.DEPARTURE_AIRPORT_CODE).asText();
        }
        if (result.has(Keys.CARRIER_FS_CODE)) {
            item.airline = new AirlineItem();
            item.airline.code = result.path(Keys.CARRIER_FS_CODE).asText();
        }

        if (result.has(Keys.DEPARTURE_DATE)) {
            try {
                // Scheduled and actual times come from the same field, so both hold the same
                // instant. If the text does not parse, the exception is thrown before either is
                // set. DateFormat.parse(String) ignores characters after the pattern, so trailing
                // text after the seconds does not cause a failure.
                item.scheduledDepUtc = sdf.parse(result.path(Keys.DEPARTURE_DATE).asText());
                item.actualDepUtc = sdf.parse(result.path(Keys.DEPARTURE_DATE).asText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (result.has(Keys.ARRIVAL_DATE)) {
            try {
                item.scheduledArrUtc = sdf.parse(result.path(Keys.ARRIVAL_DATE).asText());
                item.actualArrUtc = sdf.parse(result.path(Keys.ARRIVAL_DATE).asText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (result.has(Keys.DISTANCE)) {
            item.distanceMiles = result.path(Keys.DISTANCE).asInt();
        }
        if (result.has(Keys.TOTAL_TIME)) {
            item.totalTime = result.path(Keys.TOTAL_TIME).asInt();
        }
        if (result.has(Keys.INFO_URL)) {
            String url = result.path(Keys.INFO_URL).asText();
            if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                // A URL containing "flight/id/" is treated as a direct flight page and stored as
                // infoUrl; any other non-empty URL goes to searchUrl.
                if (url.contains("flight/id/")) {
                    item.infoUrl = url;
                } else {
                    item.searchUrl = url;
                }
            }
        }
        if (result.has(Keys.TRIPIT_ID)) {
            String tripitId = result.path(Keys.TRIPIT_ID).asText();
            // A TripItItem is created only for a real id, so a null or empty tripit_id leaves
            // tripitItem untouched.
            if (!TextUtils.isEmpty(tripitId) && !tripitId.equals("null")) {
                item.tripitItem = new TripItItem();
                item.tripitItem.externalCode = tripitId;
            }
        }
        if (result.has(Keys.IS_MONITORED)) {
            // Jackson's asBoolean gives true for a boolean true, for the text "true" and for a
            // non-zero number.
            item.isMonitored = result.path(Keys.IS_MONITORED).asBoolean();
        }
        if (result.has(Keys.IS_CONFIRMED)) {
            item.confirmed = result.path(Keys.IS_CONFIRMED).asBoolean();
        }

        return item;
    }

}
