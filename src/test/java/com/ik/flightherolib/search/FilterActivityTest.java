/*
 * Drives the flight-board filter screen under Robolectric. The screen is opened for departures
 * from JFK. The test checks that an airline, a status and an airport chosen in their pickers reach
 * the activity's filter object and the row summaries. Each pick follows the same loop: openRow
 * taps a filter row to show a picker fragment, check types into the toolbar search and taps the
 * first result once it carries the expected code, and a back press returns to the rows. Status
 * icons are reduced to one colour through ThemesTest, so the chosen-status tick can be compared
 * with the other icons and with each theme's background.
 */
package com.ik.flightherolib.search;

import android.content.Intent;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FilterAdapter;
import com.ik.flightherolib.filtermenu.FilterActivity;
import com.ik.flightherolib.filtermenu.StatusFilterFragment;
import com.ik.flightherolib.filters.FlightFilterController;
import com.ik.flightherolib.information.settings.ThemesTest;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.views.ClearsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilterActivityTest {

    FilterActivity activity;
    /**
     * The filter rows list, looked up once setup has built the activity. openRow and rowText both
     * read its adapter, so setUp must run first.
     */
    ListView rows;

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
        // started the way the departures board starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class);
        intent.putExtra("code", "JFK");
        // The direction travels as the enum constant's name, under the enum class's full name as
        // the key.
        intent.putExtra(FlightItem.DirectionMode.class.getName(), FlightItem.DirectionMode.DEPARTURE.name());
        // setup() takes the activity through its start-up lifecycle, so its views exist before the
        // filter list is looked up.
        activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        idle();
        rows = activity.findViewById(R.id.filter_list);
    }

    void openRow(int position) {
        // The row view is built from the adapter instead of being taken from a laid-out ListView,
        // since performItemClick only needs some view to hand to the listener. The position is
        // also passed as the id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        idle();
    }

    String rowText(int position) {
        // Reads the summary the adapter item holds rather than a drawn TextView, so the value
        // reflects the model without a layout pass.
        return ((FilterAdapter.ItemFilter) rows.getAdapter().getItem(position)).text;
    }

    /**
     * Same flow as SearchFlightActivityTest.pick, except that the picker is whatever fragment sits
     * in R.id.fragment_content. This method does not wait for the picker to close, so the caller
     * backs out itself.
     */
    void check(String query, final String code) {
        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.menu_search);
        ((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getEditText().setText(query);
        BaseFragment picker = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        final RecyclerView list = picker.getView().findViewById(R.id.list);
        // Polls until the list has laid-out rows and the adapter's first item carries the wanted
        // code. Only then is the first row's foreground tapped, so a stale first row is never
        // chosen.
        waitFor("matches for " + query, () -> {
            SearchFlightActivityTest.layout(list);
            return !SearchFlightActivityTest.rows(list).isEmpty()
                    && code.equals(((com.ik.flightherolib.objects.BaseObject) ((com.ik.flightherolib.adapters.ControlAdapterNew<?>) list.getAdapter()).getItemsList().get(0)).code);
        });
        SearchFlightActivityTest.rows(list).get(0).findViewById(R.id.foreground).performClick();
        idle();
    }

    /**
     * Turns a status row's icon into the single colour ThemesTest.middle takes from its drawable,
     * so icons can be compared as ints.
     */
    static int icon(View statusRow) {
        return ThemesTest.middle(((ImageView) statusRow.findViewById(R.id.status_icn)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void airlineStatusAndAirportRowsFillTheBoardFilter() {
        FlightFilterController.FlightFilterObject filter = activity.getFilterObject();
        // With the DEPARTURE extra, the third row's extra label is the to_ string.
        assertEquals(activity.getString(R.string.to_), activity.getString(((FilterAdapter.ItemFilter) rows.getAdapter().getItem(2)).textAdd));

        // Airline: take the first match for the query that has code LH and back out. The filter
        // should then hold the code and the row should show the query text.
        openRow(FilterActivity.ITEM_AIRLINE_POSITION);
        check("Lufthansa", "LH");
        activity.onBackPressed();
        idle();
        assertTrue(filter.getAirlines().contains("LH"));
        assertEquals("Lufthansa", rowText(FilterActivity.ITEM_AIRLINE_POSITION));

        openRow(FilterActivity.ITEM_STATUSES_POSITION);
        StatusFilterFragment statuses = (StatusFilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ListView statusList = statuses.getView().findViewById(R.id.list);
        List<Integer> icons = new ArrayList<>();
        // Records the icon colour of every status row before any status is chosen, to compare with
        // the tick afterwards.
        for (int i = 0; i < statusList.getAdapter().getCount(); i++) {
            icons.add(icon(statusList.getAdapter().getView(i, null, statusList)));
        }
        // Row 1 is the status whose label is entry 1 of R.array.status. Its row is built anew and
        // clicked directly.
        View cancelledRow = statusList.getAdapter().getView(1, null, statusList);
        cancelledRow.performClick();
        // the tick that takes the place of a chosen status's icon: unlike any status's, and seen on both themes' rows
        int tick = icon(cancelledRow);
        assertFalse(icons.contains(tick));
        for (int theme : new int[]{R.style.Theme_Dark, R.style.Theme_Light}) {
            TypedValue row = new TypedValue();
            // Each theme is applied by wrapping the activity, and its colorBackground is resolved
            // into row.data. The tick must reach a contrast ratio of at least 3 against both.
            new ContextThemeWrapper(activity, theme).getTheme().resolveAttribute(android.R.attr.colorBackground, row, true);
            assertTrue(ThemesTest.contrast(tick, row.data) >= 3);
        }
        activity.onBackPressed();
        idle();
        String cancelled = activity.getResources().getStringArray(R.array.status)[1];
        // The filter holds exactly one status label, the one at index 1, and the row summary shows
        // that same text.
        assertEquals(Arrays.asList(cancelled), filter.getStatusesAsStr());
        assertEquals(cancelled, rowText(FilterActivity.ITEM_STATUSES_POSITION));

        openRow(FilterActivity.ITEM_AIRPORT_POSITION);
        check("LHR", "LHR");
        activity.onBackPressed();
        idle();
        assertTrue(filter.getAirports().contains("LHR"));
        assertEquals("LHR", rowText(FilterActivity.ITEM_AIRPORT_POSITION));

        // One click on the clear button empties all three lists, and the airline summary falls
        // back to an empty string.
        activity.findViewById(R.id.bt_clear).performClick();
        assertTrue(filter.getAirlines().isEmpty() && filter.getStatuses().isEmpty() && filter.getAirports().isEmpty());
        assertEquals("", rowText(FilterActivity.ITEM_AIRLINE_POSITION));
    }

    @Test
    public void rowWithoutExtraTextIsShown() {
        // A fresh adapter with one item whose extra text is null. Its row still renders, with
        // text_add empty.
        FilterAdapter adapter = new FilterAdapter(activity);
        adapter.addItem(new FilterAdapter.ItemFilter(R.string.NotImportant, null));
        View row = adapter.getView(0, null, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.text_add)).getText().toString());
    }
}
