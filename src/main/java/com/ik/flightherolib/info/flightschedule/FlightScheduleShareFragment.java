/*
 * Share tab for a flight schedule. It hands the default share elements and the email details to
 * the activity's FlightSchedule, and logs an analytics event when the fragment attaches.
 */
package com.ik.flightherolib.info.flightschedule;

import android.content.Context;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.info.BaseShareFragment;
import com.ik.flightherolib.objects.FlightSchedule;

import org.apache.http.message.BasicNameValuePair;

public class FlightScheduleShareFragment extends BaseShareFragment <FlightScheduleInfoActivity> {



	public static FlightScheduleShareFragment newInstance() {
		return new FlightScheduleShareFragment();
	}

	@Override
	public String[] getDefaultElems(String[] args) {
		// The schedule is fetched from the activity on each call rather than cached in the
		// fragment.
		final FlightSchedule flightSchedule = getInnerActivity().getInitObject();
		return flightSchedule.getShareDefaultElems(args);
	}

	@Override
	public BasicNameValuePair getEmailDetails() {
		final FlightSchedule flightSchedule = getInnerActivity().getInitObject();
		// The activity is passed in, presumably so the schedule can build its email details with
		// access to the activity.
		return (flightSchedule.getShareEmail(getInnerActivity()));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Logged on attach, so the event fires each time the fragment is attached to an activity.
		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment", "Share", null);
	}
}
