/*
 * Robolectric tests that drive the trip screens (create, edit, delete, merge, bulk delete, map
 * display and inserting a flight) against the local server that setUp starts, plus one plain check
 * of a trip's route text. Before each test, setUp resets the signed-in user, points the app at
 * that server and signs in a newly registered user, so every test runs with a session. The helpers
 * createTrip and place build trips through DataLoader and wait for the server's answer, and
 * latestDialog hands the test the confirmation that a menu action opened. tearDown closes every
 * screen that start() opened, so callbacks that are still pending cannot reach the next test.
 */
package com.ik.flightherolib.information.trip;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.DataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gmsstandin.StandInMap;

import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static com.ik.flightherolib.information.trip.TripsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TripsTest {

    /**
     * Runs after every test, including failed ones. Without it, screens from one test would stay
     * alive, and answers arriving for them could change the state the next test checks.
     */
    @After
    public void tearDown() {
        TripsTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        // This must run before signIn, because the register, login and profile calls only reach
        // the local server once the host preference points at it.
        TripsTestSupport.standIn();
        // A random email is registered each time, so no test depends on an account that an earlier
        // test left behind.
        TripsTestSupport.signIn("Traveller");
    }

    /** Creates a trip on the stand-in the way the trip screens save one, optionally with places. */
    static TripItem createTrip(String name, PlaceItem... places) {
        TripItem trip = new TripItem();
        trip.name = name;
        Calendar cal = Calendar.getInstance();
        trip.dateStart = cal.getTime();
        // Each place becomes a holder whose position is its index and whose date is two hours
        // after the one before. For three places that gives start+2h, start+4h and start+6h.
        // dateEnd is the last of these, or the start itself when no places are given.
        for (int i = 0; i < places.length; i++) {
            ItemHolder holder = new ItemHolder();
            holder.type = 3;
            holder.position = i;
            cal.add(Calendar.HOUR_OF_DAY, 2);
            holder.date = cal.getTime();
            holder.setObject(places[i]);
            trip.getPlaces().add(holder);
        }
        trip.dateEnd = cal.getTime();
        AtomicReference<TripItem> created = new AtomicReference<>();
        // The upload is asynchronous, so waitFor keeps the main looper running until the callback
        // has stored the result.
        DataLoader.createTrip(trip, created::set);
        waitFor("trip created", () -> created.get() != null);
        // Later steps find the trip by serverId through selectTrip and DataLoader.getTrip, so a
        // trip without a server id fails here, at the point of creation.
        assertFalse(created.get().serverId == null || created.get().serverId.isEmpty());
        return created.get();
    }

    static PlaceItem place(String name, double lat, double lon) {
        PlaceItem place = new PlaceItem();
        place.name = name;
        // The address and city come from the name, so place("Dam", ...) has the address "Dam
        // street 1" and the city "Dam".
        place.address = name + " street 1";
        place.city = name;
        place.latitude = lat;
        place.longitude = lon;
        return place;
    }

    static MaterialDialog latestDialog() {
        // The cast assumes the newest dialog is a MaterialDialog. The tests call this only after a
        // delete or merge action and an idle(), so the confirmation is already showing.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void createTripSavesItAndOpensItsScreen() {
        android.app.Activity host = TripsTestSupport.host();
        // Under Robolectric, starting an activity only records the intent on the host. The test
        // takes that intent and builds the edit screen from it itself.
        ActionsController.startCreateTrip(host);
        Intent create = shadowOf(host).getNextStartedActivity();
        EditTripActivity edit = start(EditTripActivity.class, create);
        edit.nameView.setText("Weekend in Rome");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // Saving uploads the trip first, so the trip screen is only started once the server has
        // answered.
        waitFor("trip screen opened", () -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent info = shadowOf(edit).getNextStartedActivity();
        assertEquals(TripInfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra(TripInfoActivity.FROM_CREATION, false));
        TripItem saved = info.getParcelableExtra("trip");
        // The trip handed to the next screen must already be in the local database under its
        // server id, with the name that was typed.
        assertEquals("Weekend in Rome", DBActionsController.selectTrip(saved.serverId).name);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void createTripWithoutNameIsNotSaved() {
        Intent create = new Intent().putExtra(EditTripActivity.MODE, EditTripActivity.MODE_CREATE);
        EditTripActivity edit = start(EditTripActivity.class, create);
        // The name field is left empty. Counting stored trips before saving lets the test show
        // that the save added nothing.
        int before = DBActionsController.selectAllTrips().size();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // idle() lets any queued work run, so a save that happened later would still show up in
        // the two assertions below.
        idle();
        assertFalse(edit.isFinishing());
        assertEquals(before, DBActionsController.selectAllTrips().size());
    }

    @Test
    public void editTripFromItsScreenChangesNameAndDates() {
        TripItem trip = createTrip("Draft");
        TripInfoActivity info = start(TripInfoActivity.class, new Intent().putExtra("trip", trip));
        // The options action starts the edit screen with this trip, which is why that screen opens
        // with "Draft" already filled in.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_options));
        Intent editIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(EditTripActivity.class.getName(), editIntent.getComponent().getClassName());

        EditTripActivity edit = start(EditTripActivity.class, editIntent);
        assertEquals("Draft", edit.nameView.getText().toString());
        edit.nameView.setText("Lisbon");
        // an end before the start moves the start with it
        edit.setDate(false, 2030, Calendar.MAY, 3);
        edit.setDate(true, 2030, Calendar.MAY, 1);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor("saved", edit::isFinishing);

        AtomicReference<TripItem> loaded = new AtomicReference<>();
        // The saved trip is read back through DataLoader.getTrip and not from the open screen, so
        // the name and dates checked below are what was actually stored.
        DataLoader.getTrip(trip, loaded::set);
        waitFor("trip loaded", () -> loaded.get() != null);
        assertEquals("Lisbon", loaded.get().name);
        Calendar start = Calendar.getInstance();
        start.setTime(loaded.get().dateStart);
        Calendar end = Calendar.getInstance();
        end.setTime(loaded.get().dateEnd);
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(3, end.get(Calendar.DAY_OF_MONTH));
        assertEquals(2030, end.get(Calendar.YEAR));
    }

    @Test
    public void deleteTripFromItsScreen() {
        TripItem trip = createTrip("To delete");
        TripInfoActivity info = start(TripInfoActivity.class, new Intent().putExtra("trip", trip));
        // Delete only opens a confirmation. idle() makes it show before latestDialog() reads it,
        // and only the positive button really deletes the trip.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("trip screen closed", info::isFinishing);
        assertNull(DBActionsController.selectTrip(trip.serverId));
    }

    @Test
    public void tripDeletedWithItsFourthPlaceSelectedLeavesNoSelectionForTheNextTrip() {
        TripItem big = createTrip("Four stops", place("Dam", 52.373, 4.893), place("Vondelpark", 52.358, 4.868),
                place("Rijksmuseum", 52.36, 4.885), place("Westerkerk", 52.374, 4.884));
        TripInfoActivity info = TripPlacesTest.openTrip(big);
        // Selecting the fourth place (index 3) opens the info menu for it. An index that the next,
        // empty trip cannot hold is the case this test is about.
        info.expandInfoMenu(info.trip.getPlacesToDisplay().get(3), null);
        idle();
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("trip screen closed", info::isFinishing);

        TripInfoActivity next = start(TripInfoActivity.class, new Intent().putExtra("trip", createTrip("Empty")));
        // The view toggle is hidden when a trip has no places to show, so its GONE state marks
        // that the empty trip has been loaded.
        waitFor("empty trip shown", () -> next.viewToggleButton.getVisibility() == View.GONE);
        idle();
        assertFalse(next.isInfoMenuExpanded());
    }

    @Test
    public void mergeTwoTripsIntoOne() {
        TripItem rome = createTrip("Rome", place("Colosseum", 41.89, 12.49));
        TripItem paris = createTrip("Paris", place("Louvre", 48.86, 2.34));
        MargeTripsActivity merge = start(MargeTripsActivity.class, new Intent().putExtra("delete_mode", false));
        ListView list = merge.findViewById(R.id.list);
        // The list can hold other rows, so only the two trips made here are clicked. getView with
        // a null convertView builds a new row, and clicking it checks that trip in the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String id = ((TripItem) list.getAdapter().getItem(i)).serverId;
            if (id.equals(rome.serverId) || id.equals(paris.serverId)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        assertEquals(2, merge.adapter.getCheckedTrips().size());
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.action_merge));
        idle();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Merging removes both source trips once the merged trip is stored, so waiting for both to
        // disappear also waits for the merge to finish.
        waitFor("sources deleted", () -> DBActionsController.selectTrip(rome.serverId) == null
                && DBActionsController.selectTrip(paris.serverId) == null);
        TripItem merged = null;
        for (TripItem t : DBActionsController.selectAllTrips()) {
            // The merged trip is found by its name holding both source names. Its two places are
            // the single place of each source trip.
            if (t.name.contains("Rome") && t.name.contains("Paris")) {
                merged = t;
            }
        }
        assertNotNull(merged);
        assertEquals(2, merged.getPlaces().size());
    }

    @Test
    public void deleteSeveralTripsAtOnce() {
        TripItem one = createTrip("One");
        TripItem two = createTrip("Two");
        TripItem kept = createTrip("Three");
        MargeTripsActivity delete = start(MargeTripsActivity.class, new Intent().putExtra("delete_mode", true));
        ListView list = delete.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TripItem row = (TripItem) list.getAdapter().getItem(i);
            if (row.serverId.equals(one.serverId) || row.serverId.equals(two.serverId)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        // The delete action works only on the rows clicked above, so the test can then show that
        // "Three" is untouched.
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("two deleted", () -> DBActionsController.selectTrip(one.serverId) == null
                && DBActionsController.selectTrip(two.serverId) == null);
        assertNotNull(DBActionsController.selectTrip(kept.serverId));
    }

    @Test
    public void tripInfoShowsPlacesInListAndOnMap() {
        TripItem trip = createTrip("Tour", place("Colosseum", 41.89, 12.49), place("Pantheon", 41.90, 12.48));
        TripInfoActivity info = start(TripInfoActivity.class, new Intent().putExtra("trip", trip));
        // Places load asynchronously. The test waits until the list adapter holds at least the two
        // places before checking the toggle button, which is only visible for a trip with places.
        waitFor("places listed", () -> info.listFragment.recyclerView.getAdapter() != null
                && info.listFragment.recyclerView.getAdapter().getItemCount() >= 2);
        assertEquals(View.VISIBLE, info.viewToggleButton.getVisibility());

        // The toggle switches from the list to the map fragment and shows the my-location button
        // with it.
        info.viewToggleButton.performClick();
        idle();
        assertTrue(info.mapFragment.isAdded());
        assertEquals(View.VISIBLE, info.myLocationButton.getVisibility());
        assertEquals(2, info.mapFragment.placeObjects.size());
        // the map holds a marker at each place and the line between them, and the camera takes both in
        StandInMap map = StandInMap.of(info.mapFragment.getView());
        assertEquals(2, map.markers().size());
        assertEquals(new LatLng(41.89, 12.49), map.markers().get(0).getPosition());
        assertEquals(new LatLng(41.90, 12.48), map.markers().get(1).getPosition());
        assertEquals(1, map.polylines().size());
        assertEquals(Arrays.asList(new LatLng(41.89, 12.49), new LatLng(41.90, 12.48)), map.polylines().get(0).getPoints());
        // The camera target's latitude must be within 0.01 of 41.895, the midpoint of 41.89 and
        // 41.90, and the zoom must be above 10.
        assertTrue(map.camera().zoom > 10 && Math.abs(map.camera().target.latitude - 41.895) < 0.01);
    }

    @Test
    public void usingAFlightRenumbersThePlacesAroundIt() {
        // createTrip dates these places at about +2h, +4h and +6h.
        TripItem trip = createTrip("Stopover", place("Hotel", 51.47, -0.45), place("Museum", 51.50, -0.12), place("Park", 51.51, -0.16));
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirline("BA");
        flight.flightNumber = "117";
        flight.airportDep = DBConnector.getAirport("LHR");
        flight.airportArr = DBConnector.getAirport("JFK");
        // Between the hotel (in 2 h) and the museum (in 4 h).
        flight.scheduledDep = flight.scheduledDepUtc = new Date(System.currentTimeMillis() + 3 * 3600000L);
        // The flight departs at +3h and arrives 8 hours later, at +11h. Sorted by date that gives
        // hotel, flight, museum, park, so the flight lands at index 1.
        flight.scheduledArr = flight.scheduledArrUtc = new Date(flight.scheduledDep.getTime() + 8 * 3600000L);
        flight.status = "S";
        flight.generateCode();
        // UseFlightActivity lists stored favourites. Row 0 is clicked on the assumption that this
        // flight is the first one listed.
        DBActionsController.insertFavourite(flight);

        UseFlightActivity use = start(UseFlightActivity.class, new Intent().putExtra("trip", trip));
        ListView list = use.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        use.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The trip is reloaded on every poll. The condition holds only once there are four
        // holders, their positions match their order by date (0 to 3), and the second holder is of
        // type 1, the flight.
        waitFor("places renumbered by date", () -> {
            List<ItemHolder> places = TripPlacesTest.load(trip).getPlaces();
            places.sort(ItemHolder.getCompareByDate());
            for (int i = 0; i < places.size(); i++) {
                if (places.get(i).position != i) {
                    return false;
                }
            }
            return places.size() == 4 && places.get(1).type == 1;
        });
        // the screen closes from the flight upload's answer, which must not reach the next test
        waitFor("screen closed", use::isFinishing);
    }

    @Test
    public void tripRouteReadsFromTheFlightsDepartureToItsArrival() {
        FlightItem flight = new FlightItem();
        flight.airportDep = DBConnector.getAirport("LHR");
        flight.airportArr = DBConnector.getAirport("JFK");
        ItemHolder holder = new ItemHolder();
        holder.type = ItemHolder.FLIGHT_TYPE;
        holder.date = new Date();
        holder.setObject(flight);
        TripItem trip = new TripItem();
        trip.getPlaces().add(holder);
        // Each airport is shown by its city, departure first. With LHR and JFK that gives "London
        // - New York".
        assertEquals("London - New York", trip.getWayDescription());
    }
}
