/*
 * Receives the device location once a connected WiFi network was found missing from the server
 * list. It stores the location app-wide and tags the pending WiFi point held by the
 * WifiPointsCallback with the first airport code returned for that spot and with its coordinates.
 * It then opens AddWiFiActivity with that point.
 */
package com.ik.flightherolib.utils;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.AddWiFiActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;

import java.util.List;

public class LocationCallback implements SearchLocation.LocationResultListener {

    public final WifiPointsCallback callback;

    public LocationCallback(WifiPointsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void gotLocation(Location location) {
        // A null location ends the flow, and no screen opens.
        if (location != null) {
            FlightHero.setLocation(location);

            List<AirportItem> airports = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), 2000, 5);

            // When no airport comes back for this location, the add screen is not opened.
            if (!airports.isEmpty()) {
                callback.point.airportCode = airports.get(0).code;
                callback.point.latLng = new LatLng(location.getLatitude(), location.getLongitude());

                Intent intent = new Intent(callback.context, AddWiFiActivity.class);
                intent.putExtra("wifi_to_add", callback.point);
                // This flag is required to start an activity from a receiver's context, which is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                callback.context.startActivity(intent);
            }
        }
    }
}
