/*
 * Aggregates a user's flights into six counters (flight count, distance, time and distinct
 * airports, airlines and countries) and caches those counters in a private SharedPreferences file.
 * The list constructor computes the counters and keeps the flights, while fillFromCash and
 * saveCash restore and persist only the counters, never the flight list.
 */
package com.ik.flightherolib.objects.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserStatistic {
	public static final String USER_STATISTIC = "user_statistic";
	public int flightCount = 0;
	public int totalDistance = 0;
	public int totalTime = 0;
	public int countriesCount = 0;
	public int airlinesCount = 0;
	public int airportsCount = 0;
	public List<FlightItem> flights = new ArrayList<>();

	public UserStatistic() {
	}

	/**
	 * Missing keys default to 0, and returning this allows chaining such as new
	 * UserStatistic().fillFromCash().
	 */
	public UserStatistic fillFromCash() {
		SharedPreferences sharedPreferences = FlightHero.getInstance().getSharedPreferences(USER_STATISTIC, Context.MODE_PRIVATE);
		flightCount = sharedPreferences.getInt("flightCount", 0);
		totalDistance = sharedPreferences.getInt("totalDistance", 0);
		totalTime = sharedPreferences.getInt("totalTime", 0);
		countriesCount = sharedPreferences.getInt("countriesCount", 0);
		airlinesCount = sharedPreferences.getInt("airlinesCount", 0);
		airportsCount = sharedPreferences.getInt("airportsCount", 0);
		return this;
	}

	public void saveCash() {
		SharedPreferences sharedPreferences = FlightHero.getInstance().getSharedPreferences(USER_STATISTIC, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the caller until the preferences file is saved.
		sharedPreferences.edit().putInt("flightCount", flightCount).putInt("totalDistance", totalDistance)
				.putInt("totalTime", totalTime).putInt("countriesCount", countriesCount)
				.putInt("airlinesCount", airlinesCount).putInt("airportsCount", airportsCount).commit();
	}

	public UserStatistic(List<FlightItem> lst) {
		// Runs the codeshare fill once over the whole list before the per-flight loop.
		StorageHelper.getInstance().getCodeshareTable().fill(lst);
		flights.clear();
		// LinkedHashSet removes duplicates: flights A→B and B→A give flightCount 2 but
		// airportsCount 2, not 4, and a null code or country counts as one entry of its own.
		Set<String> airports = new LinkedHashSet<>();
		Set<String> airlines = new LinkedHashSet<>();
		Set<String> countries = new LinkedHashSet<>();
		for (int i = 0; i < lst.size(); i++) {
			ModelsUtils.updateFlightItemDb(lst.get(i));
			flights.add(lst.get(i));
			// Totals are int fields, so very large sums wrap around on overflow.
			totalDistance += lst.get(i).distanceMiles;
			totalTime += lst.get(i).totalTime;
			if (lst.get(i).airportArr!=null) {
				airports.add(lst.get(i).airportArr.code);
				countries.add(lst.get(i).airportArr.countryCode);
			}
			if (lst.get(i).airportDep!=null) {
				airports.add(lst.get(i).airportDep.code);
				countries.add(lst.get(i).airportDep.countryCode);
			}
			if (lst.get(i).airline!=null) {
				airlines.add(lst.get(i).airline.code);
			}
		}
		// Counts are computed only here; callers must call saveCash to persist them.
		countriesCount = countries.size();
		flightCount = flights.size();
		airlinesCount = airlines.size();
		airportsCount = airports.size();
	}

	/**
	 * Statistics over the given flights; see the list constructor.
	 */
	public static UserStatistic compute(List<FlightItem> flights) {
		return new UserStatistic(flights);
	}
}
