/*
 * Obtains a device location through the platform LocationManager, either from the last known fixes
 * or by registering for updates from the GPS and network providers. getLocation creates the
 * manager lazily and records which providers are enabled, and getLastKnownLocation depends on that
 * state. Before the first getLocation call both flags are false and it returns null. Update
 * listeners unregister on their first fix and hand it to postLocation, which delivers it to the
 * caller on the main thread. The instance is a lazily built singleton whose fields persist between
 * calls.
 */
package com.ik.flightherolib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class SearchLocation {
    public static final int ALL_MOD = 0;
    public static final int GPS_MOD = 1;
    public static final int NETWORK_MOD = 2;

    public static SearchLocation instance;
    public LocationResultListener listener;
    public LocationManager locationManager;
    public LocationUpdateListener locationUpdateListener;
    /**
     * Set by getLocation; getLastKnownLocation queries a provider only when its flag is true.
     */
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept across calls, so a provider that is later disabled or refused permission still
     * contributes its last stored fix.
     */
    public Location networkLocation = null;
    public Location gpsLocation = null;

    public static SearchLocation getInstance() {
        if (SearchLocation.instance == null) {
            SearchLocation.instance = new SearchLocation();
        }
        return SearchLocation.instance;
    }

    public Location getLastKnownLocation(Context context) {
        try {
            // Both fine and coarse permission are required before either provider is read.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (gpsEnabled) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (networkEnabled) {
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (Exception e) {
            Log.e(SearchLocation.class.getName(), e.getMessage(), e);
        }
        Location location = networkLocation;
        if (gpsLocation != null && location != null) { // compare
            // The newer fix by getTime wins; when the times are equal, the network fix is kept.
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                location = gpsLocation;
            } else {
                location = networkLocation;
            }
        } else if (gpsLocation != null) {
            location = gpsLocation;
        }
        return location;
    }

    public boolean getLocation(Context context, LocationResultListener result) {
        // Requests both providers and stays silent when neither is enabled, with no null callback.
        return getLocation(false, context, result, SearchLocation.ALL_MOD);
    }

    /**
     * The listener that got the fix has already unregistered itself, so normally only the first fix
     * reaches each caller. Delivery always happens on the main looper, and a null location is never
     * posted.
     */
    public final void postLocation(LocationResultListener result, final Location location) {
        if (result != null && location != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    result.gotLocation(location);
                }
            });
        }
    }

    public boolean getLocation(boolean onlyLocation, Context context, LocationResultListener result, int mod) {
        if (context == null) {
            return false;
        }
        // Created once from the first context passed in and reused afterwards.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!gpsEnabled && !networkEnabled) {
            // The listener is told null only when onlyLocation is set; otherwise the false return
            // is the only sign of failure.
            if (result != null && onlyLocation) {
                result.gotLocation(null);
            }
            return false;
        }
        // Each call replaces the stored listener; an earlier one stays registered until its own
        // first fix, when it unregisters itself.
        locationUpdateListener = new LocationUpdateListener(result);
        try {
            // mod limits only the GPS request; the network provider is requested whenever it is
            // enabled, even for GPS_MOD.
            if (mod == ALL_MOD || mod == GPS_MOD) {
                if (gpsEnabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // A minimum time and distance of zero ask for updates with no throttling.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, locationUpdateListener);
                }
            }
            if (networkEnabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, locationUpdateListener);
            }
        } catch (Exception e) {
            Log.e(SearchLocation.class.getName(), e.getMessage(), e);
        }
        // Returns true even when a missing permission or a thrown exception means nothing was
        // registered and no callback will come.
        return true;
    }

    public interface LocationResultListener {
        void gotLocation(Location location);
    }

    /**
     * An inner class, so it can reach the enclosing manager and handler; a single instance may be
     * registered with both providers.
     */
    public class LocationUpdateListener implements LocationListener {

        public final LocationResultListener resultListener;

        public LocationUpdateListener(LocationResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void onLocationChanged(Location location) {
            // Unregisters from every provider first, so the slower provider's fix is not delivered
            // for this request.
            locationManager.removeUpdates(this);
            deliverLocation(SearchLocation.this, resultListener, location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Static helper that forwards to the given instance's postLocation, which drops a null
     * listener or location.
     */
    public static void deliverLocation(SearchLocation thiz, LocationResultListener resultListener, Location location) {
        thiz.postLocation(resultListener, location);
    }
}
