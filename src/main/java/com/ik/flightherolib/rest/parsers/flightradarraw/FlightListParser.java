/*
 * Scrapes an HTML flight-history table into FlightItem objects. Each row's cells become airport
 * codes, an aircraft code, a status and local times on the row's date. After
 * ModelsUtils.updateFlightItemDb, UTC times are built from the airports' time zones, overnight
 * arrivals are moved to the next day, and distance and duration are added. A second pass copies
 * status between rows that share a leg and date, and returns only the rows that have both
 * scheduled times.
 */
package com.ik.flightherolib.rest.parsers.flightradarraw;

import android.location.Location;
import android.text.TextUtils;

import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FlightListParser {

    /**
     * Returns an empty list when the page has no flightList element, and also when no row has both
     * a scheduled departure and a scheduled arrival.
     */
    public List<FlightItem> parse(Document doc) {

        List<FlightItem> flights = new ArrayList<FlightItem>();


        // Reads wall-clock text in the default time zone; it builds the local scheduledDep,
        // actualDep, scheduledArr and actualArr values.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withLocale(Locale.US);
        // The trailing ZZZ reads a time-zone ID, so a local time plus the airport's zone gives the
        // real instant; zone text that Joda can't read throws and is caught.
        DateTimeFormatter formatterUtc = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm ZZZ").withLocale(Locale.US);
        // When the page has several matching elements, the last one is used.
        Element flightList = doc.getElementsByClass("flightList").last();
        if (flightList == null) {
            return flights;
        }
        // The rows are the children of the table's second child, so child(1) needs at least two
        // children.
        Elements elements = flightList.child(1).children();
        for (Element element : elements) {

            FlightItem item = new FlightItem();
            // Cells by index: 0 date, 1 departure airport, 2 arrival airport, 3 aircraft, 4
            // scheduled departure, 5 actual departure, 6 scheduled arrival, 7 status.
            Elements tds = element.children();
            // These strings are declared outside the cell blocks because the UTC step below
            // rebuilds times from them after the database update.
            String depDate = "";
            String arrTime = "";
            String scheduledDepTime = "";
            String actualDepTime = "";
            String scheduledArrTime = "";
            // A row with no cells is dropped; any other row is added to flights, because each cell
            // is read in its own try and a failure only leaves that field unset.
            if (tds.size() > 0) {
                try {
                    depDate = tds.get(0).text();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.airportDep = new AirportItem();
                try {
                    // The code is the text of the cell's last child element; a cell with no child
                    // elements throws here and the airport gets no code.
                    String code = tds.get(1).children().last().text();
                    if(!TextUtils.isEmpty(code)) {
                        item.airportDep.code = code;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.airportArr = new AirportItem();
                try {
                    String code = tds.get(2).children().last().text();
                    if(!TextUtils.isEmpty(code)) {
                        item.airportArr.code = code;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.aircraft = new Aircraft();
                try {
                    String code = tds.get(3).text();
                    if(!TextUtils.isEmpty(code)) {
                        // Longer text keeps characters 1 to 3, e.g. ABCDE gives BCD; text of up to
                        // three characters is kept whole.
                        if (code.length() > 3)
                            item.aircraft.code = code.substring(1, 4);
                        else
                            item.aircraft.code = code;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    scheduledDepTime = tds.get(4).text();
                    if(!TextUtils.isEmpty(scheduledDepTime)) {
                        // Keeps the leading HH:mm, e.g. 14:05 followed by more text gives 14:05;
                        // text shorter than five characters throws, so scheduledDep stays unset
                        // while scheduledDepTime keeps the raw text.
                        scheduledDepTime = scheduledDepTime.substring(0, 5);
                        if (!TextUtils.isEmpty(depDate)) {
                            item.scheduledDep = formatter.parseDateTime(depDate + " " + scheduledDepTime).toDate();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    actualDepTime = tds.get(5).text();
                    // An actual departure needs at least five characters; shorter text is cleared,
                    // so no actual UTC departure is built later.
                    if(!TextUtils.isEmpty(actualDepTime) && actualDepTime.length() > 4) {
                        actualDepTime = actualDepTime.substring(0, 5);
                        if (!TextUtils.isEmpty(depDate)) {
                            item.actualDep = formatter.parseDateTime(depDate + " " + actualDepTime).toDate();
                            // The flag is set only after the parse succeeds, because a failed
                            // parse jumps to the catch.
                            item.isActualDep = true;
                        }
                    }
                    else
                        actualDepTime = "";

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    scheduledArrTime = tds.get(6).text();
                    if(!TextUtils.isEmpty(scheduledArrTime)) {
                        scheduledArrTime = scheduledArrTime.substring(0, 5);
                        if (!TextUtils.isEmpty(depDate)) {
                            // The arrival time is combined with the departure date here; an
                            // arrival that falls before the departure moves to the next day below.
                            item.scheduledArr = formatter.parseDateTime(depDate + " " + scheduledArrTime).toDate();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String statusText = tds.get(7).text();
                    if(!TextUtils.isEmpty(statusText)) {
                        // Only the status's first character is kept.
                        item.status = statusText.substring(0, 1);
                    }
                    if(statusText.contains(" ")) {
                        try {
                            // The text after the last space is taken as the landing time, e.g. a
                            // status ending in 15:20 gives 15:20; it is placed on the departure
                            // date first and may move to the next day below.
                            String time = statusText.substring(statusText.lastIndexOf(" ") + 1);
                            if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(depDate)) {
                                item.actualArr = formatter.parseDateTime(depDate + " " + time).toDate();
                                item.isActualArr = true;
                            }
                            // An unparseable tail throws before this line, so arrTime stays empty
                            // and the UTC landing step is skipped.
                            arrTime = time;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This dep_arr_date key groups rows of the same leg and date for the status pass
                // below; an airport with no code appears as null in it.
                item.code = item.airportDep.code + "_" + item.airportArr.code + "_" + depDate;
                item.termDep = "-";
                item.termArr = "-";
                item.gateDep = "-";
                item.gateArr = "-";

                // This parser never sets airport time zones or points, yet the UTC and distance
                // steps below read them after this call.
                ModelsUtils.updateFlightItemDb(item);

                // UTC times are built only when the row has a date.
                if (!TextUtils.isEmpty(depDate)) {
                    if (!TextUtils.isEmpty(actualDepTime)) {
                        try {
                            item.actualDepUtc = formatterUtc.parseDateTime(depDate + " " + actualDepTime + " " + item.airportDep.timeZone).toDate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!TextUtils.isEmpty(scheduledDepTime)) {
                        try {
                            item.scheduledDepUtc = formatterUtc.parseDateTime(depDate + " " + scheduledDepTime + " " + item.airportDep.timeZone).toDate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!TextUtils.isEmpty(arrTime)) {
                        try {
                            item.actualArrUtc = formatterUtc.parseDateTime(depDate + " " + arrTime + " " + item.airportArr.timeZone).toDate();
                            // A landing before the departure, as on an overnight flight, is on the next day.
                            Date depUtc = item.actualDepUtc != null ? item.actualDepUtc : item.scheduledDepUtc;
                            // Example: departure 23:10 and landing 01:40 local; on the same date
                            // the landing comes earlier, so both the local and the UTC landing are
                            // rebuilt on the following day.
                            if (depUtc != null && item.actualArrUtc.before(depUtc)) {
                                // LocalDate.parse needs the date cell in ISO yyyy-MM-dd form;
                                // other text throws and the same-day values are kept.
                                String nextDay = LocalDate.parse(depDate).plusDays(1).toString();
                                item.actualArr = formatter.parseDateTime(nextDay + " " + arrTime).toDate();
                                item.actualArrUtc = formatterUtc.parseDateTime(nextDay + " " + arrTime + " " + item.airportArr.timeZone).toDate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!TextUtils.isEmpty(scheduledArrTime)) {
                        try {
                            item.scheduledArrUtc = formatterUtc.parseDateTime(depDate + " " + scheduledArrTime + " " + item.airportArr.timeZone).toDate();
                            // An arrival before the departure, as on an overnight flight, is on the next day.
                            if (item.scheduledDepUtc != null && item.scheduledArrUtc.before(item.scheduledDepUtc)) {
                                // Here only the scheduled departure is compared, never the actual
                                // one.
                                String nextDay = LocalDate.parse(depDate).plusDays(1).toString();
                                item.scheduledArr = formatter.parseDateTime(nextDay + " " + scheduledArrTime).toDate();
                                item.scheduledArrUtc = formatterUtc.parseDateTime(nextDay + " " + scheduledArrTime + " " + item.airportArr.timeZone).toDate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // distanceBetween writes metres into dist[0]; dividing by 1609.34 metres per mile
                // and truncating turns 804670 m into 500 miles. Both airports need a non-null
                // point.
                float[] dist = new float[1];
                Location.distanceBetween(
                        item.airportDep.point.latitude,
                        item.airportDep.point.longitude,
                        item.airportArr.point.latitude,
                        item.airportArr.point.longitude,
                        dist
                );
                item.distanceMiles = (int) (dist[0] / 1609.34f);

                // The duration is in whole minutes, e.g. a gap of 9,000,000 ms gives 150. Actual
                // times are used when both actual UTC times exist and the flags allow it (this
                // method sets only isActualDep and isActualArr); otherwise both scheduled UTC
                // times are used. If neither pair is complete, totalTime is not set here.
                if ((item.isActualDep || item.isEstimatedDep) && (item.isActualArr || item.isEstimatedArr) && item.actualArrUtc != null && item.actualDepUtc != null)
                    item.totalTime = (int) ((item.actualArrUtc.getTime() - item.actualDepUtc.getTime()) / (1000 * 60));
                else if (item.scheduledArrUtc != null && item.scheduledDepUtc != null)
                    item.totalTime = (int) ((item.scheduledArrUtc.getTime() - item.scheduledDepUtc.getTime()) / (1000 * 60));

                item.update();
                flights.add(item);
            }

        }

        List<FlightItem> result = new ArrayList<FlightItem>();

        // Rows without scheduled times only carry a status for the flight with the same code
        for (FlightItem flight : flights) {
            // The first row with the same code and no scheduled times gives its status. This can
            // be the flight itself.
            for (FlightItem row : flights) {
                // Codes are compared ignoring case; if no matching row lacks both scheduled times,
                // the flight keeps its own status.
                if (flight.code.equalsIgnoreCase(row.code)) {
                    if (row.scheduledDep == null && row.scheduledArr == null) {
                        flight.status = row.status;
                        break;
                    }
                }
            }
            // Only rows with both scheduled times are returned, and their grouping key is replaced
            // by an empty code.
            if (flight.scheduledDep != null && flight.scheduledArr != null) {
                flight.code = "";
                result.add(flight);
            }
        }


        return result;

    }

}
