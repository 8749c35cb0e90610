/*
 * Robolectric tests of the airline and airport sections of MainActivity, each started from a fresh
 * process state with the local server running. When no favourites are stored, the search opens
 * over all items; a row's favourite button stores the item, and closing the search lists only the
 * favourites. The tests also check the sort control, the registered favourites tip, and sorting
 * stored favourite airlines by code and then in reverse. The helpers read rows from the adapter
 * (rows, first) or from the laid-out child views (firstRow), and tapSort drives the sort menu's
 * dialog.
 */
package com.ik.flightherolib.main;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.views.ClearsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AirlinesAirportsFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
    }

    /** First row (not a header) of the list that has the swipe's favourite button. */
    static View firstRow(RecyclerView list) {
        // Header rows have no R.id.background view, so the first child that has one is the first
        // real row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.background) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shown");
    }

    static int rows(RecyclerView list) {
        // This counts the adapter's items and not the child views, so it works before any layout
        // has happened.
        return ((ControlAdapterNew<?>) list.getAdapter()).getItemsList().size();
    }

    /** With no favourites the search opens over all items; a swipe adds one; closing the search shows it. */
    private void searchAllAddFavourite(MainActivity main, int menuSearchId, String query, java.util.concurrent.Callable<Integer> stored) {
        final RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.list);
        final MenuItem search = main.getToolbar().getMenu().findItem(menuSearchId);
        // With no favourites stored, the section opens its search itself. Waiting for that is the
        // first check of this flow.
        waitFor("search opened on empty favourites", search::isActionViewExpanded);
        ClearsEditText edit = MenuItemCompat.getActionView(search).findViewById(R.id.search_edit);
        edit.getEditText().setText(query);
        // Filtering runs asynchronously, so the helper waits until at least one match is in the
        // adapter.
        waitFor("matches over all items", () -> rows(list) > 0);
        // A RecyclerView creates its child views only during layout. Without this measure and
        // layout at 480 by 800, firstRow would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Clicking the row's background view stores the item as a favourite. The callable passed
        // in then counts the stored favourites, and the helper waits until it returns 1.
        firstRow(list).findViewById(R.id.background).performClick();
        waitFor("stored as favourite", () -> stored.call() == 1);
        // Closing the search returns the list to favourites only, which should now hold just the
        // item that was added.
        search.collapseActionView();
        idle();
        waitFor("favourite listed", () -> rows(list) == 1);
    }

    @Test
    public void airlinesSearchOverAllFavouriteSortAndTip() {
        MainActivity main = MainTestSupport.openMain();
        MainTestSupport.openSection(main, R.id.item_airline);
        // The search for "Lufthansa" is expected to give LH as the first row, and that row is what
        // gets stored.
        searchAllAddFavourite(main, R.id.menu_airlines_search, "Lufthansa", () -> DBActionsController.selectAllAirlinesFromFavourites().size());
        assertEquals("LH", DBActionsController.selectAllAirlinesFromFavourites().get(0).code);
        assertNotNull(main.getToolbar().getMenu().findItem(R.id.menu_airlines_sort_list));
        assertTrue("favourites tip registered", TipsHelper.getInstance().tips.containsKey("tip_fav_airlines"));
    }

    @Test
    public void airportsSearchOverAllFavouriteSortAndTip() {
        MainActivity main = MainTestSupport.openMain();
        MainTestSupport.openSection(main, R.id.item_airports);
        searchAllAddFavourite(main, R.id.menu_airports_search, "LHR", () -> DBActionsController.selectAllAirportsFromFavourites().size());
        assertEquals("LHR", DBActionsController.selectAllAirportsFromFavourites().get(0).code);
        assertNotNull(main.getToolbar().getMenu().findItem(R.id.menu_airports_sort_list));
        assertTrue("favourites tip registered", TipsHelper.getInstance().tips.containsKey("tip_fav_airports"));
    }

    @Test
    public void favouriteAirlinesSortByNameOrCode() {
        // Two favourites are stored before the screen opens, so the section shows them at once and
        // does not open the search.
        java.util.List<com.ik.flightherolib.objects.AirlineItem> favourites = new java.util.ArrayList<>();
        favourites.add(com.ik.flightherolib.database.DBConnector.getAirline("EK"));
        favourites.add(com.ik.flightherolib.database.DBConnector.getAirline("SU"));
        DBActionsController.insertAirlinesToFavourites(favourites);
        MainActivity main = MainTestSupport.openMain();
        MainTestSupport.openSection(main, R.id.item_airline);
        final RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.list);
        waitFor("favourites listed", () -> rows(list) == 2);
        // the toolbar's sort list: by code (Emirates EK first), tapped again in reverse (Aeroflot SU first)
        tapSort(main, 1);
        waitFor("sorted by code", () -> "EK".equals(first(list)));
        tapSort(main, 1);
        waitFor("sorted by code in reverse", () -> "SU".equals(first(list)));
    }

    static void tapSort(MainActivity main, int row) {
        // The lookup uses the airlines sort item, so tapSort works only while the airline section
        // is open.
        com.ik.flightherolib.views.DropDownList<?> sort = main.getToolbar().getMenu().findItem(R.id.menu_airlines_sort_list).getActionView().findViewById(R.id.fragments);
        assertNotNull("the sort control shows a shape", sort.getDrawable());
        sort.performClick();
        // Clicking the drop-down opens a DialogList. The given row of its list is clicked, and
        // idle() lets the new order reach the adapter.
        android.widget.ListView rows = ((com.ik.flightherolib.views.DropDownList.DialogList) org.robolectric.shadows.ShadowDialog.getLatestDialog()).listView;
        rows.getAdapter().getView(row, null, rows).performClick();
        idle();
    }

    static String first(RecyclerView list) {
        // The cast to AirlineItem ties this helper to the airline list.
        return ((com.ik.flightherolib.objects.AirlineItem) ((ControlAdapterNew<?>) list.getAdapter()).getItemsList().get(0)).code;
    }
}
