/*
 * Narrows lists of flights through the inherited filterOut routine, each time handing it a
 * predicate that says whether a flight fits. The template flight given at construction carries the
 * search criteria: its airports, airline code and flight number act as wildcards when empty, and
 * its actual departure and arrival times anchor the date checks. filterOutBoard tests only a time
 * window. filterOutSearch first tests airports and identity, then hands the item to
 * isWithinTravelDays or matchesDayOfWeek depending on includeOnMonday.
 */
package com.ik.flightherolib.filters;

import android.text.TextUtils;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.utils.SettingsDataHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class FlightsFilter extends BaseFilter {
	/**
	 * Template flight holding the criteria; read by every predicate and by both date helpers, so
	 * its airport and airline objects and actualDep must be set before searching.
	 */
	public final FlightItem flightItem;
	
	public FlightsFilter(final FlightItem flightItem) {
		this.flightItem = flightItem;
	}
	
	/**
	 * Filters the given list by whether the scheduled (or, when missing, actual) departure or arrival time,
	 * depending on the direction, lies within [fromDate, fromDate + hours].
	 */
	public void filterOutBoard(final List<FlightItem> list, final FlightItem.DirectionMode direction, final Date fromDate, final int hours) {
		// The window is inclusive at both ends; for example fromDate at 10:00 with hours 3 accepts
		// times from 10:00 through 13:00 exactly.
		final long fromMillis = fromDate.getTime();
		filterOut(list, new FilterComparator<FlightItem>() {
			@Override
			public boolean compare(final FlightItem item) {
				// Any direction other than DEPARTURE is tested against the arrival fields.
				if(direction == FlightItem.DirectionMode.DEPARTURE){
					// in case if scheduled time missing, use actual time
					if(item.scheduledDepUtc != null){
						if(item.scheduledDepUtc.getTime() >= fromMillis && 
								item.scheduledDepUtc.getTime() <= fromMillis + TimeUnit.HOURS.toMillis(hours)){
							return true;
						}else{
							return false;
						}
					}else{
						if(item.actualDepUtc.getTime() >= fromMillis && 
								item.actualDepUtc.getTime() <= fromMillis + TimeUnit.HOURS.toMillis(hours)) {
						return true;
						}else{
							return false;
						}
					}
				}else{
					// in case if scheduled time missing, use actual time
					if(item.scheduledArrUtc != null){
						if(item.scheduledArrUtc.getTime() >= fromMillis && 
								item.scheduledArrUtc.getTime() <= fromMillis + TimeUnit.HOURS.toMillis(hours)){
							return true;
						}else{
							return false;
						}
					}else{
						if(item.actualArrUtc.getTime() >= fromMillis && 
								item.actualArrUtc.getTime() <= fromMillis + TimeUnit.HOURS.toMillis(hours)) {
						return true;
						}else{
							return false;
						}
					}
				}
			}
		});
	}
	
	public void filterOutSearch(final List<FlightItem> list, final FlightItem.DirectionMode direction, final boolean includeOnMonday) {
		filterOut(list, new FilterComparator<FlightItem>() {
			
			@Override
			public boolean compare(final FlightItem item) {
				// connection or base flight items are matched against the same airports, hub airports match any
				if(item.flightType == FlightTypes.BASE || item.flightType == FlightTypes.CONNECTION) {
					// With codeshare enabled, an airline or flight-number mismatch is forgiven
					// when the item is a codeshare whose operator carries the template's airline
					// code or flight number.
					if(SettingsDataHelper.isCodeshareEnable()){
						// check airports
						if((TextUtils.isEmpty(flightItem.airportArr.code) || flightItem.airportArr.isHub || (!TextUtils.isEmpty(flightItem.airportArr.code) && item.airportArr.code.equals(flightItem.airportArr.code)))
								&& (TextUtils.isEmpty(flightItem.airportDep.code) || flightItem.airportDep.isHub || (!TextUtils.isEmpty(flightItem.airportDep.code) && item.airportDep.code.equals(flightItem.airportDep.code)))) {
							// check for airline
							if(!TextUtils.isEmpty(flightItem.airline.code) 
									&& (TextUtils.isEmpty(flightItem.airline.code) || !item.airline.code.equals(flightItem.airline.code))) {
								// An empty if-body means the operator matched, so control falls
								// through to the flight-number check.
								if(item.isCodeshare){
									// check for codeshare
									if(item.operator != null && item.operator.fCode.equals(flightItem.airline.code)) {
										
									}else{
										return false;
									}
								}else{
									return false;
								}
							}
							// check for flight number
							if(!TextUtils.isEmpty(flightItem.flightNumber) 
									&& (TextUtils.isEmpty(flightItem.flightNumber) || !item.flightNumber.equals(flightItem.flightNumber))) {
								if(item.isCodeshare){
									// check for codeshare
									if(item.operator != null && item.operator.fNumber.equals(flightItem.flightNumber)) {
									
									}else{
										return false;
									}
								}else{
									return false;
								}
							}
							// if it's here, means all of conditions are passed, so date filter can be applied
							if(!includeOnMonday) {
								return isWithinTravelDays(item);
							}else{
								return matchesDayOfWeek(item);
							}
						}
					}else{
						// check airports
						if((TextUtils.isEmpty(flightItem.airportArr.code) || flightItem.airportArr.isHub || (!TextUtils.isEmpty(flightItem.airportArr.code) && item.airportArr.code.equals(flightItem.airportArr.code)))
								&& (TextUtils.isEmpty(flightItem.airportDep.code) || flightItem.airportDep.isHub || (!TextUtils.isEmpty(flightItem.airportDep.code) && item.airportDep.code.equals(flightItem.airportDep.code)))) {
							// Without codeshare, airline code and flight number must equal the
							// template's exactly unless the template leaves them empty.
							if((TextUtils.isEmpty(flightItem.airline.code) || !TextUtils.isEmpty(flightItem.airline.code) && item.airline.code.equals(flightItem.airline.code))
									&& (TextUtils.isEmpty(flightItem.flightNumber) || !TextUtils.isEmpty(flightItem.flightNumber) && item.flightNumber.equals(flightItem.flightNumber))) {
								// if it's here, means all of conditions are passed, so date filter can be applied
								if(!includeOnMonday) {
									return isWithinTravelDays(item);
								}else{
									return matchesDayOfWeek(item);
								}
							}
						}
					}
					// Reached when airports, airline or flight number did not match.
					return false;
				}
				// Other flight types are matched crosswise: the item's departure airport against
				// the template's arrival airport and vice versa, with no hub wildcard.
				if(SettingsDataHelper.isCodeshareEnable()){
					// check airports
					if((TextUtils.isEmpty(flightItem.airportArr.code) || (!TextUtils.isEmpty(flightItem.airportArr.code) && item.airportDep.code.equals(flightItem.airportArr.code)))
							&& (TextUtils.isEmpty(flightItem.airportDep.code) || (!TextUtils.isEmpty(flightItem.airportDep.code) && item.airportArr.code.equals(flightItem.airportDep.code)))) {
						// check for airline
						if(!TextUtils.isEmpty(flightItem.airline.code)
								&& (TextUtils.isEmpty(flightItem.airline.code) || !item.airline.code.equals(flightItem.airline.code))) {
							if(item.isCodeshare){
								// check for codeshare
								if(item.operator != null && item.operator.fCode.equals(flightItem.airline.code)) {
									
								}else{
									return false;
								}
							}else{
								return false;
							}
						}
						// check for flight number
						if(!TextUtils.isEmpty(flightItem.flightNumber)
								&& (TextUtils.isEmpty(flightItem.flightNumber) || !item.flightNumber.equals(flightItem.flightNumber))) {
							if(item.isCodeshare){
								// check for codeshare
								if(item.operator != null && item.operator.fNumber.equals(flightItem.flightNumber)) {
									
								}else{
									return false;
								}
							}else{
								return false;
							}
						}
						// if it's here, means all of conditions are passed, so date filter can be applied
						if(!includeOnMonday) {
							return isWithinTravelDays(item);
						}else{
							return matchesDayOfWeek(item);
						}
					}
				}else{
					// Codeshare disabled: all four criteria must hold in one condition, each
					// skipped when the template value is empty.
					if((TextUtils.isEmpty(flightItem.airportArr.code) || (!TextUtils.isEmpty(flightItem.airportArr.code) && item.airportDep.code.equals(flightItem.airportArr.code)))
							&& (TextUtils.isEmpty(flightItem.airportDep.code) || (!TextUtils.isEmpty(flightItem.airportDep.code) && item.airportArr.code.equals(flightItem.airportDep.code)))
							&& (TextUtils.isEmpty(flightItem.airline.code) || (!TextUtils.isEmpty(flightItem.airline.code) && item.airline.code.equals(flightItem.airline.code)))
							&& (TextUtils.isEmpty(flightItem.flightNumber) || (!TextUtils.isEmpty(flightItem.flightNumber) && item.flightNumber.equals(flightItem.flightNumber)))) {
						// if it's here, means all of conditions are passed, so date filter can be applied
						if(!includeOnMonday) {
							return isWithinTravelDays(item);
						}else{
							return matchesDayOfWeek(item);
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Checks that the item's formatted departure text begins with the template's day name, so the
	 * weekday must fit while the calendar date may differ.
	 */
	public final boolean matchesDayOfWeek(final FlightItem item) {
		// If either formatted date is empty there is nothing to compare, so the item passes.
		if(!TextUtils.isEmpty(item.formatDateDep) && !TextUtils.isEmpty(item.formatDateArr)){
			// "EEE" yields the abbreviated day name in the default locale; lowercased, it must
			// prefix the item's formatted strings, so those must use the same locale and start
			// with the day name.
			final SimpleDateFormat df = new SimpleDateFormat("EEE");
			
			String departureDayOfWeek = null;
			final Calendar depCalendar = (Calendar)Calendar.getInstance().clone();
			// get it from actual date
			depCalendar.setTime(flightItem.actualDep);
			departureDayOfWeek = df.format(depCalendar.getTime()).toLowerCase();
			
			String arrivalDayOfWeek = null;
			// The arrival day name exists only when the template has an actual arrival time.
			if(flightItem.actualArr != null){
				final Calendar arrCalendar = (Calendar)Calendar.getInstance().clone();
				arrCalendar.setTime(flightItem.actualArr);
				arrivalDayOfWeek = df.format(arrCalendar.getTime()).toLowerCase();
			}
			
			// For types other than base or connection, with an arrival day known, the item's
			// departure is compared against the template's arrival day; otherwise against its
			// departure day. A template arriving on a day rendered "mon" keeps an item whose text
			// starts "Mon".
			if(item.flightType != FlightTypes.BASE && item.flightType != FlightTypes.CONNECTION && !TextUtils.isEmpty(arrivalDayOfWeek)) {
				// The actual formatted departure is preferred over the scheduled one when present.
				if(!TextUtils.isEmpty(item.formatDateDepActual)){
					return (item.formatDateDepActual.toLowerCase().startsWith(arrivalDayOfWeek));
				}else{
					return (item.formatDateDep.toLowerCase().startsWith(arrivalDayOfWeek));
				}
			}else{
				if(!TextUtils.isEmpty(item.formatDateDepActual)){
					return (item.formatDateDepActual.toLowerCase().startsWith(departureDayOfWeek));
				}else{
					return (item.formatDateDep.toLowerCase().startsWith(departureDayOfWeek));
				}
			}
		}else{
			return true;
		}
	}
	
	/**
	 * Accepts an item when its arrival or departure falls on the calendar day of the template's
	 * actual departure.
	 */
	public final boolean isWithinTravelDays(final FlightItem item) {
		// Without both scheduled times, the item passes only if all four formatted date strings
		// are non-empty.
		if((item.scheduledArr == null || item.scheduledDep == null)) {
			// check time strings
			return !TextUtils.isEmpty(item.formatDateDep) && !TextUtils.isEmpty(item.formatDateArr) && !TextUtils.isEmpty(item.formatDateDepActual) && !TextUtils.isEmpty(item.formatDateArrActual);
		}
		// Upper bound: midnight at the start of the day after the template departure.
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.setTime(flightItem.actualDep);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		// Lower bound: 23:59:59 on the day before. With the template departing at 14:30 on some
		// day, the bounds enclose that whole day, so an item scheduled to arrive at 08:00 that day
		// passes.
		Calendar calendarPrev = (Calendar) Calendar.getInstance().clone();
		calendarPrev.setTime(flightItem.actualDep);
		calendarPrev.add(Calendar.DAY_OF_MONTH, -1);
		calendarPrev.set(Calendar.HOUR_OF_DAY, 23);
		calendarPrev.set(Calendar.MINUTE, 59);
		calendarPrev.set(Calendar.SECOND, 59);
		
		// Actual times are used only when the item flags them as actual or estimated and both are
		// present; otherwise scheduled times decide.
		if((item.isActualArr || item.isEstimatedArr) && item.actualArr != null && (item.isActualDep || item.isEstimatedDep) && item.actualDep != null) {
			// after and before are strict, so a time exactly on either bound is rejected.
			if(((item.actualArr.after(calendarPrev.getTime()) && item.actualArr.before(calendar.getTime())) || (item.actualDep.after(calendarPrev.getTime()) && item.actualDep.before(calendar.getTime())))){
				return true;
			}else{
				return false;
			}
		} else {
			if(((item.scheduledArr.after(calendarPrev.getTime()) && item.scheduledArr.before(calendar.getTime())) || (item.scheduledDep.after(calendarPrev.getTime()) && item.scheduledDep.before(calendar.getTime())))){
				return true;
			}else{
				return false;
			}
		}
	}
}
