/*
 * Routes flight searches between two executors and keeps one piece of shared state: the flights
 * list, filled by the listener chain and read back by flightSearchSync. For a merged route search,
 * the call order matters. preLoad starts raw's preLoad, and ReloadListener then runs raw's search
 * into flights and raw's postLoad. PostLoadListener then clears the command's extraData and starts
 * lookup's preLoad with the caller's listener. Only after that does flightSearchSync add lookup's
 * results to the stored raw flights. Because flights lives on this instance, two overlapping route
 * searches on one instance share it.
 */
package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.ik.flightherolib.filters.FlightsFilter;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.utils.FlightHeroUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines FlightAwareRawRest and FlightLookupRest; calls this executor does not serve return null
 * or an empty list. Three cases drive routing. A hub search goes to lookup. A route search with no
 * flight or search URL merges both services. Anything else uses raw, but only with a flight or
 * search URL, for a departure today or when a callsign is set.
 */
public class FlightAwareLookupHibridRest extends MultiRestStrategy.DefaultRequestExecuter {

	public FlightAwareRawRest rawRest = new FlightAwareRawRest();
	public FlightLookupRest lookupRest = new FlightLookupRest();
	/**
	 * Written only by ReloadListener and read by flightSearchSync; it holds raw's results from the
	 * most recent route search.
	 */
	public List<FlightItem> flights = new ArrayList<FlightItem>();
		
	@Override
	public DelayIndexes airportDelaysSync(String airportCode) {
		return null;
	}

	@Override
	public AirportItem airportSync(String airportCode) {
		return null;
	}

	@Override
	public List<AirportItem> airportsNearestSync(double latitude, double longitude) {
		return new ArrayList<AirportItem>();
	}

	@Override
	public List<FlightItem> flightBoardSync(FlightSearchCommand command) {
		return new ArrayList<FlightItem>();
	}

	@Override
	public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand command) {
		return rawRest.flightScheduleSearchSync(command);
	}

	@Override
	public List<FlightItem> flightSearchSync(FlightSearchCommand command) {
		List<FlightItem> result = new ArrayList<FlightItem>();
		FlightsFilter filter = new FlightsFilter(command.getFlightTemplate());
		// A departure-status template filters by DEPARTURE_ARRIVAL_ROUTE and a route template by
		// DEPARTURE_ARRIVAL. Any other template passes null.
		FlightItem.DirectionMode directionMode = null;
		if (command.isTemplateFlightStatusDep()) {
			directionMode = FlightItem.DirectionMode.DEPARTURE_ARRIVAL_ROUTE;
		} else if (command.isTemplateFlightStatusRoute()) {
			directionMode = FlightItem.DirectionMode.DEPARTURE_ARRIVAL;
		}
		// Runs on the shared list before any branch, including the hub and raw branches that do
		// not return it.
		filter.filterOutSearch(flights, directionMode, command.isTemplateFlightStatusRoute());
		// Hub search is served by the lookup service
		if (command.isHubSearch()) {
			result.addAll(lookupRest.flightSearchSync(command));
		} else {
			// All raw flights are kept. A lookup flight is added only if no raw flight matches it,
			// so each duplicate appears once, in raw's version.
			if (command.isTemplateFlightStatusRoute() && TextUtils.isEmpty(command.getFlightUrl()) && TextUtils.isEmpty(command.getSearchUrl())) {
				// Merge both lists, skipping lookup flights already present
				result.addAll(flights);
				List<FlightItem> items = lookupRest.flightSearchSync(command);
				for (FlightItem item : items) {
					boolean find = false;
					for (FlightItem aware : flights) {
						// Schedules
						if (aware instanceof FlightSchedule && item instanceof FlightSchedule) {
							find = ((FlightSchedule) item).getFirst().airline.code.equals(((FlightSchedule) aware).getFirst().airline.code);
							find = find && ((FlightSchedule) item).getFirst().flightNumber.equals(((FlightSchedule) aware).getFirst().flightNumber);
							find = find && ((FlightSchedule) item).getLast().airline.code.equals(((FlightSchedule) aware).getLast().airline.code);
							find = find && ((FlightSchedule) item).getLast().flightNumber.equals(((FlightSchedule) aware).getLast().flightNumber);
							find = find && ((FlightSchedule) item).flightType == ((FlightSchedule) aware).flightType;
						} else {
							// For example, a lookup AA 100 with the same flightType as a raw AA
							// 100 is treated as found and skipped.
							find = item.airline.code.equals(aware.airline.code) &&
									item.flightNumber.equals(aware.flightNumber) &&
									item.flightType == aware.flightType;
						}
						// Already Find
						if (find) {
							break;
						}
					}
					if (!find) {
						result.add(item);
					}
				}
			} else {
				// Without a flight or search URL, when the departure is not today and there is no
				// callsign, the result stays empty.
				if (rawServes(command)) {
					result.addAll(rawRest.flightSearchSync(command));
				}
			}
		}
		return result;
	}

	@Override
	public List<FlightPosition> flightsNearestSync(double latitude, double longitude) {
		return null;
	}

	@Override
	public FlightItem flightSync(FlightSearchCommand command) {
		return rawRest.flightSync(command);
	}

	public boolean isValidFlight(FlightSearchCommand command, FlightItem item) {
		return rawRest.isValidFlight(command, item);
	}

	@Override
	public void postLoad(FlightSearchCommand command, MultiRestStrategy.OnLoadListener listener) {
		if (command.isHubSearch()) {
			lookupRest.postLoad(command, listener);
		} else {
			if (command.isTemplateFlightStatusRoute() && TextUtils.isEmpty(command.getFlightUrl()) && TextUtils.isEmpty(command.getSearchUrl())) {
				// Only lookup's postLoad runs here, because raw's postLoad already ran inside the
				// ReloadListener chain during preLoad.
				lookupRest.postLoad(command, listener);
			} else {
				if (rawServes(command)) {
					rawRest.postLoad(command, listener);
				}
			}
		}
	}

	@Override
	public void preLoad(final FlightSearchCommand command, final MultiRestStrategy.OnLoadListener listener) {
		if (command.isHubSearch()) {
			lookupRest.preLoad(command, listener);
		} else {
			if (command.isTemplateFlightStatusRoute() && TextUtils.isEmpty(command.getFlightUrl()) && TextUtils.isEmpty(command.getSearchUrl())) {
				// ReloadListener stands in for the caller's listener, so the caller is told only
				// when lookup's preLoad finishes.
				rawRest.preLoad(command, new ReloadListener(this, command, listener));
			} else {
				// These two branches cover the same cases as rawServes. Outside them, nothing is
				// loaded and the listener is not called.
				if (!TextUtils.isEmpty(command.getFlightUrl()) || !TextUtils.isEmpty(command.getSearchUrl())) {
					rawRest.preLoad(command, listener);
				} else if (FlightHeroUtils.isToday(command.getActualDep().getTime()) || !TextUtils.isEmpty(command.callsign)) {
					rawRest.preLoad(command, listener);
				}
			}
		}
	}

	@Override
	public boolean shouldOnEmptyRepeatRequest(FlightSearchCommand command) {
		// Hub and merged route searches never ask for a repeat. Otherwise raw decides when it
		// would serve the search, and the default is false.
		if (command.isTemplateFlightStatusRoute() && TextUtils.isEmpty(command.getFlightUrl()) && TextUtils.isEmpty(command.getSearchUrl())) {
			return false;
		} else {
			if (command.isHubSearch()) {
				return false;
			} else {
				if (!TextUtils.isEmpty(command.getFlightUrl()) || !TextUtils.isEmpty(command.getSearchUrl())) {
					return rawRest.shouldOnEmptyRepeatRequest(command);
				} else if (FlightHeroUtils.isToday(command.getActualDep().getTime()) || !TextUtils.isEmpty(command.callsign)) {
					return rawRest.shouldOnEmptyRepeatRequest(command);
				}
			}
		}
		return false;
	}

	/**
	 * Raw serves a search that is not a hub or merged route search when it has a flight or search
	 * URL, departs today or has a callsign.
	 */
	private static boolean rawServes(FlightSearchCommand command) {
		return !TextUtils.isEmpty(command.getFlightUrl()) || !TextUtils.isEmpty(command.getSearchUrl())
				|| FlightHeroUtils.isToday(command.getActualDep().getTime()) || !TextUtils.isEmpty(command.callsign);
	}

	private static class ReloadListener implements MultiRestStrategy.OnLoadListener {

		private FlightSearchCommand command;
		private MultiRestStrategy.OnLoadListener listener;
		private FlightAwareLookupHibridRest rest;

		public ReloadListener(FlightAwareLookupHibridRest rest, FlightSearchCommand command, MultiRestStrategy.OnLoadListener listener) {
			this.rest = rest;
			this.command = command;
			this.listener = listener;
		}

		@Override
		public void onLoad(boolean isSuccess) {
			// A failure that raw would repeat ends the chain here, and the caller's listener is
			// never called from this path.
			if (!isSuccess && rest.rawRest.shouldOnEmptyRepeatRequest(command)) {
				return;
			}
			// Replacing the list rather than adding to it keeps only the latest raw results for
			// the next merge.
			rest.flights.clear();
			rest.flights.addAll(rest.rawRest.flightSearchSync(command));
			// raw's postLoad is chained to PostLoadListener, so lookup's preLoad starts only after
			// raw has finished.
			rest.rawRest.postLoad(command, new PostLoadListener(this));
		}

	}

	private static class PostLoadListener implements MultiRestStrategy.OnLoadListener {

		private ReloadListener reloadListener;

		public PostLoadListener(ReloadListener reloadListener) {
			this.reloadListener = reloadListener;
		}

		@Override
		public void onLoad(boolean isSuccess) {
			// Runs whatever isSuccess is. extraData is reset to "" on the shared command before
			// lookup's preLoad gets it, together with the caller's original listener.
			reloadListener.command.extraData = "";
			reloadListener.rest.lookupRest.preLoad(reloadListener.command, reloadListener.listener);
		}

	}

}
