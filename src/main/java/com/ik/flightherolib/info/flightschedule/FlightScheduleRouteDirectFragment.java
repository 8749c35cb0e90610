/*
 * Shows the route tab for the schedule's first leg: both airports with their country flags,
 * scheduled and actual times, terminal and gate, and the current local time at each end. Tapping
 * either airport name opens airport info through onClick, which the fragment registers on itself.
 * A terminal/gate row is hidden when both of its values are "-".
 */
package com.ik.flightherolib.info.flightschedule;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FlightScheduleRouteDirectFragment extends BaseInfoFragment<FlightScheduleInfoActivity> implements
		View.OnClickListener
{

	// ============================================================================
	// Public Methods
	// ============================================================================

	public static FlightScheduleRouteDirectFragment newInstance()
	{
		FlightScheduleRouteDirectFragment flightRouteFragment;
		flightRouteFragment = new FlightScheduleRouteDirectFragment();
		flightRouteFragment.setArguments(R.string.flight_info_fragment_route_title,
			R.layout.fragment_info_schedule_flight_route_direct);
		return flightRouteFragment;
	}

	// ============================================================================
	// Methods
	// ============================================================================

	public final void hideEmptyPanels(View rootView, FlightItem flight, boolean isFirstPanel)
	{
		View viewWithText = null;
		View viewWithImage = null;
		if (isFirstPanel)
		{
			viewWithText = rootView.findViewById(R.id.flightInfoPanel1_3);
			viewWithImage = rootView.findViewById(R.id.flightInfoPanel1_2R);
		}
		else
		{
			viewWithText = rootView.findViewById(R.id.flightInfoPanel2_3);
			viewWithImage = rootView.findViewById(R.id.flightInfoPanel2_2R);
		}

		boolean needToHide = false;
		if (isFirstPanel)
			needToHide = flight.termDep.equals("-") && flight.gateDep.equals("-");
		else
			needToHide = flight.termArr.equals("-") && flight.gateArr.equals("-");

		if (needToHide)
		{
			viewWithText.setVisibility(View.GONE);
			viewWithImage.setVisibility(View.GONE);
		}
	}

	// ============================================================================
	// Inherited Methods
	// ============================================================================

	@Override
	public void onClick(View v)
	{
		// Fetches the init object when clicked instead of keeping it, and ignores clicks on any
		// other id.
		if (v.getId() == R.id.flightNamePanel1)
		{
			// These read the first leg's airports, like the rest of this screen.
			ActionsController.startAirportInfo(getActivity(), getInnerActivity().getInitObject().getFirst().airportDep);
		}
		else if (v.getId() == R.id.flightNamePanel2)
		{
			ActionsController.startAirportInfo(getActivity(), getInnerActivity().getInitObject().getFirst().airportArr);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState)
	{
		super.onViewCreated(rootView, savedInstanceState);

		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment",
			"Route", null);

		// Only the first leg is used for the whole screen.
		FlightItem flight = getInnerActivity().getInitObject().getFirst();

		// airports
		TextView tv_from;
		TextView tv_to;

		// Both airport name panels report to this fragment's onClick.
		rootView.findViewById(R.id.flightNamePanel1).setOnClickListener(this);
		rootView.findViewById(R.id.flightNamePanel2).setOnClickListener(this);

		tv_from = (TextView) rootView.findViewById(R.id.flightInfoPanelAirportFromName);
		tv_to = (TextView) rootView.findViewById(R.id.flightInfoPanelAirportToName);

		tv_from.setText(flight.airportDep.getCodeNameStateCountry());
		tv_to.setText(flight.airportArr.getCodeNameStateCountry());

		ImageView ivTo = (ImageView) rootView.findViewById(R.id.flightInfoPanelFlagTo);
		ImageView ivFrom = (ImageView) rootView.findViewById(R.id.flightInfoPanelFlagFrom);

		// Flags are loaded from asset paths built from each airport's logo file name.
		ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(flight.airportDep.logoFilename), ivFrom);
		ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(flight.airportArr.logoFilename), ivTo);

		// departure info
		TextView tvScheduledDep = (TextView) rootView.findViewById(R.id.flightInfoPanel1_1_Text_2);
		TextView tvActualDep = (TextView) rootView.findViewById(R.id.flightInfoPanel1_2_Text_2);
		TextView tvTerminalGateDep = (TextView) rootView.findViewById(R.id.flightInfoPanel1_3_Text_2);
		TextView tvLocalTimeDep = (TextView) rootView.findViewById(R.id.flightLocalTimeText1_2);

		tvScheduledDep.setText("");
		tvActualDep.setText("");

		tvScheduledDep.setText(LightConvertor.formatTime(flight.scheduledDep));
		tvActualDep.setText(LightConvertor.formatTime(flight.actualDep));
		// Missing values produce "- / -", which hideEmptyPanels then hides.
		tvTerminalGateDep.setText(flight.termDep + " / " + flight.gateDep);

		// arrival info
		TextView tvScheduledArr = (TextView) rootView.findViewById(R.id.flightInfoPanel2_1_Text_2);
		TextView tvActualArr = (TextView) rootView.findViewById(R.id.flightInfoPanel2_2_Text_2);
		TextView tvTerminalGateArr = (TextView) rootView.findViewById(R.id.flightInfoPanel2_3_Text_2);
		TextView tvLocalTimeArr = (TextView) rootView.findViewById(R.id.flightLocalTimeText2_2);

		tvScheduledArr.setText("");
		tvActualArr.setText("");

		tvTerminalGateArr.setText(flight.termArr + " / " + flight.gateArr);

		tvScheduledArr.setText(LightConvertor.formatTime(flight.scheduledArr));
		tvActualArr.setText(LightConvertor.formatTime(flight.actualArr));

		// local time
		Date now;
		{
			// The airport's hour offset is cast to float and turned into a TimeZone by
			// LightConvertor.
			TimeZone timeZone =
					LightConvertor.numberToTimeZone((float) flight.airportDep.timeZoneOffset);

			// Taken once and reused for the arrival block, so both clocks show the same instant.
			now = GregorianCalendar.getInstance().getTime();

			tvLocalTimeDep.setVisibility(View.VISIBLE);

			String time =
				LightConvertor.formatTime(now, timeZone) + " " + LightConvertor.formatDate(now, timeZone);

			SpannableString ss = new SpannableString(time);
			// The span starts after the time text and the space, so only the date is colored; a
			// 5-character time puts the start at 6.
			ss.setSpan(new ForegroundColorSpan(Color.BLACK),
				LightConvertor.formatTime(now, timeZone).length() + 1, time.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tvLocalTimeDep.setText(ss);
		}

		{
			TimeZone timeZone =
					LightConvertor.numberToTimeZone((float) flight.airportArr.timeZoneOffset);

			tvLocalTimeArr.setVisibility(View.VISIBLE);

			String time =
				LightConvertor.formatTime(now, timeZone) + " " + LightConvertor.formatDate(now, timeZone);

			SpannableString ss = new SpannableString(time);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK),
				LightConvertor.formatTime(now, timeZone).length() + 1, time.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tvLocalTimeArr.setText(ss);
		}

		// Called last, once both terminal/gate rows have their text.
		hideEmptyPanels(rootView, flight, true);
		hideEmptyPanels(rootView, flight, false);
	}
}
