/*
 * Fetches flights and live positions by posting text commands to a flight stats cache endpoint
 * through one shared RestDecorator. SearchQueryBuilder builds each command from a time range plus
 * quoted event, filter, ident and airport terms, and sends it as JSON under "command". Board
 * results are cached in DbFlightCache, keyed by that JSON. Flight searches and position queries
 * always go to the network, and airport lookups return empty objects.
 */
package com.ik.flightherolib.rest;

import android.text.TextUtils;

import com.apihelper.BehaviorMediator;
import com.apihelper.RestDecorator;
import com.apihelper.utils.ApiUtils;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.googlemaps.MapHelper;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.parsers.flightaware.ArrayFlightParser;
import com.ik.flightherolib.rest.parsers.flightaware.ArrayFlightPositionParser;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FlightAwareRest extends MultiRestStrategy.DefaultRequestExecuter {
    /**
     * Shared by every request in this class; the static block sets the mediator's domain before
     * the decorator is built.
     */
    public static final BehaviorMediator behaviorMediator = new BehaviorMediator();
    public static final RestDecorator restDecorator;

    static {
        behaviorMediator.setDomain("203.0.113.1:81");
        restDecorator = new RestDecorator(behaviorMediator);
    }

    @Override
    public DelayIndexes airportDelaysSync(String airportCode) {
        return new DelayIndexes();
    }

    @Override
    public AirportItem airportSync(String airportCode) {
        return new AirportItem();
    }

    @Override
    public List<AirportItem> airportsNearestSync(double latitude, double longitude) {
        return new ArrayList<>();
    }

    @Override
    public List<FlightItem> flightBoardSync(String airportCode, FlightItem.DirectionMode directionMode, Date date, TimeZone timeZone, int offset) {
        // Here offset is a number of hours. For example, a date at 1000 s with offset 3 gives
        // "range 1000 11800".
        Calendar dateTo = Calendar.getInstance();
        dateTo.setTime(date);
        dateTo.add(Calendar.HOUR_OF_DAY, offset);

        SearchQueryBuilder searchQueryBuilder = new SearchQueryBuilder(String.format("range %1$s %2$s",
                TimeUnit.MILLISECONDS.toSeconds(date.getTime()), TimeUnit.MILLISECONDS.toSeconds(dateTo.getTime().getTime())));

        searchQueryBuilder.addAirportFilter(airportCode);
        // Both directions add the same event; any other mode returns an empty list without a
        // request.
        switch (directionMode) {
            case DEPARTURE:
                searchQueryBuilder.addEvents("flightplan");
                break;
            case ARRIVAL:
                searchQueryBuilder.addEvents("flightplan");
                break;
            default:
                return new ArrayList<>();
        }

        String commandJson = searchQueryBuilder.toCommandJson();
        // The command JSON is the cache key, so the same airport and window reuse the stored rows.
        List<FlightItem> flightItems = DbFlightCache.selectBoard(commandJson, directionMode);
        if (flightItems.isEmpty()) {
            // The network is used only when the cache is empty; when offline, a toast is shown and
            // the empty list is returned.
            if (WebData.isNetworkAvailable()) {
                flightItems = restDecorator.
                        create("POST",
                                "/flight_stats_cache/flightaware",
                                commandJson,
                                new ArrayFlightParser(),
                                null, null)
                        .requestExecute();
                DbFlightCache.insertBoard(flightItems, commandJson, directionMode);
            } else {
                FlightHero.showToast(FlightHero.getInstance().getString(R.string.inet_off), true);
            }
        }

        return flightItems;
    }

    @Override
    public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand flightSearchCommand) {
        return new ArrayList<>();
    }

    @Override
    public List<FlightItem> flightSearchSync(FlightSearchCommand flightSearchCommand) {
        List<FlightItem> tempList = new ArrayList<>();

        // The window runs 23 h 59 min from the requested time, so it covers a calendar day only
        // when that time is midnight.
        Date requestDate = flightSearchCommand.getActualDep();
        Calendar dateTo = Calendar.getInstance();
        dateTo.setTime(requestDate);
        dateTo.add(Calendar.HOUR_OF_DAY, 23);
        dateTo.add(Calendar.MINUTE, 59);

        SearchQueryBuilder searchQueryBuilder = new SearchQueryBuilder(String.format("range %1$s %2$s",
                TimeUnit.MILLISECONDS.toSeconds(requestDate.getTime()), TimeUnit.MILLISECONDS.toSeconds(dateTo.getTime().getTime())));


        // A flight-number search filters by carrier and ident, a route search uses both ICAO
        // airports, and a partial route search uses the departure airport and otherwise the
        // arrival one. Any other template returns an empty list with no request.
        if (flightSearchCommand.isTemplateFlightStatusDep()) {
            searchQueryBuilder.addEvents("flightplan");
            searchQueryBuilder.addFilter(flightSearchCommand.getAirline().carrierIcaoCode);
            searchQueryBuilder.addIdents(flightSearchCommand.getAirline().carrierIcaoCode + flightSearchCommand.getFlightNumber());
        } else if (flightSearchCommand.isTemplateFlightStatusRoute()) {
            searchQueryBuilder.addEvents("flightplan");
            searchQueryBuilder.addAirportFilter(flightSearchCommand.getAirportDep().codeICAO, flightSearchCommand.getAirportArr().codeICAO);
        } else if (flightSearchCommand.isPartiallyTemplateFlightStatusRoute()) {
            if (!TextUtils.isEmpty(flightSearchCommand.getAirportDep().codeICAO)) {
                searchQueryBuilder.addEvents("flightplan");
                searchQueryBuilder.addAirportFilter(flightSearchCommand.getAirportDep().codeICAO);
            } else if (!TextUtils.isEmpty(flightSearchCommand.getAirportArr().codeICAO)) {
                searchQueryBuilder.addEvents("flightplan");
                searchQueryBuilder.addAirportFilter(flightSearchCommand.getAirportArr().codeICAO);
            }
        } else {
            return tempList;
        }

        tempList = restDecorator.create("POST", "/flight_stats_cache/flightaware",
                searchQueryBuilder.toCommandJson(),
                new ArrayFlightParser(), null, null).requestExecute();

        if (tempList != null && !tempList.isEmpty()) {
            FlightItemLocalizator.localizeData(tempList, true);
        }

        // A null response becomes an empty list, so callers never get null.
        if (tempList == null) {
            return new ArrayList<>();
        }

        return tempList;
    }

    @Override
    public FlightItem flightSync(FlightSearchCommand flightSearchCommand) {
        // Returned blank when there is no departure time or no result.
        FlightItem flightItem = new FlightItem();

        if (flightSearchCommand.getActualDep() != null) {
            // Start and end are the same second, for example "range 1700 1700".
            SearchQueryBuilder searchQueryBuilder = new SearchQueryBuilder(String.format("range %1$s %1$s",
                    TimeUnit.MILLISECONDS.toSeconds(flightSearchCommand.getActualDep().getTime())));

            searchQueryBuilder.addEvents("flightplan");
            searchQueryBuilder.addFilter(flightSearchCommand.getAirline().carrierIcaoCode);
            // As in flightSearchSync, the ident is the carrier ICAO code plus the number.
            searchQueryBuilder.addIdents(flightSearchCommand.getAirline().carrierIcaoCode + flightSearchCommand.getFlightNumber());
            // The airport filter is added only when both airports are known, by their ICAO codes.
            if (!(flightSearchCommand.getAirportDep() == null || flightSearchCommand.getAirportArr() == null)) {
                searchQueryBuilder.addAirportFilter(flightSearchCommand.getAirportDep().codeICAO, flightSearchCommand.getAirportArr().codeICAO);
            }

            List<FlightItem> tempList = restDecorator.
                    create("POST",
                            "/flight_stats_cache/flightaware",
                            searchQueryBuilder.toCommandJson(),
                            new ArrayFlightParser(), null, null)
                    .requestExecute();

            if (tempList != null && !tempList.isEmpty()) {
                // Only the first match is used.
                flightItem = tempList.get(0);
            }
        }

        return flightItem;
    }

    @Override
    public List<FlightPosition> flightsNearestSync(double latitude, double longitude) {
        LatLng[] bounds = MapHelper.coordinateRectangle(new LatLng(latitude, longitude), 200000);

        // Corners 2 and 0 of the rectangle from MapHelper are written as latitude and longitude
        // pairs into a live position query; results are neither cached nor localized.
        String command = String.format("live events \"position\" latlong \"%1$s %2$s %3$s %4$s\"", bounds[2].latitude, bounds[2].longitude, bounds[0].latitude, bounds[0].longitude);

        return restDecorator.create("POST",
                "/flight_stats_cache/flightaware",
                ApiUtils.toJsonObject("command", command).toString(),
                new ArrayFlightPositionParser(), null, null).requestExecute();
    }

    /**
     * Builds the command text: the range first, then one keyword followed by space-separated
     * quoted terms for each add call. Every add call returns the builder, so calls can be chained.
     */
    public class SearchQueryBuilder {
        public StringBuilder query = new StringBuilder();

        public SearchQueryBuilder(String range) {
            query.append(range);
        }

        public SearchQueryBuilder addAirportFilter(String... airports) {
            appendTerms("airport_filter", airports);
            return this;
        }

        public SearchQueryBuilder addEvents(String... events) {
            appendTerms("events", events);
            return this;
        }

        public SearchQueryBuilder addFilter(String... filters) {
            appendTerms("filter", filters);
            return this;
        }

        public SearchQueryBuilder addIdents(String... idents) {
            appendTerms("idents", idents);
            return this;
        }

        /**
         * For example, "range 1 2" with ("airport_filter", {"AAAA","BBBB"}) becomes: range 1 2
         * airport_filter "AAAA BBBB". The trailing space after the last term is removed before the
         * closing quote.
         */
        public final void appendTerms(String keyword, String[] terms) {
            query.append(" ").append(keyword).append(" ").append("\"");
            for (String term : terms) {
                query.append(term).append(" ");
            }

            query.deleteCharAt(query.length() - 1);
            query.append("\"");
        }

        /**
         * The command text is sent as the single field "command" of a JSON object.
         */
        public String toCommandJson() {
            return ApiUtils.toJsonObject("command", query.toString()).toString();
        }
    }
}
