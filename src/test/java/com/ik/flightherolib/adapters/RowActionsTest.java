/*
 * Tests the favourite and monitor buttons on rows of FlightsBoardAdapter, FlightsAdapterNew,
 * AirportsAdapter and AirportsAdapterNew. setUp builds a plain AppCompatActivity whose context the
 * rows are built with. Flights come from a synchronous MultiRestStrategy search and airports from
 * DBConnector. Clicks start work whose effect shows up later, so each test polls with
 * MainTestSupport.waitFor on row icons, item flags, adapter counts or the favourites in the
 * database.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourite and monitor buttons of list rows, for each kind of row that has them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RowActionsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on the activity before setup(), since AppCompatActivity refuses to create
        // its window without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
    }

    /**
     * Searches by airline, number and the current date of departure, then returns the first
     * result; the assertion fails the test if nothing was found.
     */
    private static FlightItem flight(String airline, String number) {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirline(DBConnector.getAirline(airline));
        command.setFlightNumber(number);
        command.setActualDep(new Date());
        List<FlightItem> found = MultiRestStrategy.request().flightSearchSync(command);
        assertFalse("stand-in has " + airline + number, found.isEmpty());
        return found.get(0);
    }

    /**
     * Matches by code against every favourite in the database rather than by object identity,
     * since the list holds objects loaded from the database.
     */
    private static boolean favouriteFlight(FlightItem flight) {
        for (FlightItem f : DBActionsController.selectAllFlightsFromFavourites()) {
            if (f.code.equals(flight.code)) return true;
        }
        return false;
    }

    private static int imageRes(View image) {
        // Reads back the resource id the ImageView's drawable was created from, as recorded by the
        // drawable's shadow.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boardRowFavouritesOnlyOnceTheBoardIsReady() {
        final FlightItem flight = flight("LH", "400");
        // the database outlives a test in this JVM: a rerun starts with the flight not a favourite
        if (favouriteFlight(flight)) {
            DBActionsController.deleteFavourite(activity, flight);
        }
        // A one-element array, so the lambda given to the adapter reads a value the test changes
        // later.
        final boolean[] ready = {false};
        List<FlightItem> items = new ArrayList<>();
        items.add(flight);
        // The adapter asks the third argument on each click whether the board is ready; here it
        // returns ready[0].
        FlightsBoardAdapter adapter = new FlightsBoardAdapter(activity, items, () -> ready[0]);
        ListView list = new ListView(activity);
        final View row = adapter.getView(0, null, list);
        // Not a favourite yet, so the add icon shows.
        assertEquals(R.drawable.ic_addfav, imageRes(row.findViewById(R.id.background)));

        row.findViewById(R.id.background).performClick();
        // While the board is not ready, the click only shows the waitLoad toast and writes
        // nothing.
        assertEquals(activity.getString(R.string.waitLoad), ShadowToast.getTextOfLatestToast());
        assertFalse(favouriteFlight(flight));

        ready[0] = true;
        row.findViewById(R.id.background).performClick();
        // the favourite callback redraws the icon after the database write and isFav
        waitFor("board row shows the flight as favourite", () -> imageRes(row.findViewById(R.id.background)) == R.drawable.ic_removefav);
        assertTrue(flight.isFav);
        assertTrue(favouriteFlight(flight));
    }

    @Test
    public void monitorButtonOfFavouriteRowTracksTheFlight() {
        final FlightItem flight = flight("AA", "100");
        List<FlightItem> favourites = new ArrayList<>();
        favourites.add(flight);
        // Stored as a favourite first, with both flags false.
        DBActionsController.insertFlightsToFavourites(favourites, false, false);
        FlightsAdapterNew adapter = new FlightsAdapterNew(activity, BaseListMode.FAVORITE, favourites);
        // The same list goes in through the constructor and again through setItemsList.
        adapter.setItemsList(favourites);
        FrameLayout parent = new FrameLayout(activity);
        // Maps item 0 of section 0 to the adapter's flat position.
        int position = adapter.getAdapterPositionForSectionItem(0, 0);
        // The holder is created and bound by hand, with no RecyclerView, using the view type of
        // that position.
        final FlightsAdapterNew.FlightsViewHolder holder = (FlightsAdapterNew.FlightsViewHolder) adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        assertFalse(flight.isMonitored);

        holder.monitore.performClick();
        // The wait covers both the flag and the tracked marker turning VISIBLE.
        waitFor("flight monitored", () -> flight.isMonitored && holder.imageviewMonitored.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_removetracked, imageRes(holder.monitore));

        // tapped again the flight is no longer tracked and the row's tracked marker goes away
        holder.monitore.performClick();
        // The second click must clear the flag and switch back to the add icon.
        waitFor("flight no longer monitored", () -> !flight.isMonitored && imageRes(holder.monitore) == R.drawable.ic_addtracked);
        assertEquals(View.GONE, holder.imageviewMonitored.getVisibility());
    }

    @Test
    public void unfavouritingAnAirportDropsItFromTheFavouritesList() {
        AirportItem lhr = DBConnector.getAirport("LHR");
        // Stored in the database and flagged isFav on the object, so the row starts in the
        // favourite state.
        DBActionsController.insertFavourite(lhr);
        lhr.isFav = true;
        List<AirportItem> items = new ArrayList<>();
        items.add(lhr);
        final AirportsAdapter adapter = new AirportsAdapter(activity, BaseListMode.FAVORITE, items);
        ListView list = new ListView(activity);
        // The list gets the adapter before getView builds the row.
        list.setAdapter(adapter);
        View row = adapter.getView(0, null, list);
        assertTrue(DBActionsController.isFavourite(lhr));

        row.findViewById(R.id.background).performClick();
        // The click removes the item from the adapter itself, so the count drops from 1 to 0.
        waitFor("airport removed from the list", () -> adapter.getCount() == 0);
        assertFalse(DBActionsController.isFavourite(lhr));
    }

    @Test
    public void unfavouritingAnAirportDropsItsRowFromTheSectionedFavourites() {
        AirportItem lhr = DBConnector.getAirport("LHR");
        DBActionsController.insertFavourite(lhr);
        lhr.isFav = true;
        List<AirportItem> items = new ArrayList<>();
        items.add(lhr);
        final AirportsAdapterNew adapter = new AirportsAdapterNew(BaseListMode.FAVORITE, items, -1);
        int position = adapter.getAdapterPositionForSectionItem(0, 0);
        AirportsAdapterNew.AirportsViewHolder holder = (AirportsAdapterNew.AirportsViewHolder) adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        // Section 0, item 0 is bound by hand, as for the flight rows.
        adapter.bindViewHolder(holder, position);

        // Here the click target is the holder's backgroundImage field, not a view found by id.
        holder.backgroundImage.performClick();
        waitFor("airport row removed from the favourites", () -> adapter.getItemCount() == 0);
        assertFalse(DBActionsController.isFavourite(lhr));
    }
}
