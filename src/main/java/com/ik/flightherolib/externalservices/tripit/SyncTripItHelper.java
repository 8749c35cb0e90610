package com.ik.flightherolib.externalservices.tripit;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.TripItItem;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.OAuthConsumer;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads the user's TripIt trips with the OAuth tokens TripItDialog stored in TripitSession and
 * keeps their flights as favourites; exports a new favourite flight to TripIt.
 */
public class SyncTripItHelper {

	public static final String API_URL = "https://api.tripit.com/v1/";
	public static final String CONSUMER_KEY = "YOUR_TRIPIT_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TRIPIT_CONSUMER_SECRET";

	public static final SyncTripItHelper INSTANCE = new SyncTripItHelper();

	/**
	 * A traveler profile as TripIt lists it on a trip (invitee) or in the reply (client).
	 */
	public static class ProfileItem {
		public String profileRef = "";
		public boolean isTraveler;
		public boolean isOwner;
		public boolean isClient;
	}

	/**
	 * A trip id with its invitees: profile ref to the owner flag.
	 */
	public static class TripItObject {
		public String id = "";
		public final Map<String, Boolean> invitees = new HashMap<String, Boolean>();
	}

	public AsyncTask<Void, Void, List<FlightItem>> syncTask;

	public static SyncTripItHelper getInstance() {
		return INSTANCE;
	}

	public static TripitSession getSession() {
		return new TripitSession(FlightHero.getInstance());
	}

	public static boolean isConnected() {
		return getSession().isData() && SettingsDataHelper.isTripItSyncEnabled();
	}

	/**
	 * With sync on and a connected account, replaces the TripIt favourites with the flights of the
	 * trips TripIt lists now. Completed trips count when "Synchronize completed flights" is on,
	 * trips shared with the user when "Sync shared trips" is on.
	 */
	public void syncAll() {
		if (!isConnected() || !WebData.isNetworkAvailable()) {
			return;
		}
		if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		syncTask = new SyncTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The same as a sync, started by the user: shows progress while it runs and tells how many
	 * flights came in.
	 */
	public void importFromTripIt(final View progress) {
		if (!getSession().isData()) {
			return;
		}
		if (!WebData.isNetworkAvailable()) {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
			return;
		}
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		syncTask = new SyncTask(progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class SyncTask extends AsyncTask<Void, Void, List<FlightItem>> {
		public final View progress;

		public SyncTask(View progress) {
			this.progress = progress;
		}

		@Override
		protected List<FlightItem> doInBackground(Void... voids) {
			try {
				List<FlightItem> flights = loadFlights();
				return DBActionsController.insertTripitFlightsToFavourites(flights);
			} catch (IOException e) {
				L.logE("SyncTripItHelper", e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<FlightItem> flights) {
			if (progress != null) {
				progress.setVisibility(View.GONE);
				Toast.makeText(FlightHero.getInstance(), flights == null
						? FlightHero.getInstance().getString(R.string.loading_failed)
						: String.valueOf(flights.size()), Toast.LENGTH_LONG).show();
			}
			if (flights != null) {
				BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
			}
		}
	}

	/**
	 * The flights of every trip the user owns, in the order TripIt lists the trips.
	 */
	public List<FlightItem> loadFlights() throws IOException {
		boolean past = SettingsDataHelper.getData("Synchronize completed flights") > 0;
		boolean shared = SettingsDataHelper.getData("Sync shared trips") > 0;
		ObjectMapper mapper = new ObjectMapper();
		List<FlightItem> flights = new ArrayList<FlightItem>();
		Set<String> tripIds = new LinkedHashSet<String>();
		// TripIt lists upcoming and completed trips separately.
		for (boolean completed : past ? new boolean[]{false, true} : new boolean[]{false}) {
			JsonNode trips = mapper.readTree(request("GET", API_URL + "list/trip/traveler/" + (shared ? "all" : "true")
					+ "/past/" + completed + "/format/json", null));
			if (trips.has("Trip")) {
				tripIds.addAll(new TripArrayParser().parse(trips));
			}
		}
		for (String tripId : tripIds) {
			JsonNode trip = mapper.readTree(request("GET", API_URL + "get/trip/id/" + tripId
					+ "/include_objects/true/format/json", null));
			flights.addAll(new FlightArrayParser().parse(trip));
		}
		return flights;
	}

	/**
	 * Adds a favourite flight that did not come from TripIt to the user's TripIt account, in the
	 * background. The TripIt ids of the new air object go into the flight's tripitItem.
	 */
	public void exportToTripIt(final FlightItem item) {
		if (item == null || item.isTripit || !isConnected() || !WebData.isNetworkAvailable()) {
			return;
		}
		final String json = buildAirObject(item);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					JsonNode reply = new ObjectMapper().readTree(request("POST", API_URL + "create/format/json",
							"json=" + URLEncoder.encode(json, "UTF-8")));
					JsonNode air = reply.path("AirObject");
					if (air.has("id")) {
						if (item.tripitItem == null) {
							item.tripitItem = new TripItItem();
						}
						item.tripitItem.type = TripItItem.TripItTypes.Air;
						item.tripitItem.code = air.path("id").asText();
						item.tripitItem.externalCode = air.path("trip_id").asText();
					}
				} catch (IOException e) {
					L.logE("SyncTripItHelper", e.getMessage(), e);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static String buildAirObject(FlightItem item) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
		Map<String, Object> segment = new HashMap<String, Object>();
		if (item.scheduledDep != null) {
			Map<String, String> start = new HashMap<String, String>();
			start.put("date", date.format(item.scheduledDep));
			start.put("time", time.format(item.scheduledDep));
			segment.put("StartDateTime", start);
		}
		if (item.scheduledArr != null) {
			Map<String, String> end = new HashMap<String, String>();
			end.put("date", date.format(item.scheduledArr));
			end.put("time", time.format(item.scheduledArr));
			segment.put("EndDateTime", end);
		}
		segment.put("start_airport_code", item.airportDep != null ? item.airportDep.code : "");
		segment.put("end_airport_code", item.airportArr != null ? item.airportArr.code : "");
		segment.put("marketing_airline_code", item.airline != null ? item.airline.code : "");
		segment.put("marketing_flight_number", item.flightNumber);
		Map<String, Object> air = new HashMap<String, Object>();
		air.put("display_name", item.getCodeNumberPure());
		air.put("Segment", segment);
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("AirObject", air);
		try {
			return new ObjectMapper().writeValueAsString(root);
		} catch (IOException e) {
			return "{}";
		}
	}

	/**
	 * One OAuth-signed call with the stored tokens. Anything but 200 is an IOException.
	 */
	public static String request(String method, String url, String formBody) throws IOException {
		TripitSession session = getSession();
		OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(session.getAccessToken(), session.getTokenSecret());
		HttpURLConnection connection = (HttpURLConnection) new URL(UserPreferences.route(url)).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			if (formBody != null) {
				HttpParameters params = new HttpParameters();
				params.putAll(OAuth.decodeForm(formBody), true);
				consumer.setAdditionalParameters(params);
			}
			consumer.sign(connection);
			if (formBody != null) {
				// Set after signing: the signer would try to read a form body from the connection,
				// which has none to give.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(formBody.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("TripIt answered " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (oauth.signpost.exception.OAuthException e) {
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}
}
