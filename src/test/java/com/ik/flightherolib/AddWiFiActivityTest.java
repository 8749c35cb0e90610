/*
 * Tests the Wi-Fi password flow under Robolectric. AddWiFiActivity is opened with a WiFiPoint
 * extra, and its save button stores a typed password under the point's airport. joinAtJfk sets up,
 * through shadows, a location at JFK and a connected Wi-Fi network. WifiReceiver and
 * RequestWiFiAlarmReceiver are then given broadcasts, and WebTestSupport.until waits for their
 * background loads to fill GlobalUser's per-airport point lists. The last test checks that
 * requestBackup marks backup data as changed and that AuthenticatorService returns a binder.
 */
package com.ik.flightherolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Context;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.main.AuthenticatorService;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.utils.WifiReceiver;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/** A Wi-Fi password added for an airport and listed there; backup and the account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class AddWiFiActivityTest {

    /**
     * The application context, set in setUp; it is used for intents, system services and the
     * shadow that records started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called in every setUp, after the context is taken and before any test body runs.
        WebTestSupport.standIn();
    }

    /** The point WifiReceiver and LocationCallback hand over: network, nearest airport, position. */
    private static WiFiPoint joinedNetwork() {
        WiFiPoint point = new WiFiPoint();
        // The SSID is kept with its surrounding quotes; the activity's title is expected to show
        // it without them, as the first test asserts.
        point.SSID = "\"JFK Free WiFi\"";
        point.macAddress = "00:11:22:33:44:55";
        point.airportCode = "JFK";
        point.latLng = new LatLng(40.64, -73.78);
        WiFiPoint.WiFiPassword password = new WiFiPoint.WiFiPassword();
        // The one pre-made password entry carries cipher type 2, and the saved password is later
        // expected to keep 2.
        password.cipherType = 2;
        point.passwordList.add(password);
        return point;
    }

    @Test
    public void passwordIsKeptForTheAirportAndListed() {
        Intent intent = new Intent(app, AddWiFiActivity.class);
        // The point is handed over as a Parcelable extra under WIFI_TO_ADD.
        intent.putExtra(AddWiFiActivity.WIFI_TO_ADD, joinedNetwork());
        AddWiFiActivity activity = Robolectric.buildActivity(AddWiFiActivity.class, intent).setup().get();

        assertEquals("JFK Free WiFi", ((TextView) activity.findViewById(R.id.wifi_ssid)).getText().toString());
        ListView list = activity.findViewById(R.id.wifi_list);
        // The list starts empty even though the point already holds one password entry.
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.wifi_password)).setText("");
        // A save with an empty password adds nothing, so the count stays 0.
        activity.findViewById(R.id.wifi_save).performClick();
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.wifi_password)).setText("boarding123");
        // A non-empty password is added, raising the count from 0 to 1.
        activity.findViewById(R.id.wifi_save).performClick();
        assertEquals(1, list.getAdapter().getCount());

        // Exactly one point is stored for JFK; its first password holds the typed text and cipher
        // type 2.
        List<WiFiPoint> stored = DBActionsController.getWiFiPointByAirport("JFK");
        assertEquals(1, stored.size());
        assertEquals("boarding123", stored.get(0).passwordList.get(0).password);
        assertEquals(2, stored.get(0).passwordList.get(0).cipherType);
    }

    private static Location at(double lat, double lng) {
        // A network-provider fix at the given coordinates, stamped with the current time.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Connects the device, at JFK, to the given network, as the system leaves it before the broadcast. */
    private LocationManager joinAtJfk(String ssid, String bssid) {
        // Permissions are granted first, then the network provider is enabled and FlightHero's
        // location is set to JFK's coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FlightHero.setLocation(at(40.64, -73.78));
        // The active network is reported as type WIFI, available and connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo network = ShadowWifiInfo.newInstance();
        shadowOf(network).setSSID(ssid);
        shadowOf(network).setBSSID(bssid);
        // WifiManager reports the given SSID and BSSID as the current connection.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(network);
        return locations;
    }

    @Test
    public void joiningANewNetworkAtAnAirportOffersItsPassword() {
        // A network name that differs from the one the JFK point lists.
        LocationManager locations = joinAtJfk("Gate 7", "00:11:22:33:44:77");

        // Knowing no points yet, the receiver loads the airport's and then offers the new network.
        new WifiReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Waits until the receiver's load has filled GlobalUser's JFK list; the SSID compared next
        // keeps its quotes.
        WebTestSupport.until(() -> !GlobalUser.getInstance().getWiFiPointForAirport("JFK").isEmpty());
        assertEquals("\"JFK Free WiFi\"", GlobalUser.getInstance().getWiFiPointForAirport("JFK").get(0).SSID);
        // A location update must arrive before the receiver offers the network; the test then
        // waits for a started activity.
        shadowOf(locations).simulateLocation(at(40.64, -73.78));
        WebTestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Unlike the peek used in the wait, this call consumes the intent.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(AddWiFiActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("JFK", ((WiFiPoint) offer.getParcelableExtra(AddWiFiActivity.WIFI_TO_ADD)).airportCode);

        // The hourly job adds the points of the airport now nearest.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(51.47, -0.45));
        // The last known location is moved to Heathrow's coordinates before the alarm receiver
        // runs, so its load targets LHR.
        new RequestWiFiAlarmReceiver().onReceive(app, new Intent());
        WebTestSupport.until(() -> !GlobalUser.getInstance().getWiFiPointForAirport("LHR").isEmpty());
        assertEquals("\"Heathrow Wi-Fi\"", GlobalUser.getInstance().getWiFiPointForAirport("LHR").get(0).SSID);
        // The total number of points must equal JFK's count plus LHR's, so the second load adds to
        // the first instead of replacing it.
        assertEquals(GlobalUser.getInstance().getWiFiPointForAirport("JFK").size()
                + GlobalUser.getInstance().getWiFiPointForAirport("LHR").size(), GlobalUser.getInstance().getWifiPoints().size());
    }

    @Test
    public void joiningAnAirportNetworkTheServerKnowsOffersNothing() {
        // The SSID and BSSID match the point the JFK list holds.
        LocationManager locations = joinAtJfk("JFK Free WiFi", "00:11:22:33:44:55");
        new WifiReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        WebTestSupport.until(() -> !GlobalUser.getInstance().getWiFiPointForAirport("JFK").isEmpty());
        shadowOf(locations).simulateLocation(at(40.64, -73.78));
        // Nothing is expected to start, so pending main-thread work runs once instead of being
        // waited on; afterwards no started activity may be queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backupIsRequestedAndTheAuthenticatorBinds() {
        // The BackupManager shadow must then report the data as changed.
        FlightHeroBackup.requestBackup(app);
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        // The service is created and bound directly; only a non-null binder is checked.
        IBinder binder = Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent());
        assertNotNull(binder);
    }
}
