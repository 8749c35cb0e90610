package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Fills flights parsed from the services (which carry codes only) with the reference database's
 * airports, airlines and aircraft.
 */
public class ModelsUtils {

	/** Cached flight data older than this is refreshed from the service (as in DbFlightCache). */
	public static final long OLD_AFTER_MILLIS = 300000L;

	/** True when the flight's data was fetched more than five minutes ago, or never. */
	public static boolean isOld(FlightItem item) {
		return item == null || System.currentTimeMillis() - item.cacheTime > OLD_AFTER_MILLIS;
	}

	/** Replaces the flight's airports, airline and aircraft by their database records. */
	public static void updateFlightItemDb(FlightItem item) {
		if (item == null || !DBConnector.isDbReady())
			return;
		updateAirports(item);
		if (item.airline != null && (!TextUtils.isEmpty(item.airline.code) || !TextUtils.isEmpty(item.airline.carrierIcaoCode))) {
			AirlineItem airline = !TextUtils.isEmpty(item.airline.code)
					? DBConnector.getAirline(item.airline.code)
					: DBConnector.getAirlineICAO(item.airline.carrierIcaoCode);
			if (airline != null && !airline.isCustom)
				item.airline = airline;
		}
		if (item.aircraft != null && !TextUtils.isEmpty(item.aircraft.code)) {
			Aircraft aircraft = DBConnector.loadAircraft(item.aircraft.code);
			if (aircraft != null && !TextUtils.isEmpty(aircraft.code))
				item.aircraft = aircraft;
		}
		if (item.airportDiverted != null && !TextUtils.isEmpty(item.airportDiverted.code))
			item.airportDiverted = updateAirport(item.airportDiverted);
	}

	/** Replaces the departure and arrival airports by their database records (by IATA, else ICAO code). */
	public static void updateAirports(FlightItem item) {
		if (item == null || !DBConnector.isDbReady())
			return;
		item.airportDep = updateAirport(item.airportDep);
		item.airportArr = updateAirport(item.airportArr);
	}

	private static AirportItem updateAirport(AirportItem airport) {
		if (airport == null || airport.isHub)
			return airport;
		AirportItem db = null;
		if (!TextUtils.isEmpty(airport.code))
			db = DBConnector.getAirport(airport.code);
		else if (!TextUtils.isEmpty(airport.codeICAO))
			db = DBConnector.getAirportICAO(airport.codeICAO);
		if (db == null || db.isCustom)
			return airport;
		// The service's time zone wins when the database has none.
		if (TextUtils.isEmpty(db.timeZone) && !TextUtils.isEmpty(airport.timeZone))
			db.timeZone = airport.timeZone;
		db.delays = airport.delays;
		return db;
	}
}
