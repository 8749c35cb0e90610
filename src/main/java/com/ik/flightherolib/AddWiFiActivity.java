package com.ik.flightherolib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ik.flightherolib.adapters.WiFiAdapter;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.DataLoader;

import java.util.Collections;
import java.util.Date;

/**
 * Offers to share the password of the Wi-Fi network the device has just joined at an airport.
 * WifiReceiver and LocationCallback start it with the network in WIFI_TO_ADD, its airport code
 * and position already set. The password is kept with the airport's Wi-Fi points, sent to the
 * server for a signed-in user, and the airport's points are listed below.
 */
public class AddWiFiActivity extends AppCompatActivity {

    /**
     * Intent extra key for the network to add.
     */
    public static final String WIFI_TO_ADD = "wifi_to_add";

    public WiFiPoint point;
    public EditText passwordInput;
    public WiFiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wifi);

        point = getIntent().getParcelableExtra(WIFI_TO_ADD);
        if (point == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.wifi_ssid)).setText(point.SSID.replaceAll("\"", ""));
        AirportItem airport = DBConnector.getAirport(point.airportCode);
        ((TextView) findViewById(R.id.wifi_airport)).setText(airport != null ? airport.getNameWithCode() : point.airportCode);

        passwordInput = (EditText) findViewById(R.id.wifi_password);
        Button save = (Button) findViewById(R.id.wifi_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword(passwordInput.getText().toString());
            }
        });
        findViewById(R.id.wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new WiFiAdapter();
        ((ListView) findViewById(R.id.wifi_list)).setAdapter(adapter);
        showAirportPoints();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlightHero.getInstance().setAddWiFiVisible(true);
    }

    @Override
    protected void onPause() {
        FlightHero.getInstance().setAddWiFiVisible(false);
        super.onPause();
    }

    public void savePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.wifi_password_empty));
            return;
        }
        // WifiReceiver leaves one password entry holding the network's cipher type.
        if (point.passwordList.isEmpty()) {
            point.passwordList.add(new WiFiPoint.WiFiPassword());
        }
        WiFiPoint.WiFiPassword entry = point.passwordList.get(0);
        entry.password = password;
        if (GlobalUser.getInstance().isLoggedIn()) {
            entry.userId = GlobalUser.getInstance().getUserItem().user_id;
        }
        point.enable = true;
        // Until the server gives the point its id, the network's BSSID keys it and its passwords
        // locally.
        if (TextUtils.isEmpty(point.serverId)) {
            point.serverId = point.macAddress;
        }
        for (WiFiPoint.WiFiPassword pass : point.passwordList) {
            pass.pointId = point.serverId;
        }
        if (point.createdDate == null) {
            point.createdDate = new Date();
        }

        DBActionsController.insertOrUpdateWiFi(Collections.singletonList(point));
        DataLoader.addWifiPoint(point);

        passwordInput.setText("");
        Toast.makeText(this, R.string.wifi_password_saved, Toast.LENGTH_SHORT).show();
        showAirportPoints();
    }

    public void showAirportPoints() {
        adapter.setList(DBActionsController.getWiFiPointByAirport(point.airportCode));
        adapter.notifyDataSetChanged();
    }
}
