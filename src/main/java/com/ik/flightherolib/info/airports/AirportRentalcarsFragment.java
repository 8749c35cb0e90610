/*
 * Supplies the airport information activity's rental-car screen: newInstance passes this layout id
 * to setArguments, and BaseRentalcarsFragment provides all behaviour.
 */
package com.ik.flightherolib.info.airports;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseRentalcarsFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;

public class AirportRentalcarsFragment extends BaseRentalcarsFragment<AirportInformationActivity> {


	public static AirportRentalcarsFragment newInstance(){
		AirportRentalcarsFragment fragment = new AirportRentalcarsFragment();

		fragment.setArguments(R.layout.fragment_info_airport_rentalcars);
		return fragment;
	}
}
