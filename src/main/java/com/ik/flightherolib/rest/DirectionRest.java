/*
 * Builds directions URLs for the maps service and runs them through one shared BehaviorMediator,
 * either with listeners or blocking. Single legs go through OptimizeTimeParser and give an
 * Integer. A list of ItemHolders becomes one route request with optimize:true, and
 * OptimizeDirectionParser turns the reply into a List<Integer>. buildOptimizeUrl sorts the
 * caller's list in place before reading positions. Every request goes through DirectionRequest,
 * which adds the mediator's headers and hands the raw response bytes to its parser.
 */
package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.apihelper.BehaviorMediator;
import com.apihelper.Request;
import com.apihelper.parsers.JsonParser;
import com.apihelper.utils.ApiUtils;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.rest.parsers.directions.OptimizeDirectionParser;
import com.ik.flightherolib.rest.parsers.directions.OptimizeTimeParser;
import com.ik.flightherolib.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

public class DirectionRest {

    /**
     * Shared by every call here: its headers are copied into each DirectionRequest, and it runs
     * both the listener-based and the blocking requests.
     */
    public static final BehaviorMediator mediator = new BehaviorMediator();
    
    static {
        // Initialing rest service
        mediator.setDomain("https://maps.googleapis.com");
    }

    public static BehaviorMediator getMediator() {
        return mediator;
    }

    /**
     * Coordinates are formatted with %s, so each double appears in Java's default toString form.
     * The key is read from the app resources on every call, and mode is appended as given.
     */
    public static String createDirectionUrl(double aLatitude, double aLongitude, double bLatitude, double bLongitude, String mode) {
        return String.format("https://maps.googleapis.com/maps/api/directions/json?origin=%1$s,%2$s&destination=%3$s,%4$s&key=%5$s&mode=%6$s",
                aLatitude,
                aLongitude,
                bLatitude,
                bLongitude,
                FlightHero.getInstance().getResources().getString(R.string.google_adnfroid_key),
                mode);
    }

    public static Request getDirection(ItemHolder a, ItemHolder b, String mode, Request.Listener<Integer> listener, Request.ErrorListener errListener) {
        // The origin comes from a's getPos(true) and the destination from b's getPos(false), the
        // same split that buildOptimizeUrl uses for the first and last stops.
        String direction = createDirectionUrl(a.getPos(true).latitude, a.getPos(true).longitude, b.getPos(false).latitude, b.getPos(false).longitude, mode);
        // No params are passed, so the request goes out with no body, and the listener receives
        // whatever Integer OptimizeTimeParser produces.
        return mediator.request(new DirectionRequest<>(direction, null, listener, errListener, new OptimizeTimeParser()));
    }

    public static int getDirectionSinc(ItemHolder a, ItemHolder b, String mode) {
        String direction = createDirectionUrl(a.getPos(true).latitude, a.getPos(true).longitude, b.getPos(false).latitude, b.getPos(false).longitude, mode);
        // requestExecute blocks the calling thread until the response is parsed, so this must not
        // run on the main thread.
        Integer seconds = mediator.requestExecute(new DirectionRequest<Integer>(direction, null, null, null, new OptimizeTimeParser()));
        // A failed request gives no time; callers keep only positive durations.
        return seconds != null ? seconds : 0;
    }

    public static List<Integer> optimizeRoute(List<ItemHolder> list) {
        String url = buildOptimizeUrl(list);
        // An empty URL means no usable origin or destination was found, so no network call is made
        // at all.
        List<Integer> order = TextUtils.isEmpty(url) ? null :
                mediator.<List<Integer>>requestExecute(new DirectionRequest<>(url, null, null, null, new OptimizeDirectionParser()));
        // A failed request leaves the order as it is, like an empty answer.
        return order != null ? order : new ArrayList<Integer>();
    }

    public static String buildOptimizeUrl(List<ItemHolder> list) {
        // Sort by serial
        Collections.sort(list, ItemHolder.getCompareBySerial());
        LatLng origin = null;
        // The origin is the first item in sorted order whose getPos(true) is non-null. If every
        // position is null, origin stays null.
        for (int i = 0; i < list.size(); ++i) {
            origin = list.get(i).getPos(true);
            if (origin != null) {
                break;
            }
        }
        LatLng destination = null;
        // The destination is found by scanning backwards for the last item whose getPos(false) is
        // non-null.
        for (int i = list.size() - 1; i >= 0; --i) {
            destination = list.get(i).getPos(false);
            if (destination != null) {
                break;
            }
        }
        String url = "";
        // An empty list, or one with no position on either side, gives "", which optimizeRoute
        // treats as "skip the request".
        if (origin != null && destination != null) {
            url = String.format("https://maps.googleapis.com/maps/api/directions/json?origin=%1$s,%2$s&destination=%3$s,%4$s&key=%5$s&waypoints=optimize:true",
                    origin.latitude,
                    origin.longitude,
                    destination.latitude,
                    destination.longitude,
                    FlightHero.getInstance().getResources().getString(R.string.google_adnfroid_key));

            StringBuilder builder = new StringBuilder(url);
            // Waypoints are always the inner indices 1 to size-2 and use getPos(false); items with
            // a null position are left out. For four items, items 1 and 2 are added as
            // %7Clat1,lng1%7Clat2,lng2.
            if (list.size() > 2) {
                for (int i = 1; i < list.size() - 1; ++i) {
                    LatLng latLng = list.get(i).getPos(false);
                    if (latLng != null) {
                        // Each waypoint is prefixed with a pipe (sent encoded as %7C), which separates it from
                        // optimize:true and from the previous waypoint.
                        builder.append("%7C");
                        builder.append(latLng.latitude);
                        builder.append(",");
                        builder.append(latLng.longitude);
                    }
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    // Request
    public static class DirectionRequest<T> extends Request<T> {

        /**
         * Public and set once in the constructor; parseNetworkResponse relies on it being
         * non-null.
         */
        public JsonParser<T> parser;

        public DirectionRequest(final String url, Map<String, String> params,
                                Listener<T> listener, ErrorListener errListener, JsonParser<T> parser) {
            // Without params the GET has no body; with params the map is sent as a JSON object. A
            // null errListener is replaced by one that logs the URL and the error message.
            super("GET", url, getMediator().getHeaders(), params != null ? RequestBody.create(BehaviorMediator.JSON, ApiUtils.mapToJsonObject(params).toString()) : null, listener, errListener != null ? errListener : new ErrorListener() {
                @Override
                public void onError(com.apihelper.Error error) {
                    L.log("Error for " + url, error.getMessage());
                }
            });
            this.parser = parser;
        }

        @Override
        public T parseNetworkResponse(Response response) throws IOException {
            // The whole body is read into memory before parsing, and the parser sees bytes rather
            // than a stream.
            byte[] responseBytes = response.body().bytes();
            return parser.parse(responseBytes);
        }

    }

}
