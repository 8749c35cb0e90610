/*
 * Shows the news feed for one airline. newInstance stores the layout and the feed id in the
 * arguments bundle, and onCreate copies that id into the inherited feedId before the base class
 * uses it.
 */
package com.ik.flightherolib.info.airlines;

import android.os.Bundle;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.AbstractNewsFragment;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;

/**
 * News fragment
 *
 */
public class AirlineNewsFragment extends AbstractNewsFragment<AirlineInformationActivity> {


    public static String AIRLINE_FEED_ID = "AIRLINE_FEED_ID";

    public static AirlineNewsFragment newInstance(int airlineFeedId) {
        AirlineNewsFragment data = new AirlineNewsFragment();
        data.setArguments(R.layout.fragment_airport_news);
        data.getArguments().putInt(AIRLINE_FEED_ID, airlineFeedId);
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // If the key is absent, the current feedId is passed as the default, so it stays
            // unchanged.
            feedId = arguments.getInt(AIRLINE_FEED_ID, feedId);
        }
    }
}
