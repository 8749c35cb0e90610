/*
 * Shows a Twitter feed for the airline, taking the screen name from the hosting activity's airline
 * object.
 */
package com.ik.flightherolib.information.airline;

import android.os.Bundle;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseTwitterFragment;

public class AirlineTwitterFragment extends BaseTwitterFragment<AirlineInformationActivity> {

    public static final String KEY_SCREEN_NAME = "screen_name";

    public static AirlineTwitterFragment newInstance(String screenName) {
        AirlineTwitterFragment fragment = new AirlineTwitterFragment();
        fragment.setArguments(R.layout.fragment_info_airport_twitter);
        // The name is also kept in the arguments under KEY_SCREEN_NAME.
        fragment.getArguments().putString(KEY_SCREEN_NAME, screenName);
        return fragment;
    }

    @Override
    public boolean onRefresh() {
        if (getInnerActivity() == null || adapter == null) {
            return false;
        } else {
            // The handle is reread from the airline on every refresh.
            screenName = getInnerActivity().getInitObject().twitter;
            // One trailing slash is trimmed, e.g. "flyer/" becomes "flyer".
            if (screenName.endsWith("/")) {
                screenName = screenName.substring(0, screenName.lastIndexOf("/"));
            }
            return super.onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // screenName is filled before super.onViewCreated runs.
        screenName = getInnerActivity().getInitObject().twitter;
        super.onViewCreated(view, savedInstanceState);
    }
}
