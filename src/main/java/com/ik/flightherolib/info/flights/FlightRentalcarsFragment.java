/*
 * Rental cars tab for a flight, reusing the airport rental cars title and layout; everything else
 * comes from the base rental cars fragment typed to the flight info activity.
 */
package com.ik.flightherolib.info.flights;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseRentalcarsFragment;

public class FlightRentalcarsFragment extends BaseRentalcarsFragment<FlightInfoActivity> {

  public static FlightRentalcarsFragment newInstance() {
    FlightRentalcarsFragment fragment = new FlightRentalcarsFragment();
    fragment.setArguments(R.string.airport_info_fragment_rentalcars_title, R.layout.fragment_info_airport_rentalcars);
    return fragment;
  }
}
