/*
 * Turns a flight-status JSON response into a FlightItem. parse first fills airport and airline
 * maps from the response's appendix with parseFlightsAppendix, then hands the flightStatus object
 * to parseItem, which resolves carrier and airport codes through those maps. parseItem reads times
 * from several possible sources in a fixed priority order and falls back to the schedule when no
 * actual or estimated time exists. It then fills placeholders for terminals and gates, derives the
 * trip duration and builds a newest-first status history. The static date helpers and their two
 * formatters are shared by every instance.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.TripItItem;
import com.ik.flightherolib.objects.UpdateInfo;
import com.ik.flightherolib.utils.LightConvertor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class FlightParser extends JsonParser<FlightItem> {
    /**
     * Parses local times in the device's default time zone; a missing or malformed string makes
     * sdfConvert return null instead of throwing.
     */
    public static final SimpleDateFormat SDF_PARSE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * Same pattern as SDF_PARSE, but its time zone is set on every sdfConvertUTC call, so UTC
     * strings are not shifted by the device's offset.
     */
    public static final SimpleDateFormat SDF_PARSE_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static final String STATUS_U = "U";
    public static final String STATUS_A = "a";
    public static final String STATUS_SCHEDULED = "Scheduled";
    public static final String STATUS_EN_ROUTE = "En route";
    public static final String STATUS_DIVERTED = "Diverted";
    public static final String STATUS_E = "E";
    public static final String EMPTY_TERM_GATE = "-";

    /**
     * Localized text from the app's resources, used as the airport code whenever an airport cannot
     * be resolved or its code is "??". It needs the FlightHero instance to exist when the parser
     * is built.
     */
    public final String unknown;

    public FlightParser() {
        unknown = FlightHero.getInstance().getString(R.string.unknown);
    }

    public static Date sdfConvert(String str) {
        return sdfConvert(str, SDF_PARSE);
    }
    public static Date sdfConvertUTC(String str) {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so this
        // formatter reads the dateUtc strings as GMT.
        SDF_PARSE_UTC.setTimeZone(TimeZone.getTimeZone("GTM"));
        return sdfConvert(str, SDF_PARSE_UTC);
    }

    /**
     * Returns null rather than throwing on a ParseException; a missing JSON field yields an empty
     * string from asText, which fails to parse, so absent dates end up null.
     */
    public static Date sdfConvert(String str, SimpleDateFormat sdf) {
        Date date;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Adds to the caller's maps, keyed by each entry's "fs" code, so a later entry with the same
     * code replaces an earlier one. If the appendix or either array is missing, the iterator is
     * empty and that map is left unchanged.
     */
    public void parseFlightsAppendix(Map<String, AirportItem> airportMap, Map<String, AirlineItem> airlineMap, JsonNode root) {
        JsonNode appendix = root.path("appendix");
        Iterator<JsonNode> airportsIterator = appendix.path("airports").elements();

        while (airportsIterator.hasNext()) {
            JsonNode node = airportsIterator.next();
            AirportItem item = new AirportItem();
            // utcOffsetHours is truncated by asInt while timeZoneOffset keeps the fraction: an
            // offset of 5.5 gives 5 and 5.5. The duration correction in parseItem uses
            // timeZoneOffset.
            item.utcOffsetHours = node.path("utcOffsetHours").asInt();
            item.timeZoneOffset = node.path("utcOffsetHours").asDouble();
            item.name = node.path("name").asText();
            item.code = node.path("fs").asText();
            item.point = new LatLng(node.path("latitude").asDouble(), node.path("longitude").asDouble());
            item.name = item.nameRu = node.path("name").asText();
            item.city = item.cityRu = node.path("city").asText();
            item.countryCode = node.path("countryCode").asText();

            airportMap.put(item.code, item);
        }

        Iterator<JsonNode> airlinesIterator = appendix.path("airlines").elements();
        while (airlinesIterator.hasNext()) {
            JsonNode node = airlinesIterator.next();
            AirlineItem item = new AirlineItem();
            item.name = node.path("name").asText();
            item.code = node.path("fs").asText();

            airlineMap.put(item.code, item);
        }
    }

    /**
     * Always starts from a new FlightItem; the four-argument overload fills a caller-supplied item
     * instead, so fields the JSON lacks keep their previous values there.
     */
    public FlightItem parseItem(JsonNode node, Map<String, AirportItem> airportMap, Map<String, AirlineItem> airlineMap) {
        return parseItem(new FlightItem(), node, airportMap, airlineMap);
    }

    /**
     * The maps are built from the same root that holds flightStatus, so appendix codes and flight
     * codes come from one response. Without flightStatus the item is returned with only its status
     * set, and none of parseItem's defaults are applied.
     */
    @Override
    public FlightItem parse(JsonNode node) {
        FlightItem flightItem = new FlightItem();

        if (node.has("flightStatus")) {
            JsonNode flightStatus = node.path("flightStatus");

            Map<String, AirportItem> airportMap = new HashMap<String, AirportItem>();
            Map<String, AirlineItem> airlineMap = new HashMap<String, AirlineItem>();
            parseFlightsAppendix(airportMap, airlineMap, node);
            flightItem = parseItem(flightStatus, airportMap, airlineMap);
        } else {
            flightItem.status = STATUS_U;
        }

        return flightItem;
    }

    public FlightItem parseItem(FlightItem flightItem, JsonNode node, Map<String, AirportItem> airportMap, Map<String, AirlineItem> airlineMap) {
        // A missing flightId reads as 0 through asInt, giving the code "0".
        flightItem.code = String.valueOf(node.path("flightId").asInt());
        String airline = node.path("carrierFsCode").asText();
        flightItem.flightNumber = node.path("flightNumber").asText();

        if (node.has("tII")) {
            flightItem.tripitItem = new TripItItem(node.path("tII"));
        }

        String departure = node.path("departureAirportFsCode").asText();
        String arrival = node.path("arrivalAirportFsCode").asText();

        // These dates are only a first guess; operationalTimes, read further down, overrides them
        // when it carries a scheduled time.
        if (node.has("departureDate")) {
            flightItem.scheduledDep = sdfConvert(node.path("departureDate").path("dateLocal").asText());
            flightItem.scheduledDepUtc = sdfConvertUTC(node.path("departureDate").path("dateUtc").asText());
        }
        if (node.has("arrivalDate")) {
            flightItem.scheduledArr = sdfConvert(node.path("arrivalDate").path("dateLocal").asText());
            flightItem.scheduledArrUtc = sdfConvertUTC(node.path("arrivalDate").path("dateUtc").asText());
        }
        if (node.has("status")) {
            flightItem.status = node.path("status").asText();
        }

        // An empty status becomes STATUS_U and "a" in either case becomes STATUS_E; any other
        // value is kept as received.
        if (flightItem.status.length() == 0) {
            flightItem.status = STATUS_U;
        } else if (flightItem.status.equalsIgnoreCase(STATUS_A)) {
            flightItem.status = STATUS_E;
        } else if (flightItem.status.equals(STATUS_DIVERTED)) {
        }

        // The AirportItem stored here is the same object held in the map, so replacing a "??" code
        // also changes the map entry. An airport missing from the map gets a fresh item whose only
        // set field is the localized unknown code.
        if (airportMap != null && airportMap.containsKey(departure)) {
            flightItem.airportDep = airportMap.get(departure);
            if ("??".equals(flightItem.airportDep.code)) {
                flightItem.airportDep.code = unknown;
            }
        } else {
            flightItem.airportDep = new AirportItem();
            flightItem.airportDep.code = unknown;
        }

        if (airportMap != null && airportMap.containsKey(arrival)) {
            flightItem.airportArr = airportMap.get(arrival);
            if ("??".equals(flightItem.airportArr.code)) {
                flightItem.airportArr.code = unknown;
            }
        } else {
            flightItem.airportArr = new AirportItem();
            flightItem.airportArr.code = unknown;
        }
        // When the carrier code is not in the map, the item's existing airline is left as it was.
        if (airlineMap != null && airlineMap.containsKey(airline)) {
            flightItem.airline = airlineMap.get(airline);
        }

        if (node.has("operationalTimes")) {
            JsonNode op_time = node.path("operationalTimes");

            // The scheduled departure is taken from the first available source, in the order gate,
            // flight plan, published; if none is present, the departureDate values read above
            // remain.
            if (op_time.has("scheduledGateDeparture")) {
                flightItem.scheduledDep = sdfConvert(op_time.path("scheduledGateDeparture").path("dateLocal").asText());
                flightItem.scheduledDepUtc = sdfConvertUTC(op_time.path("scheduledGateDeparture").path("dateUtc").asText());
            } else if (op_time.has("flightPlanPlannedDeparture")) {
                flightItem.scheduledDep = sdfConvert(op_time.path("flightPlanPlannedDeparture").path("dateLocal").asText());
                flightItem.scheduledDepUtc = sdfConvertUTC(op_time.path("flightPlanPlannedDeparture").path("dateUtc").asText());
            } else if (op_time.has("publishedDeparture")) {
                flightItem.scheduledDep = sdfConvert(op_time.path("publishedDeparture").path("dateLocal").asText());
                flightItem.scheduledDepUtc = sdfConvertUTC(op_time.path("publishedDeparture").path("dateUtc").asText());
            }
            // Cleared so that the fallback after this block can tell whether any actual or
            // estimated departure was found.
            flightItem.actualDep = null;
            // Actual gate time beats actual runway time, which beats estimated gate and then
            // estimated runway. The first two set isActualDep and the last two set isEstimatedDep,
            // so the display can tell measured times from forecasts.
            if (op_time.has("actualGateDeparture")) {
                flightItem.actualDep =
                        sdfConvert(op_time.path("actualGateDeparture").path("dateLocal").asText());
                flightItem.actualDepUtc = sdfConvertUTC(op_time.path("actualGateDeparture").path("dateUtc").asText());
                flightItem.isActualDep = true;
            } else if (op_time.has("actualRunwayDeparture")) {
                flightItem.actualDep =
                        sdfConvert(op_time.path("actualRunwayDeparture").path("dateLocal").asText());
                flightItem.actualDepUtc = sdfConvertUTC(op_time.path("actualRunwayDeparture").path("dateUtc").asText());
                flightItem.isActualDep = true;
            } else if (op_time.has("estimatedGateDeparture")) {
                flightItem.actualDep =
                        sdfConvert(op_time.path("estimatedGateDeparture").path("dateLocal").asText());
                flightItem.actualDepUtc = sdfConvertUTC(op_time.path("estimatedGateDeparture").path("dateUtc").asText());
                flightItem.isEstimatedDep = true;
            } else if (op_time.has("estimatedRunwayDeparture")) {
                flightItem.actualDep =
                        sdfConvert(op_time.path("estimatedRunwayDeparture").path("dateLocal").asText());
                flightItem.actualDepUtc = sdfConvertUTC(op_time.path("estimatedRunwayDeparture").path("dateUtc").asText());
                flightItem.isEstimatedDep = true;
            }
            // Same priority as for departure: gate, then flight plan, then published, otherwise
            // the arrivalDate values remain.
            if (op_time.has("scheduledGateArrival")) {
                flightItem.scheduledArr = sdfConvert(op_time.path("scheduledGateArrival").path("dateLocal").asText());
                flightItem.scheduledArrUtc = sdfConvertUTC(op_time.path("scheduledGateArrival").path("dateUtc").asText());
            } else if (op_time.has("flightPlanPlannedArrival")) {
                flightItem.scheduledArr = sdfConvert(op_time.path("flightPlanPlannedArrival").path("dateLocal").asText());
                flightItem.scheduledArrUtc = sdfConvertUTC(op_time.path("flightPlanPlannedArrival").path("dateUtc").asText());
            } else if (op_time.has("publishedArrival")) {
                flightItem.scheduledArr = sdfConvert(op_time.path("publishedArrival").path("dateLocal").asText());
                flightItem.scheduledArrUtc = sdfConvertUTC(op_time.path("publishedArrival").path("dateUtc").asText());
            }

            flightItem.actualArr = null;
            // Same order as the departure chain, setting isActualArr or isEstimatedArr.
            if (op_time.has("actualGateArrival")) {
                flightItem.actualArr =
                        sdfConvert(op_time.path("actualGateArrival").path("dateLocal").asText());
                flightItem.actualArrUtc = sdfConvertUTC(op_time.path("actualGateArrival").path("dateUtc").asText());
                flightItem.isActualArr = true;
            } else if (op_time.has("actualRunwayArrival")) {
                flightItem.actualArr =
                        sdfConvert(op_time.path("actualRunwayArrival").path("dateLocal").asText());
                flightItem.actualArrUtc = sdfConvertUTC(op_time.path("actualRunwayArrival").path("dateUtc").asText());
                flightItem.isActualArr = true;
            } else if (op_time.has("estimatedGateArrival")) {
                flightItem.actualArr =
                        sdfConvert(op_time.path("estimatedGateArrival").path("dateLocal").asText());
                flightItem.actualArrUtc = sdfConvertUTC(op_time.path("estimatedGateArrival").path("dateUtc").asText());
                flightItem.isEstimatedArr = true;
            } else if (op_time.has("estimatedRunwayArrival")) {
                flightItem.actualArr =
                        sdfConvert(op_time.path("estimatedRunwayArrival").path("dateLocal").asText());
                flightItem.actualArrUtc = sdfConvertUTC(op_time.path("estimatedRunwayArrival").path("dateUtc").asText());
                flightItem.isEstimatedArr = true;
            }

        }

        // With no actual or estimated departure, the actual fields mirror the schedule and both
        // flags are cleared, so actualDep is only null when the scheduled time is null too.
        if (flightItem.actualDep == null) {
            flightItem.actualDep = flightItem.scheduledDep;
            flightItem.actualDepUtc = flightItem.scheduledDepUtc;
            flightItem.isActualDep = false;
            flightItem.isEstimatedDep = false;
        }

        if (flightItem.actualArr == null) {
            flightItem.actualArr = flightItem.scheduledArr;
            flightItem.actualArrUtc = flightItem.scheduledArrUtc;
            flightItem.isActualArr = false;
            flightItem.isEstimatedArr = false;
        }

        if (node.has("airportResources")) {
            JsonNode res = node.path("airportResources");
            if (res.has("departureTerminal")) {
                flightItem.termDep = res.path("departureTerminal").asText();
            }
            if (res.has("departureGate")) {
                flightItem.gateDep = res.path("departureGate").asText();
            }
            if (res.has("arrivalTerminal")) {
                flightItem.termArr = res.path("arrivalTerminal").asText();
            }
            if (res.has("arrivalGate")) {
                flightItem.gateArr = res.path("arrivalGate").asText();
            }
            // The baggage claim is stored only when present and, unlike terminals and gates, gets
            // no placeholder.
            if (res.has("baggage")) {
                flightItem.baggageClaim = res.path("baggage").asText();
            }
        }

        // Terminals and gates left null or empty, whether absent from the JSON or received as
        // empty text, are shown as EMPTY_TERM_GATE.
        if (TextUtils.isEmpty(flightItem.termDep)) {
            flightItem.termDep = EMPTY_TERM_GATE;
        }

        if (TextUtils.isEmpty(flightItem.termArr)) {
            flightItem.termArr = EMPTY_TERM_GATE;
        }

        if (TextUtils.isEmpty(flightItem.gateDep)) {
            flightItem.gateDep = EMPTY_TERM_GATE;
        }

        if (TextUtils.isEmpty(flightItem.gateArr)) {
            flightItem.gateArr = EMPTY_TERM_GATE;
        }

        if (node.has("flightEquipment")) {
            JsonNode aircraft = node.path("flightEquipment");
            if (aircraft.has("scheduledEquipmentIataCode")) {
                flightItem.aircraft.code = aircraft.path("scheduledEquipmentIataCode").asText();
            }
            if (aircraft.has("tailNumber")) {
                flightItem.tailNumber = aircraft.path("tailNumber").asText();
            }
        }

        // A missing distance reads as 0.
        flightItem.distanceMiles = node.path("distanceMiles").asInt(0);

        // Minutes to add to a difference of two local times to get elapsed time. A departure at
        // offset -5 and an arrival at offset +1 give (-5 - 1) * 60 = -360; leaving at 10:00 local
        // and landing at 00:00 local the next day is 840 minutes on the clock, minus 360, which is
        // 480 minutes in the air.
        int time_zone_diff = (int) ((flightItem.airportDep.timeZoneOffset - flightItem.airportArr.timeZoneOffset) * 60.0);
        if (node.has("flightDurations")) {
            JsonNode durations = node.path("flightDurations");
            // Measured block minutes win over air minutes. When only scheduled durations exist but
            // both ends carry estimates, the estimated times are used instead, because they
            // reflect the current forecast.
            if (durations.has("blockMinutes")) {
                flightItem.totalTime = durations.path("blockMinutes").asInt();
            } else if (durations.has("airMinutes")) {
                flightItem.totalTime = durations.path("airMinutes").asInt();
            } else if (durations.has("scheduledBlockMinutes") || durations.has("scheduledAirMinutes")) {
                if (flightItem.isEstimatedDep && flightItem.isEstimatedArr) {
                    flightItem.totalTime = (int) ((flightItem.actualArr.getTime() - flightItem.actualDep.getTime()) / (1000 * 60) + time_zone_diff);
                } else {
                    if (durations.has("scheduledBlockMinutes")) {
                        flightItem.totalTime = durations.path("scheduledBlockMinutes").asInt();
                    } else {
                        flightItem.totalTime = durations.path("scheduledAirMinutes").asInt();
                    }
                }
            }
        }

        // If no duration was found, or one read as 0, it is computed from the actual-or-scheduled
        // times chosen above, corrected by time_zone_diff.
        if (flightItem.totalTime == 0 && flightItem.actualArr != null && flightItem.actualDep != null) {
            flightItem.totalTime = (int) ((flightItem.actualArr.getTime() - flightItem.actualDep.getTime()) / (1000 * 60) + time_zone_diff);
        }

        // Cleared before filling, so reparsing into a reused FlightItem replaces the codeshares
        // rather than appending to them.
        if (node.has("codeshares")) {
            flightItem.codeshares.clear();
            Iterator<JsonNode> iterator = node.path("codeshares").elements();
            while (iterator.hasNext()) {
                JsonNode n = iterator.next();
                String code = n.path("fsCode").asText();
                String number = n.path("flightNumber").asText();
                flightItem.addCodeshare(code, number);
            }
        }

        if (node.has("irregularOperations")) {
            flightItem.irregularOperations.clear();
            Iterator<JsonNode> iterator = node.path("irregularOperations").elements();
            while (iterator.hasNext()) {
                JsonNode n = iterator.next();
                String type = n.path("type").asText();
                String message = n.path("message").asText();
                flightItem.irregularOperations.add(new FlightItem.IrregularOperation(type, message));
            }
        }

        // An empty incident message leaves any earlier confirmedIncident unchanged.
        if (node.has("confirmedIncident")) {
            String incident = node.path("confirmedIncident").path("message").asText();
            if (!TextUtils.isEmpty(incident)) {
                flightItem.confirmedIncident = incident;
            }
        }

        if (node.has("flightStatusUpdates")) {
            flightItem.lastUpdate.clear();
            Iterator<JsonNode> iterator = node.path("flightStatusUpdates").elements();
            while (iterator.hasNext()) {
                JsonNode n = iterator.next();
                String status = "";
                // Takes the newText of the STS fields in this update, the last one seen winning; a
                // value of "a" becomes STATUS_E and ends the scan at once.
                Iterator<JsonNode> it = n.path("updatedTextFields").elements();
                while (it.hasNext()) {
                    JsonNode textField = it.next();
                    if (textField.path("field").asText().equals("STS")) {
                        status = textField.path("newText").asText();
                        if (status.equalsIgnoreCase(STATUS_A)) {
                            status = STATUS_E;
                            break;
                        }
                    }
                }
                // An update without a UTC timestamp is skipped, even if it carries a status. The
                // timestamp is moved by the device's current offset in hours before it is stored.
                if (n.path("updatedAt").has("dateUtc")) {
                    flightItem.lastUpdate.add(
                            new UpdateInfo(
                                    status,
                                    LightConvertor.dateWithTimezone(
                                            sdfConvertUTC(n.path("updatedAt").path("dateUtc").asText()),
                                            TimeZone.getDefault().getOffset(new Date().getTime()) / (double) LightConvertor.MILLISECONDS_IN_HOUR
                                    )
                            )
                    );
                }
                // The list is sorted ascending and then reversed after every update, so once the
                // loop ends it runs from newest to oldest.
                Collections.sort(flightItem.lastUpdate, new Comparator<UpdateInfo>() {
                    @Override
                    public int compare(UpdateInfo lhs, UpdateInfo rhs) {
                        return lhs.date.compareTo(rhs.date);
                    }
                });
                Collections.reverse(flightItem.lastUpdate);
            }
        }

        // Ten hours before now; a flight still in STATUS_U whose actual-or-scheduled arrival is
        // older than this gets the status "L".
        Calendar expirationDate = (Calendar) Calendar.getInstance().clone();
        expirationDate.add(Calendar.HOUR_OF_DAY, -10); // 10h time difference

        if (flightItem.actualArr != null && flightItem.status.equals(STATUS_U) && flightItem.actualArr.before(expirationDate.getTime())) {
            flightItem.status = "L";
        }

        // Called last, after every field above has been set.
        flightItem.update();
        return flightItem;
    }
}
