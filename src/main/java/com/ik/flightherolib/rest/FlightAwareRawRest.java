/*
 * Scrapes flight boards and flight details from a flight-tracking website's HTML pages. Boards are
 * fetched directly with Jsoup. Flight and route searches go through a WebView in three steps.
 * preLoad picks a page URL and loads it, and a JavaScript interface copies the rendered HTML into
 * the command's extraData and calls the listener. flightSearchSync and flightSync then parse that
 * extraData with the Jsoup parsers. postLoad removes the interface and blanks the view.
 * MWebViewClient keeps every page on the en_US locale and drives the timer that resends the HTML.
 */
package com.ik.flightherolib.rest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnRecentFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.parsers.flightawareraw.BoardListParser;
import com.ik.flightherolib.rest.parsers.flightawareraw.InfoItemParser;
import com.ik.flightherolib.rest.parsers.flightawareraw.RouteListParser;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FlightAwareRawRest extends MultiRestStrategy.DefaultRequestExecuter {
    /**
     * Request headers that ask for HTML in US English and send a locale cookie; they are filled
     * once in the static block below.
     */
    public static final Map<String, String> requestHeaders = new HashMap<String, String>();

    static {
        requestHeaders.put("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        requestHeaders.put("Accept-Encoding","gzip, deflate, sdch");
        requestHeaders.put("Accept-Language","en-US;q=0.6,en;q=0.4");
        requestHeaders.put("Cookie","w_locale=en_US");
    }

    /**
     * Flight page template, where %1$s is a flight ident such as a callsign or a carrier ICAO code
     * plus a number; the locale query is what MWebViewClient looks for.
     */
    public final static String FLIGHT_INFO = "https://flightaware.com/live/flight/%1$s?locale=en_US";
    /**
     * Bound to the main looper, so reloadTask is posted and cancelled on the UI thread, where
     * WebView calls have to run.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This source has no airport delay, airport or nearest-airport lookups; callers get null or an
     * empty list.
     */
    @Override
    public DelayIndexes airportDelaysSync(String airportCode) {
        return null;
    }

    @Override
    public AirportItem airportSync(String airportCode) {
        return null;
    }

    @Override
    public List<AirportItem> airportsNearestSync(double latitude, double longitude) {
        return new ArrayList<>();
    }

    @Override
    public List<FlightItem> flightBoardSync(FlightSearchCommand flightSearchCommand) {
        List<FlightItem> tempList = new ArrayList<>();
        // The direction depends only on whether a departure airport is set; otherwise the arrival
        // airport is used.
        FlightItem.DirectionMode directionMode = (flightSearchCommand.getAirportDep() != null) ? FlightItem.DirectionMode.DEPARTURE : FlightItem.DirectionMode.ARRIVAL;
        // The ICAO code is preferred and the plain code is used when it is empty; the command's
        // offset becomes the page offset, and rows are sorted newest first by actual time.
        String url = (directionMode == FlightItem.DirectionMode.DEPARTURE) ?
                String.format("https://flightaware.com/live/airport/%1$s/departures?;offset=%2$s;order=actualdeparturetime;sort=DESC;locale=en_US", (!TextUtils.isEmpty(flightSearchCommand.getAirportDep().codeICAO)) ? flightSearchCommand.getAirportDep().codeICAO : flightSearchCommand.getAirportDep().code, flightSearchCommand.offset) :
                String.format("https://flightaware.com/live/airport/%1$s/arrivals?;offset=%2$s;order=actualarrivaltime;sort=DESC;locale=en_US", (!TextUtils.isEmpty(flightSearchCommand.getAirportArr().codeICAO)) ? flightSearchCommand.getAirportArr().codeICAO : flightSearchCommand.getAirportArr().code, flightSearchCommand.offset);

        try {
            // Jsoup's get() blocks on the network, so this method must run off the main thread.
            Document html = Jsoup.connect(UserPreferences.route(url)).get();
            tempList = new BoardListParser().parse(html);

            // Board rows are parsed without the searched airport, so it is set on the side that
            // matches the direction.
            for (FlightItem item : tempList) {
                if (directionMode == FlightItem.DirectionMode.DEPARTURE) {
                    item.airportDep = flightSearchCommand.getAirportDep();
                } else {
                    item.airportArr = flightSearchCommand.getAirportArr();
                }
            }

            if (!tempList.isEmpty()) {
                FlightItemLocalizator.localizeData(tempList, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempList;
    }

    @Override
    public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand flightSearchCommand) {
        return new ArrayList<>();
    }

    @Override
    public List<FlightItem> flightSearchSync(FlightSearchCommand flightSearchCommand) {
        List<FlightItem> tempList = new ArrayList<>();

        // Route results come only from HTML that preLoad captured into extraData; with no captured
        // HTML the list stays empty.
        if (flightSearchCommand.isTemplateFlightStatusRoute()) {
            if (!TextUtils.isEmpty(flightSearchCommand.extraData)) {
                Document html = Jsoup.parse(flightSearchCommand.extraData);
                tempList = new RouteListParser(flightSearchCommand).parse(html);

                for (FlightItem item : tempList) {
                    item.airportDep = flightSearchCommand.getAirportDep();
                    item.airportArr = flightSearchCommand.getAirportArr();
                    // Items whose status is "P" are returned but not written to the database.
                    if (!item.status.equalsIgnoreCase("P")) {
                        ModelsUtils.updateFlightItemDb(item);
                    }
                }
            }
        } else if (flightSearchCommand.isTemplateFlightStatusDep() || !TextUtils.isEmpty(flightSearchCommand.callsign)) {
            FlightItem flightItem = flightSync(flightSearchCommand);

            if (flightItem != null) {
                if (!TextUtils.isEmpty(flightSearchCommand.callsign)) {
                    flightItem.callsign = flightSearchCommand.callsign;
                }

                // Here the request's searchUrl always replaces the parsed one, while flightSync
                // only fills it when it is empty.
                if (!TextUtils.isEmpty(flightSearchCommand.getSearchUrl())) {
                    flightItem.searchUrl = flightSearchCommand.getSearchUrl();
                }

                tempList.add(flightItem);
            }
        }

        if (!tempList.isEmpty()) {
            FlightItemLocalizator.localizeData(tempList, true);
        }

        return tempList;
    }

    @Override
    public FlightItem flightSync(FlightSearchCommand flightSearchCommand) {
        // Without captured HTML, this blank item still goes through the route check and
        // isValidFlight below.
        FlightItem flightItem = new FlightItem();

        if (!TextUtils.isEmpty(flightSearchCommand.extraData)) {
            Document html = Jsoup.parse(flightSearchCommand.extraData);

            // The parser may return null, and then nothing is stored.
            flightItem = new InfoItemParser().parse(html);
            if (flightItem != null) {
                flightItem.callsign = flightSearchCommand.callsign;
                // The request's airline replaces the parsed one only when both its code and its
                // ICAO carrier code are set.
                if (flightSearchCommand.getAirline() != null && !TextUtils.isEmpty(flightSearchCommand.getAirline().code)
                        && !TextUtils.isEmpty(flightSearchCommand.getAirline().carrierIcaoCode)) {

                    flightItem.airline = flightSearchCommand.getAirline();
                }
                if (!TextUtils.isEmpty(flightSearchCommand.getFlightNumber())) {
                    flightItem.flightNumber = flightSearchCommand.getFlightNumber();
                }

                // The request's URLs only fill gaps; URLs parsed from the page win.
                if (TextUtils.isEmpty(flightItem.infoUrl) && !TextUtils.isEmpty(flightSearchCommand.getFlightUrl())) {
                    flightItem.infoUrl = flightSearchCommand.getFlightUrl();
                }

                if (TextUtils.isEmpty(flightItem.searchUrl) && !TextUtils.isEmpty(flightSearchCommand.getSearchUrl())) {
                    flightItem.searchUrl = flightSearchCommand.getSearchUrl();
                }

                // If the database marks this airline code as custom, the item's airline is flagged
                // and saved as custom.
                if (flightItem.airline != null) {
                    if (DBConnector.getAirline(flightItem.airline.code).isCustom) {
                        flightItem.airline.isCustom = true;
                        AppRest.saveCustomAirline(flightItem.airline);
                    }
                }

                // The code is generated after every field is final, before the item is stored.
                flightItem.generateCode();
                // Route searches without a searchUrl are stored without a date check; every other
                // item is stored only if it passes isValidFlight.
                if ((flightSearchCommand.isTemplateFlightStatusRoute() && TextUtils.isEmpty(flightSearchCommand.getSearchUrl()))
                        || isValidFlight(flightSearchCommand, flightItem)) {
                    DBActionsController.insertRecent(flightItem);
                    // The event is posted after insertRecent, so listeners reload a list that
                    // already has the new flight.
                    BusProvider.loadAndPost(new OnRecentFlightsUpdateEvent());
                    DbFlightCache.insert(flightItem);
                }
            }
        }

        // This matches the storing condition above, so such route results are returned unvalidated
        // and may be blank.
        if (flightSearchCommand.isTemplateFlightStatusRoute() && TextUtils.isEmpty(flightSearchCommand.getSearchUrl())) {
            return flightItem;
        }

        // A flight rejected here was not stored in recents or the cache above.
        if (!isValidFlight(flightSearchCommand, flightItem)) {
            flightItem = null;
        }

        return flightItem;
    }

    /**
     * Accepts a parsed flight for the request: null never passes, and anyDay always passes. With a
     * searchUrl and both scheduled times, the requested departure day must equal the calendar day
     * of the scheduled departure or the scheduled arrival in the default time zone. A request on
     * day 10 therefore accepts a flight departing on day 9 and landing on day 10. Otherwise the
     * departure or arrival time must fall today, and both airports must be known with different
     * codes.
     */
    public boolean isValidFlight(FlightSearchCommand flightSearchCommand, FlightItem flightItem) {
        if (flightItem == null) {
            return false;
        }
        else if (flightSearchCommand.anyDay) {
            return true;
        }
        if (!TextUtils.isEmpty(flightSearchCommand.getSearchUrl()) && flightItem.scheduledDep != null && flightItem.scheduledArr != null) {
            Calendar calendarRequestDep = Calendar.getInstance();
            // getActualDep must be non-null on this path.
            calendarRequestDep.setTime(flightSearchCommand.getActualDep());

            Calendar calendarResultDep = Calendar.getInstance();
            calendarResultDep.setTime(flightItem.scheduledDep);

            Calendar calendarResultArr = Calendar.getInstance();
            calendarResultArr.setTime(flightItem.scheduledArr);

            return ((calendarRequestDep.get(Calendar.YEAR) == calendarResultDep.get(Calendar.YEAR)
                    && calendarRequestDep.get(Calendar.MONTH) == calendarResultDep.get(Calendar.MONTH)
                    && calendarRequestDep.get(Calendar.DAY_OF_MONTH) == calendarResultDep.get(Calendar.DAY_OF_MONTH)))
                    || ((calendarRequestDep.get(Calendar.YEAR) == calendarResultArr.get(Calendar.YEAR)
                    && calendarRequestDep.get(Calendar.MONTH) == calendarResultArr.get(Calendar.MONTH)
                    && calendarRequestDep.get(Calendar.DAY_OF_MONTH) == calendarResultArr.get(Calendar.DAY_OF_MONTH)));

        } else {
            // The actual time is used when it is flagged as actual or estimated; otherwise the
            // scheduled time is used.
            Date actualDep = (flightItem.isActualDep || flightItem.isEstimatedDep) ? flightItem.actualDep : flightItem.scheduledDep;
            Date actualArr = (flightItem.isActualArr || flightItem.isEstimatedArr) ? flightItem.actualArr : flightItem.scheduledArr;
            return ((actualDep != null && FlightHeroUtils.isToday(actualDep.getTime()))
                    || (actualArr != null && FlightHeroUtils.isToday(actualArr.getTime()))) &&
                    flightItem.airportDep != null && flightItem.airportArr != null
                    && !flightItem.airportDep.code.equals(flightItem.airportArr.code);
        }
    }

    @Override
    public void postLoad(FlightSearchCommand flightSearchCommand, final MultiRestStrategy.OnLoadListener loadListener) {
        try {
            final WebView webView;
            if (flightSearchCommand.context != null) {
                // The context must be an Activity whose layout has R.id.webview; otherwise the
                // command's own WebView is used.
                webView = (WebView) ((Activity) flightSearchCommand.context).findViewById(R.id.webview);
            }
            else {
                webView = flightSearchCommand.webView;
            }

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.removeJavascriptInterface("HTMLOUT");
                    webView.setWebViewClient(null);
                    webView.loadUrl("about:blank");
                    if (loadListener != null) {
                        loadListener.onLoad(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preLoad(final FlightSearchCommand flightSearchCommand, final MultiRestStrategy.OnLoadListener loadListener) {

        // URL priority: callsign, then flightUrl, then searchUrl, then the route template, then
        // the flight-number template. If none applies, an empty string is loaded.
        String url = "";
        if (!TextUtils.isEmpty(flightSearchCommand.callsign)) {
            url = String.format(FLIGHT_INFO, flightSearchCommand.callsign);
            // Stores the page's relative path on the command's full flight.
            flightSearchCommand.getFullFlight().searchUrl = "/live/flight/" + flightSearchCommand.callsign;
        } else if (!TextUtils.isEmpty(flightSearchCommand.getFlightUrl())) {
            // Stored flight and search URLs are relative paths, so the site origin is prepended.
            url = "https://flightaware.com" + flightSearchCommand.getFlightUrl();
        } else if (!TextUtils.isEmpty(flightSearchCommand.getSearchUrl())) {
            url = "https://flightaware.com" + flightSearchCommand.getSearchUrl();
        } else if (flightSearchCommand.isTemplateFlightStatusRoute()) {
            url = String.format("https://flightaware.com/live/findflight?origin=%1$s&destination=%2$s&locale=en_US",
                    flightSearchCommand.getAirportDep().code, flightSearchCommand.getAirportArr().code);
        } else if (flightSearchCommand.isTemplateFlightStatusDep()) {
            // The ident is the carrier ICAO code followed by the number, for example "ABC" + "123"
            // gives "ABC123".
            url = String.format(FLIGHT_INFO, flightSearchCommand.getAirline().carrierIcaoCode + flightSearchCommand.getFlightNumber());
            flightSearchCommand.getFullFlight().searchUrl = "/live/flight/" + flightSearchCommand.getAirline().carrierIcaoCode + flightSearchCommand.getFlightNumber();
        }

        try {
            final WebView webView;
            if (flightSearchCommand.context != null) {
                webView = (WebView) ((Activity) flightSearchCommand.context).findViewById(R.id.webview);
            }
            else {
                webView = flightSearchCommand.webView;
            }

            // Pulls the page HTML through the HTMLOUT interface every 5 seconds until the view is cleared
            final Runnable reloadTask = new Runnable() {
                @Override
                public void run() {
                    L.log("javascript getUrl", webView.getUrl());
                    if (!"about:blank".equals(webView.getUrl())) {
                        // Sends the whole document's inner HTML, wrapped in a head tag, to
                        // HTMLOUT.processHTML. Each run reschedules itself, so the listener is
                        // called again every 5 seconds while the page stays loaded.
                        webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        mainHandler.postDelayed(this, 5000);
                    }
                }
            };

            // The client holds reloadTask so that page events can cancel and restart it.
            final MWebViewClient client = new MWebViewClient(reloadTask);
            String finalUrl = url;
            webView.setWebViewClient(client);
            // JavaScript is needed both for the javascript: URL and for the bridge object.
            webView.getSettings().setJavaScriptEnabled(true);
            // processHTML is called on a WebView background thread. It overwrites extraData with
            // the latest HTML and tells the listener whether it came from a finished en_US page.
            webView.addJavascriptInterface(new Object() {
                @SuppressWarnings("unused")
                @JavascriptInterface
                public void processHTML(String html) {
                    flightSearchCommand.extraData = html;
                    loadListener.onLoad(client.localeLoaded);
                }
            }, "HTMLOUT");

            // Reloading the same URL fires no page events, so localeLoaded is worked out from the
            // current progress and the capture runs at once.
            if (finalUrl.equals(webView.getUrl())) {
                client.localeLoaded = webView.getProgress() == 100 && finalUrl.contains("locale=en_US");
                reloadTask.run();
            }
            else {
                webView.loadUrl(finalUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldOnEmptyRepeatRequest(FlightSearchCommand flightSearchCommand) {
        return true;
    }

    @Override
    public List<FlightPosition> flightsNearestSync(double latitude, double longitude) {
        return null;
    }

    /**
     * Page callbacks that force the en_US locale and time the HTML capture. localeLoaded tells
     * processHTML whether the last finished page carried the locale.
     */
    public class MWebViewClient extends WebViewClient {

        public final Runnable reloadTask;

        /**
         * Starts false, is reset on every page start, and is set true when a locale page finishes.
         */
        public Boolean localeLoaded = false;

        public MWebViewClient(Runnable reloadTask) {
            this.reloadTask = reloadTask;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Pages without the locale never count as loaded. The pending timer is cancelled so
            // the immediate capture is not doubled.
            if (url.contains("locale=en_US")) {
                mainHandler.removeCallbacks(reloadTask);

                localeLoaded = true;
                reloadTask.run();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new load restarts a 5-second timer, so HTML is still captured even if
            // onPageFinished never fires.
            mainHandler.removeCallbacks(reloadTask);
            localeLoaded = false;
            mainHandler.postDelayed(reloadTask, 5000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Adds the locale to navigations that lack it: "/a?x=1" becomes "/a?x=1&locale=en_US"
            // and "/a" becomes "/a?locale=en_US". Returning true means this code has loaded the
            // page itself.
            if (!url.contains("locale=en_US")) {
                String overridenUrl = url;
                if (url.contains("?")) {
                    overridenUrl += "&locale=en_US";
                } else {
                    overridenUrl += "?locale=en_US";
                }

                mainHandler.removeCallbacks(reloadTask);
                view.loadUrl(overridenUrl);
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation of this overload delegates to the string overload above,
            // so the locale rewrite still applies.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
