package com.ik.flightherolib.rest;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A flight request: a template flight (airline and number, or departure and/or arrival airport,
 * plus the departure date) and the request options the executors read.
 */
public class FlightSearchCommand {

	/** Activity the request runs for; the WebView-based executors look up R.id.webview in it. */
	public Context context;
	public WebView webView;
	/** Raw page text the WebView executors capture. */
	public String extraData = "";
	public String callsign = "";
	/** Board paging: flights already shown. */
	public int offset = 0;
	/** Board time window in hours. */
	public int hours = 0;
	/** Accept the flight on any day, not only on the template's departure day. */
	public boolean anyDay = false;
	/** The date is beyond the live-status range, so results are planned schedule. */
	public boolean planned = false;

	private FlightItem flight;

	public FlightSearchCommand() {
		flight = new FlightItem();
		flight.actualDep = Calendar.getInstance().getTime();
		flight.actualArr = flight.actualDep;
	}

	/** A request for this very flight, which is the template itself (FlightRadarRest.flightSync writes its result into it). */
	public FlightSearchCommand(FlightItem item) {
		flight = item != null ? item : new FlightItem();
		if (!TextUtils.isEmpty(flight.callsign))
			callsign = flight.callsign;
	}

	private static final Pattern CODE = Pattern.compile("^(\\d+)([A-Z0-9_]*?)(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2})(.*?)(-CS)?$");

	/**
	 * A request for the flight with this unique code (FlightItem.generateCode: number, airline
	 * ICAO code, scheduled departure "yyyy-MM-dd'T'HH:mm", departure airport code).
	 */
	public FlightSearchCommand(String flightCode) {
		this();
		Matcher m = flightCode == null ? null : CODE.matcher(flightCode);
		if (m != null && m.matches()) {
			flight.flightNumber = m.group(1);
			flight.airline.carrierIcaoCode = m.group(2);
			AirlineItem airline = com.ik.flightherolib.database.DBConnector.getAirlineICAO(m.group(2));
			if (airline != null && !airline.isCustom)
				flight.airline = airline;
			try {
				flight.scheduledDep = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(m.group(3));
				flight.actualDep = flight.scheduledDep;
			} catch (ParseException ignored) {
			}
			flight.airportDep.code = m.group(4);
			flight.code = flightCode;
		}
	}

	/** Copies the template and the options of command into this one. */
	public FlightSearchCommand clone(FlightSearchCommand command) {
		if (command == null)
			return this;
		flight = new FlightItem();
		// The airline and airports are copied as new objects, so clearing them here leaves the
		// source alone.
		flight.airline = new AirlineItem().clone(command.getAirline());
		flight.airportDep = command.flight.airportDep == null ? null : new AirportItem().clone(command.flight.airportDep);
		flight.airportArr = command.flight.airportArr == null ? null : new AirportItem().clone(command.flight.airportArr);
		flight.code = command.flight.code;
		flight.status = command.flight.status;
		flight.scheduledDep = command.flight.scheduledDep;
		flight.scheduledArr = command.flight.scheduledArr;
		flight.callsign = command.flight.callsign;
		flight.flightNumber = command.flight.flightNumber;
		flight.actualDep = command.flight.actualDep;
		flight.actualArr = command.flight.actualArr;
		flight.infoUrl = command.flight.infoUrl;
		flight.searchUrl = command.flight.searchUrl;
		context = command.context;
		webView = command.webView;
		extraData = command.extraData;
		callsign = command.callsign;
		offset = command.offset;
		hours = command.hours;
		anyDay = command.anyDay;
		planned = command.planned;
		return this;
	}

	/** Null after setAirportDep(null): a board request tells arrivals from departures by it. */
	public AirportItem getAirportDep() {
		return flight.airportDep;
	}

	public void setAirportDep(AirportItem airport) {
		flight.airportDep = airport;
	}

	public AirportItem getAirportArr() {
		return flight.airportArr;
	}

	public void setAirportArr(AirportItem airport) {
		flight.airportArr = airport;
	}

	public AirlineItem getAirline() {
		if (flight.airline == null)
			flight.airline = new AirlineItem();
		return flight.airline;
	}

	public void setAirline(AirlineItem airline) {
		flight.airline = airline != null ? airline : new AirlineItem();
	}

	public String getFlightNumber() {
		return flight.flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		flight.flightNumber = flightNumber != null ? flightNumber : "";
	}

	/** The departure date and time the request is for. */
	public Date getActualDep() {
		return flight.actualDep != null ? flight.actualDep : flight.scheduledDep;
	}

	public void setActualDep(Date date) {
		flight.actualDep = date;
	}

	public Date getActualArr() {
		return flight.actualArr;
	}

	public void setActualArr(Date date) {
		flight.actualArr = date;
	}

	/** The flight this request is for (the template itself, not a copy). */
	public FlightItem getFullFlight() {
		return flight;
	}

	/** The criteria FlightsFilter matches results against. */
	public FlightItem getFlightTemplate() {
		return flight;
	}

	public String getFlightUrl() {
		return flight.infoUrl;
	}

	public String getSearchUrl() {
		return flight.searchUrl;
	}

	/** Search by flight: airline and flight number are given. */
	public boolean isTemplateFlightStatusDep() {
		return !TextUtils.isEmpty(getAirline().code) && !TextUtils.isEmpty(flight.flightNumber);
	}

	/** Search by route: both airports are given. */
	public boolean isTemplateFlightStatusRoute() {
		return hasCode(flight.airportDep) && hasCode(flight.airportArr);
	}

	/** At least one of the airports is given. */
	public boolean isPartiallyTemplateFlightStatusRoute() {
		return hasCode(flight.airportDep) || hasCode(flight.airportArr);
	}

	/** One of the airports is a city hub (all airports of a city). */
	public boolean isHubSearch() {
		return (flight.airportDep != null && flight.airportDep.isHub) || (flight.airportArr != null && flight.airportArr.isHub);
	}

	private static boolean hasCode(AirportItem airport) {
		return airport != null && !TextUtils.isEmpty(airport.code);
	}

	/** Enough is given for a search. */
	public boolean isSearchTemplateFull() {
		return isTemplateFlightStatusDep() || isTemplateFlightStatusRoute() || isPartiallyTemplateFlightStatusRoute();
	}
}
