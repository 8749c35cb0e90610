package com.ik.flightherolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Intent;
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
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A Wi-Fi password added for an airport and listed there; backup and the account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class AddWiFiActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WebTestSupport.standIn();
    }

    /** The point WifiReceiver and LocationCallback hand over: network, nearest airport, position. */
    private static WiFiPoint joinedNetwork() {
        WiFiPoint point = new WiFiPoint();
        point.SSID = "\"JFK Free WiFi\"";
        point.macAddress = "00:11:22:33:44:55";
        point.airportCode = "JFK";
        point.latLng = new LatLng(40.64, -73.78);
        WiFiPoint.WiFiPassword password = new WiFiPoint.WiFiPassword();
        password.cipherType = 2;
        point.passwordList.add(password);
        return point;
    }

    @Test
    public void passwordIsKeptForTheAirportAndListed() {
        Intent intent = new Intent(app, AddWiFiActivity.class);
        intent.putExtra(AddWiFiActivity.WIFI_TO_ADD, joinedNetwork());
        AddWiFiActivity activity = Robolectric.buildActivity(AddWiFiActivity.class, intent).setup().get();

        assertEquals("JFK Free WiFi", ((TextView) activity.findViewById(R.id.wifi_ssid)).getText().toString());
        ListView list = activity.findViewById(R.id.wifi_list);
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.wifi_password)).setText("");
        activity.findViewById(R.id.wifi_save).performClick();
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.wifi_password)).setText("boarding123");
        activity.findViewById(R.id.wifi_save).performClick();
        assertEquals(1, list.getAdapter().getCount());

        List<WiFiPoint> stored = DBActionsController.getWiFiPointByAirport("JFK");
        assertEquals(1, stored.size());
        assertEquals("boarding123", stored.get(0).passwordList.get(0).password);
        assertEquals(2, stored.get(0).passwordList.get(0).cipherType);
    }

    @Test
    public void backupIsRequestedAndTheAuthenticatorBinds() {
        FlightHeroBackup.requestBackup(app);
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        IBinder binder = Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent());
        assertNotNull(binder);
    }
}
