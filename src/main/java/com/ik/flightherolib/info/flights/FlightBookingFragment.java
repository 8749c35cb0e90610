/*
 * Booking search screen opened from flight info, with its layout and search logic in
 * BaseBookingFragment. It logs an analytics event on attach. It also listens on the Otto bus for
 * settings changes, so the search radius follows the distance setting.
 */
package com.ik.flightherolib.info.flights;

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
public class FlightBookingFragment extends BaseBookingFragment<FlightInfoActivity> implements View.OnClickListener {

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info",
				"Enter to fragment", "BookingHotel", null);
	}

	public static FlightBookingFragment newInstance() {
		FlightBookingFragment fragment = new FlightBookingFragment();
		fragment.setArguments(R.string.airport_info_fragment_booking_search_title, R.layout.fragment_info_airport_booking);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so events arrive for the whole fragment
		// lifetime, even while no view exists. Unregistering before super.onDestroy stops delivery
		// before teardown begins.
		BusProvider.register(this);
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);
		super.onDestroy();
	}


	@Subscribe
	public void onSettingsChanged(SettingsEvent event) {
		// Only a change to the "Distance" setting recalculates the radius; every other setting
		// change is ignored.
		if (event.settingChanged.equals("Distance")) {
			setRadius();
		}
	}

}
