/*
 * Fetches a currency quote list over HttpURLConnection and turns it into an exchange rate between
 * two codes. getCurrency first asks loadCachedCurrency for a stored reply from the last 24 hours.
 * On a miss it downloads the list, stores the raw JSON and a timestamp in the app's private
 * SharedPreferences, then computes the rate. Every failure, whether in the network call or in
 * parsing, is reported as -1 through onSuccess, never through onError.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.utils.UserPreferences;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.apihelper.BehaviorMediator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import java.net.HttpURLConnection;

import rx.Single;
import rx.SingleSubscriber;

public class FinanceRest {

    public static final BehaviorMediator mediator = new BehaviorMediator();

    static {
        // Domain and scheme are kept separately; getMediator().url joins them with the path used
        // in getCurrency.
        mediator.setDomain("finance.yahoo.com");
        mediator.setScheme("https://");
    }

    public static String getCachedCurrency(Context context) {
        return loadCachedCurrency(context);
    }

    public static String loadCachedCurrency(Context context) {
        // "CURRENCY_RESULT" and "CURRENCY_UPDATED" are the same keys that getCurrency writes after
        // a download.
        String jsonCache = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("CURRENCY_RESULT", "");
        long currencyUpdated = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong("CURRENCY_UPDATED", -1);
        // The cache counts only if it is non-empty, has a stored timestamp (the default -1 fails
        // the > 0 test) and is less than a day old. A reply stored 23 hours ago is returned; one
        // stored 25 hours ago gives "".
        return !TextUtils.isEmpty(jsonCache) && currencyUpdated > 0 && System.currentTimeMillis() - currencyUpdated < DateUtils.DAY_IN_MILLIS ?
                jsonCache : "";
    }

    public static Single<Float> getCurrency(final Context context, final String currency1, final String currency2) {
        return Single.create(new Single.OnSubscribe<Float>() {
            @Override
            public void call(SingleSubscriber<? super Float> singleSubscriber) {
                String cache = getCachedCurrency(context);
                // On a cache hit no connection is opened, and the rate is parsed from the stored
                // JSON.
                if (!TextUtils.isEmpty(cache) ) {
                    singleSubscriber.onSuccess(parseRate(cache, currency1, currency2));
                    return;
                }
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(UserPreferences.route(String.format(getMediator().url("/webservice/v1/symbols/allcurrencies/quote?format=json"))));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    // Lines are joined without their line breaks, which still leaves valid JSON
                    // text.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    String data = buffer.toString();

                    // The JSON and its timestamp go in two separate commits, and both are written
                    // before parsing, so a reply that fails to parse is still cached for a day.
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("CURRENCY_RESULT", data).commit();
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putLong("CURRENCY_UPDATED", System.currentTimeMillis()).commit();
                    singleSubscriber.onSuccess(parseRate(data, currency1, currency2));
                    reader.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // The Single still succeeds here; subscribers must treat -1 as "no rate".
                    singleSubscriber.onSuccess(-1f);
                } catch (IOException e) {
                    e.printStackTrace();
                    singleSubscriber.onSuccess(-1f);
                } finally {
                    if (urlConnection != null) {
                        // The connection is closed on success and on both caught failures.
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    public static float parseRate(String json, String currency1, String currency2) {
        return computeRate(json, currency1, currency2);
    }

    public static BehaviorMediator getMediator() {
        return mediator;
    }

    public static float computeRate(String json, String currency1, String currency2) {
        // USD starts at 1 because it is the base of the quoted prices. Any other code stays at -1
        // until its entry is found.
        float curencyValue1 = currency1.equals("USD") ? 1 : -1;
        float curencyValue2 = currency2.equals("USD") ? 1 : -1;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode arr = objectMapper.readTree(json).path("list");
            if (arr.has("resources")) {
                Iterator<JsonNode> elements = arr.path("resources").elements();
                while (elements.hasNext()) {
                    JsonNode jsonNode = elements.next();
                    try {
                        JsonNode datas = jsonNode.path("resource").path("fields");
                        // The code is the text after the first "/" in the name field. A name with
                        // no slash throws here and only that entry is skipped.
                        String code = datas.path("name").asText().split("/")[1];
                        float rate = (float) datas.path("price").asDouble();
                        if (code.equals(currency1)) {
                            curencyValue1 = rate;
                        }
                        if (code.equals(currency2)) {
                            // Not an else-if: when both codes are the same, one entry sets both
                            // values and the result is 1.
                            curencyValue2 = rate;
                        }
                    } catch (Exception e) {
                        // Don't care about exceptions
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable JSON gives -1, the same value as a missing currency.
            return -1;
        }
        if (curencyValue1 > 0 && curencyValue2 > 0) {
            // Gives the price of currency2 divided by that of currency1. With EUR at 0.9 and GBP
            // at 0.8, converting EUR to GBP gives 0.8 / 0.9 ≈ 0.889; converting USD to EUR gives
            // 0.9 / 1 = 0.9.
            return curencyValue2 / curencyValue1;
        } else {
            return -1;
        }
    }
}
