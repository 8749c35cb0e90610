/*
 * Turns a parsed flight-status HTML page into a FlightItem by looking up elements by CSS class
 * name with jsoup. It works section by section: the unknown-flight check, then status, ident and
 * flight number, airport codes, gates and terminals, summary times, the detailed time table or
 * tables, and the aircraft type. Most sections sit in their own try block, so one that fails
 * leaves its fields unset while the rest still run. Local times are parsed against the page's day
 * text, then parsed again with each airport's timeZone to get UTC values. The UTC values and the
 * airports' coordinates then give the distance and total flying time.
 */
package com.ik.flightherolib.rest.parsers.flightawareraw;

import android.location.Location;
import android.text.TextUtils;

import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InfoItemParser {

    /**
     * Returns the filled FlightItem, or null in two cases: the page has a non-empty unknown-data
     * block, or a step outside the inner try blocks throws. Those steps include the details
     * heading lookup, the flight-number space check and the airport point read. Fields are written
     * in page order, and later steps read earlier results: the time tables check actualDep and
     * actualArr, and the UTC block reads the day and time strings and the day-shift flags set
     * above it.
     */
    public FlightItem parse(Document document)
    {
        try {
            FlightItem flightItem = new FlightItem();
            // Input pattern for a full day text, a space and a 12-hour time with AM/PM. Locale.US
            // keeps English day and month names parseable on any device locale. Every caller
            // passes the day text, a space and exactly seven time characters.
            DateTimeFormatter dtfDate = DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").withLocale(Locale.US);
            // Same as dtfDate with a trailing ZZZ, which in Joda parses a time zone ID, so the
            // airport's timeZone string must be such an ID or the parse throws.
            DateTimeFormatter dtfDateTimezone = DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma ZZZ").withLocale(Locale.US);
            // Display pattern for the formatDate* strings: short day name and 12-hour time, e.g.
            // "Mon 09:15AM". It sets no locale, so the day and AM/PM text follow the device
            // default.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("EEE hh:mma");
            DateTimeFormatter dfMillScnds =  DateTimeFormat.forPattern("EEE hh:mma");
            Elements elsUnknownFlight = document.getElementsByClass("flightPageUnknownData");
            // An unknown-data block is checked only for children. A block that is present but
            // empty does not stop parsing.
            if (elsUnknownFlight.size() > 0) {
                if (elsUnknownFlight.get(0).children().size() > 0) {
                    return null;
                }
            }
            try {
                // Any failure here, such as a missing summary or empty status text making
                // substring throw, leaves status at its default.
                Elements summary = document.getElementsByClass("flightPageSummary").get(0).getElementsByClass("flightPageSummaryStatus");
                String status = summary.get(0).text();
                // Status is the first character of the text, e.g. "En route" gives "E". The
                // prefixes checked below override it with "S" or "L".
                flightItem.status = status.substring(0, 1);
                if (status.toLowerCase().startsWith("taxiing for takeoff")) {
                    flightItem.status = "S";
                } else if (status.toLowerCase().startsWith("arrived")) {
                    flightItem.status = "L";
                }else if (status.toLowerCase().startsWith("expected")) {
                    flightItem.status = "S";
                } else if (status.toLowerCase().startsWith("estimated arrival")) {
                    flightItem.status = "L";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The ident text starts with a three-character carrier code followed by the flight
                // number. It may carry a second code after a slash padded with no-break spaces.
                String text = document.getElementsByClass("flightPageIdent").get(0).text();

                flightItem.airline = new AirlineItem();
                flightItem.airline.carrierIcaoCode = text.substring(0, 3);
                if (text.contains("/")) {
                    flightItem.airline.code = text.substring(text.indexOf("\u00a0/\u00a0") + 2, text.indexOf("\u00a0/\u00a0") + 5);
                    if (flightItem.airline.code.contains("\u00a0")) {
                        flightItem.airline.code = flightItem.airline.code.replace("\u00a0", "");
                    }
                    // For the same text, this takes characters 3 up to the no-break space before
                    // the slash, giving "123".
                    flightItem.flightNumber = text.substring(3, text.indexOf("\u00a0/"));
                } else {
                    flightItem.flightNumber = text.substring(3);
                }

                // An ident holding only the carrier code leaves an empty flight number. In that
                // case the last word of the code-share line is used instead.
                if (TextUtils.isEmpty(flightItem.flightNumber)) {
                    String sharing = document.getElementsByClass("flightPageSummaryCodeShare").get(0).text();
                    if (!TextUtils.isEmpty(sharing)) {
                        // This keeps the space in front of the last word; the space removal after
                        // this block strips it.
                        flightItem.flightNumber = sharing.substring(sharing.lastIndexOf(" "));
                    }
                }
            } catch (Exception e) {
                // The fallback runs only if the number is still empty. If the code-share element
                // is also missing, get(0) throws out to the outer catch and parse returns null.
                if (TextUtils.isEmpty(flightItem.flightNumber)) {
                    String sharing = document.getElementsByClass("flightPageSummaryCodeShare").get(0).text();
                    if (!TextUtils.isEmpty(sharing)) {
                        flightItem.flightNumber = sharing.substring(sharing.lastIndexOf(" ")+1);
                    }
                }
                e.printStackTrace();
            }
            // If no flight number was found at all, flightNumber is still null here, this call
            // throws and parse returns null.
            if (flightItem.flightNumber.contains(" ")) {
                flightItem.flightNumber = flightItem.flightNumber.replace(" ","");
            }

            flightItem.airportDep = new AirportItem();
            flightItem.airportArr = new AirportItem();

            try {
                // The airports block is expected to hold departure first and arrival second, each
                // with its code as the first child's text.
                Elements airports = document.getElementsByClass("flightPageSummaryAirports").get(0).children();
                flightItem.airportDep.code = airports.get(0).child(0).text();
                flightItem.airportArr.code = airports.get(1).child(0).text();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // first() and last() are the same element when only one gate block exists, so
                // departure and arrival then share one text.
                Elements gateIds = document.getElementsByClass("flightPageAirportGates").get(0).getElementsByClass("flightPageAirportGate");

                String depGates = gateIds.first().text().toLowerCase();
                String arrGates = gateIds.last().text().toLowerCase();

                if (depGates.contains("gate")) {
                    // This keeps the last word of the gate part together with its leading space,
                    // e.g. "gate b12" gives " B12". With no space, lastIndexOf returns -1 and the
                    // substring throws.
                    flightItem.gateDep = lastWordOf(depGates, "gate", "terminal");
                    flightItem.gateDep = flightItem.gateDep.toUpperCase();
                } else {
                    flightItem.gateDep = "-";
                }

                if (depGates.contains("terminal")) {
                    // Terminal is read with "gate" as the cut word, so "terminal 2 gate b12"
                    // yields " 2". Like the gate value, it keeps its leading space.
                    flightItem.termDep = lastWordOf(depGates, "terminal", "gate");
                    flightItem.termDep = flightItem.termDep.toUpperCase();
                } else {
                    // "-" marks a gate or terminal the page does not mention; the same rule
                    // applies to each of the four fields.
                    flightItem.termDep = "-";
                }

                if (arrGates.contains("gate")) {
                    flightItem.gateArr = lastWordOf(arrGates, "gate", "terminal");
                    flightItem.gateArr = flightItem.gateArr.toUpperCase();
                } else {
                    flightItem.gateArr = "-";
                }

                if (arrGates.contains("terminal")) {
                    flightItem.termArr = lastWordOf(arrGates, "terminal", "gate");
                    flightItem.termArr = flightItem.termArr.toUpperCase();
                } else {
                    flightItem.termArr = "-";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String departureDay = "";
            String arrivalDay = "";
            String actualDepTime = "";
            String actualArrTime = "";
            String scheduledDepTime = "";
            String scheduledArrTime = "";

            boolean isCountOneDayBeforeArr = false;
            boolean isCountOneDayBeforeDep = false;
            boolean isCountOneDayAfterArr = false;
            boolean isCountOneDayAfterDep = false;

            try {
                // Summary times: the first child holds departure and the second arrival. These
                // values take precedence, because the time tables below fill actualDep and
                // actualArr only while they are still null.
                Elements times = document.getElementsByClass("flightPageSummaryTimes").get(0).children();
                // Elements.text() joins the matched texts and gives "" when nothing matches. An
                // empty day makes every later parse built on it throw.
                departureDay = times.get(0).getElementsByClass("flightPageSummaryDepartureDay").text();
                actualDepTime = times.get(0).getElementsByClass("flightPageSummaryDeparture").get(0).text();
                if (actualDepTime.contains("(")) {
                    // indexOf("(") - 1 also drops the character just before the bracket, normally
                    // a space. Any trailing text is then removed by the fixed cut to seven
                    // characters.
                    actualDepTime = actualDepTime.substring(0, actualDepTime.indexOf("(") - 1);
                }
                // Seven characters is the length of "09:15AM". A shorter text makes substring
                // throw and skips the rest of this try, arrival included.
                actualDepTime = actualDepTime.substring(0, 7);
                flightItem.actualDep = dtfDate.parseDateTime(departureDay + " " + actualDepTime).toDate();
                flightItem.formatDateDepActual = dtfDate.parseDateTime(departureDay + " " + actualDepTime).toString(dateTimeFormatter);
                // This flag is set for any summary time that parses, so a time the page gives as
                // expected or estimated also counts as actual here.
                flightItem.isActualDep = true;

                arrivalDay = times.get(1).getElementsByClass("flightPageSummaryArrivalDay").text();
                actualArrTime = times.get(1).getElementsByClass("flightPageSummaryArrival").get(0).text();
                if (actualArrTime.contains("(")) {
                    actualArrTime = actualArrTime.substring(0, actualArrTime.indexOf("(") - 1);
                }
                actualArrTime = actualArrTime.substring(0, 7);
                flightItem.actualArr = dtfDate.parseDateTime(arrivalDay + " " + actualArrTime).toDate();
                flightItem.formatDateArrActual = dtfDate.parseDateTime(arrivalDay + " " + actualArrTime).toString(dateTimeFormatter);
                flightItem.isActualArr = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This lookup has no try of its own. A page without a details table heading makes
            // parse return null.
            String heading = document.getElementsByClass("flightPageDetails").get(0).getElementsByClass("flightPageDataTableHeading").get(0).text();
            Element twoColumnData;
            Element threeColumnData;
            // A "flight times" heading means one table with rows labelled Actual, Estimated and
            // Scheduled, departure in column 1 and arrival in column 2. Any other heading means
            // separate departure and arrival tables.
            if (heading.equalsIgnoreCase("flight times")) {
                threeColumnData = document.getElementsByClass("flightPageDetails").get(0).getElementsByClass("flightPageDataTable").get(0);
                try {
                    // The try wraps the whole loop, so one row that fails to parse stops all later
                    // rows. For example, an empty departure day stops them before Scheduled is
                    // read.
                    Elements rows = threeColumnData.getElementsByClass("flightPageDataRow");

                    for (int i=0;i< rows.size();i++) {
                        Elements columns = rows.get(i).children();
                        if (columns.get(0).text().equalsIgnoreCase("actual")) {
                            String actualDep = columns.get(1).text();
                            if (!TextUtils.isEmpty(actualDep)) {
                                actualDep = actualDep.substring(0, 7);
                                if (flightItem.actualDep == null) {
                                    flightItem.actualDep = dtfDate.parseDateTime(departureDay + " " + actualDep).toDate();
                                    flightItem.formatDateDepActual = dtfDate.parseDateTime(departureDay + " " + actualDep).toString(dateTimeFormatter);
                                }
                                flightItem.isActualDep = true;
                            }
                            String actualArr = columns.get(2).text();
                            if (!TextUtils.isEmpty(actualArr)) {
                                actualArr = actualArr.substring(0, 7);
                                if (flightItem.actualArr == null) {
                                    flightItem.actualArr = dtfDate.parseDateTime(arrivalDay + " " + actualArr).toDate();
                                    flightItem.formatDateArrActual = dtfDate.parseDateTime(arrivalDay + " " + actualArr).toString(dateTimeFormatter);
                                }
                                flightItem.isActualArr = true;
                            }
                        } else if (columns.get(0).text().equalsIgnoreCase("estimated")) {
                            String estDep = columns.get(1).text();
                            if (!TextUtils.isEmpty(estDep)) {
                                estDep = estDep.substring(0, 7);
                                // An Estimated row fills actualDep only when nothing set it
                                // earlier, but it always marks the time as estimated.
                                if (flightItem.actualDep == null) {
                                    flightItem.actualDep = dtfDate.parseDateTime(departureDay + " " + estDep).toDate();
                                    flightItem.formatDateDepActual = dtfDate.parseDateTime(departureDay + " " + estDep).toString(dateTimeFormatter);
                                }
                                flightItem.isActualDep = true;
                                flightItem.isEstimatedDep = true;
                            }
                            String estArr = columns.get(2).text();
                            if (!TextUtils.isEmpty(estArr)) {
                                estArr = estArr.substring(0, 7);
                                if (flightItem.actualArr == null) {
                                    flightItem.actualArr = dtfDate.parseDateTime(arrivalDay + " " + estArr).toDate();
                                    flightItem.formatDateArrActual = dtfDate.parseDateTime(arrivalDay + " " + estArr).toString(dateTimeFormatter);
                                }
                                flightItem.isActualArr = true;
                                flightItem.isEstimatedArr = true;
                            }
                        } else if (columns.get(0).text().equalsIgnoreCase("scheduled")) {
                            String scheduledDep = columns.get(1).text();
                            if (!TextUtils.isEmpty(scheduledDep)) {
                                // Scheduled times are parsed with the departure day of the actual
                                // time, which is why the 12-hour check below may move them by a
                                // day.
                                scheduledDep = scheduledDep.substring(0, 7);
                                flightItem.scheduledDep = dtfDate.parseDateTime(departureDay + " " + scheduledDep).toDate();
                                flightItem.formatDateDep = dtfDate.parseDateTime(departureDay + " " + scheduledDep).toString(dateTimeFormatter);
                                // the page gives no date for scheduled times, so shift by a day when more than 12 hours off the actual time
                                if (flightItem.actualDep != null && flightItem.scheduledDep.after(flightItem.actualDep) && flightItem.scheduledDep.getTime() - flightItem.actualDep.getTime() > 43200000) {
                                    // The flag records the one-day shift so that scheduledDepUtc
                                    // gets the same correction further down.
                                    isCountOneDayAfterDep = true;
                                    // Example: actual 12:30AM, scheduled 11:45PM on the same day
                                    // text gives scheduled 23h15m after actual. That is over
                                    // 43,200,000 ms (12 hours), so scheduled moves back to the
                                    // previous day.
                                    Calendar tempCal = Calendar.getInstance();
                                    tempCal.setTime(flightItem.scheduledDep);
                                    tempCal.add(Calendar.DAY_OF_YEAR, -1);
                                    flightItem.scheduledDep = tempCal.getTime();
                                } else if (flightItem.actualDep != null && flightItem.actualDep.getTime() - flightItem.scheduledDep.getTime() > 43200000) {
                                    isCountOneDayBeforeDep = true;
                                    Calendar tempCal = Calendar.getInstance();
                                    tempCal.setTime(flightItem.scheduledDep);
                                    tempCal.add(Calendar.DAY_OF_YEAR, 1);
                                    flightItem.scheduledDep = tempCal.getTime();
                                }
                            }
                            String scheduledArr = columns.get(2).text();
                            if (!TextUtils.isEmpty(scheduledArr)) {
                                scheduledArr = scheduledArr.substring(0, 7);
                                flightItem.scheduledArr = dtfDate.parseDateTime(arrivalDay + " " + scheduledArr).toDate();
                                flightItem.formatDateArr = dtfDate.parseDateTime(arrivalDay + " " + scheduledArr).toString(dateTimeFormatter);
                                // The day shift needs actualArr already set, from the summary or
                                // from an earlier Actual or Estimated row; without it none is made.
                                if (flightItem.actualArr != null && flightItem.scheduledArr.after(flightItem.actualArr) && flightItem.scheduledArr.getTime() - flightItem.actualArr.getTime() > 43200000) {
                                    isCountOneDayAfterArr = true;
                                    Calendar tempCal = Calendar.getInstance();
                                    tempCal.setTime(flightItem.scheduledArr);
                                    tempCal.add(Calendar.DAY_OF_YEAR, -1);
                                    flightItem.scheduledArr = tempCal.getTime();
                                } else if (flightItem.actualArr != null && flightItem.actualArr.getTime() - flightItem.scheduledArr.getTime() > 43200000) {
                                    isCountOneDayBeforeArr = true;
                                    Calendar tempCal = Calendar.getInstance();
                                    tempCal.setTime(flightItem.scheduledArr);
                                    // +1 and 1 are the same value; this mirrors the departure
                                    // branch.
                                    tempCal.add(Calendar.DAY_OF_YEAR, +1);
                                    flightItem.scheduledArr = tempCal.getTime();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The first details table is the departure side: its actual time text and its
                // ancillary text with the scheduled time.
                twoColumnData = document.getElementsByClass("flightPageDetails").get(0).getElementsByClass("flightPageDataTable").get(0);

                try {
                    // Only the first actual-time text in the table is read, and it fills actualDep
                    // only if the summary left it null.
                    String actualDep = twoColumnData.getElementsByClass("flightPageDataActualTimeText").get(0).text();
                    if (!TextUtils.isEmpty(actualDep)) {
                        actualDep = actualDep.substring(0, 7);
                        if (flightItem.actualDep == null) {
                            flightItem.actualDep = dtfDate.parseDateTime(departureDay + " " + actualDep).toDate();
                            flightItem.formatDateDepActual = dtfDate.parseDateTime(departureDay + " " + actualDep).toString(dateTimeFormatter);
                        }
                        flightItem.isActualDep = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Element ancillary = twoColumnData.getElementsByClass("flightPageDataAncillaryText").get(0);
                    // The scheduled time is the first child of the ancillary text's first child,
                    // and it is used only when that child's text starts with "scheduled".
                    if (ancillary.child(0).text().toLowerCase().startsWith("scheduled")) {
                        // Unlike the flight-times branch, this stores the seven-character time in
                        // a local variable, which the UTC block below needs for scheduledDepUtc.
                        scheduledDepTime = ancillary.child(0).child(0).text();
                        if (!TextUtils.isEmpty(scheduledDepTime)) {
                            scheduledDepTime = scheduledDepTime.substring(0, 7);
                            flightItem.scheduledDep = dtfDate.parseDateTime(departureDay + " " + scheduledDepTime).toDate();
                            flightItem.formatDateDep = dtfDate.parseDateTime(departureDay + " " + scheduledDepTime).toString(dateTimeFormatter);
                            // If actualDep is still null, after() throws. The catch then leaves
                            // scheduledDep parsed but unshifted and both flags false.
                            if (flightItem.scheduledDep.after(flightItem.actualDep) && flightItem.scheduledDep.getTime() - flightItem.actualDep.getTime() > 43200000) {
                                isCountOneDayAfterDep = true;
                                Calendar tempCal = Calendar.getInstance();
                                tempCal.setTime(flightItem.scheduledDep);
                                tempCal.add(Calendar.DAY_OF_YEAR, -1);
                                flightItem.scheduledDep = tempCal.getTime();
                            } else if (flightItem.actualDep.getTime() - flightItem.scheduledDep.getTime() > 43200000) {
                                isCountOneDayBeforeDep = true;
                                Calendar tempCal = Calendar.getInstance();
                                tempCal.setTime(flightItem.scheduledDep);
                                tempCal.add(Calendar.DAY_OF_YEAR, 1);
                                flightItem.scheduledDep = tempCal.getTime();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The second details table is the arrival side, read the same way with the arrival
                // day.
                twoColumnData = document.getElementsByClass("flightPageDetails").get(0).getElementsByClass("flightPageDataTable").get(1);
                try {
                    String actualArr = twoColumnData.getElementsByClass("flightPageDataActualTimeText").get(0).text();
                    if (!TextUtils.isEmpty(actualArr)) {
                        actualArr = actualArr.substring(0, 7);
                        if (flightItem.actualArr == null) {
                            flightItem.actualArr = dtfDate.parseDateTime(arrivalDay + " " + actualArr).toDate();
                            flightItem.formatDateArrActual = dtfDate.parseDateTime(arrivalDay + " " + actualArr).toString(dateTimeFormatter);
                        }
                        flightItem.isActualArr = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Takes the second ancillary element inside the arrival table, not the first
                    // as the departure table does.
                    Element ancillary = twoColumnData.getElementsByClass("flightPageDataAncillaryText").get(1);
                    if (ancillary.child(0).text().toLowerCase().startsWith("scheduled")) {
                        // Like scheduledDepTime, this string feeds scheduledArrUtc later, so it is
                        // set only in this two-table branch.
                        scheduledArrTime = ancillary.child(0).child(0).text();
                        if (!TextUtils.isEmpty(scheduledArrTime)) {
                            scheduledArrTime = scheduledArrTime.substring(0, 7);
                            flightItem.scheduledArr = dtfDate.parseDateTime(arrivalDay + " " + scheduledArrTime).toDate();
                            flightItem.formatDateArr = dtfDate.parseDateTime(arrivalDay + " " + scheduledArrTime).toString(dateTimeFormatter);
                            if (flightItem.scheduledArr.after(flightItem.actualArr) && flightItem.scheduledArr.getTime() - flightItem.actualArr.getTime() > 43200000) {
                                isCountOneDayAfterArr = true;
                                Calendar tempCal = Calendar.getInstance();
                                tempCal.setTime(flightItem.scheduledArr);
                                tempCal.add(Calendar.DAY_OF_YEAR, -1);
                                flightItem.scheduledArr = tempCal.getTime();
                            } else if (flightItem.actualArr.getTime() - flightItem.scheduledArr.getTime() > 43200000) {
                                isCountOneDayBeforeArr = true;
                                Calendar tempCal = Calendar.getInstance();
                                tempCal.setTime(flightItem.scheduledArr);
                                tempCal.add(Calendar.DAY_OF_YEAR, 1);
                                flightItem.scheduledArr = tempCal.getTime();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            flightItem.aircraft = new Aircraft();
            try {
                // The third details table is expected to start with the aircraft row. In a
                // flight-times page with fewer tables, get(2) throws and the aircraft code stays
                // unset.
                Element twoColumnsData = document.getElementsByClass("flightPageDetails").get(0).getElementsByClass("flightPageDataTable").get(2);
                Element aircraft = twoColumnsData.getElementsByClass("flightPageDataRow").get(0);
                if (aircraft.child(0).text().toLowerCase().startsWith("aircraft")) {
                    String type = aircraft.getElementsByClass("flightPageData").first().getElementsByTag("a").first().text();

                    if (!TextUtils.isEmpty(type)) {
                        // Types longer than three characters keep characters 1 to 3, e.g. "ABCDE"
                        // gives "BCD". Types of three characters or fewer are kept whole.
                        if (type.length() > 3) {
                            flightItem.aircraft.code = type.substring(1, 4);
                        } else {
                            flightItem.aircraft.code = type;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no scheduled time found, a copy of the actual time stands in, so scheduledDep
            // is null only when actualDep is too.
            if (flightItem.scheduledDep == null) {
                if (flightItem.actualDep != null) {
                    flightItem.scheduledDep = new Date(flightItem.actualDep.getTime());
                }
            }
            if (flightItem.scheduledArr == null) {
                if (flightItem.actualArr != null) {
                    flightItem.scheduledArr = new Date(flightItem.actualArr.getTime());
                }
            }
            // This runs before the UTC and distance steps, which read the airports' timeZone and
            // point fields. This method itself sets only the airport codes.
            ModelsUtils.updateFlightItemDb(flightItem);
            if (!TextUtils.isEmpty(departureDay)) {
                if (!TextUtils.isEmpty(actualDepTime)) {
                    // parse actualdep utc
                    try {
                        // It reuses the seven-character summary time with the airport's zone ID
                        // appended. If timeZone is null, the text ends in "null", which fails to
                        // parse, and actualDepUtc stays unset.
                        flightItem.actualDepUtc = dtfDateTimezone.parseDateTime(departureDay + " " + actualDepTime + " " + flightItem.airportDep.timeZone).toDate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // scheduledDepTime is set only in the two-table branch, so after a flight-times
                // table this block is skipped and scheduledDepUtc stays unset.
                if (!TextUtils.isEmpty(scheduledDepTime)) {
                    try {
                        flightItem.scheduledDepUtc = dtfDateTimezone.parseDateTime(departureDay + " " + scheduledDepTime + " " + flightItem.airportDep.timeZone).toDate();
                        // The UTC value is parsed from the unshifted text, so it gets the same
                        // one-day move that scheduledDep got.
                        if (isCountOneDayAfterDep) {
                            Calendar tempCal = Calendar.getInstance();
                            tempCal.setTime(flightItem.scheduledDepUtc);
                            tempCal.add(Calendar.DAY_OF_YEAR, -1);
                            flightItem.scheduledDepUtc = tempCal.getTime();
                        }
                        if (isCountOneDayBeforeDep) {
                            Calendar tempCal = Calendar.getInstance();
                            tempCal.setTime(flightItem.scheduledDepUtc);
                            tempCal.add(Calendar.DAY_OF_YEAR, 1);
                            flightItem.scheduledDepUtc = tempCal.getTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Arrival UTC values follow the same rules as departure, with arrivalDay, the arrival
            // airport's zone and the arrival shift flags.
            if (!TextUtils.isEmpty(arrivalDay)) {
                if (!TextUtils.isEmpty(actualArrTime)) {
                    try {
                        flightItem.actualArrUtc = dtfDateTimezone.parseDateTime(arrivalDay + " " + actualArrTime + " " + flightItem.airportArr.timeZone).toDate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(scheduledArrTime)) {
                    try {
                        flightItem.scheduledArrUtc = dtfDateTimezone.parseDateTime(arrivalDay + " " + scheduledArrTime + " " + flightItem.airportArr.timeZone).toDate();
                        if (isCountOneDayAfterArr) {
                            Calendar tempCal = Calendar.getInstance();
                            tempCal.setTime(flightItem.scheduledArrUtc);
                            tempCal.add(Calendar.DAY_OF_YEAR, -1);
                            flightItem.scheduledArrUtc = tempCal.getTime();
                        }
                        if (isCountOneDayBeforeArr) {
                            Calendar tempCal = Calendar.getInstance();
                            tempCal.setTime(flightItem.scheduledArrUtc);
                            tempCal.add(Calendar.DAY_OF_YEAR, 1);
                            flightItem.scheduledArrUtc = tempCal.getTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            //update distance and flying time
            float[] distances = new float[1];
            // distanceBetween writes the great-circle distance in metres into distances[0]. If
            // either airport has no point, this throws and parse returns null.
            Location.distanceBetween(flightItem.airportDep.point.latitude, flightItem.airportDep.point.longitude, flightItem.airportArr.point.latitude, flightItem.airportArr.point.longitude, distances);
            // 1609.34 metres per mile, cast down, so 1,609,340 m gives 1000 miles and any fraction
            // is dropped.
            flightItem.distanceMiles = (int) (distances[0] / 1609.34f);

            // Actual UTC times are preferred whenever both exist. Since the actual flags are also
            // set by estimated rows, this may use estimated times.
            if ((flightItem.isActualDep || flightItem.isEstimatedDep) && (flightItem.isActualArr || flightItem.isEstimatedArr) && flightItem.actualArrUtc != null && flightItem.actualDepUtc != null) {
                // Minutes between the UTC times: a 9,000,000 ms gap gives 150. With no usable pair
                // in either branch, totalTime keeps its prior value.
                flightItem.totalTime = (int) ((flightItem.actualArrUtc.getTime() - flightItem.actualDepUtc.getTime()) / 60000);
            } else {
                if (flightItem.scheduledArrUtc != null && flightItem.scheduledDepUtc != null) {
                    flightItem.totalTime = (int) ((flightItem.scheduledArrUtc.getTime() - flightItem.scheduledDepUtc.getTime()) / 60000);
                }
            }
            // Called last, once every field above has been written.
            flightItem.update();
            return flightItem;
        }catch (Exception e)
        {
            // Reached by any throw outside the inner try blocks; nothing partial is returned.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the last word of the key's part of the text, with its leading space. The part runs
     * from the first key to the other word when that word comes after the start. Example:
     * "terminal 2 gate b12" with key "terminal" and other "gate" cuts to "terminal 2" and returns
     * " 2".
     */
    private static String lastWordOf(String text, String key, String other) {
        String part = text.substring(text.indexOf(key));
        // A result of 0 cannot happen because the part starts with the key. -1 means the other
        // word is absent, so the part then runs to the end and is not trimmed.
        if (part.indexOf(other) > 0) {
            part = part.substring(0, part.indexOf(other)).trim();
        }
        return part.substring(part.lastIndexOf(" "));
    }
}
