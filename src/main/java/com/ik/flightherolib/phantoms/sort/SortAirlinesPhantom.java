/*
 * Sorts airline lists by name or code, offered through a SortActionProvider, and restores the last
 * choice from its own keys in the "sort" preferences.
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
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.titlemenu.SortActionProvider;

import java.util.ArrayList;
import java.util.List;

public class SortAirlinesPhantom extends AbstractSortPhantom<AirlineItem> {

    public SortActionProvider<AirlineItem> actionProvider;
    public int sortIndex;
    public int sortDirection;

    public SortAirlinesPhantom() {
        // Separate keys keep the airline choice apart from other lists that share the "sort"
        // preferences file.
        setSavedSort("saved_sort_airlines");
        setSavedDirection("saved_direction_airlines");

    }

    @Override
    public void inflateSortMenu(Activity activity, Menu menu) {
        // The provider is built once, so createSortItems, and with it the restore of the saved
        // sort, runs only on the first menu inflation.
        if (actionProvider == null) {
            actionProvider = new SortActionProvider<>(activity);
            actionProvider.setItems(createSortItems());
            actionProvider.setListener(this);
        }

        MenuItem sortItem = menu.findItem(R.id.menu_airlines_sort_list);
        MenuItemCompat.setActionProvider(sortItem, actionProvider);

        if (adapter != null) {
            // The item is shown whenever the adapter holds at least one airline.
            menu.findItem(R.id.menu_airlines_sort_list).setVisible(!adapter.getItemsList().isEmpty());
        }
    }

    public final List<SortItem<AirlineItem>> createSortItems() {
        List<SortItem<AirlineItem>> itemList = new ArrayList<>();

        // Positions 0 and 1 in this list are what a saved index selects below.
        itemList.add(new SortItem<>(AirlineItem.getComparatorNameAirline(), R.string.name, 0));
        itemList.add(new SortItem<>(AirlineItem.getComparatorCode(), R.string.code, 1));

        readCashe();

        // Marks the restored entry as selected and gives it the saved direction; this sets the
        // currentSort that startTask requires.
        currentSort = itemList.get(sortIndex);
        currentSort.selected = true;
        currentSort.direction = sortDirection;

        return itemList;
    }

    public void readCashe() {
        Context context = FlightHero.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("sort", Context.MODE_PRIVATE);

        sortIndex = prefs.getInt(getSavedSort(), 0);
        // A negative saved index falls back to position 0, name order.
        if (sortIndex < 0) sortIndex = 0;
        sortDirection = prefs.getInt(getSavedDirection(), 0);
        // Zero is also the default for a missing key, so with nothing saved the direction is 1,
        // which Sorting treats as reversed order.
        if(sortDirection == 0) sortDirection = 1;
    }

}
