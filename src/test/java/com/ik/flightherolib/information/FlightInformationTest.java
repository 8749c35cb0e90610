/*
 * Opens the flight details screen through ActionsController as the app does, then checks what its
 * tabs, menu and share sheet show for the flights the tests load. CommentsTest also uses
 * openFlight and comment. openFlight waits for both the flight and its comment list. comment signs
 * up a fresh user and posts a rated comment through DataLoader, leaving that user signed in.
 * Because the database outlives a test in this JVM, tests that need a known state reset it
 * themselves, and sign-ins are cleared after each test.
 */
package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static com.ik.flightherolib.main.MainTestSupport.ends;
import static com.ik.flightherolib.main.MainTestSupport.inView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.info.InfoAirplaneActivity;
import com.ik.flightherolib.info.flights.FlightNotesFragment;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.information.flight.FlightMapFragment;
import com.ik.flightherolib.information.flight.FlightSeatMapFragment;
import com.ik.flightherolib.information.flight.FlightTicketsPhotosFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.UUID;

import gmsstandin.StandInMap;

/** The flight screen, started the way the app starts it (ActionsController.startFlightInfo). */
@RunWith(RobolectricTestRunner.class)
public class FlightInformationTest {

    @Before
    public void setUp() {
        standIn();
    }

    @After
    public void signOut() {
        // comment() and signUp leave a user signed in, so each test ends by signing out.
        DataLoader.logout();
    }

    /**
     * Starts the screen as the app does and opens the intent it started. Returns once loading has
     * stopped and the comment list exists, because callers read allComments straight away.
     */
    static FlightInformationActivity openFlight(FlightItem flight) {
        ActionsController.startFlightInfo(host(), flight, "");
        final FlightInformationActivity activity = open(nextStarted());
        try {
            waitFor("flight loaded", () -> !activity.isLoading() && activity.allComments != null);
        } catch (AssertionError e) {
            System.out.println("DEBUG loading=" + activity.isLoading() + " comments=" + activity.allComments + " ind=" + activity.loadIndicators + " search=" + activity.searchInProgress + " task=" + activity.dataTask + " status=" + (activity.dataTask == null ? null : activity.dataTask.getStatus()));
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey().getName().contains("AsyncTask") || t.getKey().getName().contains("pool")) {
                    System.out.println("DEBUGTHREAD " + t.getKey().getName() + " " + java.util.Arrays.toString(java.util.Arrays.copyOf(t.getValue(), Math.min(30, t.getValue().length))));
                }
            }
            throw e;
        }
        return activity;
    }

    @Test
    public void showsStatusTimesRouteAndAirline() {
        FlightInformationActivity activity = openFlight(flight("AA", "2"));
        // Item 0 is the details tab, whose view must exist for the field checks below.
        View tab = activity.fragmentHelper.getItem(0).getView();
        assertNotNull(tab);

        // These are the route and schedule values expected for flight AA 2.
        assertEquals("LAX", text(tab, R.id.flightInfoLayoutFrom));
        assertEquals("JFK", text(tab, R.id.flightInfoLayoutTo));
        // These lines only check that an airline name and a status are shown, not their exact
        // text.
        assertTrue(text(tab, R.id.flightInfoLayout1AirlineText).length() > 3);
        assertTrue(text(tab, R.id.flightInfoLayout1Status).length() > 0);
        assertTrue(text(tab, R.id.dep_scheduled).contains("08:00"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.share_view).getVisibility());
    }

    @Test
    public void aircraftRowOpensTheAircraftDetails() {
        FlightInformationActivity activity = openFlight(flight("AA", "2"));
        View tab = activity.fragmentHelper.getItem(0).getView();
        View row = tab.findViewById(R.id.aircraft_view);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        Intent intent = nextStarted();
        assertEquals(InfoAirplaneActivity.class.getName(), intent.getComponent().getClassName());
        final InfoAirplaneActivity aircraft = open(intent);
        waitFor("aircraft read", () -> aircraft.aircraft != null);

        View screen = aircraft.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, aircraft.findViewById(R.id.aircraft_details).getVisibility());
        assertEquals(aircraft.aircraft.name, text(screen, R.id.aircraft_name));
        assertTrue(text(screen, R.id.aircraft_passengers).matches("\\d+"));
    }

    @Test
    public void favouriteThenMonitorToggles() {
        FlightItem flight = flight("AA", "2");
        // the database outlives a test in this JVM: a rerun starts with the flight not a favourite
        if (DBActionsController.checkIsFavourite(flight)) {
            DBActionsController.deleteFavourite(context(), flight);
        }
        final FlightInformationActivity activity = openFlight(flight);
        // Monitoring is offered only for a favourite, so its item is hidden before the first tap.
        assertFalse(menuItem(activity, R.id.menu_item_monitore).isVisible());

        tapMenu(activity, R.id.menu_item_favorite);
        // Checks both the screen's flag and the database, so a change that reaches only one of
        // them fails.
        waitFor("favourite", () -> activity.item.isFav && DBActionsController.checkIsFavourite(activity.item));
        assertTrue(menuItem(activity, R.id.menu_item_monitore).isVisible());
        assertTrue(menuItem(activity, R.id.menu_item_favorite).isChecked());

        // Monitoring is reachable only once the flight is a favourite, so this tap must follow the
        // first.
        tapMenu(activity, R.id.menu_item_monitore);
        waitFor("monitored", () -> activity.item.isMonitored);

        // A second favourite tap reverses it, both in memory and in the database.
        tapMenu(activity, R.id.menu_item_favorite);
        waitFor("no longer favourite", () -> !activity.item.isFav && !DBActionsController.checkIsFavourite(activity.item));
    }

    @Test
    public void shareSheetSharesTheFlightWithAnotherApp() {
        FlightInformationActivity activity = openFlight(flight("AA", "2"));
        activity.fragmentHelper.getItem(0).getView().findViewById(R.id.share_view).performClick();
        idle();
        // The sheet is found by its tag once idle has let the fragment transaction run.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseShareBottomSheet.TAG);
        assertNotNull(sheet);
        ListView options = sheet.getDialog().findViewById(R.id.socSharedList);
        // Five share options are expected. Position 4 hands the text to the system chooser.
        assertEquals(5, options.getAdapter().getCount());

        options.performItemClick(null, 4, 4);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text must name the airline and the flight
        // number.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("AA"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("2"));
    }

    @Test
    public void emailSharesEachTimeWithItsOwnKind() {
        FlightInformationActivity activity = openFlight(flight("AA", "2"));
        // The fragment's own flight object is changed so that the share text is built from these
        // times.
        FlightItem flight = ((com.ik.flightherolib.information.flight.FlightInformationFragment) activity.fragmentHelper.getItem(0)).flight;
        // Departure carries only the actual flag. Arrival carries both the actual and estimated
        // flags, and the mail is expected to label it Estimated, so that flag decides the label
        // when both are set.
        flight.actualDep = new Date(1767261600000L);
        flight.actualArr = new Date(1767283200000L);
        flight.isActualDep = true;
        flight.isEstimatedDep = false;
        flight.isActualArr = true;
        flight.isEstimatedArr = true;
        activity.fragmentHelper.getItem(0).getView().findViewById(R.id.share_view).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseShareBottomSheet.TAG);
        ((ListView) sheet.getDialog().findViewById(R.id.socSharedList)).performItemClick(null, 2, 2);
        String mail = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail, mail.contains("Actual: " + LightConvertor.formatTimeDateLocale(flight.actualDep)));
        assertTrue(mail, mail.contains("Estimated: " + LightConvertor.formatTimeDateLocale(flight.actualArr)));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void tabsShowMapSeatMapAndBoardingPassPhotos() {
        com.ik.flightherolib.utils.SettingsDataHelper.saveSettingsData(com.ik.flightherolib.utils.SettingsDataHelper.TIPS, 0); // no tip dims the map
        final FlightInformationActivity activity = openFlight(flight("BA", "112"));
        // The seat maps follow the aircraft of the full flight, known from the first refresh on.
        activity.onRefreshStarted(null);
        waitFor("refreshed", () -> !activity.isLoading());

        // The map tab shows the route between the airports, the plane on it, and all of them in view.
        selectTab(activity, FlightMapFragment.class);
        // The tab's fragment is looked up by class name only after it has been selected.
        final FlightMapFragment tab = (FlightMapFragment) activity.fragmentHelper.getFragment(FlightMapFragment.class.getName());
        final StandInMap map = StandInMap.of(tab.getView());
        // The map is drawn after the tab is shown, so the test waits for the plane's map object,
        // its marker and at least one polyline.
        waitFor("route drawn", () -> tab.mapObject != null && tab.mapObject.marker != null && !map.polylines().isEmpty());
        idle();
        // The route lines must end at both the departure and the arrival airport.
        assertTrue(ends(map).contains(tab.flightItem.airportDep.point) && ends(map).contains(tab.flightItem.airportArr.point));
        // The marker must sit at the plane's computed position.
        assertEquals(tab.mapObject.getPosition(), tab.mapObject.marker.getPosition());
        // The camera must keep every location returned by getLocations in view.
        assertTrue(inView(map, tab.mapPhantom.getMapInflater().getGoogleMap(), tab.mapObject.getLocations()));
        assertTrue(text(tab.getView(), R.id.map_flightinfo_totaltime).contains(" / "));
        mapHeaderReads(activity, tab.getView(), "flight map, dark theme");

        // The refresh above fills the photo list, and the seat map shows one pager page per photo.
        assertNotNull(activity.getPhotoList());
        assertFalse(activity.getPhotoList().isEmpty());
        selectTab(activity, FlightSeatMapFragment.class);
        View seats = activity.fragmentHelper.getFragment(FlightSeatMapFragment.class.getName()).getView();
        androidx.viewpager.widget.ViewPager pager = seats.findViewById(R.id.gallery_photo_viewpager);
        assertEquals(activity.getPhotoList().size(), pager.getAdapter().getCount());

        selectTab(activity, FlightTicketsPhotosFragment.class);
        View photos = activity.fragmentHelper.getFragment(FlightTicketsPhotosFragment.class.getName()).getView();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.addBoardingPassBtn).getVisibility());
        // The notes fragment is expected not to be added to this screen.
        assertFalse(activity.fragmentHelper.added(FlightNotesFragment.class.getName()));
    }

    @Test
    public void ratingShowsTheAverageAndTheFirstTwoComments() {
        // uncommented supplies a flight whose average depends only on the two comments posted
        // below.
        FlightItem flight = uncommented("UA", 1600);
        comment(flight, "Alice", 5, "Smooth flight");
        comment(flight, "Bob", 3, "Late boarding");
        // comment() leaves the last user signed in, so signing out shows the screen to a
        // signed-out visitor.
        DataLoader.logout();

        FlightInformationActivity activity = openFlight(flight);
        View tab = activity.fragmentHelper.getItem(0).getView();
        assertEquals(2, activity.allComments.size());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rating_view).getVisibility());
        // The average of 5 and 3 is 4, shown without decimals.
        assertEquals("4", text(tab, R.id.tv_rating));
        String first = text(tab.findViewById(R.id.comment1), R.id.text);
        String second = text(tab.findViewById(R.id.comment2), R.id.text);
        // The two comments can appear in either order, so both texts are searched for in the
        // joined string.
        assertTrue(first + second, (first + second).contains("Smooth flight") && (first + second).contains("Late boarding"));
    }

    @Test
    public void enRouteFlightShowsTheAirPressureInTheChosenUnit() {
        // The pressure setting is fixed before the screen opens, so the unit in the expected text
        // does not depend on earlier tests.
        SettingsDataHelper.saveSettingsData("Pressure", 0);
        // Asks for planes near a point over a very wide radius and keeps the one with the highest
        // altitude.
        FlightPosition plane = MultiRestStrategy.request().flightsNearestSync(0, 0, 20000000).stream()
                .max((a, b) -> a.flightRecord.altitudeFt - b.flightRecord.altitudeFt).get(); // the farthest from landing
        // Starts from a position instead of a FlightItem, so the screen loads the flight itself.
        ActionsController.startFlightInfoToLoad(host(), plane);
        final FlightInformationActivity activity = open(nextStarted());
        waitFor("flight loaded", () -> !activity.isLoading());
        View tab = activity.fragmentHelper.getItem(0).getView();
        // The pressure value arrives after the flight loads, so the unit is awaited before the
        // exact text is compared.
        waitFor("air pressure shown", () -> text(tab, R.id.value_air_pressure).endsWith("inHg"));
        assertEquals("30 inHg", text(tab, R.id.value_air_pressure));
    }

    /** A new user posts a rated comment on the flight, as the comments screen posts it. */
    static void comment(FlightItem flight, String name, int rating, String text) {
        // The new user stays signed in after this call returns.
        signUp(name);
        CommentItem item = new CommentItem();
        item.objType = 3;
        // The comment is keyed by the flight's name.
        item.baseObjCode = flight.getFlightName();
        item.rating = rating;
        item.textComment = text;
        item.createdDate = new Date();
        // A one-element holder lets the callback record its result. It stays null until DataLoader
        // answers, so a false result also ends the wait.
        final Boolean[] done = new Boolean[1];
        DataLoader.addComment(item, result -> done[0] = result);
        // Only the arrival of an answer is awaited; whether the post succeeded is not asserted.
        waitFor("comment posted", () -> done[0] != null);
    }
}
