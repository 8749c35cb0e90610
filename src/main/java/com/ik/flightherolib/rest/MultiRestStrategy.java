/*
 * Holds the one shared RequestExecuter that the rest of the library gets through request(), along
 * with the constants and date formats its implementations share. RequestExecuter lists the
 * blocking lookups for flights, nearby flights and airports, airport delays, boards and config
 * content, plus hooks called before and after a load. DefaultRequestExecuter fills in fallbacks,
 * so a subclass only has to write the lookups it really serves. Because executer is public, static
 * and not final, assigning a new implementation changes what every later request() call returns.
 */
package com.ik.flightherolib.rest;

import com.apihelper.ApiHelper;
import com.apihelper.JsonRequest;
import com.apihelper.Request;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.loadservices.LoadConfig;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.parsers.flightstats.AddContentParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MultiRestStrategy {

	public static final int NEAREST_FLIGHTS = 200;

	/**
	 * VirtualRadarRest sends this value, in miles, as the upper distance bound of its
	 * nearest-flights query when no radius is given.
	 */
	public static final int NEAREST_AIRPORTS_RADIUS_MILES = 150;

	public static final int FLIGHTSTATS_RESOURCE = 1;

	public static final int FLIGHTAWARE_RESOURCE = 2;

	public static int countReviewDialog;

	/**
	 * SimpleDateFormat keeps internal state while parsing, so these shared instances need outside
	 * synchronization if several threads use them at once.
	 */
	public static final SimpleDateFormat SDF_PARSE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public static final SimpleDateFormat SDF_PARSE_SHORT = new SimpleDateFormat("yyyy-MM-dd");

	public static final SimpleDateFormat SDF_PARSE_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public static final SimpleDateFormat SDF_PARSE_CONNECTION_DATE = new SimpleDateFormat("yyyy-MM-dd");

	public static final SimpleDateFormat SDF_PARSE_CONNECTION_TIME = new SimpleDateFormat("HH:mm:ss.SSS");

	/**
	 * request() returns whatever this field holds when it is called, so callers should not keep
	 * the result if the executer can be swapped.
	 */
	public static RequestExecuter executer = new HybridFlightRestJSON();

	public static RequestExecuter request() {
		return executer;
	}

	public interface RequestExecuter {
		List<FlightItem> flightScheduleSearchSync(FlightSearchCommand data);

		List<FlightItem> flightSearchSync(FlightSearchCommand data);

		FlightItem flightSync(final FlightSearchCommand data);

		/**
		 * Get flights near the point with coordinates @lat,@lng
		 */
		List<FlightPosition> flightsNearestSync(double lat, double lng);



		/**
		 * @see #flightsNearestSync(double, double)
		 */
		List<FlightPosition> flightsNearestSync(double lat, double lng, int radiusMeters);

		/**
		 * Get airports near to the point with coordinates @lat,@lng
		 */
		List<AirportItem> airportsNearestSync(double lat, double lng);

		/**
		 * Get airport by @airportCode
		 */
		AirportItem airportSync(String airportCode);

		/**
		 * Get delays on airport
		 */
		DelayIndexes airportDelaysSync(String airportCode);

		void configAddContentSync(LoadConfig loadConfig, Map<String, Long> from, Map<String, Long> to);

		void preLoad(FlightSearchCommand data, OnLoadListener onLoad);

		void postLoad(FlightSearchCommand data, OnLoadListener onLoad);

		List<FlightItem> flightBoardSync(FlightSearchCommand flightSearchCommand);

		List<FlightItem> flightBoardSync(String airportCode, FlightItem.DirectionMode direction, Date date, TimeZone timeZone, int availableFlights);

		boolean shouldOnEmptyRepeatRequest(FlightSearchCommand data);
	}

	/**
	 * Subclasses must still supply the search, flight, two-argument nearest-flights, airport,
	 * nearby-airport and delay lookups. Everything else here has a default.
	 */
	public static abstract class DefaultRequestExecuter implements RequestExecuter {

		@Override
		public void configAddContentSync(LoadConfig loadConfig, Map<String, Long> from, Map<String, Long> to) {
			// The listener slot is null, so the result is used only through what AddContentParser
			// does with the from and to maps. On error, a "loading failed" toast is shown instead.
			ApiHelper.requestExecute(new JsonRequest<>(loadConfig.getConfigUrl(), new AddContentParser(from, to), null, new Request.ErrorListener() {
				@Override
				public void onError(com.apihelper.Error error) {
					com.ik.flightherolib.FlightHero.showToast(FlightHero.getInstance().getResources().getString(R.string.loading_failed), false);
				}
			}));
		}

		@Override
		public List<FlightPosition> flightsNearestSync(double lat, double lng, int radiusMeters) {
			// The radius is ignored here and the call falls back to the two-argument search.
			// VirtualRadarRest overrides this to use the radius.
			return flightsNearestSync(lat, lng);
		}

		@Override
		public List<FlightItem> flightBoardSync(FlightSearchCommand flightSearchCommand) {
			// Both board overloads return null by default, so callers must check for null.
			return null;
		}

		@Override
		public List<FlightItem> flightBoardSync(String airportCode, FlightItem.DirectionMode direction, Date date, TimeZone timeZone, int availableFlights) {
			return null;
		}

		@Override
		public void postLoad(FlightSearchCommand data, OnLoadListener onLoad) {
		}

		@Override
		public void preLoad(FlightSearchCommand data, OnLoadListener onLoad) {
		}

		@Override
		public boolean shouldOnEmptyRepeatRequest(FlightSearchCommand data) {
			// By default an empty result is never requested again.
			return false;
		}
	}

	public interface OnLoadListener {
		void onLoad(boolean interactive);
	}

}
