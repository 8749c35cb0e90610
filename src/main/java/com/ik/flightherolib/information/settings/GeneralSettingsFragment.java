/*
 * Shows the app's settings hub, made of rows that each open their own settings activity, plus a
 * calendar sync switch that saves its state directly. Row labels come from the settings_app string
 * array. The array is loaded in onCreateView and applied in onViewCreated, so titles and rootView
 * must both be set before bindLabels and setClickListeners run. Each row passes its label to the
 * activity it opens as the TITLE_TEXT extra, so the opened screen's title matches the row. The
 * fragment registers with BusProvider in onCreate and unregisters in onDestroy.
 */
package com.ik.flightherolib.information.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ProSwitch;

/**
 * Fragment for displaying list of Options for SettingsData
 */

public class GeneralSettingsFragment extends BaseFragment {

    /**
     * Filled from settings_app; indexes 0, 1, 3, 4, 5 and 6 are read, so the array needs at least
     * seven entries.
     */
    public String[] titles;
    /**
     * Set in onViewCreated; setLabelText and setClickListeners look up views under it and need it
     * set first.
     */
    public View rootView;
    public ProSwitch calendarSwitch;
    public View tripitRow;

    public GeneralSettingsFragment() {
    }

    public static GeneralSettingsFragment newInstance() {

        return new GeneralSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        BusProvider.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_general_settings, container, false);
        // Loaded here so it is ready before onViewCreated binds labels and listeners.
        titles = getResources().getStringArray(R.array.settings_app);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        calendarSwitch = (ProSwitch) view.findViewById(R.id.sw_calendar);
        tripitRow = view.findViewById(R.id.settings_tripit);

        bindLabels();
        setClickListeners();
    }

    /**
     * A null text leaves the label as the layout defined it; id must name a TextView inside
     * rootView.
     */
    public final void setLabelText(int id, String text) {
        if (text != null) {
            TextView textView = (TextView) rootView.findViewById(id);
            textView.setText(text);
        }
    }

    public final void bindLabels() {
        // Each index matches the one passed as TITLE_TEXT in setClickListeners, so a row's label
        // and its screen's title come from the same entry.
        setLabelText(R.id.tv_general, titles[0]);
        setLabelText(R.id.tv_notifications, titles[1]);
        setLabelText(R.id.tv_sound, titles[3]);
        setLabelText(R.id.tv_units, titles[4]);
        setLabelText(R.id.tv_tripit, titles[5]);
        setLabelText(R.id.tv_calendar, titles[6]);
    }

    public final void setClickListeners() {
        rootView.findViewById(R.id.settings_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SettingGeneralActivity.class);
                intent.putExtra("TITLE_TEXT", titles[0]);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.settings_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingsNotificationActivity.class);
                intent.putExtra("TITLE_TEXT", titles[1]);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.settings_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SettingsSoundActivity.class);
                intent.putExtra("TITLE_TEXT", titles[3]);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.settings_units).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingsUnitsActivity.class);
                intent.putExtra("TITLE_TEXT", titles[4]);
                startActivity(intent);
            }
        });

        tripitRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingsTripitActivity.class);
                intent.putExtra("TITLE_TEXT", titles[5]);
                startActivity(intent);
            }
        });

        // On click, stores 1 under "Calendar Synchronisation" if the switch is checked and 0 if
        // not.
        calendarSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Calendar Synchronisation", calendarSwitch.isChecked() ? 1 : 0);
            }
        });
        // Shows the stored value: any value above zero shows as on.
        calendarSwitch.setCheckedImmediately(SettingsDataHelper.getData("Calendar Synchronisation") > 0);

        // The SDK row is made visible and clickable only for a debuggable build running the FREE
        // version, and it uses a fixed title instead of an array entry.
        if (FlightHero.isDebuggable() && VersionDependency.getInstance() == VersionDependency.FREE) {
            rootView.findViewById(R.id.settings_SDK).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.settings_SDK).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SettingInitSDKActivity.class);
                    intent.putExtra("TITLE_TEXT", "SDK INIT");
                    startActivity(intent);
                }
            });
        }
    }
}
