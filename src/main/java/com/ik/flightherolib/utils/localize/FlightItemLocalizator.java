/*
 * Fills flight items with airport and airline details from the local database and sets their
 * localized status. The batch methods gather the codes of all flights into comma-separated,
 * SQL-escaped lists and run one DBConnector lookup per category to fill maps. They then copy the
 * matching entries into each flight through localize or localizeFlightItem. Codes are the regular
 * ones, or the ICAO ones when icaoFormat is set, and the maps are read with the same kind of code.
 */
package com.ik.flightherolib.utils.localize;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightItemLocalizator {

    private static String sqlString(String value) {
        // String.valueOf turns a null code into the text null. sqlEscapeString then wraps the
        // value in single quotes and doubles any inner quote, so JFK becomes 'JFK' and O'X becomes
        // 'O''X'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Copies name, city, codes, logo and point from the looked-up entries into the flight's own
     * airport and airline objects, which must already exist. A code missing from its map leaves
     * that part untouched. The status is localized in every case.
     */
    public static void localizeFlightItem(FlightItem f, String airportDepCode, String airportArrCode, String airlineCode,
                                          Map<String, AirportItem> airportDepMap, Map<String, AirportItem> airportArrMap,
                                          Map<String, AirlineItem> airlineMap) {

        AirportItem airportItemDep = airportDepMap.get(airportDepCode);
        if (airportItemDep != null) {
            f.airportDep.code = airportItemDep.code;
            f.airportDep.codeICAO = airportItemDep.codeICAO;
            f.airportDep.name = airportItemDep.name;
            f.airportDep.nameRu = airportItemDep.nameRu;
            f.airportDep.city = airportItemDep.city;
            f.airportDep.cityRu = airportItemDep.cityRu;
            f.airportDep.logoFilename = airportItemDep.logoFilename;
            f.airportDep.point = airportItemDep.point;

            // Local times are derived only when absent. They use the UTC value and the
            // timeZoneOffset already on the flight's airport, which is not copied from the lookup.
            if (f.scheduledDep == null && f.scheduledDepUtc != null)
                f.scheduledDep = LightConvertor.dateWithTimezone(f.scheduledDepUtc, f.airportDep.timeZoneOffset);

            if (f.actualDep == null && f.actualDepUtc != null)
                f.actualDep = LightConvertor.dateWithTimezone(f.actualDepUtc, f.airportDep.timeZoneOffset);
        }

        AirportItem airportItemArr = airportArrMap.get(airportArrCode);
        if (airportItemArr != null) {
            f.airportArr.code = airportItemArr.code;
            f.airportArr.codeICAO = airportItemArr.codeICAO;
            f.airportArr.name = airportItemArr.name;
            f.airportArr.nameRu = airportItemArr.nameRu;
            f.airportArr.city = airportItemArr.city;
            f.airportArr.cityRu = airportItemArr.cityRu;
            f.airportArr.logoFilename = airportItemArr.logoFilename;
            f.airportArr.point = airportItemArr.point;

            if (f.scheduledArr == null && f.scheduledArrUtc != null)
                f.scheduledArr = LightConvertor.dateWithTimezone(f.scheduledArrUtc, f.airportArr.timeZoneOffset);
            if (f.actualArr == null && f.actualArrUtc != null)
                f.actualArr = LightConvertor.dateWithTimezone(f.actualArrUtc, f.airportArr.timeZoneOffset);
        }

        AirlineItem airlineItem = airlineMap.get(airlineCode);
        if (airlineItem != null) {
            f.airline.code = airlineItem.code;
            // A null ICAO code from the lookup does not overwrite one the flight already has.
            if (airlineItem.carrierIcaoCode != null)
                f.airline.carrierIcaoCode = airlineItem.carrierIcaoCode;

            f.airline.name = airlineItem.name;
            f.airline.nameRu = airlineItem.nameRu;
            f.airline.logoFilename = airlineItem.logoFilename;
        }

        localizeStatus(f);
    }

    public static void localize(FlightItem flightItem, final Map<String, AirportItem> airportDepMap,
                                final Map<String, AirportItem> airportArrMap, final Map<String, AirlineItem> airlineMap) {
        // Uses the regular codes. A null flight, or a missing airport or airline object, skips the
        // flight entirely, including its status.
        if (flightItem != null && flightItem.airportDep != null && flightItem.airportArr != null && flightItem.airline != null)
            localizeFlightItem(flightItem, flightItem.airportDep.code, flightItem.airportArr.code, flightItem.airline.code, airportDepMap, airportArrMap, airlineMap);
    }

    public static void localizeData(List<FlightItem> data) {
        // Defaults to regular codes rather than ICAO ones.
        localizeData(data, false);
    }

    public static void localizeStatus(FlightItem f) {
        f.statusLocale = LocaleController.getLocalizedStatus(f.status);
    }

    /**
     * Example: flights from JFK and LHR give the departure list 'JFK','LHR' once the trailing
     * comma is removed, and one lookup fills airportDepMap for both. A null or empty list does
     * nothing.
     */
    public static void localizeData(List<FlightItem> flightItemList, boolean icaoFormat) {
        if (flightItemList != null && !flightItemList.isEmpty()) {
            final Map<String, AirportItem> airportDepMap = new HashMap<>();
            final Map<String, AirportItem> airportArrMap = new HashMap<>();
            final Map<String, AirlineItem> airlineMap = new HashMap<>();

            StringBuilder airportDepCodes = new StringBuilder();
            StringBuilder airportArrCodes = new StringBuilder();
            StringBuilder airlineCodes = new StringBuilder();

            if (icaoFormat) {
                FlightItem flightItem;
                for (int i = 0; i < flightItemList.size(); i++) {
                    flightItem = flightItemList.get(i);
                    // Empty ICAO airport codes are left out of the lists. An airline code is added
                    // for every flight, and a null one is added as 'null'.
                    if (!TextUtils.isEmpty(flightItem.airportDep.codeICAO)) {
                        airportDepCodes.append(sqlString(flightItem.airportDep.codeICAO)).append(",");
                    }
                    if (!TextUtils.isEmpty(flightItem.airportArr.codeICAO)) {
                        airportArrCodes.append(sqlString(flightItem.airportArr.codeICAO)).append(",");
                    }
                    airlineCodes.append(sqlString(flightItem.airline.carrierIcaoCode)).append(",");
                }

                // Removing the last character drops the trailing comma. The emptiness check keeps
                // deleteCharAt off an empty builder.
                if (!TextUtils.isEmpty(airportDepCodes))
                    DBConnector.localizeAirportsICAO(airportDepMap, airportDepCodes.deleteCharAt(airportDepCodes.length() - 1).toString());
                if (!TextUtils.isEmpty(airportArrCodes))
                    DBConnector.localizeAirportsICAO(airportArrMap, airportArrCodes.deleteCharAt(airportArrCodes.length() - 1).toString());
                if (!TextUtils.isEmpty(airlineCodes))
                    DBConnector.localizeAirlinesICAO(airlineMap, airlineCodes.deleteCharAt(airlineCodes.length() - 1).toString());

                for (int i = 0; i < flightItemList.size(); i++) {
                    flightItem = flightItemList.get(i);
                    // Matches by ICAO code and calls localizeFlightItem directly, so each flight
                    // must have airport and airline objects.
                    localizeFlightItem(flightItem, flightItem.airportDep.codeICAO, flightItem.airportArr.codeICAO, flightItem.airline.carrierIcaoCode,
                            airportDepMap, airportArrMap, airlineMap);
                }
            } else {
                for (int i = 0; i < flightItemList.size(); i++) {
                    // Flights missing an airport or airline object add nothing to that list, and
                    // localize skips them later.
                    if (flightItemList.get(i).airportDep != null)
                        airportDepCodes.append(sqlString(flightItemList.get(i).airportDep.code)).append(",");
                    if (flightItemList.get(i).airportArr != null)
                        airportArrCodes.append(sqlString(flightItemList.get(i).airportArr.code)).append(",");
                    if (flightItemList.get(i).airline != null)
                        airlineCodes.append(sqlString(flightItemList.get(i).airline.code)).append(",");
                }

                // Same trailing-comma removal as the ICAO branch, guarded by length.
                if (airportDepCodes.length() > 0)
                    DBConnector.localizeAirports(airportDepMap, airportDepCodes.deleteCharAt(airportDepCodes.length() - 1).toString());
                if (airportArrCodes.length() > 0)
                    DBConnector.localizeAirports(airportArrMap, airportArrCodes.deleteCharAt(airportArrCodes.length() - 1).toString());
                if (airlineCodes.length() > 0)
                    DBConnector.localizeAirlines(airlineMap, airlineCodes.deleteCharAt(airlineCodes.length() - 1).toString());

                for (int i = 0; i < flightItemList.size(); i++) {
                    final FlightItem flightItem = flightItemList.get(i);
                    localize(flightItem, airportDepMap, airportArrMap, airlineMap);
                }
            }
        }
    }

    /**
     * Single-flight variant: each list holds at most one escaped code and no comma. All three
     * lookups run even when a list is empty because its object was null.
     */
    public static void localizeData(FlightItem flightItem) {
        if (flightItem != null) {
            final Map<String, AirportItem> airportDepMap = new HashMap<>();
            final Map<String, AirportItem> airportArrMap = new HashMap<>();
            final Map<String, AirlineItem> airlineMap = new HashMap<>();

            StringBuilder airportDepCodes = new StringBuilder();
            StringBuilder airportArrCodes = new StringBuilder();
            StringBuilder airlineCodes = new StringBuilder();

            if (flightItem.airportDep != null)
                airportDepCodes.append(sqlString(flightItem.airportDep.code));
            if (flightItem.airportArr != null)
                airportArrCodes.append(sqlString(flightItem.airportArr.code));
            if (flightItem.airline != null)
                airlineCodes.append(sqlString(flightItem.airline.code));

            DBConnector.localizeAirports(airportDepMap, airportDepCodes.toString());
            DBConnector.localizeAirports(airportArrMap, airportArrCodes.toString());
            DBConnector.localizeAirlines(airlineMap, airlineCodes.toString());

            localize(flightItem, airportDepMap, airportArrMap, airlineMap);
        }
    }
}
