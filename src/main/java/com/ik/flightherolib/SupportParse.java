/*
 * Loads the support sections (info, contacts and FAQ) from a server at most once per calendar day
 * and keeps them as JSON in shared settings. When offline, getDataParse only fills empty fields
 * from the cache and returns without running the callback. When online, a background task reads
 * the cache and, if it is stale, fetches over HTTP, retrying with https after a non-200 reply.
 * onPostExecute then sorts the sections by Type, persists them and runs the callback. The static
 * isLoaded flag, set by the cache check and by persistSupport, decides whether a fetched body is
 * parsed.
 */
package com.ik.flightherolib;

import com.ik.flightherolib.utils.UserPreferences;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportParse {

	public static final SupportParse INSTANCE = new SupportParse();
	public static final String SUPPORT_URL = "http://203.0.113.10:81/static/content/AirportsParse/support";

	/**
	 * Filled from the cache only while null, and replaced by whichever section the server returns.
	 */
	public JSONObject Info;
	public JSONObject Contacts;
	public JSONObject FAQ;

	/**
	 * Static, so it is shared across instances; onPostExecute reads the value that doInBackground
	 * set.
	 */
	public static boolean isLoaded = false;

	public static final String SUPPORT = "Support";

	public static synchronized SupportParse getInstance() {
		return INSTANCE;
	}

	public void getDataParse(final Runnable callback) {

		if (!WebData.isNetworkAvailable()) {
			loadCachedSupport();
			return;
		}

		try {

			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

				@Override
				public String doInBackground(Void... params) {
					String body = "";

					// A cache stamped with today's day skips the network, and the true flag then
					// skips parsing as well.
					isLoaded = loadCachedSupport();
					if (!isLoaded) {
						try {
							HttpParams httpParameters = new BasicHttpParams();

							// Timeout in milliseconds until a connection is
							// established.
							int timeoutConnection = 3000;
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, timeoutConnection);
							// Socket timeout (SO_TIMEOUT) in milliseconds
							// for waiting for data.
							int timeoutSocket = 5000;
							HttpConnectionParams.setSoTimeout(httpParameters,
									timeoutSocket);

							DefaultHttpClient httpclient = new DefaultHttpClient(
									httpParameters);
							try {
							HttpResponse response = httpclient
									.execute(new HttpGet(UserPreferences.route(SUPPORT_URL)));

							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								body = EntityUtils.toString(response
										.getEntity());
							} else {
								if (response.getEntity() != null)
									response.getEntity().consumeContent();
								// A non-200 reply leads to one more attempt, on a separate client,
								// with the URL's http turned into https.
								DefaultHttpClient secureClient = new DefaultHttpClient(httpParameters);
								try {
								HttpResponse secureResponse = secureClient
										.execute(
												new HttpGet(UserPreferences.route(SUPPORT_URL.replace(
														"http", "https"))));
								if (secureResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
									body = EntityUtils.toString(secureResponse
											.getEntity());
								} finally {
									secureClient.getConnectionManager().shutdown();
								}
							}
							} finally {
								// Shutting down releases the connections whether or not the
								// request threw.
								httpclient.getConnectionManager().shutdown();
							}
						} catch (Exception e) {
						
						}
					}
					// Stays empty on a fresh cache or any failure, which onPostExecute treats as
					// nothing to parse.
					return body;
				}

				@Override
				public void onPostExecute(String body) {
					if (!isLoaded)
						if (body.length() > 0)
							try {
								JSONArray array = new JSONArray(body);
								for (int i = 0; i < array.length(); i++) {
									JSONObject section = array.getJSONObject(i);
									// Unknown types are ignored, and a repeated type overwrites
									// the earlier section.
									if (section.getString("Type").equals("info"))
										Info = section;
									else if (section.getString("Type")
											.equals("contacts"))
										Contacts = section;
									else if (section.getString("Type").equals("faq"))
										FAQ = section;
								}
								persistSupport();
							} catch (JSONException e) {
								e.printStackTrace();
							}
					// Runs after a successful parse, a JSON error, an empty body or a fresh cache
					// alike.
					callback.run();
				}
			};

			task.execute();

		} catch (Exception e) {
		}

	}

	/**
	 * Freshness compares the stored day of month with today's, so a cache stamped 5 counts as
	 * fresh on the 5th of any month. Only null fields are filled; if the stored JSON cannot be
	 * read, the method returns false.
	 */
	public final boolean loadCachedSupport() {
		boolean isFresh = false;
		try {
			JSONObject support = new JSONObject(SettingsDataHelper
					.getSharedSettings().getString(SUPPORT, ""));
			isFresh = support.getInt("updated") == Calendar.getInstance().get(
					Calendar.DATE);
			try {
				if (Info == null)
					Info = support.getJSONObject("Info");
			} catch (Exception e1) {
				
			}
			try {
				if (Contacts == null)
					Contacts = support.getJSONObject("Contacts");
			} catch (Exception e1) {
			}
			if (FAQ == null)
				FAQ = support.getJSONObject("FAQ");
		} catch (Exception e1) {
		
		}
		return isFresh;
	}

	public final void persistSupport() throws JSONException {
		SharedPreferences.Editor edit = SettingsDataHelper.getSharedSettings().edit();
		JSONObject support = new JSONObject();
		if (Info != null)
			support.put("Info", Info);
		if (Contacts != null)
			support.put("Contacts", Contacts);
		if (FAQ != null)
			support.put("FAQ", FAQ);
		// Stamps the save with the day of month that loadCachedSupport compares against.
		support.put("updated", Calendar.getInstance().get(Calendar.DATE));
		edit.putString(SUPPORT, support.toString());
		edit.commit();
		// Marks the data as loaded; the next doInBackground resets the flag from the cache check.
		isLoaded = true;
	}
}
