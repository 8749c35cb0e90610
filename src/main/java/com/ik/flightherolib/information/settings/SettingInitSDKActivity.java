/*
 * Shows a settings screen with two switches that store the SDK_PLACED and SDK_ELEPHANT_DATA flags
 * as 1 or 0, plus a text with the stored battery average. onCreate sets the title and then calls
 * bindListeners, loadSwitchStates and showBatteryAverage in that order. bindListeners must run
 * first because it is where the switch and text fields are looked up. Like the general settings
 * screen, it stays registered on the bus from onCreate to onDestroy.
 */
package com.ik.flightherolib.information.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.views.ProSwitch;
import com.rey.material.widget.Switch;

public class SettingInitSDKActivity extends BaseFragmentActivity {


    public ProSwitch elephantSwitch;
    public ProSwitch placedSwitch;
    public String screenTitle;
    public TextView percentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        setContentView(R.layout.activity_init_sdk_settings, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        // The TITLE_TEXT extra overrides the default settings heading, and onBackPressed sets this
        // title again.
        screenTitle = getResources().getString(R.string.settings);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            screenTitle = extras.getString("TITLE_TEXT", screenTitle);
        }
        setTitle(screenTitle);
        bindListeners();
        loadSwitchStates();
        showBatteryAverage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Besides attaching listeners, this assigns the view fields that the later steps in onCreate
     * read.
     */
    public final void bindListeners() {
        placedSwitch = findViewById(R.id.sw_placed);
        elephantSwitch = findViewById(R.id.sw_elephant);
        final Button resetButton = findViewById(R.id.bt_reset);
        percentText = findViewById(R.id.tv_percent);
        placedSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                SettingsDataHelper.saveSettingsData("SDK_PLACED", checked ? 1 : 0);
            }
        });
        elephantSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                SettingsDataHelper.saveSettingsData("SDK_ELEPHANT_DATA", checked ? 1 : 0);
            }
        });
    }

    public final void showBatteryAverage() {
        float batteryAvg = SharedPreferencesHelper.getFloat("BATTERY_AVG", 0);
        String batteryAverage;
        // The float is appended as Java prints it, e.g. 2.5 gives "2.5 per hour" and a missing
        // value gives "0.0 per hour".
        batteryAverage = batteryAvg + " per hour";
        percentText.setText(batteryAverage);
    }

    /**
     * Reads the stored SDK flags into the switches after their listeners are attached.
     */
    public final void loadSwitchStates() {
        placedSwitch.setChecked(SettingsDataHelper.getSdkPlaced());
        elephantSwitch.setChecked(SettingsDataHelper.getSdkElephantData());
    }

    @Override
    public void onBackPressed() {
        setTitle(screenTitle);
        super.onBackPressed();
    }
}
