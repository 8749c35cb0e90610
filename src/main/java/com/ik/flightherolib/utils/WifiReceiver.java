/*
 * Reacts to connectivity broadcasts by spotting a joined WiFi network and offering to add it when
 * it is unknown. It builds a WiFiPoint from the connection's BSSID and SSID, plus one password
 * entry whose cipher type comes from getSecurityType. If the user has saved points, it compares
 * against them locally and fetches the location inline. With no saved points, it asks the server
 * through DataLoader, and WifiPointsCallback and LocationCallback repeat the same check and
 * location steps.
 */
package com.ik.flightherolib.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.AddWiFiActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.DataLoader;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {

    // Cipher type of the connected network taken from its scan result capabilities; 4 when not found
    public final int getSecurityType(WifiManager wifiManager) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        WifiInfo info = wifiManager.getConnectionInfo();
        // getSSID wraps UTF-8 names in double quotes and ScanResult.SSID does not, so the quotes
        // are stripped before comparing.
        String ssid = info.getSSID().replaceAll("\"", "");

        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                // Each scan result with the same name is tested in order. A WPA2 tag returns 2
                // before WEP or NONE is checked. A result with none of the four tags lets the loop
                // move on to later results.
                if (ssid.equals(result.SSID)) {
                    String capabilities = result.capabilities;
                    if (capabilities.contains("WPA2")) {
                        return 2;
                    }
                    if (capabilities.contains("WPA")) {
                        return 2;
                    }
                    if (capabilities.contains("WEP")) {
                        return 1;
                    }
                    if (capabilities.contains("NONE")) {
                        return 1;
                    }
                }
            }
        }

        return 4;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        L.log("onReceive", FlightHero.getInstance().isAddWiFiVisible());

        // Nothing happens while the app reports the add-WiFi screen as visible.
        if (FlightHero.getInstance() != null && FlightHero.getInstance().isAddWiFiVisible()) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null BSSID means no access point is associated, so no point is built.
            if (wifiManager.getConnectionInfo().getBSSID() != null) {

                final WiFiPoint wifiPoint = new WiFiPoint();
                wifiPoint.macAddress = wifiManager.getConnectionInfo().getBSSID();
                // The SSID is stored as returned, so it may keep its surrounding quotes, unlike
                // the stripped name used in getSecurityType.
                wifiPoint.SSID = wifiManager.getConnectionInfo().getSSID();
                WiFiPoint.WiFiPassword wiFiPassword = new WiFiPoint.WiFiPassword();

                // Scan results are read only when both location permissions are granted. Otherwise
                // the password keeps its default cipher type.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    wiFiPassword.cipherType = getSecurityType(wifiManager);
                }
                wifiPoint.passwordList.add(wiFiPassword);

                List<WiFiPoint> wiFiPoints = GlobalUser.getInstance().getWifiPoints();

                final boolean[] alreadyInUser = {false};
                // With saved points the check is done locally, and a match on both SSID and MAC
                // ends the flow.
                if (!wiFiPoints.isEmpty()) {
                    for (WiFiPoint wiFiPoint : wiFiPoints) {
                        if (wiFiPoint.SSID.equals(wifiPoint.SSID) && wiFiPoint.macAddress.equals(wifiPoint.macAddress)) {
                            alreadyInUser[0] = true;
                            break;
                        }
                    }

                    if (!alreadyInUser[0]) {
                        // Same steps as LocationCallback: store the location, take the first
                        // airport code returned, and open the add screen only when there is one.
                        SearchLocation.getInstance().getLocation(FlightHero.getInstance(), new SearchLocation.LocationResultListener() {

                            @Override
                            public void gotLocation(Location location) {
                                if (location != null) {
                                    FlightHero.setLocation(location);

                                    List<AirportItem> airports = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), 2000, 5);

                                    if (!airports.isEmpty()) {
                                        wifiPoint.airportCode = airports.get(0).code;
                                        wifiPoint.latLng = new LatLng(location.getLatitude(), location.getLongitude());

                                        Intent intent = new Intent(context, AddWiFiActivity.class);
                                        intent.putExtra("wifi_to_add", wifiPoint);
                                        // Required to start an activity from a receiver's context,
                                        // which is not an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        context.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }

                } else {
                    // With no saved points, the server list is checked instead, and the flow
                    // continues in WifiPointsCallback.
                    DataLoader.getWiFiPoints(new WifiPointsCallback(this, wifiPoint, context));
                }
            }
        }
    }
}
