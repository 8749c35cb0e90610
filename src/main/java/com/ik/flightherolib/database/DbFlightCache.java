/*
 * Caches flight lookups in local tables keyed by request URL or flight code. This covers search
 * results, departure and arrival boards, single flights, ticket data and rental car search
 * parameters. Reads for search and boards expire entries older than 300000 ms (five minutes). On
 * expiry the URL's rows are deleted and an empty list is returned, so the caller refetches. Single
 * flights expire this way only while considered in flight.
 */
package com.ik.flightherolib.database;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.SearchParamsRentalCarsDB;
import com.ik.flightherolib.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbFlightCache {

    public static void insertSearch(List<FlightItem> items, String url) {
        StorageHelper.getInstance().getSearchCache().insertAll(items, url);
    }

    /**
     * Only DEPARTURE and ARRIVAL are stored; any other mode writes nothing.
     */
    public static void insertBoard(List<FlightItem> items, String url, FlightItem.DirectionMode mode) {
        switch (mode) {
            case DEPARTURE:
                StorageHelper.getInstance().getBoardDepartureTable().insertAll(items, url);
                break;
            case ARRIVAL:
                StorageHelper.getInstance().getBoardArrivalTable().insertAll(items, url);
                break;
        }
    }

    public static List<FlightItem> selectBoard(String url, FlightItem.DirectionMode mode) {

        List<FlightItem> items = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        switch (mode) {
            case DEPARTURE:
                items = StorageHelper.getInstance().getBoardDepartureTable().select(url);
                // Rows are reversed before the age check, so the first item tested is the last one
                // select returned. For example, a cacheTime 6 minutes old gives diff = 360000 >
                // 300000, which clears the URL and returns empty. The check is exclusive: exactly
                // 300000 ms still counts as fresh.
                Collections.reverse(items);
                if (!items.isEmpty()) {
                    FlightItem firstItem = items.iterator().next();
                    long diff = currentTime - firstItem.cacheTime;
                    if (300000L < (diff)) {
                        StorageHelper.getInstance().getBoardDepartureTable().delete(url);
                        return new ArrayList<>();
                    }
                }
                break;
            case ARRIVAL:
                items = StorageHelper.getInstance().getBoardArrivalTable().select(url);
                Collections.reverse(items);
                if (!items.isEmpty()) {
                    FlightItem firstItem = items.iterator().next();
                    long diff = currentTime - firstItem.cacheTime;
                    if (300000L < (diff)) {
                        StorageHelper.getInstance().getBoardArrivalTable().delete(url);
                        return new ArrayList<>();
                    } else {
                        return items;
                    }
                }
                break;
        }
        return items;
    }

    //  Flight ticket
    public static void insertFlightTicket(String url, String data) {
        StorageHelper.getInstance().getFlightTicketsCacheTable().insert(url, data);
    }

    public static String selectFlightTicketData(String url) {
        return StorageHelper.getInstance().getFlightTicketsCacheTable().select(url);
    }

    /**
     * A single stale item is enough to delete every row for the URL and return an empty list. For
     * example, items aged 1, 2 and 7 minutes are all discarded.
     */
    public static List<FlightItem> selectSearch(String url) {
        List<FlightItem> items = StorageHelper.getInstance().getSearchCache().select(url);
        long currentTime = System.currentTimeMillis();
        for (FlightItem item : items) {
            long diff = currentTime - item.cacheTime;
            if (300000L < (diff)) {
                StorageHelper.getInstance().getSearchCache().delete(url);
                return new ArrayList<>();
            }
        }
        return items;
    }

    /**
     * Returns null when nothing is cached under the code. Otherwise it decides whether the flight
     * counts as in flight. Statuses E, R or D count. So do S, N or M when the actual departure is
     * less than 7200000 ms after now, which includes any departure already past. Only in-flight
     * items expire after five minutes; others are returned whatever their age. The status must not
     * be null.
     */
    public static FlightItem select(String code) {
        FlightItem item = null;
        item = StorageHelper.getInstance().getFlightCaches().select(code);
        if (item == null) {
            return null;
        }
        boolean isInFlight = false;
        long diff = 0;

        long currentTime = System.currentTimeMillis();
        // In flight < 2 hours
        if ("ERD".contains(item.status)
                || ("SNM".contains(item.status) && item.actualDepUtc != null && ((item.actualDepUtc.getTime() - currentTime) < 2 * 60 * 60 * 1000))) {
            isInFlight = true;
        }
        diff = currentTime - item.cacheTime;
        if (isInFlight) {
            if (300000L < (diff)) {
                return null;
            }
        }
        if (item.actualDepUtc == null)
            L.log("DbFlightCache", "actualDepUtc is empty");

        // Attaches the stored update log entries to the item before it is returned.
        StorageHelper.getInstance().getUpdatedLogTable().fillList(item);
        return item;
    }

    public static void insert(FlightItem item) {
        StorageHelper.getInstance().getFlightCaches().insert(item);
    }

    public static void insertRentalCarsSearchParams(SearchParamsRentalCarsDB bookingData, String itemCode) {
        StorageHelper.getInstance().getRentalCarsSearchParamsTable().insert(bookingData, itemCode);
    }

    public static SearchParamsRentalCarsDB selectRentalCarsSearchParams(String itemCode) {
        return StorageHelper.getInstance().getRentalCarsSearchParamsTable().select(itemCode);
    }
}
