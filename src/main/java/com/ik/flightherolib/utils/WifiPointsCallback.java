/*
 * Handles the server's WiFi point list. When no entry has both the same SSID and the same MAC
 * address as the connected network, it requests the device location and passes itself to a
 * LocationCallback, which reads point and context to open the add screen.
 */
package com.ik.flightherolib.utils;

import android.content.Context;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.DataLoader;

import java.util.List;

public class WifiPointsCallback implements DataLoader.AsyncCallback<List<WiFiPoint>> {

    public final WiFiPoint point;
    public final Context context;

    public WifiPointsCallback(WifiReceiver wifiReceiver, WiFiPoint wifiPoint, Context context) {
        point = wifiPoint;
        this.context = context;
    }

    @Override
    public void onResult(List<WiFiPoint> result) {
        boolean alreadyInServer = false;
        for (WiFiPoint wiFiPoint : result) {
            if (wiFiPoint.SSID.equals(point.SSID) && wiFiPoint.macAddress.equals(point.macAddress)) {
                alreadyInServer = true;
                break;
            }
        }

        // A match on both fields ends the flow here.
        if (!alreadyInServer) {

            SearchLocation.getInstance().getLocation(FlightHero.getInstance(), new LocationCallback(this));
        }

    }
}
