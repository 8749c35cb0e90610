/*
 * Settings screen for measurement units. Each row opens a popup list built from a string array,
 * and the chosen position is stored under that row's key in SettingsDataHelper. The "units" key
 * holds a system choice. Picking system 0 or 1 writes the same index to all seven unit keys, and
 * picking 2 writes a fixed mix. Value 3 leaves each unit to be chosen alone. updateUI enables rows
 * by the stored system: all rows for 3, only temperature, pressure and precipitation for 2, none
 * otherwise. After any choice a SettingsEvent carrying the changed key is posted on the bus.
 */
package com.ik.flightherolib.information.settings;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;

public class SettingsUnitsActivity extends BaseFragmentActivity {

    public View systemItem;
    public View tempItem;
    public View speedItem;
    public View distItem;
    public View altitudeItem;
    public View pressureItem;
    public View precipItem;
    public View vertSpeedItem;
    public TextView tempText;
    public TextView speedText;
    public TextView distText;
    public TextView altitudeText;
    public TextView pressureText;
    public TextView precipText;
    public TextView vertSpeedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_units, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        String title = getResources().getString(R.string.settings);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            title = extras.getString("TITLE_TEXT", title);
        }
        setTitle(title);

        // Fall back to the individual units mode when the stored system does not match the distance unit
        if (SettingsDataHelper.getData("units") != SettingsDataHelper.getData("Distance")) {
            // The fallback is stored before initUI, so the first updateUI already enables every
            // row.
            SettingsDataHelper.saveSettingsData("units", 3);
        }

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

    /**
     * Binds the rows and their labels before applyLabels and updateUI use them; each row's
     * listener passes its own anchor, choice array and settings key to showUnitPopup.
     */
    public final void initUI() {
        systemItem = findViewById(R.id.system);
        tempItem = findViewById(R.id.unit_temp);
        speedItem = findViewById(R.id.unit_speed);
        distItem = findViewById(R.id.unit_dist);
        altitudeItem = findViewById(R.id.unit_altitude);
        pressureItem = findViewById(R.id.unit_pressure);
        precipItem = findViewById(R.id.unit_precip);
        vertSpeedItem = findViewById(R.id.unit_vert_speed);

        tempText = (TextView) findViewById(R.id.tv_temp);
        speedText = (TextView) findViewById(R.id.tv_speed);
        distText = (TextView) findViewById(R.id.tv_dist);
        altitudeText = (TextView) findViewById(R.id.tv_altitude);
        pressureText = (TextView) findViewById(R.id.tv_pressure);
        precipText = (TextView) findViewById(R.id.tv_precip);
        vertSpeedText = (TextView) findViewById(R.id.tv_vert_speed);

        applyLabels();
        updateUI();

        systemItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitPopup(systemItem, R.array.system_units, "units");
            }
        });

        tempItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(tempItem, R.array.temperature, "Temperature");
            }
        });

        speedItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(speedItem, R.array.speed_new, "Speed");
            }
        });

        distItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(distItem, R.array.visiblity_new, "Distance");
            }
        });

        altitudeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(altitudeItem, R.array.altitude, "Altitude");
            }
        });

        pressureItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(pressureItem, R.array.pressure, "Pressure");
            }
        });

        precipItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(precipItem, R.array.precipMM, "Precip");
            }
        });

        vertSpeedItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitPopup(vertSpeedItem, R.array.speed_vert, "Vert_vel");
            }
        });
    }

    /**
     * Stored values are used directly as array indexes, so every unit key must hold a position
     * that exists in its array; only "units" and "Vert_vel" get range handling.
     */
    public final void updateSettingsValues() {
        int systemIndex = SettingsDataHelper.getData("units");

        String[] general = getResources().getStringArray(R.array.system_units);
        // A negative system value is shown as entry 3, the individual-units label position.
        setValueText(R.id.value_system, general[systemIndex >= 0 ? systemIndex : 3]);

        String[] temp = getResources().getStringArray(R.array.temperature);
        setValueText(R.id.value_temp, temp[SettingsDataHelper.getData("Temperature")]);

        String[] speed = getResources().getStringArray(R.array.speed_new);
        setValueText(R.id.value_speed, speed[SettingsDataHelper.getData("Speed")]);

        String[] dist = getResources().getStringArray(R.array.visiblity_new);
        setValueText(R.id.value_dist, dist[SettingsDataHelper.getData("Distance")]);

        String[] altitude = getResources().getStringArray(R.array.altitude);
        setValueText(R.id.value_altitude, altitude[SettingsDataHelper.getData("Altitude")]);

        String[] pressure = getResources().getStringArray(R.array.pressure);
        setValueText(R.id.value_pressure, pressure[SettingsDataHelper.getData("Pressure")]);

        String[] precip = getResources().getStringArray(R.array.precipMM);
        setValueText(R.id.value_precip, precip[SettingsDataHelper.getData("Precip")]);

        int vertSpeedValue = SettingsDataHelper.getData("Vert_vel");
        // A negative vertical speed value borrows the system index and is then clamped: for
        // example Vert_vel -1 with units 3 and a two-entry speed_vert array gives 3, which fails
        // the length check and falls back to entry 0.
        vertSpeedValue = vertSpeedValue >= 0 ? vertSpeedValue : systemIndex;

        String[] vertSpeed = getResources().getStringArray(R.array.speed_vert);
        vertSpeedValue = vertSpeed.length > vertSpeedValue ? vertSpeedValue : 0;
        setValueText(R.id.value_vert_speed, vertSpeed[vertSpeedValue]);
    }

    /**
     * Refreshes the value texts first and then sets which rows accept clicks from the stored
     * system. For example, with units 2 only temperature, pressure and precipitation stay enabled,
     * and with units 0 or 1 all seven are disabled.
     */
    public final void updateUI() {
        boolean enabled = SettingsDataHelper.getData("units") == 3;

        updateSettingsValues();
        tempItem.setEnabled(enabled || SettingsDataHelper.getData("units") == 2);
        speedItem.setEnabled(enabled);
        distItem.setEnabled(enabled);
        altitudeItem.setEnabled(enabled);
        pressureItem.setEnabled(enabled || SettingsDataHelper.getData("units") == 2);
        precipItem.setEnabled(enabled || SettingsDataHelper.getData("units") == 2);
        vertSpeedItem.setEnabled(enabled);
    }

    /**
     * Row labels come from fixed positions 11 to 16 of settings_loc, so that array must have at
     * least seventeen entries.
     */
    public final void applyLabels() {
        String[] items = getResources().getStringArray(R.array.settings_loc);

        tempText.setText(items[11]);
        speedText.setText(items[12]);
        distText.setText(items[13]);
        altitudeText.setText(items[14]);
        pressureText.setText(items[15]);
        precipText.setText(items[16]);
        vertSpeedText.setText(getResources().getString(R.string.vert_vel));
    }

    /**
     * A null value leaves the current text in place.
     */
    public final void setValueText(int id, String value) {
        if (value != null) {
            ((TextView) findViewById(id)).setText(value);
        }
    }

    /**
     * Builds a popup list of the given array's entries next to the anchor row and, on selection,
     * stores the position under unitKey and refreshes the screen.
     */
    public final void showUnitPopup(View anchorView, int menuResourceId, final String unitKey) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final String[] unitSystem = getResources().getStringArray(menuResourceId);

        final View popupView = layoutInflater.inflate(R.layout.popup_unit, (ViewGroup) findViewById(R.id.parent), false);

        final ListView listView = (ListView) popupView.findViewById(R.id.list);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_item_popup_menu, unitSystem);
        listView.setAdapter(arrayAdapter);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can dismiss the popup on platform
        // versions that need one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list of more than three entries is the unit system list; a system choice updates the individual units
                if (arrayAdapter.getCount() > 3) {
                    // Positions 0 and 1 copy the same index into all seven unit keys. Position 2
                    // sets speed and distance to 2 and altitude and vertical speed to 0, and
                    // leaves the three units that stay editable untouched. Position 3 changes no
                    // unit, so the current ones remain for individual editing.
                    switch (position) {
                        case 0:
                        case 1:
                            SettingsDataHelper.saveSettingsData("Temperature", position);
                            SettingsDataHelper.saveSettingsData("Speed", position);
                            SettingsDataHelper.saveSettingsData("Distance", position);
                            SettingsDataHelper.saveSettingsData("Altitude", position);
                            SettingsDataHelper.saveSettingsData("Pressure", position);
                            SettingsDataHelper.saveSettingsData("Precip", position);
                            SettingsDataHelper.saveSettingsData("Vert_vel", position);
                            break;
                        case 2:
                            SettingsDataHelper.saveSettingsData("Speed", position);
                            SettingsDataHelper.saveSettingsData("Distance", position);
                            SettingsDataHelper.saveSettingsData("Altitude", 0);
                            SettingsDataHelper.saveSettingsData("Vert_vel", 0);

                            break;
                    }

                    // The system choice itself is stored, and a full updateUI runs because row
                    // enablement depends on it.
                    SettingsDataHelper.saveSettingsData(unitKey, position);
                    updateUI();
                } else {
                    // An individual unit changes only its own key and text; "units" is not updated
                    // here, so the check in onCreate reconciles it on the next visit.
                    SettingsDataHelper.saveSettingsData(unitKey, position);
                    updateSettingsValues();
                }
                // Listeners receive the changed key, and "units" for a system choice, even though
                // a system choice may also have rewritten the seven unit keys.
                BusProvider.post(new SettingsEvent(unitKey));
                popupWindow.dismiss();
            }
        });

        if (popupView != null) {
            popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        int[] location = new int[2];
        // The popup opens at the anchor's top-left screen corner, shifted right and down by the
        // padding dimension; for example an anchor at (0, 400) with 16 px padding gives (16, 416).
        anchorView.getLocationOnScreen(location);

        int padding = getResources().getDimensionPixelOffset(R.dimen.calendar_padding);
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.NO_GRAVITY, location[0] + padding, location[1] + padding);
    }
}
