/*
 * Localizes schedule items and the flight legs inside them in one pass. Every item is cast to
 * FlightSchedule, and the codes of all its legs go into escaped, comma-separated lists for a
 * single airport lookup and a single airline lookup. The resulting maps are then applied to the
 * outer items and to every leg through FlightItemLocalizator.localize.
 */
package com.ik.flightherolib.utils.localize;

import android.database.DatabaseUtils;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightScheduleItemLocalizator {

    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static void localizeData(List<FlightItem> flightScheduleItemList, FlightItem.DirectionMode mode) {
        if (flightScheduleItemList != null && !flightScheduleItemList.isEmpty()) {
            final Map<String, AirportItem> airportDepMap = new HashMap<>();
            final Map<String, AirportItem> airportArrMap = new HashMap<>();
            final Map<String, AirlineItem> airlineMap = new HashMap<>();

            StringBuilder airportDepCodes = new StringBuilder();
            StringBuilder airportArrCodes = new StringBuilder();
            StringBuilder airlineCodes = new StringBuilder();
            List<FlightItem> innerFlightLegs = new ArrayList<>();

            for (FlightItem flightScheduleItem : flightScheduleItemList) {
                // Each list item must be a FlightSchedule whose legs have airport and airline
                // objects, because codes are read without null checks.
                for (FlightItem flightItem : ((FlightSchedule) flightScheduleItem).flightLegs) {
                    airportDepCodes.append(sqlString(flightItem.airportDep.code)).append(",");
                    airportArrCodes.append(sqlString(flightItem.airportArr.code)).append(",");
                    airlineCodes.append(sqlString(flightItem.airline.code)).append(",");

                    innerFlightLegs.add(flightItem);
                }
            }

            // Every leg adds to all three lists. A non-empty leg list therefore guarantees that
            // each builder ends with a comma to remove.
            if (!innerFlightLegs.isEmpty()) {
                DBConnector.localizeAirports(airportDepMap, airportDepCodes.deleteCharAt(airportDepCodes.length() - 1).toString());
                DBConnector.localizeAirports(airportArrMap, airportArrCodes.deleteCharAt(airportArrCodes.length() - 1).toString());
                DBConnector.localizeAirlines(airlineMap, airlineCodes.deleteCharAt(airlineCodes.length() - 1).toString());
            }

            for (FlightItem flightItem : flightScheduleItemList) {
                // Outer items are read from maps built only from leg codes, so their airports and
                // airline get details only when a leg shares the code. Their status is still set
                // whenever localize's null checks pass.
                FlightItemLocalizator.localize(flightItem, airportDepMap, airportArrMap, airlineMap);
            }

            for (FlightItem flightItem : innerFlightLegs) {
                FlightItemLocalizator.localize(flightItem, airportDepMap, airportArrMap, airlineMap);
            }

        }
    }
}
