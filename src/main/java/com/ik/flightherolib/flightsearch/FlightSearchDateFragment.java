/*
 * Lets the user pick a flight date on a CalendarPro widget. The starting date and an optional
 * upper bound travel in the arguments bundle as epoch milliseconds. onCreate turns them back into
 * flightDate and maxDate, onCreateView builds the calendar through initUI, and picking a day only
 * pops the back stack. onDetach then writes the selected day back into the same arguments, so it
 * relies on initUI having created calendar first.
 */
package com.ik.flightherolib.flightsearch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.CalendarPro;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class FlightSearchDateFragment extends BaseFragment{
    /**
     * Argument key for the date in epoch milliseconds. onCreate reads it, and onDetach rewrites it
     * with the calendar's selection.
     */
    public static final String FLIGHT_DATE = "FLIGHT_DATE";
	/**
	 * Argument key for the upper bound. A value of -1 in the bundle means no bound: onDetach
	 * writes it and onCreate checks for it.
	 */
	public static final String FLIGHT_MAX_DATE = "FLIGHT_MAX_DATE";
	public CalendarPro calendar;
	public Date flightDate;
	public Date maxDate;
	
	/**
	 * Same as the three-argument form, with no additional key.
	 */
	public static FlightSearchDateFragment newInstance(Date flightDate, Date maxDate) {
		return newInstance(flightDate, maxDate, null);
	}
	
	public FlightSearchDateFragment getInsance(){
		return this;
	}
	
	/**
	 * @return A new instance of fragment FlightSearchDateFragment.
	 */
	public static FlightSearchDateFragment newInstance(Date flightDate, Date maxDate, String additionalKey) {
		FlightSearchDateFragment fragment = new FlightSearchDateFragment();
        Bundle args = new Bundle();
        args.putString("ADDITIONAL_KEY", additionalKey);
       
        // Null dates are left out of the bundle, so onCreate falls back to the current time for
        // the date and to null for the bound.
        if (flightDate != null) {
            args.putLong(FLIGHT_DATE, flightDate.getTime());
        }
        
        if (maxDate != null) {
            args.putLong(FLIGHT_MAX_DATE, maxDate.getTime());
        }
        
        fragment.setArguments(args);
		return fragment;
	}
	public final void initUI(View root) {
		calendar = new CalendarPro(getActivity());
		calendar.setButtonBackGround(R.drawable.btn_flight_search);
		// The chosen date is not stored here. Popping the back stack removes the fragment, and
		// onDetach then reads the selection from the calendar.
		calendar.setOnDateSelectListener(new CalendarPro.OnDateSelectListener() {
			
			@Override
			public void onSelect(Date date) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// Month and weekday labels are only set when LocaleController reports a localization above
		// zero; otherwise these setters are skipped.
		if ( LocaleController.getLocalization() > 0 ) {
			
			calendar.setMonths(new DateFormatSymbols().getShortMonths(), LocaleController.getLocalization());
			String[] days = LocaleController.getShortDayWeeks();
			// Move the first weekday to the end of the list
			for ( int i = 0 ; i < days.length - 1 ; i++ ) {
				String d = days[i];
				days[i] = days[i + 1];
				days[i + 1] = d;
			}
			calendar.setWeekDays(days, LocaleController.getLocalization());
			calendar.setTextButton(getString(R.string.today));
		}
		// Upper bound is maxDate when one was given, else one year from today.
		Calendar max = (Calendar) Calendar.getInstance().clone();
		if ( maxDate == null ) {
			max.add(Calendar.YEAR, 1);
		} else {
			max.setTime(maxDate);
		}
		calendar.setMaxDate(max.get(Calendar.DAY_OF_MONTH), max.get(Calendar.MONTH), max.get(Calendar.YEAR));
		
		// Lower bound is always seven days before today.
		Calendar min = (Calendar) Calendar.getInstance().clone();
		min.add(Calendar.DAY_OF_MONTH, -7);
		calendar.setMinDate(min.get(Calendar.DAY_OF_MONTH), min.get(Calendar.MONTH), min.get(Calendar.YEAR));


        // setMaxDate has already taken max as plain day, month and year numbers, so the same
        // Calendar is reused to carry flightDate as the day first shown.
        max.setTime(flightDate);
		calendar.inflateWidget(root.findViewById(R.id.calendar_place), max);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		Bundle args = getArguments();
		if (args != null) {
			
			// A missing date falls back to now.
			flightDate = new Date(args.getLong(FLIGHT_DATE, Calendar.getInstance().getTimeInMillis()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(flightDate.getTime());
            // Keeps the stored day but copies the current hour into Calendar.HOUR, the 12-hour
            // field. Minutes and AM/PM stay those of the stored time.
            calendar.set(Calendar.HOUR, Calendar.getInstance().get(Calendar.HOUR));
            flightDate = calendar.getTime();
			// -1 marks no bound, matching what onDetach writes when maxDate is null.
			long timeLong = args.getLong(FLIGHT_MAX_DATE, -1);
			if (timeLong != -1) {
				maxDate = new Date(timeLong);
			} else {
				maxDate = null;
			}
		}
	}
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().setTitle(R.string.date);
		
		// Clearing before super drops any items already in the menu, so this screen shows only its
		// title.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_flight_search_date, container, false);
		initUI(rootView);
		// Inflate the layout for this fragment
		return rootView;
	}
	
	@Override
	public void onDetach() {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
			setArguments(args );
		}
		// Converts the selection from Calendar to Date to millis and stores it in the arguments.
		// calendar is only set once onCreateView has run initUI.
		args.putLong(FLIGHT_DATE, calendar.getSelectedDate().getTime().getTime());
		args.putLong(FLIGHT_MAX_DATE, (maxDate == null ? -1 : maxDate.getTime()));
		super.onDetach();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The title is set again here as well as in onCreateOptionsMenu, since this callback runs
		// each time the menu is prepared.
		getActivity().setTitle(R.string.date);
		super.onPrepareOptionsMenu(menu);
	}
	
	
	
}
