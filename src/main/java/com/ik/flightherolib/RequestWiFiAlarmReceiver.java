/*
 * Broadcast receiver that takes the last known location, stores it app-wide, finds nearby airports
 * in the database and requests Wi-Fi points for the first airport returned.
 */
package com.ik.flightherolib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.SearchLocation;

import java.util.List;

public class RequestWiFiAlarmReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Location location = SearchLocation.getInstance().getLastKnownLocation(context);
        // With no known location nothing happens, and the stored app location is left unchanged.
        if (location != null) {
            FlightHero.setLocation(location);
            List<AirportItem> airportItems = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), 2000, 5);
            if (!airportItems.isEmpty()) {
                // Only the first entry of the returned list is used; an empty list sends no
                // request.
                DataLoader.requestAirportsWifiPoints(airportItems.get(0));
            }
        }
    }
}
