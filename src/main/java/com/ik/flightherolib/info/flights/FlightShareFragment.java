/*
 * Supplies flight-specific content to the base share screen: both the default share elements and
 * the email details come from the object the hosting flight info activity was initialised with,
 * and attaching to a context sends an analytics event.
 */
package com.ik.flightherolib.info.flights;

import android.content.Context;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.info.BaseShareFragment;

import org.apache.http.message.BasicNameValuePair;

public class FlightShareFragment extends BaseShareFragment<FlightInfoActivity> {

    public static FlightShareFragment newInstance() {
        return new FlightShareFragment();
    }

    @Override
    public String[] getDefaultElems(String[] extras) {
        // The incoming extras are replaced by whatever the init object returns for them.
        extras = getInnerActivity().getInitObject().getShareDefaultElems(extras);
        return extras;
    }

    @Override
    public BasicNameValuePair getEmailDetails() {
        return getInnerActivity().getInitObject().getShareEmail(getInnerActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper
                .getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Share", null);
    }
}
