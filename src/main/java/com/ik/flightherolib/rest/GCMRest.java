/*
 * Registers and unregisters flights for push notifications by building GET URLs with URL-encoded
 * query parameters and sending them asynchronously through ApiHelper. Each overload without a
 * listener passes a null listener to the full version. send turns any JSON reply without an
 * "error" key into true. It logs a failed request and reports it as false. Registering takes the
 * registration id as an argument, while unregistering reads it from GCMUtils.
 */
package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.apihelper.ApiHelper;
import com.apihelper.JsonRequest;
import com.apihelper.Request;
import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.GCMUtils;
import com.ik.flightherolib.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Tells the push server (the same one GCMUtils registers the device with) which flights this
 * device follows, so it can push their status changes. Answers carry an "error" key on failure.
 */
public class GCMRest {
    public static final String PUSH_URL = "http://flighthero.example/push/";

    public static void registerFlight(String registrationId, FlightItem flight) {
        registerFlight(registrationId, flight, null);
    }

    public static void registerFlight(String registrationId, FlightItem flight, Request.Listener<Boolean> listener) {
        // The pattern has no zone and the formatter keeps the device's default time zone.
        // Locale.ENGLISH keeps the digits ASCII. A flight with no scheduled departure sends an
        // empty date parameter.
        String date = flight.scheduledDep != null
                ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(flight.scheduledDep) : "";
        // Every value goes through encode, so a missing airline, code or number becomes an empty
        // parameter, and reserved characters such as '&' cannot break the query.
        send(PUSH_URL + "RegFlight?rid=" + encode(registrationId) + "&flight=" + encode(flight.getUniqueCode())
                + "&airline=" + encode(flight.airline != null ? flight.airline.code : "")
                + "&number=" + encode(flight.flightNumber) + "&date=" + encode(date), listener);
    }

    public static void unregisterFlight(FlightItem flight) {
        unregisterFlight(flight, null);
    }

    public static void unregisterFlight(FlightItem flight, Request.Listener<Boolean> listener) {
        send(PUSH_URL + "UnregFlight?rid=" + encode(GCMUtils.getRegistrationId()) + "&flight="
                + encode(flight.getUniqueCode()), listener);
    }

    /**
     * listener may be null. The request still runs, and only its outcome is dropped.
     */
    private static void send(final String url, final Request.Listener<Boolean> listener) {
        ApiHelper.request(new JsonRequest<>(url, new JsonParser<Boolean>() {
            @Override
            public Boolean parse(JsonNode node) {
                // Success is the absence of an "error" key, so even an empty object counts as
                // true.
                return !node.has("error");
            }
        }, new Request.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Request.ErrorListener() {
            @Override
            public void onError(com.apihelper.Error error) {
                // The URL is logged to identify the call. The listener then gets the same false as
                // an "error" reply, so callers cannot tell the two apart.
                L.log("GCMRest " + url, error.getMessage());
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        }));
    }

    private static String encode(String value) {
        try {
            // Null and empty both encode as an empty string. URLEncoder writes a space as '+'.
            return URLEncoder.encode(TextUtils.isEmpty(value) ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // Wrapping the exception keeps the checked exception out of callers.
            throw new IllegalStateException(e);
        }
    }
}
