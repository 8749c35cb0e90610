/*
 * Loads exchange rates against USD from a Yahoo YQL query and converts between any two listed
 * currencies. getCache first tries loadCachedRates, which reuses a response saved in
 * SharedPreferences if it is under a day old. Otherwise it builds the query URL from the app's
 * currency_code array, requests it, and saves the result. parseRates fills the static rateCache
 * with code→rate entries and sets currencyDate from the response. getExhange then divides the two
 * cached rates, returning -1 until the cache holds any entries.
 */
package com.ik.flightherolib.webdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ik.flightherolib.R;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.rest.parsers.flightstats.FlightParser;
import com.ik.flightherolib.utils.L;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDataCurrencyYahoo extends WebData {

    /**
     * Maps a currency code to the Rate of its USD pair. USD itself is never stored, and getExhange
     * treats it as 1.
     */
    public static final Map<String, Double> rateCache = new HashMap<String, Double>();
    private static final String SHARED_NAME = "WebDataCurrencyYahoo";
    /**
     * Holds the raw JSON response body, not a URL. PREF_URL_TIME holds the time it was saved, in
     * epoch milliseconds.
     */
    private static final String PREF_URL = "PREF_URL";
    private static final String PREF_URL_TIME = "PREF_URL_TIME";

    public static Date currencyDate = new Date();

    // restores rates saved within the last day
    public static boolean loadCachedRates(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // When nothing has been saved the time defaults to 0, which is always more than a day old,
        // so the cache is not loaded.
        long time_url = preferences.getLong(PREF_URL_TIME, 0);
        long currentTimeMillis = System.currentTimeMillis();

        if ((currentTimeMillis - time_url) > 86400000L) return false;

        String resultURL = preferences.getString(PREF_URL, null);
        // isRequest is false so restoring does not re-save the response or refresh its timestamp.
        return parseRates(context, resultURL, false);
    }

    public static String buildRatesUrl(Context context) {
        String result = "http://query.yahooapis.com/v1/public/yql?q=";
        String pairs = "";
        String[] currency = context.getResources().getStringArray(R.array.currency_code);
        for (String s : currency) {
            // USD is skipped because it is the base of every pair.
            if (s.equals("USD")) continue;
            pairs +=
                    new StringBuilder("%22USD").append(s).append("%22")
                            .append(",");
        }
        // Strips the trailing comma. With codes USD, EUR and GBP, the pairs become
        // %22USDEUR%22,%22USDGBP%22.
        pairs = pairs.endsWith(",") ? pairs.substring(0, pairs.length() - 1) : pairs;

        StringBuilder builder = new StringBuilder();
        builder.append(result);
        // The YQL query is URL-encoded by hand: %20 for spaces and %22 for the quotes around each
        // pair.
        builder.append("select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20(");
        builder.append(pairs);
        builder.append(")");
        builder.append("&");
        builder.append("env=");
        builder.append("store://datatables.org/alltableswithkeys&");
        builder.append("format=");
        builder.append("json");

        return builder.toString();
    }

    public static Date getCURRENSY_DATE() {
        return currencyDate;
    }

    public static void getCache(final Context context) {
        boolean cacheLoaded = loadCachedRates(context);
        if (!cacheLoaded) {
            // This network call is synchronous. A successful response is parsed with isRequest
            // true, which persists it for the next day's loads.
            String response = requestGet(buildRatesUrl(context));
            if (!TextUtils.isEmpty(response)) {
                parseRates(context, response, true);
            }
        }
    }

    public static double getExhange(String from, String to) {
        double currencyFrom, currencyTo;
        // Without any cached rate, -1 signals that no conversion is possible yet.
        if (!isCacheReady()) {
            return -1;
        }
        // USD counts as 1. BYR's cached rate is divided by 10000, and a code missing from the
        // cache counts as 0.
        currencyFrom =
                from.equals("USD") ? 1 : from.equals("BYR") ? (rateCache.get(from) == null ? 0 : rateCache.get(from) / 10000)
                        : rateCache.get(from) == null
                                && !rateCache.containsKey(from) ? 0 : rateCache.get(from);
        currencyTo =
                to.equals("USD") ? 1 : to.equals("BYR") ? (rateCache.get(to) == null ? 0 : rateCache.get(to) / 10000)
                        : rateCache.get(to) != null
                                || rateCache.containsKey(to) ? rateCache.get(to) : 0;
        // Converts through USD. For example, if EUR is 0.9 and GBP is 0.8, EUR→GBP gives 0.8/0.9 ≈
        // 0.889. A from-rate of 0 makes the double division yield Infinity or NaN rather than
        // throw.
        return currencyTo / currencyFrom;
    }

    /**
     * Rates are only ever added, never cleared, so once any parse succeeds this stays true.
     */
    public static boolean isCacheReady() {
        return !rateCache.isEmpty();
    }

    public static boolean parseRates(final Context context, String json, boolean isRequest) {
        if (TextUtils.isEmpty(json)) return false;
        JSONObject root;
        try {
            root = new JSONObject(
                    json);
            // currencyDate is taken from query.created before any rates are read, so it changes
            // even if the rate list later fails to parse.
            currencyDate = FlightParser.sdfConvert(
                    root.getJSONObject("query").getString("created"), MultiRestStrategy.SDF_PARSE_SHORT);
            root = new JSONObject(json);
            JSONArray arr = root.getJSONObject("query").getJSONObject("results")
                    .getJSONArray("rate");
            for (int c = 0; c < arr.length(); c++) {
                JSONObject item = arr.getJSONObject(c);
                String id = item.getString("id");
                String rate = item.getString("Rate");
                // Items whose Rate is empty or "N/A" are skipped, keeping whatever value that code
                // already had.
                if (TextUtils.isEmpty(rate) || rate.equals("N/A")) continue;
                try {
                    double exchange = Double.parseDouble(rate);
                    // Drops the first three characters of the pair id, so "USDEUR" becomes the key
                    // "EUR".
                    id = id.substring(3);
                    rateCache.put(id, exchange);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            L.logE(e);
            // Rates added before the error stay in the cache, and nothing is saved to preferences.
            return false;
        }
        if (isRequest) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
            // commit writes synchronously. The saved body and time are what loadCachedRates reads
            // back.
            preferences.edit().putString(PREF_URL, json)
                    .putLong(PREF_URL_TIME, System.currentTimeMillis()).commit();
        }
        // True even when no item produced a usable rate.
        return true;
    }

}
