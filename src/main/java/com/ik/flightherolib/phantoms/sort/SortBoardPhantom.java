/*
 * Holds the sort options for a flight board with two sides, departure and arrival, keeping one
 * lazily built list, one selected sort item and one saved index and direction per side.
 * buildSortList fills a side's list the first time it is asked for and marks the saved choice. The
 * menu action provider shows that list. A sort choice from it is written to the "sort" preferences
 * under that side's keys, and then startTask is called. The direction field decides which side
 * getCurrentSort and onMenuActionReceived read or write.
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
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.ArrayList;
import java.util.List;

/**
 * Таймборд
 */
public class SortBoardPhantom extends AbstractSortPhantom<FlightItem> {

    public static final int DEFAULT_FLIGHT_SORT = 0;

    /**
     * Current side of the board. It is set by the constructor and again on every buildSortList
     * call, including calls that return a cached list.
     */
    public FlightItem.DirectionMode direction;

    /**
     * Built once per side and then reused; null until buildSortList is first called for that side.
     */
    public List<SortItem<FlightItem>> departureSortItems;
    public List<SortItem<FlightItem>> arrivalSortItems;

    public SortActionProvider<FlightItem> actionProvider;

    /**
     * Keys without the dep suffix hold the arrival choice, and the keys with it hold the departure
     * choice.
     */
    public String savedSortBoardKey = "saved_sort_board";
    public String savedSortBoardDepKey = "saved_sort_board_dep";
    public String savedDirectionBoardKey = "saved_direction_board";
    public String savedDirectionBoardDepKey = "saved_direction_board_dep";

    public SortItem<FlightItem> departureSort;
    /**
     * Filled by readCashe: a saved index below zero is read as 0, and a missing direction is read
     * as -1.
     */
    public int departureSortIndex;
    public int departureDirection;
    public SortItem<FlightItem> arrivalSort;
    public int arrivalSortIndex;
    public int arrivalDirection;

    public SortBoardPhantom(FlightItem.DirectionMode direction) {
        this.direction = direction;
    }

    /**
     * Returns the cached list for the given side when one exists, so the saved choice is read and
     * applied only on that side's first build.
     */
    public final List<SortItem<FlightItem>> buildSortList(FlightItem.DirectionMode type) {
        this.direction = type;

        List<SortItem<FlightItem>> items;
        if (type == FlightItem.DirectionMode.DEPARTURE) {
            if (departureSortItems != null) {
                return departureSortItems;
            }
            items = departureSortItems = new ArrayList<>();
        } else {
            if (arrivalSortItems != null) {
                return arrivalSortItems;
            }
            items = arrivalSortItems = new ArrayList<>();
        }

        // Each item's index matches its list position, which lets the index saved in
        // onMenuActionReceived be used as a list position later: a saved departure index of 4
        // selects the flight item.
        items.add(new SortItem<>(FlightItem.getComparatorScheduled(type), R.string.scheduled_, 0));
        items.add(new SortItem<>(FlightItem.getComparatorActual(type), R.string.actual_, 1));
        items.add(new SortItem<>(FlightItem.getComparatorAirlineBoard(type), R.string.airline, 2));
        // This label is built as text from the to or from string plus the value of
        // LocaleController.getLocaleAirport, so it reflects the locale at first build and is not
        // rebuilt for a cached list.
        items.add(new SortItem<>(FlightItem.getComparatorFromToBoard(type), type == FlightItem.DirectionMode.DEPARTURE ?
                FlightHero.getInstance().getResources().getString(R.string.to_) + " " +
                        LocaleController.getLocaleAirport(false) :
                FlightHero.getInstance().getResources().getString(R.string.from_) + " " +
                        LocaleController.getLocaleAirport(true), 3));
        items.add(new SortItem<>(FlightItem.getComparatorFlight(), R.string.flight, 4));
        items.add(new SortItem<>(FlightItem.getComparatorStatusBoard(type), R.string.status, 5));
        items.add(new SortItem<>(FlightItem.getComparatorTermBoard(type), R.string.term, 6));
        items.add(new SortItem<>(FlightItem.getComparatorGateBoard(type), R.string.gate, 7));

        // readCashe reloads the saved values for both sides, but only this side's values are
        // applied below.
        readCashe();

        if (type == FlightItem.DirectionMode.DEPARTURE) {
            departureSort = items.get(departureSortIndex);
            departureSort.selected = true;
            departureSort.direction = departureDirection;
        } else {
            arrivalSort = items.get(arrivalSortIndex);
            arrivalSort.selected = true;
            arrivalSort.direction = arrivalDirection;
        }

        return items;
    }

    @Override
    public SortItem<FlightItem> getCurrentSort() {
        // Builds the list for the current side only when neither side has a selection yet.
        if (departureSort == null && arrivalSort == null) {
            buildSortList(direction);
        }
        return direction == FlightItem.DirectionMode.DEPARTURE ? departureSort : arrivalSort;
    }

    /**
     * The action provider is created and filled once, for the side passed on that first call.
     * Later calls only reattach it to the menu item and keep that item hidden; updateDirection
     * swaps its items.
     */
    public void inflateSortMenu(Activity context, Menu menu, FlightItem.DirectionMode direction) {
        if (actionProvider == null) {
            actionProvider = (SortActionProvider<FlightItem>) new SortActionProvider(context);
            actionProvider.setItems(buildSortList(direction));
            actionProvider.setListener(this);
        }

        MenuItem sortItem = menu.findItem(R.id.menu_flights_sort_list);
        MenuItemCompat.setActionProvider(sortItem, actionProvider);
        menu.findItem(R.id.menu_flights_sort_list).setVisible(false);
    }

    @Override
    public void inflateSortMenu(Activity context, Menu menu) {
        // A board needs a side to pick its list, so this overload refuses to work without one.
        throw new UnsupportedOperationException("use method with direction parameter");
    }

    @Override
    public void onMenuActionReceived(TitleMenuAction action) {
        // Which keys are written depends on the direction field, not on the chosen item. commit
        // writes synchronously, so the choice is stored before startTask runs.
        if (action == TitleMenuAction.ACTION_SORT) {
            if (direction == FlightItem.DirectionMode.DEPARTURE) {
                departureSort = (SortItem<FlightItem>) action.getParam("sort_item");
                SharedPreferences.Editor editor = FlightHero.getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
                editor.putInt(savedSortBoardDepKey, departureSort.index);
                editor.putInt(savedDirectionBoardDepKey, departureSort.direction);
                editor.commit();
            } else {
                arrivalSort = (SortItem<FlightItem>) action.getParam("sort_item");
                SharedPreferences.Editor editor = FlightHero.getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
                editor.putInt(savedSortBoardKey, arrivalSort.index);
                editor.putInt(savedDirectionBoardKey, arrivalSort.direction);
                editor.commit();
            }
            startTask();
        }
    }

    public void readCashe() {
        SharedPreferences prefs = FlightHero.getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        arrivalSortIndex = prefs.getInt(savedSortBoardKey, DEFAULT_FLIGHT_SORT);

        if (arrivalSortIndex < 0) {
            arrivalSortIndex = 0;
        }

        arrivalDirection = prefs.getInt(savedDirectionBoardKey, -1);

        departureSortIndex = prefs.getInt(savedSortBoardDepKey, DEFAULT_FLIGHT_SORT);
        if (departureSortIndex < 0) {
            departureSortIndex = 0;
        }

        departureDirection = prefs.getInt(savedDirectionBoardDepKey, -1);
    }

    /**
     * Does nothing before inflateSortMenu has created the provider. After that, it swaps in the
     * list for the given side, building it if needed, and makes that side current.
     */
    public void updateDirection(FlightItem.DirectionMode direction) {
        if (actionProvider != null) {
            actionProvider.setItems(buildSortList(direction));
        }
    }
}
