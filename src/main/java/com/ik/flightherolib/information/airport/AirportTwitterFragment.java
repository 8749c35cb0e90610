/*
 * Shows the Twitter tab of the airport screen, using the screen name from the airport's twitter
 * field; onRefresh removes a trailing slash before handing the work to the base fragment.
 */
package com.ik.flightherolib.information.airport;

import android.os.Bundle;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseTwitterFragment;

public class AirportTwitterFragment extends BaseTwitterFragment<AirportInformationActivity> {
    /**
     * Key under which newInstance stores the screen name in the fragment arguments.
     */
    public static final String KEY_SCREEN_NAME = "screen_name";

    public static AirportTwitterFragment newInstance(String screenName) {
        AirportTwitterFragment fragment=new AirportTwitterFragment();
        fragment.setArguments(R.layout.fragment_info_airport_twitter);
        fragment.getArguments().putString(KEY_SCREEN_NAME,screenName);
        return fragment;
    }

    @Override
    public boolean onRefresh() {
        if(getInnerActivity()==null){
            return false;
        }
        if(adapter ==null){
            return false;
        }
        // Read again on every refresh. One trailing slash is removed, e.g. "name/" becomes "name"
        // and "name//" becomes "name/".
        screenName = getInnerActivity().getInitObject().twitter;
        if (screenName.endsWith("/")) {
            screenName = screenName.substring(0, screenName.lastIndexOf("/"));
        }
        return super.onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so the base sees it; unlike onRefresh, this leaves any
        // trailing slash in place.
        screenName = getInnerActivity().getInitObject().twitter;

        super.onViewCreated(view, savedInstanceState);

    }

}
