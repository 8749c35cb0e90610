/*
 * Implements the flight data backend as blocking calls. Each flight, schedule, airport and delay
 * method builds a path on the flex host and runs it through get, which returns the parsed value or
 * null. get also records the failure in the shared lastError, so callers can tell a failed request
 * from an empty answer. Parsed flights go through complete, which attaches database records, an
 * info path, the fetch time and a regenerated code, then localizes the list. Board searches and
 * board delay indexes go to radarRest, and nearby flights go to virtualRadarRest.
 */
package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.apihelper.ApiHelper;
import com.apihelper.JsonRequest;
import com.apihelper.Request;
import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.parsers.flightstats.AirportParser;
import com.ik.flightherolib.rest.parsers.flightstats.ArrayAirportsParser;
import com.ik.flightherolib.rest.parsers.flightstats.ArrayFlightParser;
import com.ik.flightherolib.rest.parsers.flightstats.ArrayFlightScheduleParser;
import com.ik.flightherolib.rest.parsers.flightstats.DelayIndexesParser;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The flight data backend MultiRestStrategy hands out. Flight status, route and airport searches,
 * schedules, connections, airports and delay indexes come from the FlightStats-style JSON API
 * (parsers/flightstats and parsers/flightcomposite); airport boards and the board-style delay
 * indexes from FlightRadarRest; flights near a point from VirtualRadarRest.
 */
public class HybridFlightRestJSON extends MultiRestStrategy.DefaultRequestExecuter {

	/**
	 * Every path passed to get is appended to this host.
	 */
	public static final String FLEX_DOMAIN = "https://api.flightstats.com";

	/**
	 * Positional placeholders are filled by String.format or CustomizeUrlHelper.customizeAirline.
	 * The third one is always a day produced by day().
	 */
	private static final String FLIGHT_STATUS_URL = "/flex/flightstatus/rest/v2/json/flight/status/%1$s/%2$s/dep/%3$s?utc=false";
	private static final String ROUTE_STATUS_URL = "/flex/flightstatus/rest/v2/json/route/status/%1$s/%2$s/dep/%3$s?utc=false&numHours=24";
	private static final String AIRPORT_STATUS_URL = "/flex/flightstatus/rest/v2/json/airport/status/%1$s/%2$s/%3$s/0?utc=false&numHours=24";
	private static final String FLIGHT_SCHEDULE_URL = "/flex/schedules/rest/v1/json/flight/%1$s/%2$s/departing/%3$s?utc=false";
	private static final String ROUTE_SCHEDULE_URL = "/flex/schedules/rest/v1/json/from/%1$s/to/%2$s/departing/%3$s?utc=false";
	private static final String CONNECTIONS_URL = "/flex/connections/rest/v2/json/connecting/from/%1$s/to/%2$s/departing/%3$s?numHours=24&maxConnections=1";
	/**
	 * AIRPORTS_NEAREST_URL is filled as longitude, latitude and then radius, the order
	 * airportsNearestSync passes them.
	 */
	private static final String DELAY_INDEX_URL = "/flex/delayindex/rest/v1/json/airports/%1$s";
	private static final String AIRPORT_URL = "/flex/airports/rest/v1/json/iata/%1$s";
	private static final String AIRPORTS_NEAREST_URL = "/flex/airports/rest/v1/json/withinRadius/%1$s/%2$s/%3$s";

	public FlightRadarRest radarRest = new FlightRadarRest();
	public VirtualRadarRest virtualRadarRest = new VirtualRadarRest();

	/** The last request's error, null after a successful one. */
	public volatile com.apihelper.Error lastError;

	/**
	 * Month and day are not zero-padded, e.g. month 3 and day 5 give ".../3/5". A null date means
	 * today in the device's default time zone.
	 */
	private static String day(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d");
		return format.format(date != null ? date : new Date());
	}

	/** Airport code as the service takes it; hubs carry their city code. */
	private static String airportCode(AirportItem airport) {
		// Strips underscores, e.g. a hub code "NYC_" is sent as "NYC".
		return airport.code.replace("_", "");
	}

	/** Sends a GET for path on the flex host on this thread; null when it failed. */
	public <T> T get(String path, JsonParser<T> parser) {
		// lastError is cleared first so it reflects only this call. The error listener sets it
		// again on failure.
		lastError = null;
		// With no response listener, requestExecute hands back the parsed value directly. That
		// value is null on failure.
		return ApiHelper.requestExecute(new JsonRequest<T>(FLEX_DOMAIN + path, parser, null, new Request.ErrorListener() {
			@Override
			public void onError(com.apihelper.Error error) {
				lastError = error;
				L.log("HybridFlightRestJSON", String.valueOf(error));
			}
		}));
	}

	private String flightStatusPath(FlightSearchCommand command, Date date) {
		return CustomizeUrlHelper.customizeAirline(FLIGHT_STATUS_URL,
				new Object[]{command.getAirline().code, command.getFlightNumber(), day(date)});
	}

	/** Fills airports, airlines and aircraft from the database, the link to the flight's status and the fetch time. */
	private List<FlightItem> complete(List<FlightItem> flights) {
		// A null list passes through, so a failed request stays distinguishable from an empty
		// answer.
		if (flights == null)
			return null;
		// One timestamp for the whole batch gives every flight and leg the same cacheTime.
		long now = System.currentTimeMillis();
		for (FlightItem flight : flights) {
			if (flight instanceof FlightSchedule) {
				// Legs of a schedule are completed first, then the schedule itself.
				for (FlightItem leg : ((FlightSchedule) flight).flightLegs)
					completeFlight(leg, now);
			}
			completeFlight(flight, now);
		}
		FlightItemLocalizator.localizeData(flights);
		return flights;
	}

	private void completeFlight(FlightItem flight, long now) {
		// The database update runs first, so the airline checked below is already the database
		// record when one exists.
		ModelsUtils.updateFlightItemDb(flight);
		// Schedules get no info path. The stored path starts with "/flex/", the form flightSync
		// requests directly as a flight URL.
		if (flight.scheduledDep != null && !TextUtils.isEmpty(flight.airline.code) && !TextUtils.isEmpty(flight.flightNumber)
				&& !(flight instanceof FlightSchedule)) {
			flight.infoUrl = CustomizeUrlHelper.customizeAirline(FLIGHT_STATUS_URL,
					new Object[]{flight.airline.code, flight.flightNumber, day(flight.scheduledDep)});
		}
		flight.cacheTime = now;
		// A real service id is saved before generateCode rewrites code. Connections carry code "0"
		// from ConnectionsParser, so they keep no flightId.
		if (!TextUtils.isEmpty(flight.code) && !"0".equals(flight.code))
			flight.flightId = flight.code;
		flight.generateCode();
	}

	@Override
	public List<FlightItem> flightSearchSync(FlightSearchCommand command) {
		// A failed main request returns null. A command matching none of the three templates
		// yields an empty list.
		List<FlightItem> result = new ArrayList<>();
		String date = day(command.getActualDep());
		if (command.isTemplateFlightStatusDep()) {
			// planned selects the schedules endpoint with the composite parser. Otherwise the live
			// status endpoint is used.
			List<FlightItem> flights = command.planned
					? get(CustomizeUrlHelper.customizeAirline(FLIGHT_SCHEDULE_URL, new Object[]{command.getAirline().code, command.getFlightNumber(), date}),
					new com.ik.flightherolib.rest.parsers.flightcomposite.ArrayFlightParser())
					: get(flightStatusPath(command, command.getActualDep()), new ArrayFlightParser());
			if (flights == null)
				return null;
			result.addAll(flights);
		} else if (command.isTemplateFlightStatusRoute()) {
			String dep = airportCode(command.getAirportDep());
			String arr = airportCode(command.getAirportArr());
			List<FlightItem> direct = command.planned
					? get(String.format(ROUTE_SCHEDULE_URL, dep, arr, date), new com.ik.flightherolib.rest.parsers.flightcomposite.ArrayFlightParser())
					: get(String.format(ROUTE_STATUS_URL, dep, arr, date), new ArrayFlightParser());
			if (direct == null)
				return null;
			result.addAll(direct);
			// Connections are fetched after the direct flights. If this request fails it is
			// ignored, and the direct results are still returned.
			List<FlightItem> connections = get(String.format(CONNECTIONS_URL, dep, arr, date), new ConnectionsParser());
			if (connections != null)
				result.addAll(connections);
		} else if (command.isPartiallyTemplateFlightStatusRoute()) {
			// The departure airport wins when it has a code. Otherwise the arrival airport's board
			// is requested with "arr".
			boolean departure = command.getAirportDep() != null && !TextUtils.isEmpty(command.getAirportDep().code);
			AirportItem airport = departure ? command.getAirportDep() : command.getAirportArr();
			List<FlightItem> flights = get(String.format(AIRPORT_STATUS_URL, airportCode(airport), departure ? "dep" : "arr", date), new ArrayFlightParser());
			if (flights == null)
				return null;
			result.addAll(flights);
		}
		return complete(result);
	}

	@Override
	public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand command) {
		// Uses the same two templates as flightSearchSync but parses into FlightSchedule items.
		// Any other template gives an empty list, and a failed request gives null.
		String date = day(command.getActualDep());
		List<FlightItem> flights = null;
		if (command.isTemplateFlightStatusDep()) {
			flights = get(CustomizeUrlHelper.customizeAirline(FLIGHT_SCHEDULE_URL,
					new Object[]{command.getAirline().code, command.getFlightNumber(), date}), new ArrayFlightScheduleParser());
		} else if (command.isTemplateFlightStatusRoute()) {
			flights = get(String.format(ROUTE_SCHEDULE_URL, airportCode(command.getAirportDep()), airportCode(command.getAirportArr()), date),
					new ArrayFlightScheduleParser());
		} else {
			return new ArrayList<>();
		}
		return complete(flights);
	}

	/**
	 * The request's flight as the service has it now: the flight with the command's airline and
	 * number (or the one its info URL names) departing on the command's day, from the command's
	 * departure airport when it has one. Null when the request failed or no such flight exists.
	 */
	@Override
	public FlightItem flightSync(FlightSearchCommand command) {
		FlightItem template = command.getFullFlight();
		Date date = template.scheduledDep != null ? template.scheduledDep : command.getActualDep();
		List<FlightItem> flights;
		// A stored flex path, such as the infoUrl completeFlight sets, is requested as is, ahead
		// of any template.
		if (!TextUtils.isEmpty(command.getFlightUrl()) && command.getFlightUrl().startsWith("/flex/")) {
			flights = get(command.getFlightUrl(), new ArrayFlightParser());
		} else if (command.isTemplateFlightStatusDep()) {
			flights = get(flightStatusPath(command, date), new ArrayFlightParser());
		} else if (!TextUtils.isEmpty(command.callsign)) {
			// The callsign is tried only when there is neither a flex path nor an airline and
			// number.
			return callsignSync(command);
		} else {
			return null;
		}
		if (flights == null)
			return null;
		complete(flights);

		String depCode = command.getAirportDep() != null ? command.getAirportDep().code : "";
		FlightItem found = null;
		long bestDiff = Long.MAX_VALUE;
		for (FlightItem flight : flights) {
			// Codeshare entries are skipped unless the template is itself a codeshare, in which
			// case both kinds qualify.
			if (flight.isCodeshare != template.isCodeshare && !template.isCodeshare)
				continue;
			// Hub codes end with '_' and cover several airports, so they apply no departure
			// filter.
			if (!TextUtils.isEmpty(depCode) && !depCode.endsWith("_") && !depCode.equals(flight.airportDep.code))
				continue;
			// A different airline or number disqualifies a flight only when the command has an
			// airline code. With an empty code, every flight in the answer qualifies.
			if (!command.getAirline().code.equals(flight.airline.code) || !command.getFlightNumber().equals(flight.flightNumber))
				if (!TextUtils.isEmpty(command.getAirline().code))
					continue;
			// The closest scheduled departure wins, e.g. a template at 10:00 against flights at
			// 09:30 and 10:10 gives 30 and 10 minutes, and 10:10 is kept. Without times diff is 0,
			// and the strict comparison keeps the first qualifying flight.
			long diff = template.scheduledDep != null && flight.scheduledDep != null
					? Math.abs(flight.scheduledDep.getTime() - template.scheduledDep.getTime()) : 0;
			if (diff < bestDiff) {
				bestDiff = diff;
				found = flight;
			}
		}
		if (found == null)
			return null;
		if (!TextUtils.isEmpty(command.callsign) && TextUtils.isEmpty(found.callsign))
			found.callsign = command.callsign;
		// The fetched item is a new object, so the user's favourite, monitoring and push flags are
		// copied over from the template.
		found.isFav = template.isFav;
		found.isMonitored = template.isMonitored;
		found.isPushSubscribed = template.isPushSubscribed;
		return found;
	}

	/**
	 * Three letters, then digits with an optional trailing letter, e.g. "abc123x" gives group 1
	 * "abc" and group 2 "123x". A callsign of any other shape gets no lookup.
	 */
	private static final java.util.regex.Pattern CALLSIGN = java.util.regex.Pattern.compile("([A-Za-z]{3})(\\d+[A-Za-z]?)");

	/**
	 * The flight flying under a callsign (airline ICAO code and number, as the radar shows it):
	 * the one in the air now, else the one departing closest to now, yesterday or today (or, with
	 * anyDay, within a week either side).
	 */
	public FlightItem callsignSync(FlightSearchCommand command) {
		java.util.regex.Matcher m = CALLSIGN.matcher(command.callsign.trim());
		if (!m.matches())
			return null;
		// A non-custom database airline is sent by its code. Otherwise the three letters
		// themselves are sent with codeType=ICAO.
		AirlineItem airline = com.ik.flightherolib.database.DBConnector.getAirlineICAO(m.group(1).toUpperCase());
		String carrier = airline != null && !airline.isCustom ? airline.code : m.group(1).toUpperCase();
		String icaoSuffix = airline != null && !airline.isCustom ? "" : "&codeType=ICAO";
		// Without anyDay the loop runs offsets -1 and 0 (yesterday and today). With anyDay it runs
		// -7 through 7, which is 15 requests.
		int days = command.anyDay ? 7 : 1;
		long now = System.currentTimeMillis();
		FlightItem best = null;
		boolean failed = true;
		for (int offset = -days; offset <= (command.anyDay ? days : 0); offset++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, offset);
			List<FlightItem> flights = get(String.format(FLIGHT_STATUS_URL, carrier, m.group(2), day(day.getTime())) + icaoSuffix,
					new ArrayFlightParser());
			// A failed day is skipped. failed stays true only if every day's request failed.
			if (flights == null)
				continue;
			failed = false;
			for (FlightItem flight : complete(flights)) {
				if (flight.isCodeshare || flight.scheduledDepUtc == null)
					continue;
				// Status "E" outranks any other status. Between two with equal ranking, the actual
				// departure nearer to now wins, e.g. an "E" flight five hours away replaces a
				// non-"E" one an hour away.
				if (best == null || "E".equals(flight.status) && !"E".equals(best.status)
						|| "E".equals(flight.status) == "E".equals(best.status)
						&& Math.abs(flight.actualDepUtc.getTime() - now) < Math.abs(best.actualDepUtc.getTime() - now))
					best = flight;
			}
		}
		if (failed || best == null)
			return null;
		best.callsign = command.callsign;
		return best;
	}

	@Override
	public List<FlightPosition> flightsNearestSync(double lat, double lng) {
		return virtualRadarRest.flightsNearestSync(lat, lng);
	}

	@Override
	public List<FlightPosition> flightsNearestSync(double lat, double lng, int radiusMeters) {
		return virtualRadarRest.flightsNearestSync(lat, lng, radiusMeters);
	}

	/** Empty (never null) when the request failed: NearestStorage then falls back to the local database. */
	@Override
	public List<AirportItem> airportsNearestSync(double lat, double lng) {
		// Locale.US keeps a decimal point in the coordinates whatever the device locale.
		List<AirportItem> airports = get(String.format(java.util.Locale.US, AIRPORTS_NEAREST_URL, lng, lat, MultiRestStrategy.NEAREST_AIRPORTS_RADIUS_MILES),
				new ArrayAirportsParser());
		return airports != null ? airports : new ArrayList<AirportItem>();
	}

	@Override
	public AirportItem airportSync(String airportCode) {
		AirportItem airport = get(String.format(AIRPORT_URL, airportCode), new AirportParser());
		// The requested code overwrites the parsed one, so callers find the airport under the code
		// they asked for.
		if (airport != null)
			airport.code = airportCode;
		return airport;
	}

	/**
	 * The FlightStats delay index of the airport together with the board's departure and arrival
	 * delay indexes; null when both requests failed.
	 */
	@Override
	public DelayIndexes airportDelaysSync(String airportCode) {
		DelayIndexes delays = get(String.format(DELAY_INDEX_URL, airportCode), new DelayIndexesParser(airportCode));
		DelayIndexes board = null;
		// A ClassCastException from the board is logged and treated as no board data.
		try {
			board = radarRest.airportDelaysSync(airportCode);
		} catch (ClassCastException e) {
			L.logE(e);
		}
		// If the FlightStats-style request failed, the board result is returned alone, which may
		// itself be null.
		if (delays == null)
			return board;
		// -1 marks a board index that could not be obtained.
		delays.arrivalIndex = board != null ? board.arrivalIndex : -1;
		delays.departureIndex = board != null ? board.departureIndex : -1;
		return delays;
	}

	@Override
	public List<FlightItem> flightBoardSync(FlightSearchCommand command) {
		return radarRest.flightBoardSync(command);
	}

	@Override
	public List<FlightItem> flightBoardSync(String airportCode, FlightItem.DirectionMode direction, Date date, TimeZone timeZone, int availableFlights) {
		// Only one side of the route is set, chosen by direction. The date goes to the actual
		// departure or arrival to match. availableFlights becomes the command's offset, over a
		// 24-hour window.
		FlightSearchCommand command = new FlightSearchCommand();
		AirportItem airport = new AirportItem();
		airport.code = airportCode;
		if (direction == FlightItem.DirectionMode.DEPARTURE) {
			command.setAirportDep(airport);
			command.setAirportArr(null);
			command.setActualDep(date);
		} else {
			command.setAirportDep(null);
			command.setAirportArr(airport);
			command.setActualArr(date);
		}
		command.offset = availableFlights;
		command.hours = 24;
		return radarRest.flightBoardSync(command);
	}

	@Override
	public void preLoad(FlightSearchCommand data, MultiRestStrategy.OnLoadListener onLoad) {
		// The JSON service needs no page loaded beforehand.
		if (onLoad != null)
			onLoad.onLoad(false);
	}

	@Override
	public void postLoad(FlightSearchCommand data, MultiRestStrategy.OnLoadListener onLoad) {
		// Like preLoad, calls the listener with false at once.
		if (onLoad != null)
			onLoad.onLoad(false);
	}

	@Override
	public boolean shouldOnEmptyRepeatRequest(FlightSearchCommand data) {
		// The service answers completely at once; an empty answer is final.
		return false;
	}

	/**
	 * Reads "connections" (each a "scheduledFlights" array of legs, plus the shared "appendix")
	 * into FlightSchedule items of type CONNECTION.
	 */
	public static class ConnectionsParser extends JsonParser<List<FlightItem>> {
		@Override
		public List<FlightItem> parse(JsonNode root) {
			// The shared appendix is parsed once into these maps. Every leg parser call reads
			// airports and airlines from them.
			List<FlightItem> result = new ArrayList<>();
			com.ik.flightherolib.rest.parsers.flightcomposite.ArrayFlightParser legParser =
					new com.ik.flightherolib.rest.parsers.flightcomposite.ArrayFlightParser();
			Map<String, AirportItem> airports = new HashMap<>();
			Map<String, AirlineItem> airlines = new HashMap<>();
			legParser.flightParser.parseFlightsAppendix(airports, airlines, root);
			for (JsonNode connection : root.path("connections")) {
				FlightSchedule schedule = new FlightSchedule();
				schedule.flightType = FlightTypes.CONNECTION;
				for (JsonNode legNode : connection.path("scheduledFlights")) {
					FlightItem leg = legParser.parseItem(legNode, airports, airlines);
					if (leg != null)
						schedule.add(leg);
				}
				// A connection with no parsable legs is dropped rather than added empty.
				if (schedule.flightLegs.isEmpty())
					continue;
				FlightItem first = schedule.getFirst();
				FlightItem last = schedule.getLast();
				// The departure-side fields come from the first leg and the arrival-side fields
				// from the last.
				schedule.airportDep = first.airportDep;
				schedule.airportArr = last.airportArr;
				schedule.scheduledDep = first.scheduledDep;
				schedule.scheduledArr = last.scheduledArr;
				schedule.scheduledDepUtc = first.scheduledDepUtc;
				schedule.scheduledArrUtc = last.scheduledArrUtc;
				schedule.actualDep = first.actualDep;
				schedule.actualArr = last.actualArr;
				schedule.actualDepUtc = first.actualDepUtc;
				schedule.actualArrUtc = last.actualArrUtc;
				schedule.departureDateFrom = first.scheduledDep;
				schedule.arrivalDateTo = last.scheduledArr;
				schedule.status = first.status;
				// Code "0" keeps completeFlight from storing a flightId for the connection.
				schedule.code = "0";
				// Minutes between the first leg's arrival and the second leg's departure, e.g.
				// 12:00 to 13:30 UTC gives 90. Only the first layover is measured.
				if (schedule.flightLegs.size() > 1 && schedule.flightLegs.get(1).scheduledDepUtc != null && first.scheduledArrUtc != null)
					schedule.connectionTime = (schedule.flightLegs.get(1).scheduledDepUtc.getTime() - first.scheduledArrUtc.getTime()) / 60000L;
				// The answer's elapsedTime is used when present. Otherwise the time is computed
				// from UTC times, e.g. 08:00 to 14:45 gives 405, or 0 when either time is missing.
				schedule.totalTime = connection.path("elapsedTime").asInt(
						last.scheduledArrUtc != null && first.scheduledDepUtc != null
								? (int) ((last.scheduledArrUtc.getTime() - first.scheduledDepUtc.getTime()) / 60000L) : 0);
				result.add(schedule);
			}
			return result;
		}
	}
}
