package com.ik.flightherolib;

import androidx.appcompat.app.AppCompatActivity;

public class AddWiFiActivity extends AppCompatActivity {

    /**
     * Intent extra key for the network to add. The activity itself defines no behavior.
     */
    public static final String WIFI_TO_ADD = "wifi_to_add";
}
