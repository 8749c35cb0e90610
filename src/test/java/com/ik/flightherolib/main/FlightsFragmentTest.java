/*
 * Robolectric checks on the favourite-flights section and its map screen. favourites looks up two
 * real flights, AA100 and LH400, through MultiRestStrategy and stores them as favourites before
 * MainActivity opens. The list test then drives manual refresh, the timed reload, sorting,
 * monitoring, removal and the search button against that data. The map test opens
 * FavFlightMapActivity from the menu intent and checks each favourite's route on the map.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FavFlightMapActivity;
import com.ik.flightherolib.FavMapFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.googlemaps.FlightMapObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.search.SearchFlightActivity;
import com.ik.flightherolib.views.DropDownList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import gmsstandin.StandInMap;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FlightsFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
    }

    /** Two favourites found through the flight-data strategy, as the search would add them. */
    static List<FlightItem> favourites() {
        List<FlightItem> flights = new ArrayList<>();
        // Each pair is an airline code and a flight number.
        for (String[] f : new String[][]{{"AA", "100"}, {"LH", "400"}}) {
            FlightSearchCommand command = new FlightSearchCommand();
            command.setAirline(DBConnector.getAirline(f[0]));
            command.setFlightNumber(f[1]);
            command.setActualDep(new Date());
            // Blocks until the search is answered. Only the first match is kept, so exactly two
            // flights are stored.
            List<FlightItem> found = MultiRestStrategy.request().flightSearchSync(command);
            assertFalse("stand-in has " + f[0] + f[1], found.isEmpty());
            flights.add(found.get(0));
        }
        DBActionsController.insertFlightsToFavourites(flights, false, false);
        return flights;
    }

    @Test
    public void favouritesListRefreshSortMonitorSwipeAndMap() {
        favourites();
        MainActivity main = MainTestSupport.openMain();
        final FlightsFragment fragment = MainTestSupport.openSection(main, R.id.item_flights);
        // waitFor idles the looper every 50 ms until the condition holds, or fails after 40 s.
        waitFor("favourites listed", () -> fragment.animationAdapter.getCount() == 2);

        // pull-to-refresh re-syncs the favourites and keeps them listed
        fragment.onRefreshStarted(fragment.listView);
        // A disposed loadDisposable means the reload subscription has ended, so the count is
        // checked after the new data is in.
        waitFor("refresh done", () -> fragment.loadDisposable.isDisposed() && fragment.animationAdapter.getCount() == 2);

        // auto-refresh: the default five minutes later the favourites are reloaded again
        io.reactivex.disposables.Disposable before = fragment.loadDisposable;
        // Advances the looper clock by the fragment's own refresh interval. The reference
        // comparison then proves a new load was subscribed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(fragment.autoRefreshPhantom.refreshMs));
        assertTrue("reloaded by the timer", before != fragment.loadDisposable);
        waitFor("auto-refresh done", () -> fragment.loadDisposable.isDisposed() && fragment.animationAdapter.getCount() == 2);

        // sort by departure airport from the toolbar's sort list: AA100 leaves JFK, LH400 leaves FRA
        DropDownList<?> sortList = main.getToolbar().getMenu().findItem(R.id.menu_flights_sort_list).getActionView().findViewById(R.id.fragments);
        assertNotNull("sort list in the toolbar", sortList);
        sortList.performClick();
        DropDownList.DialogList dialog = (DropDownList.DialogList) ShadowDialog.getLatestDialog();
        // Clicks row 2 of the sort dialog, with position and id both 2. The next wait shows this
        // row is the departure-airport sort.
        dialog.listView.performItemClick(null, 2, 2);
        // Sorting ascending, FRA comes before JFK, so LH400 moves to row 0.
        waitFor("sorted by departure airport", () -> "FRA".equals(((FlightItem) fragment.animationAdapter.getItem(0)).airportDep.code));

        // monitor button on the first row
        ListView list = fragment.listView;
        // A null convertView makes the adapter build and bind a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        final FlightItem first = (FlightItem) fragment.animationAdapter.getItem(0);
        row.findViewById(R.id.monitore).performClick();
        // Reads the database, not the adapter, so the check holds only once the monitored flag is
        // stored.
        waitFor("monitored", () -> {
            for (FlightItem f : DBActionsController.selectAllFlightsFromFavourites()) {
                if (f.code.equals(first.code)) return f.isMonitored;
            }
            return false;
        });

        // swipe action removes the favourite
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.background).performClick();
        // Two favourites minus the removed one leaves one.
        waitFor("removed from favourites", () -> DBActionsController.selectAllFlightsFromFavourites().size() == 1);

        // search button
        main.findViewById(R.id.search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFlightActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void favouritesMapListsEachFavouriteRoute() {
        // Stores the same two favourites, so the map should show exactly two routes.
        favourites();
        MainActivity main = MainTestSupport.openMain();
        MainTestSupport.openSection(main, R.id.item_flights);
        shadowOf(main).clickMenuItem(R.id.menu_flights_map);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavFlightMapActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the activity from the captured intent, because getNextStartedActivity only
        // records the intent and does not start the activity.
        FavFlightMapActivity activity = Robolectric.buildActivity(FavFlightMapActivity.class, intent).setup().get();
        final FavMapFragment fragment = (FavMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        final StandInMap map = StandInMap.of(fragment.getView());
        waitFor("routes drawn", () -> fragment.flightObjects.size() == 2 && !map.polylines().isEmpty());
        // Runs pending looper work, such as camera moves, before the positions are compared.
        idle();
        // each favourite's route joins its airports, all in view; the list names the flights
        for (FlightMapObject route : fragment.flightObjects) {
            List<LatLng> airports = Arrays.asList(route.mFlight.airportDep.point, route.mFlight.airportArr.point);
            // ends collects the first and last point of every polyline, so both airports must end
            // some line.
            assertTrue(MainTestSupport.ends(map).containsAll(airports));
            // inView requires a marker at each airport and the airport inside the camera's visible
            // bounds.
            assertTrue(MainTestSupport.inView(map, fragment.mapPhantom.getMapInflater().getGoogleMap(), airports));
        }
        ListView list = fragment.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // a row opens its flight's info window on the map
        list.performItemClick(null, 1, 1);
        idle();
        FlightMapObject picked = fragment.flightObjects.get(1);
        // The row's callsign is the flight's code-share form as a string.
        assertEquals(picked.mFlight.getFlightWithCodeshare().toString(), ((NearFlight) list.getAdapter().getItem(1)).callsign);
        assertTrue(picked.marker.isInfoWindowShown());
        // Checks that the four map buttons have drawables and that the list button's bottom lies
        // at or above the bottom sheet's top.
        RadarFragmentTest.buttonsShowAboveTheSheet(activity.getWindow().getDecorView(), fragment.getView());
    }
}
