/*
 * Returns nearby airports and flights for a position and keeps the last answers in static fields
 * shared by all callers. Airport lookups run under lock and reuse the stored nearest-airports
 * table when the area matches. Otherwise they fall back to the REST request and then the local
 * database, and they store whatever was found. Flight lookups keep a copy in flightsCache for 30
 * seconds, and every airport list passes through markFavorite before it is returned.
 */
package com.ik.flightherolib.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.MultiRestStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NearestStorage {
    /**
     * Guards only the airport cache fields in getAirports; the flight fields are written without
     * it.
     */
    public static final Object lock = new Object();
    public static final int NEAREST_AIRPORTS_RADIUS_METERS = 200000;
    public static LatLng flightsCenter = null;
    public static int flightsRadius = NEAREST_AIRPORTS_RADIUS_METERS;
    public static LatLng airportsCenter = null;
    public static int airportsRadius = NEAREST_AIRPORTS_RADIUS_METERS;
    public static long flightsTime = 0;
    /**
     * A Vector whose own monitor is held around the clear-and-refill in getFlights.
     */
    public static Vector<FlightPosition> flightsCache = new Vector<>();
    public static boolean flightsCached = false;

    /**
     * Treats two queries as the same area when both coordinates differ by less than 0.5 degrees
     * and the radii differ by less than 1000 m. A null stored center means nothing has been cached
     * yet.
     */
    public static boolean isNearby(double lat, double lon, LatLng latLng, int radius, int radius2) {
        if (latLng == null) {
            return false;
        }
        double dlat = Math.abs(lat - latLng.latitude);
        double dlon = Math.abs(lon - latLng.longitude);
        double dradius = Math.abs(radius2 - radius);
        return dlat < 0.5 && dlon < 0.5 && dradius < 1000;
    }

    public static List<FlightPosition> getFlights(Location location) {
        return getFlights(location, NEAREST_AIRPORTS_RADIUS_METERS);
    }

    public static List<FlightPosition> getFlights(Location location, int r) {
        if (location == null) {
            return new ArrayList<>();
        }
        // A null response becomes an empty list, so callers never get null here; this path does
        // not touch the flight cache.
        List<FlightPosition> list = MultiRestStrategy.request().flightsNearestSync(location.getLatitude(), location.getLongitude(), r);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<AirportItem> getAirportByClass(Location location, int r, float class_c) {
        if (location == null) {
            return new ArrayList<>();
        }
        List<AirportItem> list = new ArrayList<>();
        // Maps the class value to a database threshold: up to 5 gives 2, up to 5.5 gives 3, up to
        // 6 gives 4, and anything above 6 stays 5. For example, 5.2 gives 3.
        int c = 5;
        if (class_c <= 5) {
            c = 2;
        } else if (class_c <= 5.5) {
            c = 3;
        } else if (class_c <= 6) {
            c = 4;
        }
        List<AirportItem> l = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), r, c);
        list.addAll(l);
        StorageHelper.getInstance().getAirportsFavorites().markFavorite(list);
        return list;
    }

    public static List<AirportItem> getAirports(Location location) {
        return getAirports(location, NEAREST_AIRPORTS_RADIUS_METERS);
    }

    public static List<AirportItem> getAirports(Location location, int r) {
        if (location == null) {
            return new ArrayList<>();
        }
        return getAirports(location.getLatitude(), location.getLongitude(), r);
    }

    public static List<FlightPosition> getFlights(double lat, double lon) {
        return getFlights(lat, lon, NEAREST_AIRPORTS_RADIUS_METERS);
    }

    public static List<AirportItem> getAirports(double lat, double lon, int radius) {
        synchronized (lock) {
            List<AirportItem> list = new ArrayList<>();
            // On a cache hit the stored airports are filtered again by true distance, so a smaller
            // radius inside the same area still returns only the closer ones.
            if (isNearby(lat, lon, airportsCenter, radius, airportsRadius)) {
                List<AirportItem> items = StorageHelper.getInstance().getAirportsNearest() != null ? StorageHelper.getInstance().getAirportsNearest().selectAll() : new ArrayList<>();
                for (AirportItem p : items) {
                    float[] results = new float[1];
                    Location.distanceBetween(p.point.latitude, p.point.longitude, lat, lon, results);
                    if (results[0] < radius) {
                        list.add(p);
                    }
                }
            }
            // An empty filtered list triggers a fresh lookup, whether it comes from a cache miss
            // or from no stored airport lying inside the radius.
            if (list.isEmpty()) {
                list = MultiRestStrategy.request().airportsNearestSync(lat, lon);
                if (list.isEmpty()) {
                    list.addAll(DBConnector.findNearestAirports(lat, lon, radius));
                }
                // Center and radius are recorded only when something was found, so an empty search
                // leaves the previous cache in place.
                if (!list.isEmpty()) {
                    StorageHelper.getInstance().getAirportsNearest().insertAll(list);
                    airportsCenter = new LatLng(lat, lon);
                    airportsRadius = radius;
                }
            }
            StorageHelper.getInstance().getAirportsFavorites().markFavorite(list);
            return list;
        }
    }

    /**
     * A cache hit needs the same area, a stored result and an age under 30000 ms (30 s). The
     * result is a copy of the shared flightsCache vector, so a later refresh does not change
     * what earlier callers hold.
     */
    public static List<FlightPosition> getFlights(double lat, double lon, int r) {
        // The cache is used only when the area, the cached flag and the age checks all pass;
        // otherwise the REST result replaces it.
        List<FlightPosition> list;
        if (isNearby(lat, lon, flightsCenter, r, flightsRadius) && flightsCached && (System.currentTimeMillis() - flightsTime) < 30000) { // 1/2 min
            list = new ArrayList<>(flightsCache);
        } else {
            list = MultiRestStrategy.request().flightsNearestSync(lat, lon, r);
            // A null or empty response is returned as received and leaves the cached flights and
            // their timestamp unchanged.
            if (list != null && list.size() > 0) {
                flightsCenter = new LatLng(lat, lon);
                flightsTime = System.currentTimeMillis();
                flightsRadius = r;
                synchronized (flightsCache) {
                    flightsCache.clear();
                    flightsCache.addAll(list);
                    list = new ArrayList<>(flightsCache);
                }
            }
        }
        return list;
    }

}
