/*
 * Opens the airport screen through ActionsController.startAirportInfo, with openAirport starting
 * it, opening the started intent and waiting for loading, and tab selecting a fragment and
 * returning its view. Most tests then check one tab: the flight board's hour window, filter and
 * time range; the clock, delays and check-in dialog; the weather and its statistics charts,
 * including wind units; plans, currency, Twitter and news; the map with nearby flights; and places
 * with their details. One test instead starts MainActivity from a comment notification and follows
 * the intents it fires. The helpers come from InfoTestSupport, and standIn runs before every test.
 */
package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.filtermenu.FilterActivity;
import com.ik.flightherolib.info.GalleryInfoFragment;
import com.ik.flightherolib.info.airports.AirportCurrencyFragment;
import com.ik.flightherolib.info.airports.AirportNewsFragment;
import com.ik.flightherolib.info.airports.AirportPlaceDetailsActivity;
import com.ik.flightherolib.info.airports.AirportPlaceDetailsFragment;
import com.ik.flightherolib.info.airports.AirportPlacesFragment;
import com.ik.flightherolib.info.airports.WeatherStatisticsActivity;
import com.ik.flightherolib.information.airport.AirportFlightBoardFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.information.airport.AirportInformationFragment;
import com.ik.flightherolib.information.airport.AirportMapFragment;
import com.ik.flightherolib.information.airport.AirportTwitterFragment;
import com.ik.flightherolib.information.airport.AirportWeatherFragment;
import com.ik.flightherolib.information.airport.DateTimeRangeActivity;
import com.ik.flightherolib.main.MainTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gmsstandin.StandInMap;

/** The airport screen, started the way the app starts it (ActionsController.startAirportInfo). */
@RunWith(RobolectricTestRunner.class)
public class AirportInformationTest {

    @Before
    public void setUp() {
        standIn();
    }

    /**
     * feeds() runs before the start; the started intent is then opened, and the call blocks until
     * isLoading turns false. It is static and package-visible so other tests can reuse it.
     */
    static AirportInformationActivity openAirport(String code) {
        feeds();
        ActionsController.startAirportInfo(host(), DBConnector.getAirport(code));
        final AirportInformationActivity activity = open(nextStarted());
        waitFor("airport loaded", () -> !activity.isLoading());
        return activity;
    }

    /**
     * Selects the tab for the fragment class, then fetches that fragment's view by class name. A
     * null view means the tab never built its view, and the assertion names the fragment.
     */
    static View tab(AbstactInformationActivity<?> activity, Class<?> fragment) {
        selectTab(activity, fragment);
        final View view = activity.fragmentHelper.getFragment(fragment.getName()).getView();
        assertNotNull(fragment.getSimpleName(), view);
        return view;
    }

    @Test
    public void boardListsFlightsInAnHourWindowWithFilterAndTimeRange() {
        AirportInformationActivity activity = openAirport("JFK");
        final View board = tab(activity, AirportFlightBoardFragment.class);
        final ListView list = board.findViewById(R.id.board_listview);
        // Board rows arrive asynchronously, so the wait requires at least one row.
        waitFor("board rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // The label of the current hour window is captured first, so the right arrow can be shown
        // to change it.
        final String window = text(board, R.id.board_bottom_curr_data);
        board.findViewById(R.id.board_menu_bottom_arrow_right).performClick();
        waitFor("window moved an hour", () -> !text(board, R.id.board_bottom_curr_data).equals(window));

        // The filter menu item uses an action view. Clicking it must start FilterActivity with the
        // airport code in the code extra.
        menuItem(activity, R.id.menu_flights_filter_list).getActionView().performClick();
        Intent filter = nextStarted();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("JFK", filter.getStringExtra("code"));

        // Tapping the window label starts DateTimeRangeActivity with a positive HOURS extra, and
        // once opened its hour list must not be empty.
        board.findViewById(R.id.board_bottom_curr_data).performClick();
        Intent range = nextStarted();
        assertEquals(DateTimeRangeActivity.class.getName(), range.getComponent().getClassName());
        assertTrue(range.getIntExtra("HOURS", 0) > 0);
        DateTimeRangeActivity picker = open(range);
        androidx.recyclerview.widget.RecyclerView hours = picker.findViewById(android.R.id.list);
        assertTrue(hours.getAdapter().getItemCount() > 0);
    }

    @Test
    public void informationShowsLocalClockDelaysAndOffersCheckIn() {
        AirportInformationActivity activity = openAirport("JFK");
        final View info = tab(activity, AirportInformationFragment.class);
        // The clock label is waited on until it contains UTC, then the name and the visible delay
        // block are checked.
        waitFor("clock ticking", () -> text(info, R.id.airportTime).contains("UTC"));
        assertTrue(text(info, R.id.airportName).length() > 0);
        assertEquals(View.VISIBLE, info.findViewById(R.id.delays).getVisibility());
        assertTrue(text(info, R.id.airportDelaysDeparture).length() > 0);

        // Check-in opens a dialog; idle lets it show before the latest dialog is read.
        info.findViewById(R.id.checkin).performClick();
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.message));
    }

    @Test
    public void facebookRowOpensTheAirportsPage() {
        AirportInformationActivity activity = openAirport("JFK");
        clickLink(tab(activity, AirportInformationFragment.class), activity.getString(R.string.facebook));
        assertEquals("http://www.facebook.com/JFKairport", nextStarted().getDataString());
    }

    @Test
    public void weatherShowsTheForecastAndOpensItsStatistics() {
        AirportInformationActivity activity = openAirport("JFK");
        final View weather = tab(activity, AirportWeatherFragment.class);
        // The test treats AirportIPM1 becoming visible as the sign that the forecast has arrived.
        waitFor("forecast", () -> weather.findViewById(R.id.AirportIPM1).getVisibility() == View.VISIBLE);
        assertTrue(((ViewGroup) weather.findViewById(R.id.weather_list)).getChildCount() >= 0);

        // The monthly average button must start WeatherStatisticsActivity with a LatLng
        // parcelable, and its pager must gain at least one chart page.
        weather.findViewById(R.id.monthly_avg_btn).performClick();
        Intent intent = nextStarted();
        assertEquals(WeatherStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra("LatLng"));
        final WeatherStatisticsActivity statistics = open(intent);
        final androidx.viewpager.widget.ViewPager pages = statistics.findViewById(R.id.view_pager);
        waitFor("charts", () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);

        // a winter below zero: the temperature axis runs from 0 down past the coldest month
        float[] winter = {-3, -5, -9, -14, -20, -25, -24, -19, -12, -8, -4, -3};
        // For values whose minimum is -25, the axis labels run 0, -10, -20, -30: from zero down to
        // the first multiple of 10 below the coldest value, 10 being the last argument and the gap
        // between labels.
        com.ik.flightherolib.views.LineChart cold = new com.ik.flightherolib.views.LineChart(statistics,
                java.util.Collections.singletonList(statistics.new ChartLineObj("#6ad6f3", winter, "min")), 10);
        org.junit.Assert.assertArrayEquals(new int[]{0, -10, -20, -30}, cold.chartYData);
        // the rainfall chart's fractional axis leaves as much room below the grid for its legend
        float[] rain = {2.1f, 1.8f, 2.5f, 2.9f, 3.4f, 3.7f, 4.1f, 3.9f, 3.2f, 2.8f, 2.6f, 2.4f};
        // LineChartFloatAxis takes a fractional step of 0.5. Comparing its chartBottomTitleOffset
        // with the integer chart's is how the equal room below the grid is checked.
        com.ik.flightherolib.views.LineChart rainfall = new com.ik.flightherolib.views.LineChartFloatAxis(statistics,
                java.util.Collections.singletonList(statistics.new ChartLineObj("#6ad6f3", rain, "rain")), 0.5f);
        assertEquals(cold.chartBottomTitleOffset, rainfall.chartBottomTitleOffset);
    }

    @Test
    public void windIsLabelledInKnotsWhenKnotsAreChosen() {
        // SPEED is saved as 2 before the screen opens, so the weather tab builds with that unit
        // from the start.
        com.ik.flightherolib.utils.SettingsDataHelper.saveSettingsData(com.ik.flightherolib.utils.SettingsDataHelper.SPEED, 2);
        AirportInformationActivity activity = openAirport("JFK");
        final View weather = tab(activity, AirportWeatherFragment.class);
        waitFor("forecast", () -> weather.findViewById(R.id.AirportIPM1).getVisibility() == View.VISIBLE);
        // The current conditions must show kn with a space on each side, and so must the first
        // page of the first day's detail.
        assertTrue(text(weather, R.id.AirportIPMtvWind), text(weather, R.id.AirportIPMtvWind).contains(" kn "));
        android.widget.ExpandableListView days = weather.findViewById(R.id.weather_list);
        // getChildView is called directly without a convertView. The ViewHolderChild in its tag
        // exposes the pager, whose first page is instantiated by hand to read its wind text.
        View day = days.getExpandableListAdapter().getChildView(0, 0, true, null, days);
        androidx.viewpager.widget.ViewPager parts = ((com.ik.flightherolib.adapters.WeatherItemAdapter.ViewHolderChild) day.getTag()).viewPager;
        View part = (View) parts.getAdapter().instantiateItem(parts, 0);
        assertTrue(text(part, R.id.AirportIPMtvWind), text(part, R.id.AirportIPMtvWind).contains(" kn "));
    }

    @Test
    public void plansCurrencyTwitterAndNewsTabs() {
        AirportInformationActivity activity = openAirport("JFK");

        // The plans gallery shows one page per photo from getPhotoList, so its adapter count must
        // equal the list size.
        assertFalse(activity.getPhotoList().isEmpty());
        View plans = tab(activity, GalleryInfoFragment.class);
        androidx.viewpager.widget.ViewPager pager = plans.findViewById(R.id.gallery_photo_viewpager);
        assertEquals(activity.getPhotoList().size(), pager.getAdapter().getCount());
        // The plans keep the gallery's own dark background (no colour is passed for them).
        assertEquals(com.ik.flightherolib.info.GalleryFragment.DEFAULT_COLOR,
                ((com.ik.flightherolib.info.GalleryFragment) activity.fragmentHelper.getFragment(GalleryInfoFragment.class.getName())).backgroundColor);

        final View currency = tab(activity, AirportCurrencyFragment.class);
        // The rate text fills asynchronously; for this airport the from currency must then read
        // USD.
        waitFor("rate", () -> text(currency, R.id.currency_exhange).length() > 0);
        assertEquals("USD", text(currency, R.id.currency_from_v));

        // The Twitter tab is checked only when the activity has added it.
        if (activity.fragmentHelper.added(AirportTwitterFragment.class.getName())) {
            final View twitter = tab(activity, AirportTwitterFragment.class);
            final ListView tweets = twitter.findViewById(R.id.tw_list);
            waitFor("tweets", () -> tweets.getAdapter() != null && tweets.getAdapter().getCount() > 1);
        }

        // The news tab is waited for before it is selected, and its list must then show at least
        // one headline.
        waitFor("news tab", () -> activity.fragmentHelper.added(AirportNewsFragment.class.getName()));
        final View news = tab(activity, AirportNewsFragment.class);
        final ListView headlines = news.findViewById(R.id.lll);
        waitFor("headlines", () -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 0);
    }

    /**
     * The airport of the stand-in with the most flights within the map tab's radius now, as its radar
     * reports them: where its flights are depends on the clock, so no one airport has some at every hour.
     */
    private static String airportWithFlightsNear() throws InterruptedException {
        // 300000 ms is five minutes; the loop retries every five seconds until some airport has
        // flights, and fails once that time has passed.
        long end = System.currentTimeMillis() + 300000; // the stand-in's emptiest spells last under two minutes
        while (true) {
            String busiest = null;
            int most = 0;
            // Each listed airport is queried synchronously for flights within the map radius, and
            // the one with the most wins. On a tie, the earlier code in the array is kept because
            // the comparison is strict.
            for (String code : new String[]{"JFK", "EWR", "LGA", "LHR", "LGW", "AMS", "CDG", "ORY", "FRA", "SVO", "DME", "KBP", "ORD", "LAX", "SFO", "DXB"}) {
                com.google.android.gms.maps.model.LatLng at = DBConnector.getAirport(code).point;
                int near = com.ik.flightherolib.rest.MultiRestStrategy.request().flightsNearestSync(at.latitude, at.longitude,
                        com.ik.flightherolib.utils.NearestStorage.NEAREST_AIRPORTS_RADIUS_METERS).size();
                if (near > most) {
                    busiest = code;
                    most = near;
                }
            }
            // busiest stays null only when every airport returned zero flights.
            if (busiest != null) {
                return busiest;
            }
            assertTrue("flights near some airport", System.currentTimeMillis() < end);
            Thread.sleep(5000);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void mapShowsTheAirportAndTheFlightsNearIt() throws InterruptedException {
        // Tips are switched off before the screen opens.
        com.ik.flightherolib.utils.SettingsDataHelper.saveSettingsData(com.ik.flightherolib.utils.SettingsDataHelper.TIPS, 0); // no tip dims the map
        AirportInformationActivity activity = openAirport(airportWithFlightsNear());
        // The map tab shows the airport and a marker for each flight near it, which it lists.
        final View mapTab = tab(activity, AirportMapFragment.class);
        final AirportMapFragment airportMap = (AirportMapFragment) activity.fragmentHelper.getFragment(AirportMapFragment.class.getName());
        final StandInMap map = StandInMap.of(mapTab);
        // The flight list fills asynchronously; idle then lets the markers be placed before they
        // are counted.
        waitFor("flights near the airport", () -> airportMap.mapPhantom.getListViewAdapter().getCount() > 0);
        idle();
        int flights = 0;
        // Only markers whose map object is a FlightPositionMapObject are counted, leaving out the
        // airport's own marker, and their number must equal the listed flights.
        for (com.google.android.gms.maps.model.Marker marker : map.markers()) {
            if (airportMap.mapPhantom.getMapInflater().getMapObjects().get(marker.getId()) instanceof com.ik.flightherolib.googlemaps.FlightPositionMapObject) flights++;
        }
        assertEquals(airportMap.mapPhantom.getListViewAdapter().getCount(), flights);
        // The camera must frame every location of the airport object, and the map header must read
        // as given.
        assertTrue(MainTestSupport.inView(map, airportMap.mapPhantom.getMapInflater().getGoogleMap(), airportMap.mAirportObject.getLocations()));
        mapHeaderReads(activity, mapTab, "airport map, dark theme");
    }

    @Test
    public void commentPushOpensTheAirportWithItsCommentsOnTop() {
        android.content.Context context = context();
        // Both flags are written to the preferences named after the package before MainActivity is
        // built.
        context.getSharedPreferences(context.getPackageName(), android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted", true).putBoolean("no_longer_offer", true).commit();
        Intent push = new Intent(context, com.ik.flightherolib.main.MainActivity.class);
        // FROM_NOTIFICATION 4, with an airport item and AirportCommentActivity as SCREEN_NAME,
        // must lead MainActivity to start the airport screen, which then starts the comment
        // screen.
        push.putExtra(com.ik.flightherolib.main.MainActivity.FROM_NOTIFICATION, 4);
        push.putExtra("title", "New comment");
        push.putExtra("item", DBConnector.getAirport("LHR"));
        push.putExtra("SCREEN_NAME", com.ik.flightherolib.information.airport.AirportCommentActivity.class.getName());
        org.robolectric.Robolectric.buildActivity(com.ik.flightherolib.main.MainActivity.class, push).setup();
        idle();

        Intent started = nextStarted();
        // Intents that are not for the airport screen are skipped. A null intent means no more
        // were started, and the assertion then fails.
        while (started != null && (started.getComponent() == null
                || !AirportInformationActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = nextStarted();
        }
        assertNotNull("airport screen started", started);
        final AirportInformationActivity airport = open(started);
        // Opening the airport screen must start the comment activity for LHR on top, while the
        // airport screen itself settles on the information tab.
        Intent comments = nextStarted();
        assertEquals(com.ik.flightherolib.information.airport.AirportCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("LHR", ((com.ik.flightherolib.objects.AirportItem) comments.getParcelableExtra("item")).code);
        waitFor("airport loaded", () -> !airport.isLoading());
        assertEquals(AirportInformationFragment.class.getName(), airport.fragmentHelper.getCurrentItem());
    }

    @Test
    public void placesListVenuesAndOpenAPlacesDetails() {
        AirportInformationActivity activity = openAirport("JFK");
        final View places = tab(activity, AirportPlacesFragment.class);
        final ListView venues = places.findViewById(android.R.id.list);
        // Venues load asynchronously, and the category name must be filled once they do.
        waitFor("venues", () -> venues.getAdapter() != null && venues.getAdapter().getCount() > 0);
        assertTrue(text(places, R.id.txt_category_name).length() > 0);

        // toggleButton2 selects another category, and the first venue's subtitle must equal the
        // category name shown.
        places.findViewById(R.id.toggleButton2).performClick();
        waitFor("other category", () -> venues.getAdapter().getCount() > 0);
        // the category's name is the one its venues are listed under
        assertEquals(text(places, R.id.txt_category_name), text(venues.getAdapter().getView(0, null, venues), R.id.item_subtitle));
        // tapped off and on again, the category stays selected
        places.findViewById(R.id.toggleButton2).performClick();
        places.findViewById(R.id.toggleButton2).performClick();
        assertTrue(((android.widget.ToggleButton) places.findViewById(R.id.toggleButton2)).isChecked());
        waitFor("same category", () -> venues.getAdapter().getCount() > 0);

        // Clicking the first row must start AirportPlaceDetailsActivity, whose name field is
        // filled on open.
        venues.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(AirportPlaceDetailsActivity.class.getName(), intent.getComponent().getClassName());
        final AirportPlaceDetailsActivity details = open(intent);
        final View screen = details.findViewById(android.R.id.content);
        assertTrue(text(screen, R.id.fs_name).length() > 0);
        // Phone, website and hours load once the map is ready, which then shows the place.
        final AirportPlaceDetailsFragment fragment = (AirportPlaceDetailsFragment) details.getFragmentManager().findFragmentById(R.id.content);
        final StandInMap map = StandInMap.of(screen);
        // Both the venue and at least one marker are required before the fields are read.
        waitFor("details and the place on the map", () -> fragment.venue != null && !map.markers().isEmpty());
        assertTrue(text(screen, R.id.fs_phone).matches("1555\\d{7}"));
        assertTrue(text(screen, R.id.fs_website).startsWith("http://"));
        assertTrue(text(screen, R.id.fs_hours).matches("\\d+:00 AM–\\d+:00 PM"));
        // The first marker and the camera target must both sit exactly on the venue's point.
        assertEquals(fragment.venue.getPoint(), map.markers().get(0).getPosition());
        assertEquals(fragment.venue.getPoint(), map.camera().target);
    }
}
