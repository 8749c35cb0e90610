/*
 * Builds a FlightItem from one flight JSON node and derives further fields from it. parse reads
 * the status, the aircraft, the marketing airline and flight number, and an operating carrier when
 * the owner differs. It also reads both airports with their terminals, gates and baggage, and the
 * scheduled, real and estimated UTC times with fallbacks between them. calculateData, which
 * callers run afterwards, acts only when both airports are set. It then fills the local times from
 * each airport's time zone, the distance in miles and a landed status. parseItem is the entry
 * point for entries that wrap the flight under a flight key.
 */
package com.ik.flightherolib.rest.parsers.flightradar;

import android.location.Location;
import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FlightParser extends JsonParser<FlightItem> {

    /**
     * Reused for both the origin and the destination of every parsed flight.
     */
    public AirportParser airportParser = new AirportParser();

    /**
     * Does nothing unless both airports are set. Each local field is made by printing the UTC
     * instant as wall-clock text in the airport's zone and then parsing that text back in the
     * default zone. The resulting Date therefore shows the airport's local time when read in the
     * device zone. The pattern stops at minutes, so seconds are dropped.
     */
    public void calculateData(FlightItem flightItem) {
        DateTimeFormatter yearFormater = DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").withLocale(Locale.US);
        if (flightItem.airportArr != null && flightItem.airportDep != null) {
            // Runs before the time zones and points of the airports are read below.
            ModelsUtils.updateAirports(flightItem);
            if (flightItem.actualDepUtc != null) {
                // An unknown zone id makes DateTimeZone.forID throw; the exception is printed and
                // that local field keeps its earlier value.
                try {
                    flightItem.actualDep = yearFormater.parseDateTime(DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").
                            withLocale(Locale.US).
                            withZone(DateTimeZone.forID(flightItem.airportDep.timeZone)).
                            print(flightItem.actualDepUtc.getTime())).toDate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (flightItem.scheduledDepUtc != null) {
                try {
                    flightItem.scheduledDep = yearFormater.parseDateTime(DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").
                            withLocale(Locale.US).
                            withZone(DateTimeZone.forID(flightItem.airportDep.timeZone)).
                            print(flightItem.scheduledDepUtc.getTime())).toDate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (flightItem.actualArrUtc != null) {
                try {
                    flightItem.actualArr = yearFormater.parseDateTime(DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").
                            withLocale(Locale.US).
                            withZone(DateTimeZone.forID(flightItem.airportArr.timeZone)).
                            print(flightItem.actualArrUtc.getTime())).toDate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (flightItem.scheduledArrUtc != null) {
                try {
                    flightItem.scheduledArr = yearFormater.parseDateTime(DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").
                            withLocale(Locale.US).
                            withZone(DateTimeZone.forID(flightItem.airportArr.timeZone)).
                            print(flightItem.scheduledArrUtc.getTime())).toDate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // distanceBetween writes metres into results[0], and dividing by 1609.34 gives statute
            // miles cut to an int; for example, 804,670 m gives 500. When either point is null,
            // the distance is left as it was.
            float[] results = new float[1];
            LatLng depPoint = flightItem.airportDep.point;
            if (depPoint != null) {
                LatLng arrPoint = flightItem.airportArr.point;
                if (arrPoint != null) {
                    Location.distanceBetween(depPoint.latitude,
                            depPoint.longitude,
                            arrPoint.latitude,
                            arrPoint.longitude,
                            results);
                    flightItem.distanceMiles = (int) (results[0] / 1609.34f);
                }
            }
            // The first branch covers flights that lack a real or estimated departure or arrival,
            // or an actual time, and it uses the scheduled arrival. The second branch uses the
            // actual arrival. In both, a flight whose secondary status is departed becomes "L"
            // once the current time is past that arrival time.
            if (!flightItem.isActualDep && !flightItem.isEstimatedDep
                    || !flightItem.isActualArr && !flightItem.isEstimatedArr
                    || flightItem.actualArrUtc == null || flightItem.actualDepUtc == null) {
                if (flightItem.scheduledArrUtc != null && flightItem.scheduledDepUtc != null) {
                    if (flightItem.secondStatus.equalsIgnoreCase("departed")) {
                        if (System.currentTimeMillis() > flightItem.scheduledArrUtc.getTime()) {
                            flightItem.status = "L";
                        }
                    }
                }
            } else {
                if (flightItem.secondStatus.equalsIgnoreCase("departed")) {
                    if (System.currentTimeMillis() > flightItem.actualArrUtc.getTime()) {
                        flightItem.status = "L";
                    }
                }
            }
        }
    }

    /**
     * Used for board entries, where the flight fields sit under a flight key.
     */
    public FlightItem parseItem(JsonNode json) {
        return parse(json.path(Keys.FLIGHT));
    }

    @Override
    public FlightItem parse(JsonNode json) {
        FlightItem result = new FlightItem();

        String status = json.
                path(Keys.STATUS).
                path(Keys.TEXT).asText();
        // Missing or "null" status text gives "U"; otherwise the first letter becomes the status,
        // and some texts override it below.
        if (!TextUtils.isEmpty(status) && !status.equalsIgnoreCase("null")) {
            // Example: "Scheduled" gives "S" and "Landed 10:05" gives "L".
            result.status = status.substring(0, 1);
            // A delayed flight is marked "E" by default, and "S" when the generic status type
            // starts with departure.
            if (status.toLowerCase().startsWith("delayed")) {
                result.secondStatus = "delayed";
                result.status = "E";
                String type = json.
                        path(Keys.STATUS).
                        path(Keys.GENERIC).
                        path(Keys.STATUS).
                        path(Keys.TYPE).asText();
                if (!TextUtils.isEmpty(type) && !status.equalsIgnoreCase("type")) {
                    if (type.toLowerCase().startsWith("departure")) {
                        result.status = "S";
                    } else if (type.toLowerCase().startsWith("arrival")) {
                        result.status = "E";
                    }
                }
            }
            if (status.toLowerCase().startsWith("departed")) {
                result.secondStatus = "departed";
                result.status = "E";
            }
            // This check comes last, so it overrides the letter set for any earlier match.
            if (status.toLowerCase().startsWith("estimated dep")) {
                result.status = "S";
            }
        } else {
            result.status = "U";
        }

        result.aircraft = new Aircraft();
        String aircraftCode = json.
                path(Keys.AIRCRAFT).
                path(Keys.MODEL).
                path(Keys.CODE).
                asText();
        if (!TextUtils.isEmpty(aircraftCode) && !aircraftCode.equalsIgnoreCase("null")) {
            // A code longer than three characters keeps only the characters at positions 1 to 3,
            // so "A320N" becomes "320".
            if (aircraftCode.length() > 3) {
                result.aircraft.code = aircraftCode.substring(1, 4);
            } else {
                result.aircraft.code = aircraftCode;
            }
        }

        result.airline = new AirlineItem();
        String airline = json.
                path(Keys.AIRLINE).
                path(Keys.CODE).
                path(Keys.IATA).
                asText();
        String airlineICAO = json.
                path(Keys.AIRLINE).
                path(Keys.CODE).
                path(Keys.ICAO).
                asText();
        String airlineName = json.
                path(Keys.AIRLINE).
                path(Keys.NAME).
                asText();
        // The IATA code fills both code and carrierIataCode.
        result.airline.code = (TextUtils.isEmpty(airline) || airline.equalsIgnoreCase("null") ? "" : airline);
        result.airline.carrierIataCode = (TextUtils.isEmpty(airline) || airline.equalsIgnoreCase("null") ? "" : airline);
        result.airline.carrierIcaoCode = (TextUtils.isEmpty(airlineICAO) || airlineICAO.equalsIgnoreCase("null") ? "" : airlineICAO);
        result.airline.name = (TextUtils.isEmpty(airlineName) || airlineName.equalsIgnoreCase("null") ? "" : airlineName);

        String flightName = json.
                path(Keys.IDENTIFICATION).
                path(Keys.NUMBER).
                path(Keys.DEFAULT).
                asText();
        // The marketing number is the part of the flight name after the airline's IATA code, so
        // "BA123" with airline BA gives "123". The code's length is removed from the front of the
        // name.
        if (!TextUtils.isEmpty(flightName) && !TextUtils.isEmpty(airline) && flightName.toLowerCase().contains(airline.toLowerCase())) {
            result.flightNumber = flightName.substring(airline.length(), flightName.length());
        }

        String owner = json.
                path(Keys.OWNER).
                path(Keys.CODE).
                path(Keys.IATA).asText();
        // A non-empty owner IATA code that differs from the airline's code marks the flight as a
        // codeshare.
        if (!TextUtils.isEmpty(owner) && !airline.equalsIgnoreCase(owner)) {
            result.isCodeshare = true;
            FlightItem.Codeshare operator = new FlightItem.Codeshare();
            String airlineOperator = json.
                    path(Keys.OWNER).
                    path(Keys.CODE).
                    path(Keys.IATA).asText();
            String airlineOperatorICAO = json.
                    path(Keys.OWNER).
                    path(Keys.CODE).
                    path(Keys.ICAO).asText();
            // Without an owner IATA code, the owner ICAO code is looked up in the database for the
            // airline code; when no airline is found, the ICAO code itself is used.
            if (TextUtils.isEmpty(airlineOperator) || airlineOperator.equalsIgnoreCase("null")) {
                if (!TextUtils.isEmpty(airlineOperatorICAO)) {
                    BaseObject airlineItem = DBConnector.getAirlineICAO(airlineOperatorICAO);
                    operator.fCode = airlineItem != null ? airlineItem.code : airlineOperatorICAO;
                }
            } else {
                operator.fCode = airlineOperator;
            }
            String codeshareFlightNumber = json.
                    path(Keys.IDENTIFICATION).
                    path(Keys.NUMBER).
                    path(Keys.ALTERNATIVE).
                    asText();
            // The operator number is cut from the alternative identification in the same way, but
            // only when an owner IATA code exists.
            if (!TextUtils.isEmpty(codeshareFlightNumber) && !TextUtils.isEmpty(airlineOperator) && codeshareFlightNumber.toLowerCase().contains(airlineOperator.toLowerCase())) {
                operator.fNumber = codeshareFlightNumber.substring(airlineOperator.length(), codeshareFlightNumber.length());
            }
            // When no marketing number was found, the flight name may carry the operator's code
            // instead, and the number is cut after that code.
            if (!TextUtils.isEmpty(flightName) && !TextUtils.isEmpty(airlineOperator) && flightName.toLowerCase().contains(airlineOperator.toLowerCase())) {
                if (TextUtils.isEmpty(result.flightNumber)) {
                    result.flightNumber = flightName.substring(airlineOperator.length(), flightName.length());
                }
            }
            result.operator = operator;
        }
        // An operator that lacks either its code or its number is dropped, so any operator that is
        // kept has both values.
        if (result.operator != null) {
            if (TextUtils.isEmpty(result.operator.fNumber) || TextUtils.isEmpty(result.operator.fCode)) {
                result.operator = null;
            }
        }
        // Fallback that treats the first two characters as the carrier prefix. Example: "U21234"
        // gives the number "1234", and also gives the airline code "U2" when no code or ICAO code
        // is known.
        if (TextUtils.isEmpty(result.flightNumber) && !TextUtils.isEmpty(flightName)) {
            result.flightNumber = flightName.substring(2);
            if (TextUtils.isEmpty(result.airline.carrierIcaoCode) && TextUtils.isEmpty(result.airline.code)) {
                result.airline.code = flightName.substring(0, 2);
            }
        }
        result.airportDep = airportParser.
                parse(json.
                        path(Keys.AIRPORT).
                        path(Keys.ORIGIN));
        result.airportArr = airportParser.
                parse(json.
                        path(Keys.AIRPORT).
                        path(Keys.DESTINATION));

        JsonNode origin = json.
                path(Keys.AIRPORT).
                path(Keys.ORIGIN).
                path(Keys.INFO);
        // path never returns null, so this block runs even without an info node; a missing
        // terminal or gate becomes "-".
        if (origin != null) {
            String terminal = origin.
                    path(Keys.TERMINAL).
                    asText();
            result.termDep = (TextUtils.isEmpty(terminal) || terminal.equalsIgnoreCase("null") ? "-" : terminal);
            String gate = origin.
                    path(Keys.GATE).
                    asText();
            result.gateDep = (TextUtils.isEmpty(gate) || gate.equalsIgnoreCase("null") ? "-" : gate);
        }
        JsonNode destination = json.
                path(Keys.AIRPORT).
                path(Keys.DESTINATION).
                path(Keys.INFO);
        if (destination != null) {
            String baggage = destination.
                    path(Keys.BAGGAGE).
                    asText();
            // Baggage falls back to an empty string, unlike terminal and gate, which fall back to
            // "-".
            result.baggageClaim = (TextUtils.isEmpty(baggage) || baggage.equalsIgnoreCase("null") ? "" : baggage);
            String terminal = destination.
                    path(Keys.TERMINAL).
                    asText();
            result.termArr = (TextUtils.isEmpty(terminal) || terminal.equalsIgnoreCase("null") ? "-" : terminal);
            String gate = destination.
                    path(Keys.GATE).
                    asText();
            result.gateArr = (TextUtils.isEmpty(gate) || gate.equalsIgnoreCase("null") ? "-" : gate);
        }

        String scheduledDepUtcString = json.
                path(Keys.TIME).
                path(Keys.SCHEDULED).
                path(Keys.DEPARTURE).
                asText();
        String scheduledArrUtcString = json.
                path(Keys.TIME).
                path(Keys.SCHEDULED).
                path(Keys.ARRIVAL).
                asText();
        // Times are given as Unix seconds and are multiplied by 1000 for milliseconds, so
        // "1500000000" gives 1,500,000,000,000 ms. Text that cannot be parsed is printed and
        // leaves the field null.
        if (!TextUtils.isEmpty(scheduledDepUtcString) && !scheduledDepUtcString.equalsIgnoreCase("null")) {
            try {
                result.scheduledDepUtc = new Date(Long.parseLong(scheduledDepUtcString) * 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(scheduledArrUtcString) && !scheduledArrUtcString.equalsIgnoreCase("null")) {
            try {
                result.scheduledArrUtc = new Date(Long.parseLong(scheduledArrUtcString) * 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String actualDepUtcString = json.
                path(Keys.TIME).
                path(Keys.REAL).
                path(Keys.DEPARTURE).
                asText();
        String actualArrUtcString = json.
                path(Keys.TIME).
                path(Keys.REAL).
                path(Keys.ARRIVAL).
                asText();
        // Real times fill the actual slots and set the isActual flags.
        if (!TextUtils.isEmpty(actualDepUtcString) && !actualDepUtcString.equalsIgnoreCase("null")) {
            try {
                result.actualDepUtc = new Date(Long.parseLong(actualDepUtcString) * 1000L);
                result.isActualDep = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(actualArrUtcString) && !actualArrUtcString.equalsIgnoreCase("null")) {
            try {
                result.actualArrUtc = new Date(Long.parseLong(actualArrUtcString) * 1000L);
                result.isActualArr = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String estimatedDepUtcString = json.
                path(Keys.TIME).
                path(Keys.ESTIMATED).
                path(Keys.DEPARTURE).
                asText();
        String estimatedArrUtcString = json.
                path(Keys.TIME).
                path(Keys.ESTIMATED).
                path(Keys.ARRIVAL).
                asText();
        // An estimate fills the actual slot only when no real time was read, and it sets the
        // isEstimated flag instead of the isActual flag.
        if (!TextUtils.isEmpty(estimatedDepUtcString) && !estimatedDepUtcString.equalsIgnoreCase("null") && result.actualDepUtc == null) {
            try {
                result.actualDepUtc = new Date(Long.parseLong(estimatedDepUtcString) * 1000L);
                result.isEstimatedDep = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(estimatedArrUtcString) && !estimatedArrUtcString.equalsIgnoreCase("null") && result.actualArrUtc == null) {
            try {
                result.actualArrUtc = new Date(Long.parseLong(estimatedArrUtcString) * 1000L);
                result.isEstimatedArr = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gaps are filled across: a missing schedule takes the actual or estimated time, and a
        // missing actual time then takes the schedule with its flags cleared. A side with no times
        // at all stays null in both fields.
        if (result.scheduledDepUtc == null && result.actualDepUtc != null) {
            result.scheduledDepUtc = result.actualDepUtc;
        }
        if (result.scheduledArrUtc == null && result.actualArrUtc != null) {
            result.scheduledArrUtc = result.actualArrUtc;
        }
        if (result.actualDepUtc == null) {
            result.actualDepUtc = result.scheduledDepUtc;
            result.isActualDep = false;
            result.isEstimatedDep = false;
        }
        if (result.actualArrUtc == null) {
            result.actualArrUtc = result.scheduledArrUtc;
            result.isActualArr = false;
            result.isEstimatedArr = false;
        }

        // Runs only after every field has been set.
        result.update();

        return result;
    }

}
