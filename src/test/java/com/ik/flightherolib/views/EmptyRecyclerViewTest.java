/*
 * Checks the favourite airlines section of the main screen. With no favourites, the section opens
 * the airline search by itself. Once that search is collapsed, the empty view shows in place of
 * the list. After one airline is made a favourite through DBConcurrent in FAVOURITE mode, the test
 * waits for the adapter to report it. The list then shows and the empty view hides. The last
 * laid-out row carries that airline's name with its code.
 */
package com.ik.flightherolib.views;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.main.AirlinesFragment;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.AirlineItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The favourite airlines list: its empty view while there are none, its rows once there are some. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EmptyRecyclerViewTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
    }

    @Test
    public void favouriteAirlinesShowEmptyViewThenTheirRows() {
        // the database outlives a test in this JVM: a rerun starts without the favourite an earlier try added
        AirlineItem left = DBConnector.getAirline("LH");
        if (DBActionsController.isFavourite(left)) {
            DBActionsController.deleteFavourite(left);
        }
        MainActivity main = MainTestSupport.openMain();
        AirlinesFragment fragment = MainTestSupport.openSection(main, R.id.item_airline);
        final EmptyRecyclerView list = fragment.getView().findViewById(R.id.list);
        final View empty = fragment.getView().findViewById(R.id.empty);
        final MenuItem search = main.getToolbar().getMenu().findItem(R.id.menu_airlines_search);
        // no favourites: the screen opens the search over all airlines; closing it shows the favourites
        waitFor("search opened on empty favourites", search::isActionViewExpanded);
        // Collapsing the search is what brings the favourites view back, so the visibility checks
        // follow it.
        search.collapseActionView();
        idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        AirlineItem lufthansa = DBConnector.getAirline("LH");
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(null, lufthansa, null);
        waitFor("favourite listed", () -> list.getAdapter().getItemCount() > 0);

        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list is measured and laid out at 480 by 800 so its rows exist as children. The last
        // child is read, so the new favourite is expected to be drawn last.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView name = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.text_name);
        assertEquals(lufthansa.getNameWithCodeNew().toString(), name.getText().toString());
    }
}
