/*
 * Builds FlightItems from an HTML route-search page. parse walks the flightDetails block: a table
 * with one row becomes one flight, and a table with several rows becomes a FlightSchedule whose
 * legs come from parseFlight, one per row. parseFlight cuts airline, airports, local times,
 * terminals and aircraft out of fixed cell positions, then derives UTC times, distance and
 * duration. The search command supplies the calendar day, because the page gives only clock times.
 */
package com.ik.flightherolib.rest.parsers.flightlookup;

import android.location.Location;
import android.text.TextUtils;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.utils.LightConvertor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RouteFlightListParser {

    public FlightSearchCommand searchCommand;

    public RouteFlightListParser(FlightSearchCommand command) {
        this.searchCommand = command;
    }


    public final FlightItem parseFlight(Element flightE, boolean outbound) {
        // The Joda pattern reads a local date-time followed by a zone id. dateFormat produces the
        // matching prefix in the same zone as LightConvertor.DATE_MEDIUM_FORMAT.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy EEE HH:mm ZZZ");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
        dateFormat.setTimeZone(LightConvertor.DATE_MEDIUM_FORMAT.getTimeZone());
        final SimpleDateFormat dateDayFormat = new SimpleDateFormat("dd/MM/yyyy");
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(LightConvertor.DATE_MEDIUM_FORMAT.getTimeZone());
        FlightItem flightItem = new FlightItem();

        Elements children = flightE.children();
        Element element;
        if (children.size() > 0) {
            try {
                element = children.get(0);
                // Cell HTML is split on "<br>" after dropping "</td>". s[1] is the flight code:
                // "AB 123" becomes "AB123", which gives airline "AB" and number "123".
                String[] s = element.toString().replaceAll("</td>", "").split("<br>");
                String code = s[1];
                code = code.replaceAll(" ", "");
                if (!TextUtils.isEmpty(code)) {
                    flightItem.airline.code = code.substring(0, 2);
                    flightItem.flightNumber = code.substring(2);
                }

                // A third line marks a codeshare, and the operating code sits between "[" and "]".
                // Each cell has its own try, so a bad cell leaves those fields at their defaults
                // and the other cells are still read.
                if (s.length > 2) {
                    flightItem.isCodeshare = true;
                    code = s[2].substring(s[2].indexOf("[") + 1, s[2].indexOf("]"));
                    if (!TextUtils.isEmpty(code)) {
                        flightItem.operator = new FlightItem.Codeshare();
                        flightItem.operator.fCode = code.substring(0, 2);
                        flightItem.operator.fNumber = code.substring(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                element = children.get(1);
                String[] s = element.toString().replaceAll("</td>", "").split("<br>");
                // City is the text between the first ">" and the first "&"; the airport code is
                // inside the parentheses.
                String city = s[0].substring(s[0].indexOf(">") + 1, s[0].indexOf("&"));
                String airport = s[0].substring(s[0].indexOf("(") + 1, s[0].indexOf(")"));
                if (!TextUtils.isEmpty(airport)) {
                    flightItem.airportDep.code = airport.replaceAll(" ", "");
                }
                if (!TextUtils.isEmpty(city)) {
                    flightItem.airportDep.name = city;
                }
                // The search's departure date (outbound) or arrival date (return) is prefixed to
                // the clock text and parsed as "dd/MM/yyyy HH:mm". Text after the time is ignored
                // by parse, but a "Next" marker still moves the date one day ahead.
                String date = dateDayFormat.format(outbound ? searchCommand.getActualDep() : searchCommand.getActualArr()) + s[1];
                if (!TextUtils.isEmpty(date)) {
                    Date dateDep = simpleDateFormat.parse(date);
                    if (date.contains("Next")) {
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(dateDep);
                        instance.add(Calendar.DAY_OF_YEAR, 1);
                        dateDep = instance.getTime();
                    }
                    flightItem.scheduledDep = dateDep;
                    // Only scheduled times exist, so the actual time mirrors the scheduled one and
                    // both flags stay false.
                    flightItem.actualDep = flightItem.scheduledDep;
                    flightItem.isActualDep = false;
                    flightItem.isEstimatedDep = false;
                }

                if (s.length > 2) {
                    // Terminal is the text after the last space of the third line; missing or
                    // empty gives "-".
                    flightItem.termDep = s[2].substring(s[2].lastIndexOf(" ") + 1, s[2].length()).replaceAll(" ", "");
                    if (TextUtils.isEmpty(flightItem.termDep))
                        flightItem.termDep = "-";
                } else {
                    flightItem.termDep = "-";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                element = children.get(2);
                String[] s = element.toString().replaceAll("</td>", "").split("<br>");
                String city = s[0].substring(s[0].indexOf(">") + 1, s[0].indexOf("&"));
                String airport = s[0].substring(s[0].indexOf("(") + 1, s[0].indexOf(")"));
                if (!TextUtils.isEmpty(airport)) {
                    flightItem.airportArr.code = airport.replaceAll(" ", "");
                }
                if (!TextUtils.isEmpty(city)) {
                    flightItem.airportArr.name = city;
                }
                String date = dateDayFormat.format(outbound ? searchCommand.getActualDep() : searchCommand.getActualArr()) + s[1];
                if (!TextUtils.isEmpty(date)) {
                    Date dateArr = simpleDateFormat.parse(date);
                    if (date.contains("Next")) {
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(dateArr);
                        instance.add(Calendar.DAY_OF_YEAR, 1);
                        dateArr = instance.getTime();
                    }
                    flightItem.scheduledArr = dateArr;
                    flightItem.actualArr = flightItem.scheduledArr;
                    flightItem.isActualArr = false;
                    flightItem.isEstimatedArr = false;
                }
                if (s.length > 2) {
                    flightItem.termArr = s[2].substring(s[2].lastIndexOf(" ") + 1, s[2].length()).replaceAll(" ", "");
                    if (TextUtils.isEmpty(flightItem.termArr))
                        flightItem.termArr = "-";
                } else {
                    flightItem.termArr = "-";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The sixth cell holds the aircraft code.
                element = children.get(5);
                String s = element.text();
                if (!TextUtils.isEmpty(s)) {
                    flightItem.aircraft.code = s.replaceAll(" ", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs before the UTC and distance steps, which read each airport's timeZone and point.
        ModelsUtils.updateFlightItemDb(flightItem);
        if (flightItem.scheduledDep != null) {
            try {
                // Local time text plus the airport's zone id is parsed as an absolute instant. A
                // zone id the pattern rejects leaves the UTC time null.
                flightItem.scheduledDepUtc = fmt.parseDateTime(dateFormat.format(flightItem.scheduledDep) + " " + flightItem.airportDep.timeZone).toDate();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (flightItem.scheduledArr != null) {
            try {
                flightItem.scheduledArrUtc = fmt.parseDateTime(dateFormat.format(flightItem.scheduledArr) + " " + flightItem.airportArr.timeZone).toDate();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        try {
            float meters[] = new float[1];
            Location.distanceBetween(flightItem.airportDep.point.latitude, flightItem.airportDep.point.longitude,
                    flightItem.airportArr.point.latitude, flightItem.airportArr.point.longitude, meters);
            // Metres to whole miles, truncated: 1,000,000 m gives 621.
            flightItem.distanceMiles = (int) (meters[0] / 1609.34f);

            if ((flightItem.scheduledArrUtc != null) && (flightItem.scheduledDepUtc) != null) {
                // Minutes between UTC times: departing 10:00 and arriving 12:30 gives 150. Any
                // failure, such as a missing airport point, also skips the distance.
                flightItem.totalTime = (int) ((flightItem.scheduledArrUtc.getTime() - flightItem.scheduledDepUtc.getTime()) / 60000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The actual UTC times copy the scheduled ones, and gates are unknown, so "-".
        flightItem.actualArrUtc = flightItem.scheduledArrUtc;
        flightItem.actualDepUtc = flightItem.scheduledDepUtc;
        flightItem.gateDep = "-";
        flightItem.gateArr = "-";
        return flightItem;
    }

    public List<FlightItem> parse(Document root) {
        List<FlightItem> array = new ArrayList<FlightItem>();
        // The document must contain an element with id flightDetails.
        Element fElement = root.getElementById("flightDetails");
        Elements children = fElement.children();
        boolean isDep = false;
        for (int i = 0; i < children.size(); i++) {
            Element element = children.get(i);
            // A child with no children is skipped together with the sibling after it, because i
            // also advances in the loop header.
            if (element.children().size() == 0) {
                i++;
                continue;
            }
            Elements trs = element.getElementsByTag("table").get(0).getElementsByTag("tbody");
            if (trs.size() > 0) {
                // A table with class returnDetails holds return flights, and any other table holds
                // outbound ones. This flag picks the date parseFlight uses.
                isDep = !element.getElementsByTag("table").get(0).hasClass("returnDetails");

                Elements rows = element.getElementsByTag("table").get(0).getElementsByTag("tbody").get(0).getElementsByTag("tr");
                // Several rows form one connection: each row is a leg, and schedule times and
                // airports come from the first and last legs. A failure in any leg drops the whole
                // schedule.
                if (rows.size() > 1) {
                    try {
                        FlightSchedule schedule = new FlightSchedule();
                        schedule.flightType = isDep ? FlightTypes.CONNECTION : FlightTypes.CONNECTION_RETURN;
                        schedule.code = "0";

                        for (Element e : rows) {
                            FlightItem flightItem = parseFlight(e, isDep);
                            schedule.flightLegs.add(flightItem);
                        }

                        schedule.scheduledDep = schedule.getFirst().scheduledDep;
                        schedule.scheduledArr = schedule.getLast().scheduledArr;
                        schedule.actualDep = schedule.getFirst().actualDep;
                        schedule.actualArr = schedule.getLast().actualArr;
                        // arrivalDateTo is the first leg's arrival, and departureDateFrom is the
                        // last leg's departure.
                        schedule.arrivalDateTo = schedule.getFirst().scheduledArr;
                        schedule.departureDateFrom = schedule.getLast().scheduledDep;
                        // Layover in minutes: the first leg lands at 10:00 UTC and the last leaves
                        // at 11:45, giving 105. A null UTC time throws, and the schedule is
                        // skipped.
                        schedule.connectionTime = (schedule.getLast().scheduledDepUtc.getTime() - schedule.getFirst().scheduledArrUtc.getTime()) / 60000;
                        schedule.airportDep = schedule.getFirst().airportDep;
                        schedule.airportArr = schedule.getLast().airportArr;
                        array.add(schedule);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A single row is added as a plain flight typed by direction.
                    FlightItem flightItem = parseFlight(rows.get(0), isDep);
                    flightItem.flightType = isDep ? FlightTypes.BASE : FlightTypes.BASE_RETURN;
                    array.add(flightItem);
                }
            }
        }
        return array;
    }
}
