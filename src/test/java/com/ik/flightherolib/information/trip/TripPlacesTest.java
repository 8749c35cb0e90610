/*
 * Robolectric tests of the places in a trip: adding them from recent places, from the device
 * geocoder and by a long press on the StandInMap, editing a place, optimizing the route and
 * undoing it, adding a flight, and choosing nearby place types. Each test signs in, creates a trip
 * with createTrip from TripsTest and drives the screens directly. Results are handed between
 * activities by hand with receiveResult, and the trip is then reloaded through DataLoader to check
 * what was stored. Loading is asynchronous, so load, openTrip and many asserts poll with waitFor
 * until a condition holds, and markerAt finds markers on the map by exact position.
 */
package com.ik.flightherolib.information.trip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.GeocoderGeoDataApi;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.settings.ThemesTest;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.search.SearchFlightActivity;
import com.ik.flightherolib.utils.LightConvertor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import gmsstandin.StandInMap;

import static com.ik.flightherolib.information.trip.TripsTest.createTrip;
import static com.ik.flightherolib.information.trip.TripsTest.place;
import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static com.ik.flightherolib.information.trip.TripsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TripPlacesTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, even a failing one.
        TripsTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        // standIn runs before signing in as Planner, and both happen before any trip is created.
        TripsTestSupport.standIn();
        TripsTestSupport.signIn("Planner");
    }

    static TripItem load(TripItem trip) {
        // The callback may come on another thread, so the result goes through an AtomicReference
        // while waitFor polls until it is set; asserts then read what the loader delivers rather
        // than the trip object the test holds.
        AtomicReference<TripItem> loaded = new AtomicReference<>();
        DataLoader.getTrip(trip, loaded::set);
        waitFor("trip loaded", () -> loaded.get() != null);
        return loaded.get();
    }

    static TripInfoActivity openTrip(TripItem trip) {
        TripInfoActivity info = start(TripInfoActivity.class, new Intent().putExtra("trip", trip));
        // The screen counts as ready once its trip has as many places as the given trip and the
        // progress bar is gone; for a trip with no places only the progress bar decides.
        waitFor("places loaded", () -> info.trip.getPlaces().size() == trip.getPlaces().size()
                && info.progressBar.getVisibility() == View.GONE);
        return info;
    }

    @Test
    public void addRecentPlaceToTrip() {
        TripItem trip = createTrip("Recent");
        PlaceItem museum = place("Museum", 52.36, 4.88);
        // The google id is what the recent list is searched by below, so it is set before
        // inserting.
        museum.googleId = "g-museum";
        DBActionsController.insertRecent(museum);

        // Built through a controller rather than start so the test can pause, stop and destroy
        // this screen itself at the end.
        org.robolectric.android.controller.ActivityController<AddPlacesActivity> screen = org.robolectric.Robolectric.buildActivity(
                AddPlacesActivity.class, new Intent(TripsTestSupport.context(), AddPlacesActivity.class).putExtra("trip", trip)).setup();
        idle();
        AddPlacesActivity add = screen.get();
        // focusing the search field lists the recent places
        add.findViewById(R.id.autocomplete_places).requestFocus();
        idle();
        ListView recent = add.findViewById(R.id.list_recent);
        com.ik.flightherolib.adapters.PlaceRecentAdapter recents = (com.ik.flightherolib.adapters.PlaceRecentAdapter) recent.getAdapter();
        assertEquals(View.VISIBLE, recent.getVisibility());
        int index = -1;
        // Finds the museum's position in the recent list by its google id; if several match, the
        // last one wins.
        for (int i = 0; i < recents.getList().size(); i++) {
            if ("g-museum".equals(recents.getList().get(i).googleId)) {
                index = i;
            }
        }
        // Simulates a tap on that position with a null view.
        recent.performItemClick(null, index, index);
        // the trip's update redraws the screen's map with the place
        waitFor("on the map", () -> markerAt(StandInMap.of(add.findViewById(R.id.map)), new LatLng(52.36, 4.88)) != null);
        // The trip was created empty, so a reload must hold the museum as its first place.
        assertEquals("Museum", ((PlaceItem) load(trip).getPlaces().get(0).getObject()).name);
        // Ends the screen's lifecycle in order: pause, stop, destroy.
        screen.pause().stop().destroy();
    }

    static Marker markerAt(StandInMap map, LatLng position) {
        // LatLng equality compares exact coordinates, so the position must equal the added one to
        // the last digit; null means no such marker yet, which waitFor keeps polling on.
        for (Marker m : map.markers()) {
            if (m.getPosition().equals(position)) return m;
        }
        return null;
    }

    /**
     * The native graphics mode lets middle read the marker icon's pixels further down.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placesAreAddedByNameAndByALongPressOnTheMap() throws Exception {
        // The trip starts with Dam as its only place.
        TripItem trip = createTrip("Amsterdam", place("Dam", 52.373, 4.893));
        TripInfoActivity info = openTrip(trip);
        // The edit action launches the add-places screen, which is then started from the intent
        // the info screen sent.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AddPlacesActivity add = start(AddPlacesActivity.class, shadowOf(info).getNextStartedActivity());
        StandInMap map = StandInMap.of(add.findViewById(R.id.map));
        waitFor("the trip's place on the map", () -> markerAt(map, new LatLng(52.373, 4.893)) != null);

        // by name: the device's geocoder knows the museum
        Address museum = new Address(Locale.US);
        museum.setFeatureName("Rijksmuseum");
        museum.setAddressLine(0, "Rijksmuseum, Museumstraat 1, Amsterdam");
        museum.setLatitude(52.36);
        museum.setLongitude(4.885);
        // The screen's shadowed geocoder is given this single address as its result list.
        shadowOf(GeocoderGeoDataApi.geocoder(add)).setFromLocation(Collections.singletonList(museum));
        AutoCompleteTextView search = add.findViewById(R.id.autocomplete_places);
        search.requestFocus();
        // Typing after focus asks for suggestions; the test waits until exactly one is offered.
        search.setText("Rijks");
        waitFor("suggested", () -> search.getAdapter().getCount() == 1);
        // The suggestion row is built with a throwaway parent so its text1 label can be read.
        View suggestion = ((android.widget.ArrayAdapter<?>) search.getAdapter()).getView(0, null, new android.widget.FrameLayout(add));
        assertEquals("Rijksmuseum", ((TextView) suggestion.findViewById(android.R.id.text1)).getText().toString());
        // The click listener is called directly with position 0, picking the only suggestion.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor("added by name", () -> markerAt(map, new LatLng(52.36, 4.885)) != null);
        // The reloaded trip keeps Dam at index 0 and has the museum appended at index 1.
        assertEquals("Rijksmuseum", ((PlaceItem) load(trip).getPlaces().get(1).getObject()).name);
        // the update replaces the place markers
        assertEquals(2, map.markers().size());
        // With two places one polyline is expected, and with three places, further down, two.
        assertEquals(1, map.polylines().size());
        // the list numbers each place on its marker icon, where the number reads
        ListView list = add.findViewById(R.id.list);
        // The row for position 1 is laid out at window size so its hit rectangles are real.
        View row = ThemesTest.layOut(list.getAdapter().getView(1, null, list));
        ImageView marker = row.findViewById(R.id.is_selected);
        TextView number = row.findViewById(R.id.serial_number);
        Rect icon = new Rect();
        Rect text = new Rect();
        marker.getHitRect(icon);
        number.getHitRect(text);
        // getHitRect gives each view's box in its parent's coordinates; the number's box must lie
        // inside the icon's.
        assertTrue(icon.contains(text));
        // middle needs the icon to be a BitmapDrawable and takes its centre pixel as the colour
        // behind the number.
        assertTrue(ThemesTest.contrast(number.getCurrentTextColor(), ThemesTest.middle(marker.getDrawable())) >= 3);

        // a long press opens the new-place form at that point
        LatLng park = new LatLng(52.358, 4.868);
        // A long press shows a popup; clicking its content view starts the new-place form.
        map.longPress(park);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Intent create = shadowOf(add).getNextStartedActivity();
        NewPlaceActivity form = start(NewPlaceActivity.class, create);
        form.titleEdit.setText("Picnic");
        form.addressEdit.setText("Vondelpark");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Robolectric does not pass results back by itself, so the form's result intent is handed
        // to the add screen as if the form had returned OK.
        shadowOf(add).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor("added by a long press", () -> markerAt(map, park) != null);
        assertEquals("Picnic", load(trip).getPlaces().get(2).customName);
        // The third place, from the long press, brings a second polyline.
        assertEquals(2, map.polylines().size());
    }

    @Test
    public void selectedPlaceShowsTravelDurationsAndIsEdited() {
        TripItem trip = createTrip("Walk", place("Dam", 52.373, 4.893), place("Vondelpark", 52.358, 4.868));
        TripInfoActivity info = openTrip(trip);
        // The second displayed place, Vondelpark, is opened in the info panel.
        TripItemWrapper second = info.trip.getPlacesToDisplay().get(1);
        info.expandInfoMenu(second, null);
        idle();
        assertEquals(View.VISIBLE, info.infoMapView.getVisibility());
        // Durations arrive later, so the test waits for the transfer view, then requires a driving
        // time other than the not-available text.
        waitFor("durations", () -> info.transferView.getVisibility() == View.VISIBLE);
        assertNotEquals(info.getString(R.string.n_a), info.drivingView.getText().toString());

        // Editing the selected place launches NewPlaceActivity, which is then started from that
        // intent.
        info.editPlaceButton.performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(NewPlaceActivity.class.getName(), edit.getComponent().getClassName());
        NewPlaceActivity place = start(NewPlaceActivity.class, edit);
        // the form opens with the place's fields and date, its map with the trip's places around it
        Date date = second.getDate();
        // The form's fields must match the place, and the time must be formatted exactly as
        // LightConvertor.formatTime does.
        assertEquals("Vondelpark", place.titleEdit.getText().toString());
        assertEquals("Vondelpark street 1", place.addressEdit.getText().toString());
        assertEquals(LightConvertor.formatTime(date), place.timeEdit.getText().toString());
        StandInMap map = StandInMap.of(place.findViewById(R.id.map));
        // Both trip places are on the form's map, and its camera is centred on the edited place.
        assertEquals(2, map.markers().size());
        assertEquals(new LatLng(52.358, 4.868), map.camera().target);
        ((EditText) place.findViewById(R.id.title_et)).setText("Picnic");
        ((EditText) place.findViewById(R.id.note_et)).setText("bring a blanket");
        // Saving finishes the form with a result, which the info screen receives by hand through
        // receiveResult.
        place.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(place.isFinishing());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        // Each poll reloads the trip and looks for a place with the new name, the note and the
        // date it had before, so the date must survive the edit.
        waitFor("saved", () -> {
            for (ItemHolder h : load(trip).getPlaces()) {
                if ("Picnic".equals(h.customName) && "bring a blanket".equals(h.notes) && date.equals(h.date)) {
                    return true;
                }
            }
            return false;
        });
        // The open info panel shows the new name too.
        assertEquals("Picnic", info.titlePlaceView.getText().toString());
    }

    @Test
    public void customPlaceAddressIsEdited() {
        TripItem trip = createTrip("Picnic");
        ItemHolder custom = new ItemHolder();
        // A holder of type 4 wrapping a place is added straight through DataLoader rather than
        // through a screen.
        custom.type = 4;
        custom.date = new Date();
        custom.setObject(place("Picnic", 52.358, 4.868));
        AtomicReference<Boolean> added = new AtomicReference<>();
        // The callback's Boolean is stored; any non-null answer, true or false, ends the wait.
        DataLoader.addTripItem(trip, custom, added::set);
        waitFor("added", () -> added.get() != null);
        // The screen opens on the reloaded trip, so it sees the added holder.
        TripInfoActivity info = openTrip(load(trip));
        info.expandInfoMenu(info.trip.getPlacesToDisplay().get(0), null);
        idle();
        info.editPlaceButton.performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        NewPlaceActivity form = start(NewPlaceActivity.class, edit);
        form.addressEdit.setText("Vondelpark 5");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Only the address is changed; the wait ends when a reload shows the new address on the
        // first place.
        waitFor("address saved", () -> "Vondelpark 5".equals(((PlaceItem) load(trip).getPlaces().get(0).getObject()).address));
    }

    @Test
    public void optimizeRouteAndUndo() {
        // B lies close to A and C farther off, yet C is listed second.
        TripItem trip = createTrip("Loop", place("A", 52.37, 4.89), place("C", 52.30, 4.70), place("B", 52.36, 4.88));
        TripInfoActivity info = openTrip(trip);
        // The optimize action asks for confirmation; idle lets the dialog show before its positive
        // button is clicked.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_optimize_route));
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("optimized", () -> ShadowToast.showedToast(info.getString(R.string.optimize_success)));
        // A successful optimization keeps the optimized trip on the screen.
        assertTrue(info.optimizedTrip != null);

        // Choosing the action again while an optimized trip is held undoes it and clears the
        // field.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_optimize_route));
        waitFor("undone", () -> info.optimizedTrip == null);
    }

    @Test
    public void useFlightFromFavouritesOrSearch() {
        TripItem trip = createTrip("Flying", place("Airport hotel", 51.47, -0.45));
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirline("BA");
        flight.flightNumber = "178";
        flight.airportDep = DBConnector.getAirport("JFK");
        flight.airportArr = DBConnector.getAirport("LHR");
        // Departure is 24 hours ahead (86400000 ms) and arrival 7 hours after it, and the local
        // times equal the UTC ones.
        flight.scheduledDepUtc = new Date(System.currentTimeMillis() + 86400000L);
        flight.scheduledArrUtc = new Date(flight.scheduledDepUtc.getTime() + 7 * 3600000L);
        flight.scheduledDep = flight.scheduledDepUtc;
        flight.scheduledArr = flight.scheduledArrUtc;
        flight.status = "S";
        // The code is generated from the fields above before the flight goes into favourites.
        flight.generateCode();
        DBActionsController.insertFavourite(flight);

        TripInfoActivity info = openTrip(trip);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_use_flight));
        idle();
        View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The dialog's search button opens flight search with the for_trip extra set to true.
        dialog.findViewById(R.id.search).performClick();
        Intent search = shadowOf(info).getNextStartedActivity();
        assertEquals(SearchFlightActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("for_trip", false));

        // The dialog is opened a second time; its favourites button launches UseFlightActivity.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_use_flight));
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.favs).performClick();
        Intent favourites = shadowOf(info).getNextStartedActivity();
        assertEquals(UseFlightActivity.class.getName(), favourites.getComponent().getClassName());

        UseFlightActivity use = start(UseFlightActivity.class, favourites);
        ListView list = use.findViewById(R.id.list);
        // Clicking the first row picks the favourite flight, and done adds it to the trip.
        list.getAdapter().getView(0, null, list).performClick();
        use.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The flight stands once, after the hotel.
        waitFor("flight in trip", () -> load(trip).getPlaces().size() == 2);
        // Holders of type 1 must be at position 1 and all others at position 0.
        for (ItemHolder h : load(trip).getPlaces()) {
            assertEquals(h.type == 1 ? 1 : 0, h.position);
        }
        // the screen closes from the flight upload's answer, which must not reach the next test
        waitFor("screen closed", use::isFinishing);
    }

    @Test
    public void nearbyPlaceTypeIsChosenForTheSearch() {
        TripItem trip = createTrip("Types");
        org.robolectric.android.controller.ActivityController<AddPlacesActivity> screen = org.robolectric.Robolectric.buildActivity(
                AddPlacesActivity.class, new Intent(TripsTestSupport.context(), AddPlacesActivity.class).putExtra("trip", trip)).setup();
        idle();
        // The filter button launches the place type chooser; its intent is kept and the add screen
        // is ended before the chooser starts.
        screen.get().findViewById(R.id.filter).performClick();
        Intent types = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PlaceTypeActivity.class.getName(), types.getComponent().getClassName());
        screen.pause().stop().destroy();

        PlaceTypeActivity choose = start(PlaceTypeActivity.class, types);
        ListView list = choose.findViewById(R.id.list);
        // Row 3 is used, and its type id is read from the adapter rather than written into the
        // test.
        int museum = 3;
        View row = choose.adapter.getView(museum, null, list);
        // The check box inside the row is clicked, not the row itself.
        row.findViewById(R.id.checked_place).performClick();
        int typeId = choose.adapter.getItem(museum).typeId;
        choose.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply));
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Applying stores the selection as a string, which must be this one type id alone.
        assertEquals(String.valueOf(typeId), com.ik.flightherolib.utils.PlaceTypeUtils.getInstance().getSelectedTypes());

        // The chooser is started again from the same intent to try the reset button.
        choose = start(PlaceTypeActivity.class, types);
        choose.findViewById(R.id.bt_reset).performClick();
        // After reset, exactly one position stays checked.
        assertEquals(1, choose.adapter.getCheckedPositions().size());
    }
}
