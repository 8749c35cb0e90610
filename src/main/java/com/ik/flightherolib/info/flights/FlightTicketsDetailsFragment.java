/*
 * Binds the base info fragment to the flight info activity and adds no behaviour.
 */
package com.ik.flightherolib.info.flights;

import com.ik.flightherolib.info.BaseInfoFragment;

public class FlightTicketsDetailsFragment extends BaseInfoFragment<FlightInfoActivity> {
}
