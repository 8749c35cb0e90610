/*
 * Hotel booking search tab of the airport info screen. It builds itself with a title and layout,
 * logs an analytics event on attach, and stays on the event bus from onCreate to onDestroy. That
 * way a change to the "Distance" setting reapplies the search radius through the inherited
 * setRadius.
 */
package com.ik.flightherolib.info.airports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.info.BaseBookingFragment;
import com.squareup.otto.Subscribe;

@SuppressLint("SimpleDateFormat")
public class AirportBookingFragment extends BaseBookingFragment<AirportInfoActivity> implements View.OnClickListener {

    public static AirportBookingFragment newInstance() {
        AirportBookingFragment data = new AirportBookingFragment();
        data.setArguments(R.string.airport_info_fragment_booking_search_title, R.layout.fragment_info_airport_booking);
        return data;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment", "BookingHotel", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // created lifetime, including while its view is destroyed.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only the "Distance" setting triggers a radius update; settingChanged must be non-null
        // for this comparison.
        if (event.settingChanged.equals("Distance")) {
            setRadius();
        }
    }
}
