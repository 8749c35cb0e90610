/*
 * Runs flight searches in the background and keeps their results for display. search cancels any
 * running task and refuses to start when there is no network or FLIGHT_STAT requests are not
 * allowed; otherwise it starts a FlightSearchTask. The task picks a direction mode from the filled
 * template and fetches live status or schedule data depending on how far away the departure is. It
 * then filters, sorts and marks favorites and trips. Finally it either assigns group names or
 * stores the list in flightProgressListOrigin keyed by departure date, and calls back when a run
 * completes.
 */
package com.ik.flightherolib.flightsearch;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.filters.FlightsFilter;
import com.ik.flightherolib.interfaces.FlightCallback;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.phantoms.sort.AbstractSortPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.localize.FlightScheduleItemLocalizator;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlightSearchHelper {
    /**
     * ALLOWED_DAYS_FUTURE sets the cut-off between live and schedule search in
     * isDepartureWithinRange.
     */
    public static final int ALLOWED_DAYS_PAST = 7;
	public static final int ALLOWED_DAYS_FUTURE = 2;
	public static final int THREE_DAYS_MODE_VALUE = 2;
	
	/**
	 * Task of the latest search. search cancels it before replacing it, and stopSearch cancels it
	 * and drops it.
	 */
	public AsyncTask<Void, Void, Void> searchTask;
	
	/**
	 * Direction mode chosen for the last search. It stays null when no template pattern matched.
	 */
	public FlightItem.DirectionMode dataLocaleMode;
	
	
	/**
	 * Merged and sorted results of the last search; isEmpty checks this list.
	 */
	public List<FlightItem> flightsAllListOrigin = new ArrayList<>();
	public List<FlightItem> flightsListOrigin = new ArrayList<>();
	public List<FlightItem> flightsScheduleList = new ArrayList<FlightItem>();
	
	public List<FlightItem> flightsAllList = new ArrayList<>();
	public List<FlightItem> flightsList = new ArrayList<>();
	/**
	 * Keyed through DateComparator, so iteration runs from the earliest date to the latest.
	 */
	public Map<Date, List<FlightItem>> flightProgressListOrigin = new TreeMap<Date, List<FlightItem>>(new DateComparator());
	public Map<Date, List<FlightItem>> flightProgressList = new TreeMap<Date, List<FlightItem>>(new DateComparator());
	

	/**
	 * True only when actualDep lies more than three days after now, for example now plus three
	 * days and one minute. A flight with no actualDep counts as not future.
	 */
	public static boolean isFuture(FlightItem flight){
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		if(flight.actualDep != null){
			return flight.actualDep.after(calendar.getTime());
		}else {
			return false;
		}
	}
	
	public void clearAll(){
		flightsAllListOrigin.clear();
		flightsScheduleList.clear();
		if(!isEmpty()){
			flightsListOrigin.clear();
		}
	}
	
	public void clearProgress(){
		flightProgressList.clear();
		flightProgressListOrigin.clear();
	}
	
	
	/**
	 * Sorts each date's list in place with the sorter's current sort, then appends the lists in
	 * ascending date order. The result stays grouped by date, and the sort only orders flights
	 * within a day. With no current sort, the lists are appended as stored.
	 */
	public List<FlightItem> getProgressFlightList(AbstractSortPhantom sorter){
		List<FlightItem> sortedList = new ArrayList<FlightItem>();
		for (Iterator<Date> iterator = flightProgressList.keySet().iterator(); iterator.hasNext();) {
			Date date = iterator.next();
			if(sorter.getCurrentSort() != null ){
				// direction 1 means descending. The dedicated reverse comparator is used when
				// there is one; otherwise the list is sorted ascending and then reversed.
				if (sorter.getCurrentSort().comparatorReverse != null && sorter.getCurrentSort().direction == 1) {
					Collections.sort(flightProgressList.get(date), sorter.getCurrentSort().comparatorReverse);
				} else {
					
					Collections.sort(flightProgressList.get(date), sorter.getCurrentSort().comparator);
					if ( sorter.getCurrentSort().direction == 1 ) {
						Collections.reverse(flightProgressList.get(date));
					}
				}
			}
			sortedList.addAll(flightProgressList.get(date));
			
		}
		return sortedList;
	}
	

	
	
	public boolean isEmpty() {
		return (flightsAllListOrigin == null || flightsAllListOrigin.isEmpty());
	}

	/**
	 * Returns false without starting anything when offline or when FLIGHT_STAT requests are not
	 * allowed. True means a task has started and will call flightCallback once it finishes. Any
	 * earlier task is cancelled first, even if this call then returns false.
	 */
	public boolean search(final FlightSearchCommand searchCommand, FlightCallback flightCallback){
		if(searchTask != null){
			searchTask.cancel(true);
		}
		if((!WebData.isNetworkAvailable()) || !VersionDependency.getInstance().getVersionHelper().isRequestsAllowed(VersionDependency.VersionHelper.LimitedRequestType.FLIGHT_STAT)){
			return false;
		}
		
		searchTask = new FlightSearchTask(searchCommand, flightCallback).execute();
		
		
		return true;
	}
	
	public class FlightSearchTask extends AsyncTask<Void, Void, Void> {

		public FlightCallback callback;
		public FlightSearchCommand command = new FlightSearchCommand();
		
		public FlightSearchTask(final FlightSearchCommand searchCommand, FlightCallback flightCallback) {
			// The task works on its own FlightSearchCommand instance, filled from searchCommand
			// through clone, not on the caller's object.
			command.clone(searchCommand);
			callback = flightCallback;
		}
		
		@Override
		public Void doInBackground(Void... params) {
			// Resets the helper's shared result lists before refilling them from this search.
			clearAll();
			
			dataLocaleMode = null;
			// Set mode from the parts of the template that are filled in
			if(command.isTemplateFlightStatusDep()){
				dataLocaleMode = FlightItem.DirectionMode.DEPARTURE_ARRIVAL_ROUTE;
			} else if(command.isTemplateFlightStatusRoute()){
				dataLocaleMode = FlightItem.DirectionMode.DEPARTURE_ARRIVAL;
			} else if(command.isPartiallyTemplateFlightStatusRoute()){ 
				if(!TextUtils.isEmpty(command.getAirportDep().code)){
					dataLocaleMode = FlightItem.DirectionMode.DEPARTURE;
				} else if(!TextUtils.isEmpty(command.getAirportArr().code)){
					dataLocaleMode = FlightItem.DirectionMode.ARRIVAL;
				}
			}
			
			// Departures up to ALLOWED_DAYS_FUTURE days ahead go through the live flight search;
			// later ones go through schedule search.
			boolean isDepartWithinThreeDays = isDepartureWithinRange();
			if (isDepartWithinThreeDays) {
				flightsListOrigin = MultiRestStrategy.request().flightSearchSync(command);
			}else{
				flightsListOrigin = MultiRestStrategy.request().flightScheduleSearchSync(command);
			}
			// A null response becomes an empty list, so the filtering and sorting below always get
			// a list.
			if(flightsListOrigin == null){
				flightsListOrigin = new ArrayList<>();
			}
			if(flightsScheduleList == null){
				flightsScheduleList = new ArrayList<>();
			}
			FlightsFilter filter = new FlightsFilter(command.getFlightTemplate());
			// The last argument is true only for a partial-route search, the same case that later
			// goes into flightProgressListOrigin.
			filter.filterOutSearch(flightsListOrigin, dataLocaleMode, !command.isTemplateFlightStatusDep() && !command.isTemplateFlightStatusRoute() && command.isPartiallyTemplateFlightStatusRoute());
			
			if (flightsListOrigin != null && !flightsListOrigin.isEmpty() ) {
				Collections.sort(flightsListOrigin,FlightItem.getComparatorFlightTypes());
				flightsAllListOrigin.addAll(flightsListOrigin);
			}
			
			if (flightsScheduleList != null && !flightsScheduleList.isEmpty() ) {
				FlightScheduleItemLocalizator.localizeData(flightsScheduleList, dataLocaleMode);
				Collections.sort(flightsScheduleList,FlightItem.getComparatorFlightTypes());
				flightsAllListOrigin.addAll(flightsScheduleList);
			}
			
			if (!flightsAllListOrigin.isEmpty() ) {
				Collections.sort(flightsAllListOrigin,FlightItem.getComparatorFlightTypes());
				// Favorite and trip marks come from StorageHelper and are applied to the merged
				// list after sorting.
				StorageHelper.getInstance().getFlightsFavorites().markFavorite(flightsAllListOrigin);
				StorageHelper.getInstance().getFlightTable().markTripit(flightsAllListOrigin);
				
				// This condition is the negation of the partial-route flag given to the filter.
				// Full and plain searches get a group name per flight type. A partial-route search
				// instead stores a copy of the whole list under the command's departure date.
				if ( command.isTemplateFlightStatusDep() || command.isTemplateFlightStatusRoute() || !command.isPartiallyTemplateFlightStatusRoute() )  {
					for(FlightItem item : flightsAllListOrigin){
						item.initGroupNameWithFlightType();
					}
				}else{
					ArrayList<FlightItem> list = new ArrayList<FlightItem>(flightsAllListOrigin);
					flightProgressListOrigin.put(command.getActualDep(), list);
				}

			}
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so a
			// cancelled search never reaches the callback.
			callback.onDownloadComplete();
		}
		
		public final boolean isDepartureWithinRange() {
			Calendar calendar = (Calendar) Calendar.getInstance().clone();
			calendar.add(Calendar.DAY_OF_MONTH, ALLOWED_DAYS_FUTURE);
			// The limit is now plus ALLOWED_DAYS_FUTURE (2) days. A departure exactly at the limit
			// still counts as within range; one a minute later does not.
			return !command.getActualDep().after(calendar.getTime());
		}
		
	}
	
	/**
	 * Unlike search, this also sets searchTask to null, so a later search has nothing to cancel.
	 */
	public void stopSearch(){
		if(searchTask != null){
			searchTask.cancel(true);
			searchTask = null;
		}
	}
	
	/**
	 * Natural Date order, used by both progress maps so their keys iterate earliest first.
	 */
	public class DateComparator implements Comparator<Date>{
		@Override
		public int compare(Date lhs, Date rhs) {
			return lhs.compareTo(rhs);
		}
	}
	
	
	
}
