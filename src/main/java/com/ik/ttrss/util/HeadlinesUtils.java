package com.ik.ttrss.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ik.ttrss.ApiUtils;
import com.ik.ttrss.FeedsRequest;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.types.FeedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news server keeps one category for airports and one for airlines. Each holds a nested
 * category per airport or airline code, titled with the code, or with the code and a language as
 * in "JFK_de". getFeeds loads and keeps those entries; getHeadlinesForCategoryN picks the ones of
 * one code from what was kept.
 */
public final class HeadlinesUtils {

	public static final int AIRPORT_SUB_CAT_ID = 2;
	public static final int AIRLINE_SUB_CAT_ID = 3;

	public static final String PREFS = "ttrss_feeds";

	public static final Map<Integer, FeedList> FEEDS = new HashMap<Integer, FeedList>();

	private HeadlinesUtils() {
	}

	public static int getAirportSubCatId() {
		return AIRPORT_SUB_CAT_ID;
	}

	public static int getAirlineSubCatId() {
		return AIRLINE_SUB_CAT_ID;
	}

	/**
	 * Asks the server for the entries of category catId and keeps them, in memory and in the
	 * preferences, for later screens of this or another run.
	 */
	public static void getFeeds(final Context context, final int catId) {
		final Context appContext = context.getApplicationContext();
		new ApiUtils().getFeeds(context, catId, new FeedsRequest.OnFeedsLoadedListener() {
			@Override
			public void onFeedsLoaded(FeedList feeds) {
				FeedList copy = new FeedList();
				copy.addAll(feeds);
				synchronized (FEEDS) {
					FEEDS.put(catId, copy);
				}
				appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
						.putString(String.valueOf(catId), new Gson().toJson(copy)).apply();
			}
		});
	}

	/**
	 * The kept entries of category subCatId titled with code: first the one for the language,
	 * then the one without a language. Empty when none was kept.
	 */
	public static List<Feed> getHeadlinesForCategoryN(String code, String language, int subCatId) {
		List<Feed> result = new ArrayList<Feed>();
		if (code == null) {
			return result;
		}
		FeedList feeds = getKeptFeeds(subCatId);
		for (Feed feed : feeds) {
			if (feed.title != null && language != null && feed.title.equalsIgnoreCase(code + "_" + language)) {
				result.add(feed);
			}
		}
		for (Feed feed : feeds) {
			if (feed.title != null && feed.title.equalsIgnoreCase(code)) {
				result.add(feed);
			}
		}
		return result;
	}

	public static FeedList getKeptFeeds(int catId) {
		synchronized (FEEDS) {
			FeedList feeds = FEEDS.get(catId);
			if (feeds != null) {
				return feeds;
			}
		}
		FeedList feeds = new FeedList();
		Context context = com.ik.flightherolib.FlightHero.getInstance();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String json = prefs.getString(String.valueOf(catId), null);
			if (json != null) {
				List<Feed> stored = new Gson().fromJson(json, new TypeToken<List<Feed>>() {}.getType());
				if (stored != null) {
					feeds.addAll(stored);
				}
			}
		}
		return feeds;
	}
}
