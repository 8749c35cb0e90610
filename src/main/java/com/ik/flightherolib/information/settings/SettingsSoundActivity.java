/*
 * Same pattern for sound settings: a master "Sound Configuration" switch gates the "Startup Sound"
 * and "Service Sounds" switches. onCreate sets the layout and title and calls initUI, which binds
 * views, sets labels, syncs once through updateUI and then attaches listeners. The master switch
 * saves and refreshes the screen. The two child switches only save their own key as 1 or 0.
 */
package com.ik.flightherolib.information.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ProSwitch;
import com.rey.material.widget.Switch;

public class SettingsSoundActivity extends BaseFragmentActivity {

    /**
     * The two child rows and their switches are enabled only while the master sound switch is on.
     */
    public View startItem, serviceItem;
    public ProSwitch soundSwitch, startSwitch, serviceSwitch;
    public TextView startText, serviceText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sound, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        String tempTitle = getResources().getString(R.string.settings);
        Bundle extras = getIntent().getExtras();
        // Title comes from the "TITLE_TEXT" extra, falling back to the settings string.
        setTitle(extras != null ? extras.getString("TITLE_TEXT", tempTitle) : tempTitle);
        initUI();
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

    public final void initUI() {
        soundSwitch = (ProSwitch) findViewById(R.id.sw_sound);
        startSwitch = (ProSwitch) findViewById(R.id.sw_start);
        serviceSwitch = (ProSwitch) findViewById(R.id.sw_service);
        startText = (TextView) findViewById(R.id.tv_start);
        serviceText = (TextView) findViewById(R.id.tv_service);
        startItem = findViewById(R.id.item_start);
        serviceItem = findViewById(R.id.item_service);
        // The first sync runs before any listener is attached.
        populateLabels();
        updateUI();
        // Saves the master value, then refreshUI re-enables or disables the child rows and
        // re-checks them.
        soundSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean checked) {
                SettingsDataHelper.saveSettingsData("Sound Configuration", checked ? 1 : 0);
                refreshUI(SettingsSoundActivity.this);
            }
        });
        // The child switches save on click and need no refresh, since nothing depends on them.
        startSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Startup Sound", startSwitch.isChecked() ? 1 : 0);
            }
        });
        serviceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Service Sounds", serviceSwitch.isChecked() ? 1 : 0);
            }
        });
    }


    /**
     * Shows On/Off text for the master switch and checks every switch from its raw stored value.
     * updateUI then applies the master gating on top.
     */
    public final void updateSettingsValues() {
        setViewText(R.id.value_sound, getResources().getString(SettingsDataHelper.getData("Sound Configuration") > 0 ?
                R.string.switch_text_on :
                R.string.switch_text_off));
        soundSwitch.setChecked(SettingsDataHelper.getData("Sound Configuration") > 0);
        startSwitch.setChecked(SettingsDataHelper.getData("Startup Sound") > 0);
        serviceSwitch.setChecked(SettingsDataHelper.getData("Service Sounds") > 0);
    }

    /**
     * When the master is off, both child rows are disabled and shown unchecked. Their stored
     * values stay intact, so switching the master back on shows them as they were.
     */
    public final void updateUI() {
        boolean soundStatus = SettingsDataHelper.getData("Sound Configuration") > 0;
        updateSettingsValues();
        startItem.setEnabled(soundStatus);
        serviceItem.setEnabled(soundStatus);
        startSwitch.setEnabled(soundStatus);
        serviceSwitch.setEnabled(soundStatus);
        startSwitch.setChecked(soundStatus && SettingsDataHelper.getData("Startup Sound") > 0);
        serviceSwitch.setChecked(soundStatus && SettingsDataHelper.getData("Service Sounds") > 0);
    }

    /**
     * Only entries 1 and 2 of the sound_config array are used, as the child row titles.
     */
    public final void populateLabels() {
        String[] sound = getResources().getStringArray(R.array.sound_config);
        startText.setText(sound[1]);
        serviceText.setText(sound[2]);
    }

    /**
     * Null text is skipped. The id must name a TextView in this layout.
     */
    public final void setViewText(int id, String text) {
        if (text != null) {
            ((TextView) findViewById(id)).setText(text);
        }
    }

    /**
     * Static wrapper used by the master switch listener to refresh this instance.
     */
    public static void refreshUI(SettingsSoundActivity act) {
        act.updateUI();
    }

    /**
     * Accessors to the child switches. They return null before initUI has run.
     */
    public static ProSwitch getStartSwitch(SettingsSoundActivity act) {
        return act.startSwitch;
    }

    public static ProSwitch getServiceSwitch(SettingsSoundActivity act) {
        return act.serviceSwitch;
    }
}
