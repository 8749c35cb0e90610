/*
 * Serves nearby flights, a single flight's position, its full trail and aircraft thumbnails from
 * an aircraft-list web service, through one static BehaviorMediator whose domain is set when the
 * class loads. The airport, search and board methods inherited from RequestExecuter just return
 * null. Each request is a VirtualRadarRequest that reads the whole response body and hands the
 * bytes to a JsonParser. Each kind of call stores its time in seconds in a static field and
 * reports the gap since the previous call to analytics, or null on the first call.
 * flightPositionSync chains the position lookup with the thumbnail lookup, which is cached in a
 * local table, and the trail lookup.
 */
package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.talmetec.AnalyticsHelper;
import com.apihelper.ApiHelper;
import com.apihelper.BehaviorMediator;
import com.apihelper.Request;
import com.apihelper.parsers.JsonParser;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.Trail;
import com.ik.flightherolib.rest.parsers.virtualradar.ArrayAircraftParser;
import com.ik.flightherolib.rest.parsers.virtualradar.ArrayThumbnailParser;
import com.ik.flightherolib.rest.parsers.virtualradar.ArrayTrailsParser;
import com.ik.flightherolib.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Response;

public class VirtualRadarRest extends MultiRestStrategy.DefaultRequestExecuter {

    /**
     * Placeholders in order: longitude, upper distance bound, latitude, lower distance bound. This
     * path is relative and goes through behaviorMediator.url before formatting.
     */
    private static final String NEAREST_FLIGHTS_URL = "/VirtualRadar/AircraftList.json?lng=%1$s&fDstU=%2$s&lat=%3$s&fDstL=%4$s";
    /**
     * This URL is absolute and is formatted directly with the aircraft ICAO, without going through
     * behaviorMediator.url.
     */
    private static final String SPECIAL_FLIGHT_URL = "http://www.airport-data.com/api/ac_thumb.json?m=%1$s&n=10";
    /**
     * The first placeholder is the flight code and the second is the ICAO.
     */
    private static final String FULL_TRAILS_URL = "/VirtualRadar/AircraftList.json?fCallQ=%1$s&fIco=%2$s&trFmt=fa&refreshTrails=1";
    private static final String GET_POSITION_URL = "/VirtualRadar/AircraftList.json?fCallQ=%1$s&fIco=%2$s";
    private static final String GET_POSITION_BY_ICAO = "/VirtualRadar/AircraftList.json?fIco=%1$s";

    /**
     * Builds a GET request with the mediator's headers and no body. When no error listener is
     * given, errors are only logged together with the URL.
     */
    public static class VirtualRadarRequest<T> extends Request<T> {

        public VirtualRadarRequest(String url, JsonParser<T> jsonParser, Listener<T> linstener, ErrorListener errListener, Object tag) {
            super("GET", url, behaviorMediator.getHeaders(), null, linstener, errListener != null ? errListener : new ErrorListener() {
                @Override
                public void onError(com.apihelper.Error error) {
                    L.log("Error for " + url, error.getMessage());
                }
            }, tag);
            parser = jsonParser;
        }

        /**
         * Requests built with this constructor carry the mediator as their tag, not a URL
         * template, which is what the position lookups use.
         */
        public VirtualRadarRequest(String url, JsonParser<T> jsonParser, Listener<T> linstener, ErrorListener errListener) {
            super("GET", url, behaviorMediator.getHeaders(), null, linstener, errListener != null ? errListener : new ErrorListener() {
                @Override
                public void onError(com.apihelper.Error error) {
                    L.log("Error for " + url, error.getMessage());
                }
            }, behaviorMediator);
            this.parser = jsonParser;
        }

        public JsonParser<T> parser;

        @Override
        public com.apihelper.Error parseNetworkError(final Response response) throws IOException {
            return super.parseNetworkError(response);
        }

        @Override
        public T parseNetworkResponse(Response response) throws IOException {
            // The whole body is read into memory before the parser sees it.
            byte[] data = response.body().bytes();
            return parser.parse(data);
        }

    }

    public static final BehaviorMediator behaviorMediator = new BehaviorMediator();

    /**
     * Each timestamp is in seconds since the epoch, and 0 means that kind of request has not run
     * yet in this process.
     */
    public static long nearestFlightsTime = 0;
    public static long trailsTime = 0;
    public static long positionTime = 0;
    public static long thumbnailTime = 0;
    static {
        // Runs once when the class loads, so the domain is set before any request is built.
        behaviorMediator.setDomain("203.0.113.10:9090");
    }

    public static BehaviorMediator getBehaviorMediator() {
        return behaviorMediator;
    }

    public Position flightPositionSync(String fsCode, String icao) {
        // Passes isEmailReport as true, so only the position is fetched, with no thumbnails or
        // trails.
        return flightPositionSync(fsCode, icao, true);
    }


    public static void stopLoadNearest() {
        // This cancels requests from both flightsNearestSync overloads, since they use this
        // template as their tag.
        ApiHelper.cancelAll(NEAREST_FLIGHTS_URL);
    }

    @Override
    public List<FlightPosition> flightsNearestSync(double lat, double lng) {
        int distance = MultiRestStrategy.NEAREST_AIRPORTS_RADIUS_MILES;
        List<FlightPosition> nearestFlights = new ArrayList<>();
        try {
            // Argument order follows the template: lng, upper distance, lat, lower distance 0.
            // The tag is NEAREST_FLIGHTS_URL, the same key that stopLoadNearest passes to
            // cancelAll.
            nearestFlights = behaviorMediator.requestExecute(new VirtualRadarRequest<>(String.format(behaviorMediator.url(NEAREST_FLIGHTS_URL), lng, distance, lat, 0), new ArrayAircraftParser(), null, null, NEAREST_FLIGHTS_URL));
            // Example: if the previous call stamped 1000 and now is 1030, the event reports 30. On
            // the first call it reports null.
            boolean first = nearestFlightsTime == 0;
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            long timeSincePrevRequest = currentTimeMillis - nearestFlightsTime;
            nearestFlightsTime = currentTimeMillis;
            AnalyticsHelper.getAnalyticsEngine().sendEventInfo("REST", "VIRTUAL_RADAR", "NEAREST_FLIGHTS", first ? null : timeSincePrevRequest);
        } catch (ClassCastException ignored) {
            ignored.printStackTrace();
        }
        finally {
            // Returning from finally discards any exception thrown in the try block, not just
            // ClassCastException. A null result becomes an empty list.
            return nearestFlights == null ? new ArrayList<FlightPosition>() : nearestFlights;
        }
    }

    @Override
    public List<FlightPosition> flightsNearestSync(double lat, double lng, int radiusMeters) {
        int distance = radiusMeters;
        // The radius is raised by 20% and then cut to whole kilometres by integer division. For
        // example, 10000 m becomes 12000 m and then 12. Any radius below 834 m ends up as 0.
        distance = (int) (distance + distance * 0.2);
        List<FlightPosition> nearestFlights = new ArrayList<>();
        try {
            nearestFlights = behaviorMediator.requestExecute(new VirtualRadarRequest<>(String.format(behaviorMediator.url(NEAREST_FLIGHTS_URL), lng, distance / 1000, lat, 0),
                                                                                                      new ArrayAircraftParser(), null, null, NEAREST_FLIGHTS_URL));
            boolean first = nearestFlightsTime == 0;
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            long timeSincePrevRequest = currentTimeMillis - nearestFlightsTime;
            nearestFlightsTime = currentTimeMillis;
            AnalyticsHelper.getAnalyticsEngine().sendEventInfo("REST", "VIRTUAL_RADAR", "NEAREST_FLIGHTS", first ? null : timeSincePrevRequest);
        } catch (ClassCastException ignored) {
            ignored.printStackTrace();
        }
        finally {
            return nearestFlights == null ? new ArrayList<FlightPosition>() : nearestFlights;
        }
    }

    @Override
    public DelayIndexes airportDelaysSync(String airportCode) {
        return null;
    }

    @Override
    public AirportItem airportSync(String airportCode) {
        return null;
    }

    @Override
    public List<AirportItem> airportsNearestSync(double lat, double lng) {
        return null;
    }

    @Override
    public List<FlightItem> flightBoardSync(String airportCode, FlightItem.DirectionMode direction, Date date, TimeZone timeZone, int availableFlights) {
        return null;
    }

    @Override
    public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand data) {
        return null;
    }

    @Override
    public List<FlightItem> flightSearchSync(FlightSearchCommand searchCommand) {
        return null;
    }

    @Override
    public FlightItem flightSync(final FlightSearchCommand data) {
        return null;
    }

    /**
     * Pending thumbnail requests are cancelled first. The network is used only when the local
     * table has no entry for this ICAO, and a non-null result is stored so later calls read it
     * from the table. Analytics are sent only for network fetches. The map returned can be null if
     * the request yields null.
     */
    public Map<String, String> getThumbnail(String icao) {
        ApiHelper.cancelAll(SPECIAL_FLIGHT_URL);
        Map<String, String> thumbNails = StorageHelper.getInstance().getThumbNailsTable().selectByAircraft(icao);
        if (thumbNails.isEmpty()) {
            try {
                thumbNails = behaviorMediator.requestExecute(new VirtualRadarRequest<>(String.format(SPECIAL_FLIGHT_URL, icao), new ArrayThumbnailParser(), null, null, SPECIAL_FLIGHT_URL));
                boolean first = thumbnailTime == 0;
                long currentTimeMillis = System.currentTimeMillis() / 1000;
                long timeSincePrevRequest = currentTimeMillis - thumbnailTime;
                thumbnailTime = currentTimeMillis;
                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("REST", "VIRTUAL_RADAR", "FLIGHT_THUMBNAIL", first ? null : timeSincePrevRequest);
                if (thumbNails!= null) {
                    StorageHelper.getInstance().getThumbNailsTable().insert(icao, thumbNails);
                }
            } catch (ClassCastException ignored) {
                ignored.printStackTrace();
            }
        }
        return thumbNails;
    }

    public List<Trail> requestFullTrails(String fsCode, String icao) {
        // The analytics event is sent before the request, so it counts even if the request throws,
        // and this method does not catch that exception.
        boolean first = trailsTime == 0;
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        long timeSincePrevRequest = currentTimeMillis - trailsTime;
        trailsTime = currentTimeMillis;
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("REST", "VIRTUAL_RADAR", "FLIGHT_TRAILS", first? null : timeSincePrevRequest);
        return behaviorMediator.requestExecute(new VirtualRadarRequest<>(String.format(behaviorMediator.url(FULL_TRAILS_URL), fsCode, icao), new ArrayTrailsParser(), null, null, FULL_TRAILS_URL));
    }

    public Position flightPositionSync(String fsCode, String icao, boolean isEmailReport) {
        Position position = new Position();
        List<FlightPosition> flightPositions;
        // With a flight code, the query matches both the flight code and the ICAO. Without one, it
        // matches the ICAO only, and the parser is given the ICAO.
        if (!TextUtils.isEmpty(fsCode)) {
            try {
                flightPositions = behaviorMediator.requestExecute(new VirtualRadarRequest<>(String.format(behaviorMediator.url(GET_POSITION_URL), fsCode, icao), new ArrayAircraftParser(), null, null));
            } catch (ClassCastException e) {
                flightPositions = new ArrayList<>();
            }
        } else {
            try {
                flightPositions = behaviorMediator.requestExecute(new VirtualRadarRequest<>(String.format(behaviorMediator.url(GET_POSITION_BY_ICAO), icao), new ArrayAircraftParser(icao), null, null));
            } catch (ClassCastException e) {
                flightPositions = new ArrayList<>();
            }
        }
        boolean first = positionTime == 0;
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        long timeSincePrevRequest = currentTimeMillis - positionTime;
        positionTime = currentTimeMillis;
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("REST", "VIRTUAL_RADAR", "FLIGHT_POSITION", first ? null : timeSincePrevRequest);
        FlightPosition flightPosition = new FlightPosition();
        // Only the first match is used. With no match, the record of an empty FlightPosition is
        // used instead.
        if (flightPositions != null && !flightPositions.isEmpty()) {
            flightPosition = flightPositions.get(0);
        }
        // This guards against a list whose first element is null.
        if (flightPosition != null) {
            position = flightPosition.flightRecord;
        }
        if (!isEmailReport) {
            try {
                // Thumbnails and trails are looked up with the ICAO from the response, not the
                // argument. Each lookup has its own try, so a failure in one does not stop the
                // other.
                position.thumbNails = getThumbnail(position.ICAO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                position.fullTrails = requestFullTrails(fsCode, position.ICAO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After the extra lookups, both collections are non-null, so callers can loop over
            // them without checking.
            if (position.thumbNails == null) {
                position.thumbNails = new HashMap<>();
            }
            if (position.fullTrails == null) {
                position.fullTrails = new ArrayList<>();
            }
        }
        return position;
    }

}
