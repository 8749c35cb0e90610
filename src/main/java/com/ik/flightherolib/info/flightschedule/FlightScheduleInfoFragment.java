/*
 * Builds the schedule's information tab, showing one flight's details, a list of legs, a
 * total-time bar and a weekday strip. onViewCreated takes the schedule from the host activity and
 * adds a flight-details panel to the content frame. A schedule with more than one leg also gets a
 * clickable leg list, where a tap binds that leg into the details panel; a single leg is bound at
 * once. The show methods switch the legs list, total view, schedule info and details panel as a
 * group, and isFlightDetailsOpen reads that state back. updateProgressBar sizes the connection
 * segment from leg and connection times and reruns on refresh and configuration change.
 */
package com.ik.flightherolib.info.flightschedule;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FlightScheduleInfoFragment extends BaseInfoFragment<FlightScheduleInfoActivity>
{
	
	// ============================================================================
	// Static Fields
	// ============================================================================

	public static DisplayImageOptions roundedImageOptions;

	/**
	 * Shared by every logo this class loads: images are cached in memory and on disk and drawn
	 * with a corner radius of 10.
	 */
	static
	{
		roundedImageOptions = new DisplayImageOptions.Builder() // SUPPRESS
																// CHECKSTYLE
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)) // rounded corners
				.build();
	}

	// ============================================================================
	// Fields
	// ============================================================================

	public FlightSchedule schedule;

	/**
	 * Assigned only as the last step of onViewCreated, so onConfigurationChanged and onRefresh can
	 * redraw the bar only after the view has been built.
	 */
	public View rootView;

	/**
	 * Frame that holds flightDetailsLayout and, for multi-leg schedules, legsLayout as siblings.
	 */
	public FrameLayout contentLayout;

	/**
	 * Hidden only by showFlightDetails, which lets isFlightDetailsOpen tell a leg opened from the
	 * list apart from single-flight mode.
	 */
	public View totalView;

	/**
	 * Stays null for single-leg schedules because populateLegs runs only when there are several
	 * legs; showSingleFlight checks for null, but showLegsList and showFlightDetails do not.
	 */
	public LinearLayout legsLayout;

	public LinearLayout flightDetailsLayout;

	public LinearLayout scheduleInfoLayout;

	// ============================================================================
	// Constructors
	// ============================================================================

	public FlightScheduleInfoFragment()
	{
		// constructor
	}

	/**
	 * The title string and layout resource go through the base class's setArguments, which
	 * presumably decides what the tab inflates.
	 */
	public static FlightScheduleInfoFragment newInstance()
	{
		FlightScheduleInfoFragment flightInfoDetailsFragment;
		flightInfoDetailsFragment = new FlightScheduleInfoFragment();
		flightInfoDetailsFragment.setArguments(R.string.flight_info_fragment_information_title,
			R.layout.fragment_info_schedule_flight_information);
		return flightInfoDetailsFragment;
	}

	// ============================================================================
	// Public Methods
	// ============================================================================

	public static void setAirlineLogo(ImageView imageView, String airlineLogoImg)
	{
		// Router turns the logo file name into an asset path, and the shared rounded options give
		// every logo the same look.
		ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(airlineLogoImg), imageView,
			roundedImageOptions);
	}

	// ============================================================================
	// Methods
	// ============================================================================

	/**
	 * show flights for current schedule
	 */
	public void showLegsList()
	{
		// Needs legsLayout to exist, so it may only run after populateLegs.
		legsLayout.setVisibility(View.VISIBLE);
		totalView.setVisibility(View.VISIBLE);
		scheduleInfoLayout.setVisibility(View.GONE);
		flightDetailsLayout.setVisibility(View.GONE);
	}

	/**
	 * @return boolean if flight details is open
	 */
	public boolean isFlightDetailsOpen()
	{
		// True only in the mode set by showFlightDetails: in single-flight mode the details panel
		// is visible but totalView is too, so the result is false.
		return (flightDetailsLayout.getVisibility() == View.VISIBLE) && (totalView.getVisibility() == View.GONE);
	}

	// ============================================================================
	// Inherited Methods
	// ============================================================================

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// autoResize is true here, so the bar image from the earlier build at index 1 is replaced
		// rather than added a second time.
		updateProgressBar(rootView, true);
	}

	@Override
	public boolean onRefresh()
	{
		if (getInnerActivity() != null)
		{
			// Reloads the schedule before redrawing so that the bar and total reflect the
			// refreshed data.
			schedule = getInnerActivity().getInitObject();
			updateProgressBar(rootView, true);
		}

		return super.onRefresh();
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState)
	{
		super.onViewCreated(this.rootView, savedInstanceState);

		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment",
			"InfoSchedule", null);

		// The schedule must be set before populateLegs, bindFlightInfo, updateProgressBar and
		// populateWeekDays, since each of them reads it.
		schedule = getInnerActivity().getInitObject();

		scheduleInfoLayout = (LinearLayout) rootView.findViewById(R.id.schedule_info);

		contentLayout = (FrameLayout) rootView.findViewById(R.id.content);

		totalView = rootView.findViewById(R.id.total);

		// Inflated without a parent and then added to the content frame, where the leg list is
		// added later.
		flightDetailsLayout = (LinearLayout) getLayoutInflater().inflate(
			R.layout.fragment_info_schedule_flight_layout, null);
		contentLayout.addView(flightDetailsLayout);

		// Several legs get a list whose rows open details; a single leg is bound straight into the
		// details panel.
		if (schedule.flightLegs.size() > 1)
		{
			populateLegs(getLayoutInflater(), rootView); // flights
			showLegsList();
		}
		else
		{
			showSingleFlight();
			bindFlightInfo(rootView, schedule.getFirst()); // single flight
		}

		// The first build passes false, so nothing is removed before the bar image is inserted at
		// index 1.
		updateProgressBar(rootView, false);
		populateWeekDays(rootView); // weekdays
		this.rootView = rootView;
	}

	/**
	 * Adds one label per localized day name and marks it full or empty depending on whether the
	 * schedule departs that day.
	 */
	@SuppressLint("SimpleDateFormat")
	public final void populateWeekDays(View rootView)
	{
		TextView schedule_info_txt = (TextView) rootView.findViewById(R.id.schedule_info_txt);

		LinearLayout schedule_info_week = (LinearLayout) rootView.findViewById(R.id.schedule_info_week);

		String[] daysWeek = LocaleController.getLocalizedDaysWeek();

		for (int i = 0; i < daysWeek.length; i++)
		{
			TextView day = new TextView(getInnerActivity());

			day.setTextColor(Color.BLACK);
			day.setTextSize(15);
			day.setText(daysWeek[i]);
			day.setGravity(Gravity.CENTER_HORIZONTAL);

			// Maps the label index to the 1–7 numbers checked in departureDaysOfWeek: with
			// localization 0, index 0 becomes 7 and indexes 1–6 stay the same; otherwise each
			// index shifts up by one, so index 0 checks 1 and index 6 checks 7.
			int weekDay = i;

			if (LocaleController.getLocalization() == 0)
			{
				if (i == 0)
					weekDay = 7;
			}
			else
			{
				weekDay += 1;
			}

			if (schedule.departureDaysOfWeek.contains(weekDay))
				day.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.daybox_full), null, null);
			else
				day.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.daybox_empty), null, null);

			day.setCompoundDrawablePadding(1);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

			int margin = getResources().getDimensionPixelSize(R.dimen.schedule_info_day_margin);

			p.setMargins(margin, 0, margin, 0);

			schedule_info_week.addView(day, p);
		}

	}

	/**
	 * Used when a row of the legs list is tapped: it hides the list and the total so that only the
	 * chosen leg's details show.
	 */
	public final void showFlightDetails()
	{
		legsLayout.setVisibility(View.GONE);
		totalView.setVisibility(View.GONE);
		scheduleInfoLayout.setVisibility(View.GONE);
		flightDetailsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the total visible next to the details, unlike showFlightDetails.
	 */
	public final void showSingleFlight()
	{
		if (legsLayout != null)
			legsLayout.setVisibility(View.GONE);
		scheduleInfoLayout.setVisibility(View.GONE);
		totalView.setVisibility(View.VISIBLE);
		flightDetailsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a new vertical list each time it is called and appends it to contentLayout, so a
	 * second call would stack a second list.
	 */
	public final void populateLegs(LayoutInflater inflater, final View parentView)
	{
		legsLayout = new LinearLayout(getInnerActivity());
		legsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		legsLayout.setOrientation(LinearLayout.VERTICAL);

		for (final FlightItem leg : schedule.flightLegs)
		{
			View legsInfo = inflater.inflate(R.layout.fragment_info_schedule_flight_miniinfo, null);

			TextView codeNumber = (TextView) legsInfo.findViewById(R.id.flight_codenumber);
			TextView from = (TextView) legsInfo.findViewById(R.id.flight_from);
			TextView to = (TextView) legsInfo.findViewById(R.id.flight_to);

			codeNumber.setText(leg.getCodeNumber());
			from.setText(leg.airportDep.getCityStateCountry());
			to.setText(leg.airportArr.getCityStateCountry());

			legsInfo.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Shows the panel first and then fills it; bindFlightInfo finds its views by
					// id under the fragment root, which contains the details panel.
					FlightScheduleInfoFragment.this.showFlightDetails();
					FlightScheduleInfoFragment.this.bindFlightInfo(parentView, leg);
				}
			});

			LinearLayout.LayoutParams params;

			params =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

			// Margins are raw pixels: 5 above and below each row.
			params.setMargins(0, 5, 0, 5);

			legsLayout.addView(legsInfo, params);
		}

		contentLayout.addView(legsLayout);
	}

	/**
	 * Fills the details panel for one leg, looking each view up by id under rootView, so the same
	 * panel is reused for every leg that is opened.
	 */
	public void bindFlightInfo(View rootView, final FlightItem flight)
	{
		
		
		
		TextView flightCodeNumber = (TextView) rootView.findViewById(R.id.flightInfoLayout1CodeNumber);
		TextView flightFrom = (TextView) rootView.findViewById(R.id.flightInfoLayout1From);
		TextView flightTo = (TextView) rootView.findViewById(R.id.flightInfoLayout1To);
		TextView flightStatus = (TextView) rootView.findViewById(R.id.flightInfoLayout1Status);
		TextView flightEquipment = (TextView) rootView.findViewById(R.id.flightInfoLayout1Equipment);
		TextView airlineText = (TextView) rootView.findViewById(R.id.flightInfoLayout1AirlineText);
		ImageView airlineImage = (ImageView) rootView.findViewById(R.id.flightInfoLayout1AirlineImage);

		flightCodeNumber.setText(flight.getCodeNumber());
		flightFrom.setText(flight.airportDep.getCityStateCountry());
		flightTo.setText(flight.airportArr.getCityStateCountry());
		// This text is always replaced below, either by an empty string or by the spannable
		// status.
		flightStatus.setText(flight.getStatusWithImage(getInnerActivity()));
		
		// Runs before flight.status is tested, so the emptiness check sees the localized status.
		FlightItemLocalizator.localizeStatus(flight);

		if (TextUtils.isEmpty(flight.status))
		{
			flightStatus.setText("");
			flightStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else
		{
			flightStatus.setText(flight.getStatusSpannable(getContext()));
		}

		// Puts the airline name and the group name on two lines.
		airlineText.setText(flight.airline.name + "\n" + flight.airline.groupName);
		setAirlineLogo(airlineImage, flight.airline.logoFilename);

		// An empty aircraft name hides the equipment row with INVISIBLE instead of GONE, which
		// keeps its space in the layout.
		if (flight.aircraft.name.length() > 0)
		{
			flightEquipment.setText(flight.aircraft.name);
			rootView.findViewById(R.id.flightInfoLayout1Equipment_box).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.flightInfoLayout1Equipment_sep).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.flightInfoLayout1Equipment_box).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Passes the pure code number together with the aircraft object to the
					// aircraft screen.
					ActionsController.startAircraftActivity(getInnerActivity(),
						flight.getCodeNumberPure(), flight.aircraft);
				}
			});
		}
		else
		{
			rootView.findViewById(R.id.flightInfoLayout1Equipment_box).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.flightInfoLayout1Equipment_sep).setVisibility(View.INVISIBLE);
		}

		// codeshares
		TextView codeshareName = (TextView) rootView.findViewById(R.id.codeshare_name);
		ImageView codeshareImage = (ImageView) rootView.findViewById(R.id.codeshare_image);

		// TODO all, not only first
		List<FlightItem.Codeshare> codeshares = flight.codeshares;

		// Only the first codeshare's code is looked up in the database; the row shows only if that
		// airline exists and has both a name and a code, for example "Example Air(EA)" with no
		// space before the bracket.
		if (codeshares != null && codeshares.size() > 0)
		{
			AirlineItem airlineItem = DBConnector.getAirline(flight.codeshares.get(0).fCode);

			if (airlineItem != null && !TextUtils.isEmpty(airlineItem.name) && !TextUtils.isEmpty(airlineItem.code))
			{
				codeshareName.setText(airlineItem.name + "(" + airlineItem.code + ")");
				setAirlineLogo(codeshareImage, airlineItem.logoFilename);
				rootView.findViewById(R.id.codeshare_layout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.codeshare_separator).setVisibility(View.VISIBLE);
			}
			else
			{
				rootView.findViewById(R.id.codeshare_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.codeshare_separator).setVisibility(View.GONE);
			}
		}
		else
		{
			rootView.findViewById(R.id.codeshare_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.codeshare_separator).setVisibility(View.GONE);
		}

	}

	/**
	 * Sets the total-time text and, when there are connections, rebuilds the gray connection bar
	 * and the row of time labels, scaled to the screen width.
	 */
	public final void updateProgressBar(View rootView, boolean autoResize)
	{
		TextView tv_total = (TextView) rootView.findViewById(R.id.flightLayout1_tv_total);

		// The connection time is added once to the sum of the leg times; for example, legs of 120
		// and 90 with a connection of 60 give a total of 270.
		long totalTime = (schedule.getConnections() > 0) ? schedule.getConnectionTime() : 0;
		for (FlightItem leg : schedule.flightLegs)
			totalTime += leg.totalTime;

		long connectionTime = schedule.getConnectionTime();

		tv_total.setText(LightConvertor.getTimeInHoursMinutesShort(totalTime));

		RelativeLayout layoutProgressBar = (RelativeLayout) rootView.findViewById(R.id.progressLayout);

		LinearLayout timeLayout = (LinearLayout) rootView.findViewById(R.id.timeLayout);

		int connections;

		connections = schedule.getConnections();

		// Without connections only the total text is set, and the bar and labels are left
		// unchanged.
		if (connections < 1)
			return;

		Display display = getInnerActivity().getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		// The available width is the screen width minus 30dp; for example, 1080px at density 3
		// leaves 990px.
		int widthLayoutProgressBar = outMetrics.widthPixels - LightConvertor.dpToPixels(getInnerActivity(), 30);

		// Continuing the example: the first leg gets 120/270·990 = 440px and the connection gets
		// 60/270·990 = 220px.
		int legOneWidth =
				(int) (((double) schedule.flightLegs.get(0).totalTime / totalTime) * (double) widthLayoutProgressBar);

		int connectionWidth =
				(int) (((double) connectionTime / totalTime) * (double) widthLayoutProgressBar);

		// Removes the bar image added by the previous build, which was inserted at index 1 just
		// below.
		if (autoResize)
			layoutProgressBar.removeViewAt(1);

		ImageView imageViewProgressBar =
				(ImageView) View.inflate(getInnerActivity(), R.layout.image_gray_bar, null);

		// The image is 440+220 = 660px wide, and its left padding of 440 pushes the gray drawing
		// into the connection's span.
		layoutProgressBar.addView(imageViewProgressBar, 1, new LinearLayout.LayoutParams(
			legOneWidth + connectionWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		imageViewProgressBar.setImageResource(R.drawable.schedule_bar_gray);

		imageViewProgressBar.setPadding(legOneWidth, 0, 0, 0);

		// Cleared before the rebuild so that redraws do not pile up labels.
		timeLayout.removeAllViews();

		// Labels alternate as leg, connection, …, leg. With one connection there are three: leg 0,
		// the connection time and leg 1. Even labels read the matching leg, and every connection
		// label uses the same getConnectionTime.
		for (int i = 0; i < 2 * connections + 1; i++)
		{
			TextView time = new TextView(getActivity());
			time.setTextSize(18);
			time.setTextColor(Color.BLACK);
			long duration;
			if (i == 0)
			{
				duration = schedule.flightLegs.get(0).totalTime;
			}
			else if (i % 2 == 0)
			{
				duration = schedule.flightLegs.get(i / 2).totalTime;
			}
			else
			{
				duration = schedule.getConnectionTime();
			}

			time.setText(LightConvertor.getTimeInHoursMinutesShort(duration));

			time.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lp;

			// The first and last labels wrap their text, and the ones between share the remaining
			// width through weight 1.
			if (i == 0 || i == 2 * connections)
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			else
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			timeLayout.addView(time, lp);

		}
	}

}
