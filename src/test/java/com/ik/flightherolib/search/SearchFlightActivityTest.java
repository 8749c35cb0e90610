/*
 * Exercises the flight search screen. Its pager holds a by-number page and a by-route page, and
 * their fields open picker fragments. setUp waits until the pager has built those fields and the
 * task that loads saved values has finished, since every test clicks the fields straight away.
 * pick types into the toolbar search, taps the first result once it has the wanted code, and waits
 * for the picker to close. layout and rows give a RecyclerView a fixed size so its children exist;
 * FilterActivityTest reuses both. The tests cover a by-number search, route results split into
 * tabs, the airport picker's suggestions, field validation, and recent flight numbers.
 */
package com.ik.flightherolib.search;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.views.ClearsEditText;

import com.ik.flightherolib.utils.UserPreferences;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchFlightActivityTest {

    SearchFlightActivity activity;

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
        activity = Robolectric.buildActivity(SearchFlightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchFlightActivity.class)).setup().get();
        idle();
        // Both waits are needed because the tests read and set the page fields at once; before
        // these conditions hold, the fields may be null or still being filled.
        waitFor("search pages built", () -> activity.pagerAdapter.airportDep != null && activity.pagerAdapter.airline != null);
        waitFor("saved fields loaded", () -> activity.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    static void layout(View view) {
        // Exact measure specs fix the view at 480 by 1600, so a RecyclerView binds child rows into
        // that space before they are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /**
     * Lays the list out, then keeps only children that contain a foreground view. A row is tapped
     * through that foreground, and any child without one is skipped.
     */
    static List<View> rows(RecyclerView list) {
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.foreground) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Types into the picker's search field and taps the match with the given code; the picker closes with it. */
    void pick(String query, final String code) {
        final BaseFragment picker = activity.getCurrentFragment();
        assertNotNull("picker open", picker);
        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.menu_search);
        ((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getEditText().setText(query);
        final RecyclerView list = picker.getView().findViewById(R.id.list);
        waitFor("matches for " + query, () -> !rows(list).isEmpty()
                && code.equals(((com.ik.flightherolib.objects.BaseObject) ((ControlAdapterNew<?>) list.getAdapter()).getItemsList().get(0)).code));
        rows(list).get(0).findViewById(R.id.foreground).performClick();
        waitFor("picker closed", () -> activity.getCurrentFragment() == null);
    }

    View pageOf(ItemSearchFlight field) {
        View page = field.rootView;
        // Climbs from a field's root view to the first ancestor whose subtree holds a search
        // button other than itself, which is the page holding that field. findViewById returns the
        // view itself when the view matches, hence the second check. The loop relies on such an
        // ancestor existing.
        while (page.findViewById(R.id.search) == null || page.findViewById(R.id.search) == page) {
            page = (View) page.getParent();
        }
        return page;
    }

    @Test
    public void byNumberWithOneResultOpensItsFlightInfo() {
        SearchFlightActivity.SearchFrightViewPagerAdapter pages = activity.pagerAdapter;
        // The airline field opens the picker. Once the picker closes, the field's text contains
        // the chosen code.
        pages.airline.rootView.performClick();
        idle();
        pick("Delta", "DL");
        assertTrue(pages.airline.getText().contains("DL"));
        pages.flightNumber.getEditText().setText("400");

        // tomorrow from the date picker
        pages.dateByNumber.rootView.performClick();
        idle();
        // The date dialog is a platform fragment found by its tag. Selecting tomorrow and pressing
        // OK stores the date under flight_params_date_by_number, in the activity's dateFormat.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        assertEquals(activity.dateFormat.format(tomorrow.getTime()), UserPreferences.getParamsData("flight_params_date_by_number"));
        // Search is the button on the number field's page. With one result, the activity starts
        // flight info directly, and the intent carries the flight under "item".
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it.
        pageOf(pages.flightNumber).findViewById(R.id.search).performClick();
        waitFor("flight info opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent info = shadowOf(activity).getNextStartedActivity();
        FlightItem flight = info.getParcelableExtra("item");
        assertEquals("400", flight.flightNumber);
        // Both sides go through dateFormat, so only the day is compared, not the time of day.
        assertEquals(activity.dateFormat.format(tomorrow.getTime()), activity.dateFormat.format(flight.scheduledDep));
        assertEquals("JFK", flight.airportDep.code);
    }

    @Test
    public void byRouteShowsDirectAndIndirectTabsFilteredByCodeshares() {
        SearchFlightActivity.SearchFrightViewPagerAdapter pages = activity.pagerAdapter;
        // Page 1 of the pager is the by-route page, which holds both airport fields.
        activity.viewPager.setCurrentItem(1);
        pages.airportDep.rootView.performClick();
        idle();
        pick("JFK", "JFK");
        pages.airportArr.rootView.performClick();
        idle();
        pick("LHR", "LHR");
        assertTrue(pages.airportDep.getText().contains("JFK"));
        // The route search starts from the page holding the date field. The results fragment
        // becomes the current fragment, which the wait checks by type.
        pageOf(pages.dateByRoute).findViewById(R.id.search).performClick();
        waitFor("results shown", () -> activity.getCurrentFragment() instanceof SearchFlightResultFragment);
        final SearchFlightResultFragment results = (SearchFlightResultFragment) activity.getCurrentFragment();
        idle();
        // Tab 0 is direct and tab 1 is indirect, matching the ADAPTER_FLIGHT and
        // ADAPTER_CONNECTION adapters read below.
        assertEquals(activity.getString(R.string.direct), results.tabLayout.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.indirect), results.tabLayout.getTabAt(1).getText());
        final ControlAdapterNew<FlightItem> direct = results.flightAdapters.get(SearchFlightResultFragment.ADAPTER_FLIGHT);
        for (FlightItem f : direct.getItemsList()) {
            assertEquals("JFK", f.airportDep.code);
            assertEquals("LHR", f.airportArr.code);
        }
        // codeshares are shown (the setting the filter reads is on): AA100 with its BA1511 alias, and DL1
        List<String> codes = new ArrayList<>();
        for (FlightItem f : direct.getItemsList()) {
            // Each flight becomes airline code plus number, with a star for a codeshare. A
            // codeshare BA 1511 becomes BA1511*, so one string shows both the kind and the number.
            codes.add(f.airline.code + f.flightNumber + (f.isCodeshare ? "*" : ""));
        }
        // The list itself is the failure message, so a mismatch shows every code that was found.
        assertTrue(codes.toString(), codes.containsAll(java.util.Arrays.asList("AA100", "BA1511*", "DL1")));
        // connections go to the indirect tab
        ControlAdapterNew<FlightItem> indirect = results.flightAdapters.get(SearchFlightResultFragment.ADAPTER_CONNECTION);
        assertTrue(indirect.getItemsList().size() > 0);
        for (FlightItem f : indirect.getItemsList()) {
            assertEquals(com.ik.flightherolib.objects.FlightTypes.CONNECTION, f.flightType);
        }

        // a result opens its flight info
        RecyclerView list = (RecyclerView) results.pager.getChildAt(0).findViewById(R.id.list);
        View row = rows(list).get(0);
        row.findViewById(R.id.foreground).performClick();
        // Flight info starts on the tap itself, so no wait is needed before reading the intent.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertNotNull(info);
        assertNotNull(info.getParcelableExtra("item"));

        // and the swipe adds it to favourites
        row.findViewById(R.id.background).performClick();
        // The test polls the favourites table until the write shows there.
        waitFor("added to favourites", () -> !DBActionsController.selectAllFlightsFromFavourites().isEmpty());
    }

    @Test
    public void airportPickerOffersRecentAndNearestAirports() {
        // CDG is made a recent airport, and the location is set near LHR at 51.47, -0.45. The
        // picker's list should then hold both codes before anything is typed.
        DBActionsController.insertAirportsToRecent(Collections.singletonList(DBConnector.getAirport("CDG")));
        android.location.Location here = new android.location.Location("");
        here.setLatitude(51.47);
        here.setLongitude(-0.45);
        FlightHero.setLocation(here);
        activity.viewPager.setCurrentItem(1);
        activity.pagerAdapter.airportDep.rootView.performClick();
        idle();
        final BaseFragment picker = activity.getCurrentFragment();
        final RecyclerView list = picker.getView().findViewById(R.id.list);
        waitFor("recent and nearest listed", () -> {
            List<String> codes = new ArrayList<>();
            for (Object o : ((ControlAdapterNew<?>) list.getAdapter()).getItemsList()) {
                codes.add(((AirportItem) o).code);
            }
            return codes.contains("CDG") && codes.contains("LHR");
        });
        // Back closes the picker and restores the search screen's title.
        activity.onBackPressed();
        idle();
        assertNull(activity.getCurrentFragment());
        assertEquals(activity.getString(R.string.fragment_flight_search), activity.title);
    }

    @Test
    public void searchNeedsItsFieldsAndADateInsideTheWindow() {
        SearchFlightActivity.SearchFrightViewPagerAdapter pages = activity.pagerAdapter;
        // nothing chosen: both number fields are marked and no search starts
        pageOf(pages.flightNumber).findViewById(R.id.search).performClick();
        assertEquals(androidx.core.content.ContextCompat.getColor(activity, R.color.rose_madder), pages.airline.hintView.getCurrentHintTextColor());
        assertEquals(androidx.core.content.ContextCompat.getColor(activity, R.color.rose_madder), pages.flightNumber.hintView.getCurrentHintTextColor());
        // Marking the fields is the only effect; the loading flag stays false.
        assertTrue(!activity.loading);

        // ten days back is before the by-number window (7 days)
        pages.airline.rootView.performClick();
        idle();
        pick("American", "AA");
        pages.flightNumber.getEditText().setText("100");
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -10);
        // dateByNumber is set on the activity directly, without the picker. A date ten days back
        // makes the search end in the search_fail toast with nothing opened.
        activity.dateByNumber = past.getTime();
        pageOf(pages.flightNumber).findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.search_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.loading);
        assertNull(activity.getCurrentFragment());
    }

    @Test
    public void typedFlightNumbersAreOfferedAgainNewestFirst() {
        ItemSearchFlight number = activity.pagerAdapter.flightNumber;
        // Each value is typed and confirmed with the Done action, which records it. "3" is entered
        // twice.
        for (String typed : new String[]{"1", "2", "3", "4", "5", "400", "3"}) {
            number.getEditText().setText(typed);
            number.getEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        }
        // a later search screen offers the five most recent, newest first, each once
        final SearchFlightActivity again = Robolectric.buildActivity(SearchFlightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchFlightActivity.class)).setup().get();
        waitFor("search pages built", () -> again.pagerAdapter.flightNumber != null);
        // Newest first, the entries are 3, 400, 5, 4, 3, 2, 1. The repeated 3 is kept once at its
        // newest place and the list stops at five, giving 3, 400, 5, 4, 2.
        assertEquals(java.util.Arrays.asList("3", "400", "5", "4", "2"), again.pagerAdapter.flightNumber.recentAdapter.allItems);
        // typing filters the offer
        again.pagerAdapter.flightNumber.getEditText().setText("40");
        idle();
        assertEquals(1, again.pagerAdapter.flightNumber.recentAdapter.getCount());
        assertEquals("400", again.pagerAdapter.flightNumber.recentAdapter.getItem(0));
    }
}
