/*
 * Empty airport information fragment; every behavior comes unchanged from BaseInformationFragment.
 */
package com.ik.flightherolib.info.airports;

import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;

public class AirportFlightsNearFragment extends BaseInformationFragment<AirportInformationActivity> {
}
