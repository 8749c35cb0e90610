/*
 * Static facade over the tables held by the StorageHelper singleton: favourite and recent flights,
 * airports, airlines and places, trips, and Wi‑Fi points. Most writes to favourites also trigger
 * side effects. These include refreshing home-screen widgets, syncing the change to the server
 * through DataLoader, registering or removing push tracking through GCMUtils, and exporting
 * flights to the calendar and TripIt. Each entity has paired variants: the normal ones sync
 * outward, while the "Sync" ones only write locally. The sync variants exist so that data arriving
 * from a sync is not echoed back. All state lives in the storage singleton; this class keeps none
 * of its own.
 */
package com.ik.flightherolib.database;

import android.content.Context;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.externalservices.tripit.SyncTripItHelper;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.utils.CalendarSyncHelper;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.GCMUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.ik.flightherolib.widget.WidgetMonitorReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBActionsController {

    /**
     * Returns 0 when the favourites table accessor yields null, instead of failing; the other two
     * count methods follow the same rule.
     */
    public static int getFavFlightCount() {
        if (StorageHelper.getInstance().getFlightsFavorites() == null) {
            return 0;
        }
        return StorageHelper.getInstance().getFlightsFavorites().getCount();
    }

    public static int getFavAirportCount() {
        if (StorageHelper.getInstance().getAirportsFavorites() == null) {
            return 0;
        }
        return StorageHelper.getInstance().getAirportsFavorites().getCount();
    }

    public static int getFavAirlinesCount() {
        if (StorageHelper.getInstance().getAirlinesFavorites() == null) {
            return 0;
        }
        return StorageHelper.getInstance().getAirlinesFavorites().getCount();
    }

    // Flights

    public static int deleteRecent(FlightItem item) {
        return StorageHelper.getInstance().getFlightsRecent().delete(item.getUniqueCode());
    }

    public static long insertRecent(FlightItem item) {
        return StorageHelper.getInstance().getFlightsRecent().insert(item);
    }

    public static List<FlightItem> selectAllFlightsFromRecent() {
        List<FlightItem> result = new ArrayList<>();
        try {
            // If selectAll succeeds but localizeData throws a NullPointerException, the
            // unlocalized list is still returned; if selectAll itself throws, the empty list is
            // returned.
            result = StorageHelper.getInstance().getFlightsRecent().selectAll();
            FlightItemLocalizator.localizeData(result);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<FlightItem> selectAllFlightsFromFavourites() {
        // Old flights are purged before reading, so flights removed by the "delete old flights"
        // setting never appear in the returned list.
        if (SettingsDataHelper.isDeleteOldEnable()) {
            FlightHeroUtils.deleteOldFlights(SettingsDataHelper.getData("Displaying Data delete old flights"));
        }
        List<FlightItem> result = new ArrayList<>();
        // On a NullPointerException the result stays an empty list, so the refresh loop and
        // localization below simply do nothing.
        try {
            result = StorageHelper.getInstance().getFlightsFavorites().selectAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Each stored flight is refreshed through ModelsUtils before localization, so callers get
        // updated data rather than the raw rows.
        for (FlightItem item : result) {
            ModelsUtils.updateFlightItemDb(item);
        }

        FlightItemLocalizator.localizeData(result);
        return result;
    }


    /**
     * Flights are flagged isFav and exported only when toCalendar is true; with false, the items
     * are stored as given. A failing insertAll is swallowed and leaves the result at 0, yet
     * DataLoader is still told about the whole list.
     */
    public static long insertFlightsToFavourites(List<FlightItem> data, boolean updateWidget, boolean toCalendar) {
        if (toCalendar) {
            for (FlightItem flightItem : data) {
                addToCalendarAndTripIt(flightItem);
                flightItem.isFav = true;
            }
        }
        long result = 0;
        try {
            result = StorageHelper.getInstance().getFlightsFavorites().insertAll(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateWidget) {
            WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        }
        DataLoader.insertFavFlight(data);
        return result;
    }

    /**
     * Writes the item back to favourites through insert after setting isDone, so the caller's
     * object and the stored row agree.
     */
    public static void setDone(FlightItem itemDB) {
        itemDB.isDone = true;
        StorageHelper.getInstance().getFlightsFavorites().insert(itemDB);
    }

    /**
     * Flips the monitored flag, then persists it, announces it on the bus, refreshes widgets and
     * syncs the server. This order means the push registration below runs with the new flag.
     * Turning monitoring on registers the flight for push only when its status is neither "L" nor
     * "P". The status must not be null at that point. Turning it off always removes the flight
     * from the push server.
     */
    public static void setMonitored(FlightItem itemDB) {
        itemDB.isMonitored = !itemDB.isMonitored;
        StorageHelper.getInstance().getFlightsFavorites().insert(itemDB);
        BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
        WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        DataLoader.insertFavFlight(itemDB);
        if (itemDB.isMonitored) {
            if (!itemDB.status.equals("L") && !itemDB.status.equalsIgnoreCase("P")) {
                GCMUtils.addFlightOnServer(itemDB);
            }
        } else {
            GCMUtils.removeFlightFromServer(itemDB);
        }
    }

    public static int deleteFavourite(Context context, FlightItem item) {

        // Only BASE and BASE_RETURN flights are tracked on the push server. With TripIt sync
        // enabled, the flight row is also marked deleted and no longer TripIt before the favourite
        // is removed.
        if (item.flightType == FlightTypes.BASE || item.flightType == FlightTypes.BASE_RETURN) {
            GCMUtils.removeFlightFromServer(item);
            if (SettingsDataHelper.isTripItSyncEnabled()) {
                item.isTripit = false;
                item.setDeleted(true);
                StorageHelper.getInstance().getFlightTable().update(item);
            }
        }
        // Flags are cleared before the delete, so the caller's object already shows the flight as
        // neither favourite nor monitored, even if the delete then fails.
        item.isFav = false;
        item.isMonitored = false;
        int result = 0;
        try {
            // A NullPointerException here leaves the result at 0, while widgets and the server are
            // still updated below.
            result = StorageHelper.getInstance().getFlightsFavorites().delete(item);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        DataLoader.dropFavFlight(item);
        return result;
    }

    /**
     * Same as deleteFavourite but without the TripIt deletion marking and without catching
     * exceptions, for removals driven by a sync.
     */
    public static int deleteFavForSync(FlightItem item) {
        if (item.flightType == FlightTypes.BASE || item.flightType == FlightTypes.BASE_RETURN) {
            GCMUtils.removeFlightFromServer(item);
        }
        item.isFav = false;
        item.isMonitored = false;
        int result = StorageHelper.getInstance().getFlightsFavorites().delete(item);
        WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        DataLoader.dropFavFlight(item);
        return result;
    }


    public static boolean checkIsFavourite(FlightItem item) {
        return StorageHelper.getInstance().getFlightsFavorites().isFavourite(item);
    }

    /**
     * Exports to the calendar and TripIt first, then marks the flight as favourite. isTripit is
     * only ever set to true here, never cleared. The return value is whatever the favourites
     * table's insert yields.
     */
    public static long insertFavourite(FlightItem item) {
        addToCalendarAndTripIt(item);
        item.isFav = true;
        if (SettingsDataHelper.isTripItSyncEnabled()) {
            item.isTripit = true;
        }
        long result = StorageHelper.getInstance().getFlightsFavorites().insert(item);
        WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        DataLoader.insertFavFlight(item);
        return result;
    }


    public static void addToCalendarAndTripIt(FlightItem item) {
        // Export happens only for BASE or BASE_RETURN flights that FlightHeroUtils.isFlightFull
        // accepts; any other flight passes through untouched.
        if ((item.flightType == FlightTypes.BASE || item.flightType == FlightTypes.BASE_RETURN) && FlightHeroUtils.isFlightFull(item)) {
            CalendarSyncHelper.addFlight(item);
            SyncTripItHelper.getInstance().exportToTripIt(item);
        }
    }

    /**
     * Unlike insertFavourite, skips the calendar and TripIt export, so flights imported by a sync
     * are not exported again.
     */
    public static long insertFavouriteBySync(FlightItem item) {
        item.isFav = true;
        if (SettingsDataHelper.isTripItSyncEnabled()) {
            item.isTripit = true;
        }
        long result = StorageHelper.getInstance().getFlightsFavorites().insert(item);
        WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        DataLoader.insertFavFlight(item);
        return result;
    }

    /**
     * Closes the shared database when an instance of this otherwise all-static class is
     * garbage-collected.
     */
    @Override
    public void finalize() throws Throwable {
        StorageHelper.getInstance().closeDatabase();
        StorageHelper.getInstance().close();
        super.finalize();
    }

    public static List<WiFiPoint> getWiFiPointByAirport(String airport) {
        try {
            // Returns an empty list when storage throws a NullPointerException, so callers can
            // iterate without a null check.
            return StorageHelper.getInstance().getWifiPointTable().selectByAirport(airport);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static long insertOrUpdateWiFi(List<WiFiPoint> wifiPoints) {
        try {
            // Returns -1 when storage throws a NullPointerException, distinguishing that case from
            // a real insert count.
            return StorageHelper.getInstance().getWifiPointTable().insertAll(wifiPoints);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Trips

    public static long insertTrip(TripItem tripItem) {
        return StorageHelper.getInstance().getTripTable().insert(tripItem);
    }

    public static TripItem selectTrip(String tripId) {
        return StorageHelper.getInstance().getTripTable().selectById(tripId);
    }

    public static List<TripItem> selectAllTrips() {
        try {
            // A NullPointerException yields an empty list rather than propagating.
            return StorageHelper.getInstance().getTripTable().selectAll();
        } catch (NullPointerException e) {
            return new ArrayList<>();
        }
    }

    public static long deleteTrip(TripItem trip) {
        return StorageHelper.getInstance().getTripTable().delete(trip);
    }

    public static int getTripsCount() {
        // Returns 0 when the trip table accessor yields null.
        if (StorageHelper.getInstance().getTripTable() == null) {
            return 0;
        }
        return StorageHelper.getInstance().getTripTable().getCount();
    }

    // Airports

    public static int deleteRecent(AirportItem airport) {
        // Recent airports are deleted by unique code, not by the item itself.
        return StorageHelper.getInstance().getAirportsRecent().delete(airport.getUniqueCode());

    }

    public static long insertRecent(AirportItem airport) {
        return StorageHelper.getInstance().getAirportsRecent().insert(airport);
    }

    public static List<AirportItem> selectAllAirportsFromRecent() {
        return StorageHelper.getInstance().getAirportsRecent().selectAll();
    }

    public static int deleteFavourite(AirportItem item) {
        // The server drop is issued before the local delete, so the server is told even when no
        // local row matches. The return value is the local delete result.
        DataLoader.dropFavAirport(item);
        return StorageHelper.getInstance().getAirportsFavorites().delete(item.getUniqueCode());
    }

    public static boolean isFavourite(AirportItem item) {
        // Stores the lookup result on item.isFav as well as returning it, so the caller's object
        // reflects the database.
        item.isFav = StorageHelper.getInstance().getAirportsFavorites().isFavourite(item.getUniqueCode());
        return item.isFav;
    }


    /**
     * Local-only insert for sync: no server call and no Wi‑Fi point request.
     */
    public static long insertFavouriteAirportsSync(AirportItem airportItem) {
        airportItem.isFav = true;
        return StorageHelper.getInstance().getAirportsFavorites().insert(airportItem);
    }

    public static long insertFavourite(AirportItem airport) {
        airport.isFav = true;
        // The server is notified first, then the local row is written. Wi‑Fi points for the
        // airport are requested afterwards.
        DataLoader.insertFavAirport(airport);
        long result = StorageHelper.getInstance().getAirportsFavorites().insert(airport);
        DataLoader.requestAirportsWifiPoints(airport);
        return result;
    }

    /**
     * Bulk variant: marks each airport as favourite and requests its Wi‑Fi points. It does not
     * call DataLoader.insertFavAirport.
     */
    public static long insertAirportsToFavourites(List<AirportItem> airports) {
        for (AirportItem airport : airports) {
            airport.isFav = true;
            DataLoader.requestAirportsWifiPoints(airport);
        }
        return StorageHelper.getInstance().getAirportsFavorites().insertAll(airports);
    }

    public static long insertAirportsToRecent(List<AirportItem> airports) {
        // Recent airports are written as given, without changing isFav.
        return StorageHelper.getInstance().getAirportsRecent().insertAll(airports);
    }

    public static List<AirportItem> selectAllAirportsFromFavourites() {
        try {
            return StorageHelper.getInstance().getAirportsFavorites().selectAll();
        } catch (NullPointerException e) {
            return new ArrayList<>();
        }
    }


    // Airlines

    public static int deleteRecent(AirlineItem item) {
        // Like the other recents, airlines are deleted by unique code.
        return StorageHelper.getInstance().getAirlinesRecent().delete(item.getUniqueCode());
    }

    public static long insertRecent(AirlineItem airline) {
        return StorageHelper.getInstance().getAirlinesRecent().insert(airline);
    }

    public static List<AirlineItem> selectAllAirlinesFromRecent() {
        return StorageHelper.getInstance().getAirlinesRecent().selectAll();
    }

    public static int deleteFavourite(AirlineItem airline) {
        // The server drop precedes the local delete, so the server is told even when no local row
        // matches.
        DataLoader.dropFavAirline(airline);
        return StorageHelper.getInstance().getAirlinesFavorites().delete(airline.getUniqueCode());
    }

    public static boolean isFavourite(AirlineItem airline) {
        // Writes the lookup result onto airline.isFav as well as returning it.
        airline.isFav = StorageHelper.getInstance().getAirlinesFavorites().isFavourite(airline.getUniqueCode());
        return airline.isFav;
    }

    /**
     * Local-only insert for sync; DataLoader is not called.
     */
    public static long insertFavouriteAirlinesSync(AirlineItem airline) {
        airline.isFav = true;
        return StorageHelper.getInstance().getAirlinesFavorites().insert(airline);
    }

    public static long insertFavourite(AirlineItem airline) {
        airline.isFav = true;
        // The server is notified before the local insert.
        DataLoader.insertFavAirline(airline);
        return StorageHelper.getInstance().getAirlinesFavorites().insert(airline);
    }

    /**
     * Bulk variant marks each airline as favourite and stores them without notifying the server.
     */
    public static long insertAirlinesToFavourites(List<AirlineItem> airlines) {
        for (AirlineItem airlineItem : airlines) {
            airlineItem.isFav = true;
        }
        return StorageHelper.getInstance().getAirlinesFavorites().insertAll(airlines);
    }

    public static long insertRecentAirlines(List<AirlineItem> airlines) {
        return StorageHelper.getInstance().getAirlinesRecent().insertAll(airlines);
    }

    public static List<AirlineItem> selectAllAirlinesFromFavourites() {
        return StorageHelper.getInstance().getAirlinesFavorites().selectAll();
    }


    // Places
    public static long insertRecent(PlaceItem place) {
        return StorageHelper.getInstance().getPlaceRecentTable().insert(place);
    }

    public static long insertRecentPlaces(List<PlaceItem> places) {
        return StorageHelper.getInstance().getPlaceRecentTable().insertAll(places);
    }

    public static List<PlaceItem> selectAllPlacesFromRecent() {
        return StorageHelper.getInstance().getPlaceRecentTable().selectAll();
    }

    /**
     * Replaces the TripIt favourites with the given list. The first pass does two things. It
     * collects each incoming flight's TripIt external code for the flight table's TripIt deletion.
     * It also carries the monitored flag over from any matching stored favourites, dropping those
     * from the server. When several stored rows match, the last non-null one decides isMonitored.
     */
    public static List<FlightItem> insertTripitFlightsToFavourites(List<FlightItem> flightsList) {
        Set<String> excludedIds = new HashSet<>();
        for (FlightItem item : flightsList) {
            if (item.tripitItem != null) {
                excludedIds.add(item.tripitItem.externalCode);
            }
            List<FlightItem> storedFavourites = StorageHelper.getInstance().getFlightsFavorites().select(item);
            for (FlightItem fi : storedFavourites) {
                if (fi != null) {
                    item.isMonitored = fi.isMonitored;
                    DataLoader.dropFavFlight(fi);
                }
            }
        }

        StorageHelper.getInstance().getFlightTable().deleteAllTripItFlights(excludedIds.toArray(new String[excludedIds.size()]));
        List<FlightItem> insertableFlightsList = new ArrayList<>();
        // The second pass refreshes each flight, regenerates its code and marks it favourite. It
        // keeps only flights that canUpdateOrInsertTripit accepts. For example, with 3 incoming
        // flights and 1 rejected, 2 are stored, and those 2 are returned.
        for (FlightItem item : flightsList) {
            ModelsUtils.updateFlightItemDb(item);
            item.generateCode();
            item.isFav = true;
            if (StorageHelper.getInstance().getFlightTable().canUpdateOrInsertTripit(item)) {
                insertableFlightsList.add(item);
            }
        }
        StorageHelper.getInstance().getFlightsFavorites().insertAll(insertableFlightsList);
        WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
        return insertableFlightsList;
    }
}
