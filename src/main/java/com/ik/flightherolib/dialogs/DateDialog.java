/*
 * Shows a CalendarPro date picker in a dialog, bounded by minDate and maxDate and opened at
 * currentDate. The calendar is built in onCreate, so these fields are read only at that point.
 * Selecting a date closes the dialog through the back-press path, and the cancel handler then
 * hands the CalendarPro, not the Date, to cancelListener.
 */
package com.ik.flightherolib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.CalendarPro;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class DateDialog extends Dialog implements CalendarPro.OnDateSelectListener {

	public interface OnCancelListener {
		void onCancel(DialogInterface dialog, CalendarPro calendar);
	}

	public CalendarPro calendarView;
	public Calendar minDate;
	public Calendar maxDate;
	public Calendar currentDate;
	public int titleResId;
	public boolean hideToday;

	public OnCancelListener cancelListener;

	public DateDialog(final Context context, int titleResId, final Calendar minDate, final Calendar maxDate, final Calendar currentDate, boolean hideToday) {
		super(context);
		this.titleResId = titleResId;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.currentDate = currentDate;
		this.hideToday = hideToday;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setTitle(titleResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_flight_search_date);

		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int minScreenSize = Math.min(screenWidth, screenHeight);
		calendarView = new CalendarPro(getContext());
        calendarView.setButtonBackGround(R.drawable.btn_flight_search);
		// Labels are replaced only when getLocalization is positive, and the month names come from
		// the default locale's short months.
		if (LocaleController.getLocalization() > 0) {
			calendarView.setMonths(new DateFormatSymbols().getShortMonths(), LocaleController.getLocalization());
			String dayNames[] = LocaleController.getShortDayWeeks();
			// moves the first day of the week to the end
			for (int i = 0; i < dayNames.length - 1; i++) {
				String tmp = dayNames[i];
				dayNames[i] = dayNames[i + 1];
				dayNames[i + 1] = tmp;
			}
			calendarView.setWeekDays(dayNames, LocaleController.getLocalization());
			calendarView.setTextButton(getContext().getString(R.string.today));
		}
		// Calendar.MONTH is zero-based and is passed on unchanged, so CalendarPro receives months
		// 0–11. minDate and maxDate must be non-null by now.
		calendarView.setMinDate(minDate.get(Calendar.DAY_OF_MONTH), minDate.get(Calendar.MONTH), minDate.get(Calendar.YEAR));
		calendarView.setMaxDate(maxDate.get(Calendar.DAY_OF_MONTH), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.YEAR));
		calendarView.inflateWidget(findViewById(R.id.calendar_place), currentDate);
        if(!hideToday){
            // Today is enabled only when minDate lies before the current moment, so a minDate of
            // tomorrow disables it. With hideToday set, the calendar's today state is left as it
            // is.
            calendarView.setTodayEnabled(minDate.before(Calendar.getInstance()));
        }
		calendarView.setOnDateSelectListener(DateDialog.this);

		// Dialog's own cancel listener is installed here. The custom listener is read only at
		// cancel time, so it can be set before or after onCreate.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					cancelListener.onCancel(dialog, calendarView);
				}
			}
		});
	}


	@Override
	public void onSelect(Date date) {
		// Dialog.onBackPressed cancels the dialog when it is cancelable, which runs the cancel
		// handler registered in onCreate.
		onBackPressed();
	}

	public void setOnCancelListener(
			final OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}
