/*
 * Wraps one ad-server reply: metadata from the X-Appodeal-* response headers plus the JSON body
 * that adapters load. The constructor reads each header once into a field, parses price and close
 * time from text, and writes the close time into the body under "close_time", so the JSONObject
 * passed in is changed. AdRequest2 uses isValid, which only checks that a body is present.
 * EventTracker reads the getters to build tracking calls and to supply ad metadata.
 */
package app.adapter;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    public final String networkName;
    public final String demandSource;
    /**
     * Not final because it is set only when the price header parses; a missing header or text such
     * as "abc" leaves it at 0.
     */
    public double price;
    public final String clickUrl;
    public final String impressionUrl;
    public final String fillUrl;
    public final String finishUrl;
    public final String errorUrl;
    public final JSONObject json;
    public final String identifier;

    public AdResponse(Map<String, List<String>> headers, JSONObject json) {
        networkName = getHeader(headers, "X-Appodeal-Displaymanager");
        demandSource = getHeader(headers, "X-Appodeal-Demand-Source");
        clickUrl = getHeader(headers, "X-Appodeal-Url-Click");
        impressionUrl = getHeader(headers, "X-Appodeal-Url-Impression");
        fillUrl = getHeader(headers, "X-Appodeal-Url-Fill");
        finishUrl = getHeader(headers, "X-Appodeal-Url-Finish");
        errorUrl = getHeader(headers, "X-Appodeal-Url-Error");
        identifier = getHeader(headers, "X-Appodeal-Identifier");

        String priceStr = getHeader(headers, "X-Appodeal-Price");
        if (!TextUtils.isEmpty(priceStr)) {
            try {
                price = Double.valueOf(priceStr);
            } catch (NumberFormatException e) {
                price = 0;
                Log.e("AppodealX-Response", "", e);
            }
        }
        // Stays 0 when the header is missing or is not a whole number; e.g. "30" gives 30, while
        // "3.5" fails Long parsing and leaves 0.
        long closeTime = 0;
        String closeTimeStr = getHeader(headers, "X-Appodeal-Close-Time");
        if (!TextUtils.isEmpty(closeTimeStr)) {
            try {
                closeTime = Long.valueOf(closeTimeStr);
            } catch (NumberFormatException e) {
                Log.e("AppodealX-Response", "", e);
            }
        }
        this.json = json;
        // A null body means the reply could not be parsed; isValid then returns false, and the
        // close time is not stored anywhere.
        if (this.json != null) {
            try {
                this.json.put("close_time", closeTime);
            } catch (JSONException e) {
                Log.e("AppodealX-Response", "", e);
            }
        }
    }

    /**
     * Returns the first value for an exact key match, or null when the key is absent or has no
     * values; later values for the same header are ignored.
     */
    public final String getHeader(Map<String, List<String>> headers, String key) {
        if (headers.containsKey(key)) {
            List<String> values = headers.get(key);
            if (values != null && values.size() > 0) {
                return values.get(0);
            }
        }
        return null;
    }

    public boolean isValid() {
        return json != null;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public double getPrice() {
        return price;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getFillUrl() {
        return fillUrl;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public JSONObject getJson() {
        return json;
    }
}
