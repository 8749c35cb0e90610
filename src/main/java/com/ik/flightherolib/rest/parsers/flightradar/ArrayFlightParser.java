/*
 * Parses the data array of a flight search response into flights and skips any entry that lacks
 * either scheduled time. For planned searches, every flight's schedule is shifted by a day offset,
 * which is computed once from the first kept flight and the command's requested date. Such a
 * flight gets status "P" and uses its schedule as its actual times. Each flight then gets its
 * local times from calculateData and has generateCode run on it.
 */
package com.ik.flightherolib.rest.parsers.flightradar;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ArrayFlightParser extends JsonParser<List<FlightItem>> {

    /**
     * Read on each parse; planned and getActualDep decide whether the schedules are moved.
     */
    public FlightSearchCommand searchCommand;

    public FlightParser flightParser = new FlightParser();

    public ArrayFlightParser(FlightSearchCommand searchCommand) {
        this.searchCommand = searchCommand;
    }

    /**
     * Returns the days from the flight's scheduled departure day to the given date,
     * less the difference of their days of week.
     */
    public final int dayOffset(FlightItem flightItem, Date actualDep) {
        // Both days are cut to local midnight in the default time zone, so only the calendar dates
        // take part in the count.
        Calendar requestDay = Calendar.getInstance();
        requestDay.setTimeInMillis(actualDep.getTime());
        requestDay.set(Calendar.HOUR_OF_DAY, 0);
        requestDay.set(Calendar.MINUTE, 0);
        requestDay.set(Calendar.SECOND, 0);
        requestDay.set(Calendar.MILLISECOND, 0);

        int dayOfWeek = requestDay.get(Calendar.DAY_OF_WEEK);

        Calendar flightDay = Calendar.getInstance();
        flightDay.setTimeInMillis(flightItem.scheduledDepUtc.getTime());
        flightDay.set(Calendar.HOUR_OF_DAY, 0);
        flightDay.set(Calendar.MINUTE, 0);
        flightDay.set(Calendar.SECOND, 0);
        flightDay.set(Calendar.MILLISECOND, 0);

        int dayOfWeekFlight = flightDay.get(Calendar.DAY_OF_WEEK);

        int daysDiff = dayOfWeek - dayOfWeekFlight;

        // Example: a request day of Wednesday the 17th and a flight day of Monday the 1st give 16
        // days minus (4 - 2), which is 14. The result is a whole number of weeks, so the shifted
        // flight keeps its weekday.
        return (int) ((requestDay.getTimeInMillis() - flightDay.getTimeInMillis()) / 86400000L) - daysDiff;
    }

    @Override
    public List<FlightItem> parse(JsonNode json) {
        List<FlightItem> items = new ArrayList<>();
        JsonNode flights = json.
                path(Keys.RESULT).
                path(Keys.RESPONSE).
                path(Keys.DATA);
        int offset = 0;
        int i = 0;
        Iterator<JsonNode> iterator = flights.elements();
        while (iterator.hasNext()) {
            JsonNode flightNode = iterator.next();
            FlightItem f = flightParser.parse(flightNode);
            if (f.scheduledDepUtc == null || f.scheduledArrUtc == null) {
                continue;
            }
            if (searchCommand.planned) {
                f.status = "P";
                // i counts only kept flights, so the offset comes from the first flight with both
                // scheduled times and is applied unchanged to all later flights.
                if (i == 0) {
                    offset = dayOffset(f, searchCommand.getActualDep());
                }

                Calendar depCal = Calendar.getInstance();
                depCal.setTime(f.scheduledDepUtc);
                // The shift is made in calendar days in the default time zone, and the same offset
                // is applied to arrival so that the flight keeps its duration.
                depCal.add(Calendar.DAY_OF_YEAR, offset);
                f.scheduledDepUtc = depCal.getTime();

                Calendar arrCal = Calendar.getInstance();
                arrCal.setTime(f.scheduledArrUtc);
                arrCal.add(Calendar.DAY_OF_YEAR, offset);
                f.scheduledArrUtc = arrCal.getTime();

                // All actual and estimated flags are cleared and the actual times are set to the
                // shifted schedule, so calculateData works from the schedule alone.
                f.isActualArr = false;
                f.isActualDep = false;
                f.isEstimatedArr = false;
                f.isEstimatedDep = false;

                f.actualDepUtc = f.scheduledDepUtc;
                f.actualArrUtc = f.scheduledArrUtc;
            }
            // Runs after the shift, so the local times and the landed check are based on the final
            // UTC times.
            flightParser.calculateData(f);
            f.generateCode();
            items.add(f);
            i++;
        }

        return items;
    }

}
