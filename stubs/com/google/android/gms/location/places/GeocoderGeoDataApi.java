/*
 * Stand-in for the Play services Places API (com.google.android.gms.location.places), which no
 * registry serves. Written from the app's calls: suggestions and place details come from
 * android.location.Geocoder, so a query finds the addresses the device geocoder knows.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Suggestions are the geocoder's addresses for the query; a suggestion's id finds it again. */
public class GeocoderGeoDataApi implements GeoDataApi {

    private static final int MAX_RESULTS = 5;

    /** Addresses suggested so far, by place id, so details can be given for a picked one. */
    private static final Map<String, Address> SUGGESTED = Collections.synchronizedMap(new LinkedHashMap<String, Address>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Address> eldest) {
            return size() > 200;
        }
    });

    private static Geocoder geocoder;

    /** The device's geocoder that the place searches ask (one for the app, like the host's service). */
    public static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext());
        return geocoder;
    }

    /** The geocoder's addresses for a name, through its answer listener (the blocking call waits for a provider). */
    static List<Address> find(Context context, String query) throws Exception {
        final CompletableFuture<List<Address>> found = new CompletableFuture<>();
        geocoder(context).getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.complete(addresses);
            }

            @Override
            public void onError(String message) {
                found.completeExceptionally(new java.io.IOException(message));
            }
        });
        return found.get(60, TimeUnit.SECONDS);
    }

    /**
     * These ids are made from coordinates and name, not Google place ids: an address at 52.52,
     * 13.405 with feature name Berlin gets geo:52.520000,13.405000:Berlin.
     */
    private static String idOf(Address a) {
        return String.format(Locale.US, "geo:%.6f,%.6f:%s", a.getLatitude(), a.getLongitude(), primary(a));
    }

    private static String primary(Address a) {
        if (a.getFeatureName() != null) return a.getFeatureName();
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
    }

    private static String full(Address a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (b.length() > 0) b.append(", ");
            b.append(a.getAddressLine(i));
        }
        return b.length() > 0 ? b.toString() : primary(a);
    }

    private static String secondary(Address a) {
        String all = full(a);
        String first = primary(a);
        return all.startsWith(first + ", ") ? all.substring(first.length() + 2) : all;
    }

    /**
     * The bounds and filter are ignored, so suggestions are not biased to an area as real Places
     * suggestions are, and at most five addresses come back.
     */
    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client, final String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        return new GeocoderResult<AutocompletePredictionBuffer>() {
            @Override
            AutocompletePredictionBuffer compute() {
                try {
                    List<Address> found = find(client.getContext(), query);
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    if (found != null) {
                        for (Address a : found) {
                            String id = idOf(a);
                            SUGGESTED.put(id, a);
                            predictions.add(new Prediction(id, primary(a), secondary(a), full(a)));
                        }
                    }
                    return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
                } catch (Exception e) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()),
                            new ArrayList<AutocompletePrediction>());
                }
            }
        };
    }

    /**
     * Unlike the real API, only ids suggested earlier in this process resolve, and only the 200
     * most recently used of them; a single unknown id fails the whole call with ERROR and no
     * places.
     */
    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new GeocoderResult<PlaceBuffer>() {
            @Override
            PlaceBuffer compute() {
                List<Place> places = new ArrayList<>();
                for (String id : placeIds) {
                    Address a = SUGGESTED.get(id);
                    if (a == null) {
                        return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "Unknown place " + id), new ArrayList<Place>());
                    }
                    places.add(new GeoPlace(id, primary(a), full(a), new LatLng(a.getLatitude(), a.getLongitude())));
                }
                return new PlaceBuffer(Status.RESULT_SUCCESS, places);
            }
        };
    }

    /** Computes once, on the waiting thread for await, or on a worker thread for a callback. */
    abstract static class GeocoderResult<R extends Result> extends PendingResult<R> {
        private R result;
        private boolean canceled;

        abstract R compute();

        private synchronized R get() {
            if (result == null) {
                result = compute();
            }
            return result;
        }

        @Override
        public R await() {
            return get();
        }

        /**
         * The timeout is ignored, unlike the real PendingResult, which answers with a timeout
         * status; a predictions query can wait up to 60 seconds for the geocoder.
         */
        @Override
        public R await(long time, TimeUnit unit) {
            return get();
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final R r = get();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                callback.onResult(r);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    static class Prediction implements AutocompletePrediction {
        private final String id, primary, secondary, full;

        Prediction(String id, String primary, String secondary, String full) {
            this.id = id;
            this.primary = primary;
            this.secondary = secondary;
            this.full = full;
        }

        /**
         * The match style is ignored: the text comes back plain, with none of the matched parts
         * styled as real predictions mark them.
         */
        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return full;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return primary;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return secondary;
        }

        @Override
        public String getPlaceId() {
            return id;
        }

        /**
         * Always empty here, where real predictions list the place types.
         */
        @Override
        public List<Integer> getPlaceTypes() {
            return new ArrayList<>();
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }

        @Override
        public String toString() {
            return full;
        }
    }

    static class GeoPlace implements Place {
        private final String id, name, address;
        private final LatLng latLng;

        GeoPlace(String id, String name, String address, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        /**
         * Fixed at 0 here instead of the place's user rating.
         */
        @Override
        public float getRating() {
            return 0f;
        }

        @Override
        public Place freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }
}
