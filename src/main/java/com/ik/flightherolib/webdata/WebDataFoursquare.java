/*
 * Builds Foursquare v2 request URLs from criteria objects and runs venue-detail, venue-search and
 * check-in calls through the inherited WebData helpers. Each request method follows the same path:
 * return null when the network is unavailable or the body is empty, read meta.code with the
 * bundled JSONObject, and on 200 hand the response subtree from the Jackson parse to a model's
 * parse method. A 400 or 401 whose errorType is invalid_auth throws IllegalArgumentException("bad
 * token"), and every other outcome returns null. Callers must therefore treat null as "no data"
 * and catch IllegalArgumentException to detect a rejected token.
 */
package com.ik.flightherolib.webdata;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ik.flightherolib.externalservices.foursquare.criterias.CheckInCriteria;
import com.ik.flightherolib.externalservices.foursquare.criterias.VenuesCriteria;
import com.ik.flightherolib.externalservices.foursquare.models.Checkin;
import com.ik.flightherolib.externalservices.foursquare.models.Venue;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;
import com.ik.flightherolib.utils.LightConvertor;
import com.social.lib.socialsharing.twitter.extpack.winterwell.json.JSONException;
import com.social.lib.socialsharing.twitter.extpack.winterwell.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebDataFoursquare extends WebData {

	/**
	 * Sent as the v parameter by every URL template and by the check-in POST, so changing it
	 * affects all requests at once.
	 */
	public static final String FOURSQUARE_API_VERSION = "20130924";
	public static final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

	// url for getting complete information about selected venue
	public static final String FOURSQUARE_VENUE_DETAILS = "https://api.foursquare.com/v2/venues/%1$s?client_id="
			+ CLIENT_ID + "&client_secret="
			+ CLIENT_SECRET + "&v=" + FOURSQUARE_API_VERSION;

	// base url for venue search
	public static final String FOURSQUARE_VENUE_SEARH = "https://api.foursquare.com/v2/venues/search?";

	/**
	 * Seven positional slots in order: latitude, longitude, query, limit, radius, comma-joined
	 * category ids and the user's OAuth token. This template authenticates with the token rather
	 * than the client id and secret.
	 */
	public static final String FOURSQUARE_VENUE_AIRPORT = "https://api.foursquare.com/v2/venues/search?&ll=%1$s,%2$s&"
			+ "query=%3$s&limit=%4$s&radius=%5$s&categoryId=%6$s&oauth_token=%7$s&v="
			+ FOURSQUARE_API_VERSION;

	// url for getting list of places which were things in destination airport
	public static final String FOURSQUARE_VENUE_PLACES = "https://api.foursquare.com/v2/venues/search?"
			+ "client_id=" + CLIENT_ID
			+ "&client_secret="	+ CLIENT_SECRET
			+ "&v=" + FOURSQUARE_API_VERSION
			+ "&ll=%1$s,%2$s&limit=%3$s&radius=%4$s&";

	// url for checkin on venue
	public static final String FOURSQUARE_CHECKIN = "https://api.foursquare.com/v2/checkins/add";

	/**
	 * Substitutes the id into the %1$s path segment; String.format does no URL encoding.
	 */
	public static String createFoursquareVenueDetailsUrl(String venueId) {
		return String.format(FOURSQUARE_VENUE_DETAILS, venueId);
	}

	public static String createFoursquarePlacesUrl(VenuesCriteria venueCriteria,
			String categoryId) {

		// Latitude and longitude fill the ll pair, and quantity and radius fill limit and radius.
		String url = String.format(FOURSQUARE_VENUE_PLACES,
				venueCriteria.getLocation().getLatitude(),
				venueCriteria.getLocation().getLongitude(),
				venueCriteria.getQuantity(), venueCriteria.getRadius());

		// With a null categoryId the search is not filtered by category.
		if (categoryId != null) {
			url += "&categoryId=" + categoryId;
		}

		return url;
	}

	public static String createFoursquareAirportCheckinUrl(VenuesCriteria venueCriteria,
			String authToken) {

		// The category list becomes one comma-separated value for the single categoryId slot.
		String categoriesStr = LightConvertor.join(venueCriteria.getCategories(), ",");
		return String.format(FOURSQUARE_VENUE_AIRPORT,
				venueCriteria.getLocation().getLatitude(),
				venueCriteria.getLocation().getLongitude(), venueCriteria.getQuery(),
				venueCriteria.getQuantity(), venueCriteria.getRadius(), categoriesStr,
				authToken);
	}

	/**
	 * Fetches one venue by id and maps response.venue into a new Venue through Venue.parse, whose
	 * return value is what the caller gets.
	 */
	public static Venue getVenueDetails(String venueId) throws IllegalArgumentException,
			JsonParseException, JsonMappingException, IOException {

		if (!isNetworkAvailable()) {
			return null;
		}

		String url = createFoursquareVenueDetailsUrl(venueId);
		String result = requestGetWithTimeout(url);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		JSONObject jVenueObject = new JSONObject(result);
		// The status is read from the raw JSON before the Jackson parse, so error responses are
		// never mapped into a model.
		int code = getFoursquareReturnCode(jVenueObject);
		if (code == 200) {
			JsonNode node = parse(result);
			JsonNode nodeVenue = node.path("response").path("venue");
			Venue venue = new Venue();
			return venue.parse(nodeVenue);
		} else if (code == 400 || code == 401) {
			// Only an invalid_auth error escalates to an exception; any other 400 or 401 falls
			// through to null.
			if (isFoursquareTokenNotValid(jVenueObject)) {
				throw new IllegalArgumentException("bad token");
			}
		}
		return null;
	}

	/**
	 * Takes a complete search URL, as produced by either URL builder above, and maps each element
	 * of response.venues to a VenueShort. A 200 response with no venues gives an empty list, which
	 * differs from the null returned when offline or on error.
	 */
	public static ArrayList<VenueShort> getVenues(String url) throws IllegalArgumentException, JsonParseException,
			JsonMappingException, IOException, JSONException {

		if (!isNetworkAvailable()) {
			return null;
		}
		String result = requestGetWithTimeout(url);
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		ArrayList<VenueShort> list = new ArrayList<VenueShort>();
		Iterator<JsonNode> iterator;
		JsonNode venuesNode;

		JSONObject jVenueObject = new JSONObject(result);
		int code = getFoursquareReturnCode(jVenueObject);
		if (code == 200) {
			JsonNode node = parse(result);
			JsonNode newresult = node.path("response").path("venues");
			iterator = newresult.iterator();
			// Elements are added in response order, one VenueShort per element.
			while (iterator.hasNext()) {
				venuesNode = iterator.next();
				VenueShort venueShort = new VenueShort();
				list.add(venueShort.parse(venuesNode));
			}
			return list;
		} else if (code == 400 || code == 401) {
			if (isFoursquareTokenNotValid(jVenueObject)) {
				throw new IllegalArgumentException("bad token");
			}
		}
		return null;
	}

	/**
	 * meta.code is read as a string and converted, for example "200" to 200; non-numeric text
	 * throws NumberFormatException.
	 */
	public static int getFoursquareReturnCode(JSONObject json) {
		JSONObject meta = json.getJSONObject("meta");
		String code = meta.getString("code");
		return Integer.parseInt(code);
	}

	/**
	 * Called only after a 400 or 401 status, and relies on meta carrying an errorType entry.
	 */
	public static boolean isFoursquareTokenNotValid(JSONObject json) {
		JSONObject meta = json.getJSONObject("meta");
		String errorType = meta.getString("errorType");
		if (errorType.equals("invalid_auth")) {
			return true;
		}
		return false;
	}

	/**
	 * POSTs form parameters to checkins/add with the user's token and maps response.checkin on
	 * success. The same status handling as the GET methods applies.
	 */
	public static Checkin checkin(CheckInCriteria checkinCriteria, String authToken) throws JsonParseException,
			JsonMappingException, IOException, IllegalArgumentException {

		if (!isNetworkAvailable()) {
			return null;
		}
		// The capacity of 6 matches the most parameters added below: v, venueId, broadcast, ll,
		// the optional shout and oauth_token.
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);

		params.add(new BasicNameValuePair("v", FOURSQUARE_API_VERSION));
		params.add(new BasicNameValuePair("venueId", checkinCriteria.getVenueId()));
		params.add(new BasicNameValuePair("broadcast", checkinCriteria.getBroadcast()));
		// Builds ll as "latitude,longitude", for example 40.64 and -73.78 give "40.64,-73.78".
		params.add(new BasicNameValuePair("ll", new StringBuffer("" + checkinCriteria.getLocation().getLatitude())
		.append(",").append("" + checkinCriteria.getLocation().getLongitude()).toString()));
		// The shout parameter is sent only when one is set.
		if (checkinCriteria.getShout() != null) {
			params.add(new BasicNameValuePair("shout", checkinCriteria.getShout()));
		}
		params.add(new BasicNameValuePair("oauth_token", authToken));

		String result = requestPostWithTimeout(FOURSQUARE_CHECKIN, params);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		JSONObject jCheckinObject = new JSONObject(result);
		int code = getFoursquareReturnCode(jCheckinObject);
		if (code == 200) {
			JsonNode node = parse(result);
			JsonNode checkinInfo = node.path("response").path("checkin");
			Checkin foursquareCheckin = new Checkin();
			// The Checkin is filled in place, and this instance is returned rather than the value
			// parse returns.
			foursquareCheckin.parse(checkinInfo);
			return foursquareCheckin;

		} else if (code == 400 || code == 401) {
			if (isFoursquareTokenNotValid(jCheckinObject)) {
				throw new IllegalArgumentException("bad token");
			}
		}
		return null;
	}
}
