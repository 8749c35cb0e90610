/*
 * Shows an airport news feed, taking the feed id from its arguments in onCreate and leaving the
 * list itself to AbstractNewsFragment.
 */
package com.ik.flightherolib.info.airports;

import android.os.Bundle;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.AbstractNewsFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;

public class AirportNewsFragment extends AbstractNewsFragment<AirportInformationActivity> {

    public static String AIRPORT_FEED_ID = "AIRPORT_FEED_ID";

    public static AirportNewsFragment newInstance(int feed_id) {
       AirportNewsFragment fragment = new AirportNewsFragment();
       fragment.setArguments(R.layout.fragment_airport_news);
       // Depends on setArguments having created the arguments bundle, since the feed id is added
       // to it under AIRPORT_FEED_ID.
       fragment.getArguments().putInt(AIRPORT_FEED_ID, feed_id);
       return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // If the key is missing, feedId keeps the value it already had.
            feedId = args.getInt(AIRPORT_FEED_ID, feedId);
        }
    }
}
