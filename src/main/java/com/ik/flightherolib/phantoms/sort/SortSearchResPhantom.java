/*
 * Supplies six sort options for flight search results, each built from a pair of FlightSchedule
 * comparators made with the arguments -1 and 1. It restores the saved choice from the "sort"
 * preferences and hands the list to a menu action provider. When a sort-button listener is
 * registered, a sort choice is stored as the current sort and passed to that listener instead of
 * to the base class. Otherwise the base class handles every action.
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
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.titlemenu.SortActionProvider;
import com.ik.flightherolib.titlemenu.TitleMenuAction;

import java.util.ArrayList;
import java.util.List;

public class SortSearchResPhantom extends AbstractSortPhantom<FlightItem> {
    public static final int DEFAULT_FLIGHT_SORT = 0;
    public SortActionProvider<FlightItem> actionProvider;

    public int sortIndex;
    public int direction;

    public SortSearchResPhantom() {
        setSavedSort("saved_sort_search_res");
        setSavedDirection("saved_direction_search_res");
    }

    public final List<SortItem<FlightItem>> buildSortList() {
        List<SortItem<FlightItem>> items = new ArrayList<>();

        // Every item gets the same comparator factory called first with -1 and then with 1. The
        // last argument is the item's index and matches its list position, so a saved index of 5
        // selects the airline item.
        items.add(new SortItem<>(FlightSchedule.getComparatorActualDep(-1),
                FlightSchedule.getComparatorActualDep(1),
                R.string.Departure_time, 0));
        items.add(new SortItem<>(FlightSchedule.getComparatorActualArr(-1),
                FlightSchedule.getComparatorActualArr(1),
                R.string.Arrival_time, 1));
        items.add(new SortItem<>(FlightSchedule.getComparatorStatus(-1),
                FlightSchedule.getComparatorStatus(1), R.string.status, 2));
        items.add(new SortItem<>(FlightSchedule.getComparatorFromToArr(-1),
                FlightSchedule.getComparatorFromToArr(1), R.string.Departure_airport, 3));
        items.add(new SortItem<>(FlightSchedule.getComparatorFromToDep(-1),
                FlightSchedule.getComparatorFromToDep(1), R.string.Arrival_airport, 4));
        items.add(new SortItem<>(FlightSchedule.getComparatorAirline(-1),
                FlightSchedule.getComparatorAirline(1), R.string.airline, 5));
        // readCashe also reads a direction, but only the saved index is applied here; a stored
        // index below zero falls back to 0.
        readCashe();

        currentSort = items.get(sortIndex);
        currentSort.selected = true;
        return items;
    }

    @Override
    public void inflateSortMenu(Activity context, Menu menu) {
        // The provider is built once, and later calls only reattach it. This menu item's
        // visibility is not changed here, unlike in the flights list.
        if (actionProvider == null) {
            actionProvider = (SortActionProvider<FlightItem>) new SortActionProvider(context);
            actionProvider.setItems(buildSortList());
            actionProvider.setListener(this);
        }

        MenuItem sortItem = menu.findItem(R.id.menu_flights_sort_list);
        MenuItemCompat.setActionProvider(sortItem, actionProvider);
    }

    @Override
    public void onMenuActionReceived(TitleMenuAction action) {
        // With a listener set, actions other than sort are ignored and the base handling is
        // skipped entirely, so whatever the base class does for a sort choice does not happen on
        // this path.
        if (sortButtonListener != null) {
            if (action == TitleMenuAction.ACTION_SORT) {
                currentSort = (SortItem<FlightItem>)
                        action.getParam("sort_item");
                sortButtonListener.onSortButtonClick();
            }
        } else {
            super.onMenuActionReceived(action);
        }

    }

    public void readCashe() {
        SharedPreferences prefs = FlightHero.getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        sortIndex = prefs.getInt(getSavedSort(), DEFAULT_FLIGHT_SORT);

        if (sortIndex < 0) {
            sortIndex = 0;
        }
        // A missing direction and a stored 0 both become 1.
        direction = prefs.getInt(getSavedDirection(), 0);
        if (direction == 0) {
            direction = 1;
        }
    }

    /**
     * Null by default, which routes every menu action to the base class.
     */
    public OnSortButtonClickedListener sortButtonListener;

    public void setOnSortButtonClickedListener(OnSortButtonClickedListener sortButtonClickedListener) {
        this.sortButtonListener = sortButtonClickedListener;
    }

    public interface OnSortButtonClickedListener {
        public void onSortButtonClick();
    }
}
