/*
 * Builds FlightItem objects from TripIt "AirObject" JSON. parse reads a stream and passes the root
 * "AirObject" to parseItem, which calls parseFlight once per segment, with the segment as
 * nodeChild and its air object as parent. parseFlight fills dates, time zones, airports, airline,
 * terminals and gates from the segment, marks far-future flights, then runs
 * ModelsUtils.updateFlightItemDb before deriving UTC times, distance and total minutes. The UTC
 * step uses the local date-time strings and time-zone names saved during the segment pass, so that
 * pass must come first.
 */
package com.ik.flightherolib.externalservices.tripit;

import android.location.Location;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.TripItItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FlightItemParser {

    /**
     * The trip id and air-object id come from parent; segment fields are read only when parent has
     * "Segment", otherwise the flight keeps just the TripIt ids and the later derived steps.
     */
    public final FlightItem parseFlight(JsonNode nodeChild, JsonNode parent) {
        // Local times have no zone, e.g. date part + "T" + a time with seconds; utcFormat takes
        // the same text plus a space and the stored time-zone name.
        final DateTimeFormatter localFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withLocale(Locale.US);
        final DateTimeFormatter utcFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss ZZZ").withLocale(Locale.US);

        FlightItem flight = new FlightItem();
        flight.airline = new AirlineItem();
        flight.airportDep = new AirportItem();
        flight.airportArr = new AirportItem();
        flight.aircraft = new Aircraft();
        flight.tripitItem = new TripItItem();
        flight.tripitItem.type = TripItItem.TripItTypes.Air;
        flight.tripitItem.externalCode = parent.path("trip_id").asText();
        flight.tripitItem.code = parent.path("id").asText();

        flight.isTripit = true;

        // Left empty unless a time was present, which later skips the matching UTC conversion.
        String depDateTime = "", arrDateTime = "";

        if (parent.has("Segment")) {
            if (nodeChild.has("Status")) {
                flight.status = FlightItem.getTripItAOStatus(nodeChild.path("Status").path("flight_status").asText());
            }

            // DEP
            if (nodeChild.has("StartDateTime")) {
                JsonNode currentNode = nodeChild.path("StartDateTime");

                StringBuilder dateTimeSb = new StringBuilder();
                if (currentNode.has("date")) {
                    dateTimeSb.append(currentNode.path("date").asText());
                }

                String time = "";
                if (currentNode.has("time")) {
                    time = currentNode.path("time").asText();
                }

                if (currentNode.has("utc_offset")
                        && !TextUtils.isEmpty(currentNode.path("utc_offset").asText())) {
                    // Only the hour part of the offset is kept: "-05:00" splits to "-05" and
                    // parses to -5, and "+05:30" becomes "05" and then 5.
                    flight.airportDep.timeZoneOffset = Integer.parseInt(currentNode.path("utc_offset").asText().split(":")[0].replace("+", ""));
                }
                if (currentNode.has("timezone")) {
                    flight.airportDep.timeZone = currentNode.path("timezone").asText();
                }

                // depDateTime is built before the append because the builder is then mutated to
                // the same text for parsing.
                if (!TextUtils.isEmpty(time)) {
                    depDateTime = dateTimeSb.toString() + "T" + time;
                    flight.scheduledDep = localFormat.parseDateTime(dateTimeSb.append("T").append(time).toString()).toDate();
                } else {
                    try {
                        // With a date only, the result is midnight in the device default zone; an
                        // empty or bad date is printed and scheduledDep stays null.
                        flight.scheduledDep = new SimpleDateFormat("yyyy-MM-dd").parse(dateTimeSb.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Actual departure starts equal to scheduled and is flagged as not actual.
                flight.actualDep = flight.scheduledDep;
                flight.isActualDep = false;
            }

            //ARR
            if (nodeChild.has("EndDateTime")) {
                JsonNode currentNode = nodeChild.path("EndDateTime");

                StringBuilder dateTimeSb = new StringBuilder();
                if (currentNode.has("date")) {
                    dateTimeSb.append(currentNode.path("date").asText());
                }

                String time = "";
                if (currentNode.has("time")) {
                    time = currentNode.path("time").asText();
                }
                if (currentNode.has("utc_offset") && !TextUtils.isEmpty(currentNode.path("utc_offset").asText())) {
                    // Same hour-only offset parsing as the departure side.
                    flight.airportArr.timeZoneOffset = Integer.parseInt(currentNode.path("utc_offset").asText().split(":")[0].replace("+", ""));
                }
                if (currentNode.has("timezone")) {
                    flight.airportArr.timeZone = currentNode.path("timezone").asText();
                }

                if (!TextUtils.isEmpty(time)) {
                    arrDateTime = dateTimeSb.toString() + "T" + time;
                    flight.scheduledArr = localFormat.parseDateTime(dateTimeSb.append("T").append(time).toString()).toDate();
                } else {
                    try {
                        flight.scheduledArr = new SimpleDateFormat("yyyy-MM-dd").parse(dateTimeSb.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Actual arrival is seeded from scheduled and flagged as not actual, as on
                // departure.
                flight.actualArr = flight.scheduledArr;
                flight.isActualArr = false;
            }

            if (nodeChild.has("start_airport_code")) {
                flight.airportDep.code = nodeChild.path("start_airport_code").asText();
            }

            if (nodeChild.has("end_airport_code")) {
                flight.airportArr.code = nodeChild.path("end_airport_code").asText();
            }

            if (nodeChild.has("marketing_airline_code")) {
                flight.airline.code = nodeChild.path("marketing_airline_code").asText();
            }

            if (nodeChild.has("marketing_flight_number")) {
                flight.flightNumber = nodeChild.path("marketing_flight_number").asText();
            }

            if (nodeChild.has("aircraft")) {
                flight.aircraft.code = nodeChild.path("aircraft").asText();
            }

            if (nodeChild.has("start_terminal")) {
                flight.termDep = nodeChild.path("start_terminal").asText();
            }

            if (nodeChild.has("start_gate")) {
                flight.gateDep = nodeChild.path("start_gate").asText();
            }

            if (nodeChild.has("end_terminal")) {
                flight.termArr = nodeChild.path("end_terminal").asText();
            }

            if (nodeChild.has("end_gate")) {
                flight.gateArr = nodeChild.path("end_gate").asText();
            }

            // Missing or empty terminals and gates are shown as "-".
            if (TextUtils.isEmpty(flight.termDep)) {
                flight.termDep = "-";
            }
            if (TextUtils.isEmpty(flight.termArr)) {
                flight.termArr = "-";
            }
            if (TextUtils.isEmpty(flight.gateDep)) {
                flight.gateDep = "-";
            }
            if (TextUtils.isEmpty(flight.gateArr)) {
                flight.gateArr = "-";
            }
        }

        // Cutoff is today at 23:59:59.000 plus 8 days; a departure after that gets status "P",
        // overriding any TripIt status set above.
        Calendar maxCalendar = (Calendar) Calendar.getInstance().clone();
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.SECOND, 59);
        maxCalendar.set(Calendar.MILLISECOND, 0);
        maxCalendar.add(Calendar.DAY_OF_MONTH, 8);

        if (flight.scheduledDep != null && flight.scheduledDep.getTime() > maxCalendar.getTimeInMillis()) {
            flight.status = "P";
        }

        ModelsUtils.updateFlightItemDb(flight);

        if (!TextUtils.isEmpty(depDateTime)) {
            try {
                // Appends the stored time-zone name to the local text; if the zone is null or not
                // recognised the exception is printed and scheduledDepUtc is left unset.
                flight.scheduledDepUtc = utcFormat.parseDateTime(depDateTime + " " + flight.airportDep.timeZone).toDate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(arrDateTime)) {
            try {
                flight.scheduledArrUtc = utcFormat.parseDateTime(arrDateTime + " " + flight.airportArr.timeZone).toDate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Distance is only computed when both airports have a point; point is never assigned in
        // this method.
        if (flight.airportDep.point != null && flight.airportArr.point != null) {
            float[] meters = new float[1];
            Location.distanceBetween(flight.airportDep.point.latitude, flight.airportDep.point.longitude,
                    flight.airportArr.point.latitude, flight.airportArr.point.longitude, meters);
            // Converts meters to whole miles, truncating: 1,000,000 m / 1609.34 gives 621.
            flight.distanceMiles = (int) (meters[0] / 1609.34f);
        }
        flight.generateCode();

        flight.update();

        // Actual or estimated UTC times are used only when both ends are flagged and both UTC
        // values exist; otherwise scheduled UTC is used, e.g. 10:00 to 12:30 UTC gives 9,000,000
        // ms / 60,000 = 150 minutes. With neither pair set, totalTime is not assigned.
        if (((flight.isActualDep) || flight.isEstimatedDep)
                && ((flight.isActualArr) || flight.isEstimatedArr)
                && flight.actualArrUtc != null && flight.actualDepUtc != null) {
            flight.totalTime = (int) ((flight.actualArrUtc.getTime() - flight.actualDepUtc.getTime()) / (60 * 1000));
        } else if (flight.scheduledArrUtc != null && flight.scheduledDepUtc != null) {
            flight.totalTime = (int) ((flight.scheduledArrUtc.getTime() - flight.scheduledDepUtc.getTime()) / (60 * 1000));
        }

        return flight;
    }

    public List<FlightItem> parse(InputStream entity) {
        List<FlightItem> list = new ArrayList<>();
        try {
            // Any IOException from reading or parsing is printed and an empty list is returned.
            JsonNode root = new ObjectMapper().readTree(entity);
            if (root.has("AirObject")) {
                // The root "AirObject" goes straight to parseItem, unlike FlightArrayParser, which
                // also handles an array of air objects.
                list.addAll(parseItem(root.path("AirObject")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<FlightItem> parseItem(JsonNode nodeItem) {
        List<FlightItem> list = new ArrayList<>();
        Iterator<JsonNode> tripItSegmentsIt = nodeItem.path("Segment").elements();
        // A "Segment" holding "id" is treated as a single segment object; otherwise its elements
        // are iterated. A missing "Segment" gives no elements and an empty list.
        if (nodeItem.path("Segment").has("id")) {
            list.add(parseFlight(nodeItem.path("Segment"), nodeItem));
        } else {
            while (tripItSegmentsIt.hasNext()) {
                JsonNode airNodeIt = tripItSegmentsIt.next();
                list.add(parseFlight(airNodeIt, nodeItem));
            }
        }
        return list;
    }

}
