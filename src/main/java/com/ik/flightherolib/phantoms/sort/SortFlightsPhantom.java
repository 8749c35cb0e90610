/*
 * Supplies one fixed list of four sort options for the flights list and restores the last choice
 * and direction from the "sort" preferences, using the keys set in the constructor. It hands the
 * list to a menu action provider. Sort choices go through the base class handling, after which all
 * widgets are refreshed.
 */
package com.ik.flightherolib.phantoms.sort;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.titlemenu.SortActionProvider;
import com.ik.flightherolib.titlemenu.TitleMenuAction;
import com.ik.flightherolib.widget.WidgetMonitorReceiver;

import java.util.ArrayList;
import java.util.List;

public class SortFlightsPhantom extends AbstractSortPhantom<FlightItem> {
    public static final int DEFAULT_FLIGHT_SORT = 0;
    public SortActionProvider<FlightItem> actionProvider;

    public int sortIndex;
    public int direction;
    public Context context;

    public SortFlightsPhantom(Context context) {
        setSavedSort("saved_sort_flights");
        setSavedDirection("saved_direction_flights");
        this.context = context;
    }

    /**
     * Builds a new list on each call, then selects the saved item and gives it the saved
     * direction; with nothing saved, index 0 (time and date) is selected with direction 1.
     */
    public final List<SortItem<FlightItem>> buildSortList() {
        List<SortItem<FlightItem>> items = new ArrayList<>();

        items.add(new SortItem<>(FlightItem.getComparatorActualAlt(FlightItem.DirectionMode.DEPARTURE),
                R.string.time_and_date, 0));
        items.add(new SortItem<>(FlightItem.getComparatorStatus(), R.string.status, 1));
        items.add(new SortItem<>(FlightItem.getComparatorFromTo(FlightItem.DirectionMode.ARRIVAL),
                R.string.Departure_airport, 2));
        items.add(new SortItem<>(FlightItem.getComparatorFromTo(FlightItem.DirectionMode.DEPARTURE),
                R.string.Arrival_airport, 3));

        readCashe();

        currentSort = items.get(sortIndex);
        currentSort.selected = true;
        currentSort.direction = direction;

        return items;
    }

    @Override
    public void inflateSortMenu(Activity context, Menu menu) {
        // The provider and its list are made only once, so the saved choice is read only at the
        // first inflation.
        if (actionProvider == null) {
            actionProvider = (SortActionProvider<FlightItem>) new SortActionProvider(context);
            actionProvider.setItems(buildSortList());
            actionProvider.setListener(this);
        }

        MenuItem sortItem = menu.findItem(R.id.menu_flights_sort_list);
        MenuItemCompat.setActionProvider(sortItem, actionProvider);

        // With no adapter, the item's visibility is left as it is; with one, the sort entry shows
        // only while the adapter holds items.
        if (adapter != null) {
            menu.findItem(R.id.menu_flights_sort_list).setVisible(!adapter.getItemsList().isEmpty());
        }
    }

    @Override
    public void onMenuActionReceived(TitleMenuAction action) {
        super.onMenuActionReceived(action);
        if (action == TitleMenuAction.ACTION_SORT) {
            WidgetMonitorReceiver.updateAllWidgets(context);
        }

    }

    public void readCashe() {
        SharedPreferences prefs = FlightHero.getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        sortIndex = prefs.getInt(getSavedSort(), DEFAULT_FLIGHT_SORT);

        if (sortIndex < 0) {
            sortIndex = 0;
        }
        // A missing value and a stored 0 both become 1, so direction is never 0 after this.
        direction = prefs.getInt(getSavedDirection(), 0);
        if (direction == 0) {
            direction = 1;
        }
    }
}
