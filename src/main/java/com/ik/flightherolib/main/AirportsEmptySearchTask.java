/*
 * Runs the fragment's favourite-airports load and, after the base step fills the list, expands the
 * search action item when the result is null or empty and the owner's menu holds that item.
 */
package com.ik.flightherolib.main;

import androidx.core.view.MenuItemCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.AirportItem;

import java.util.List;

/** Loads the favourite airports and opens the search field when there are none. */
public class AirportsEmptySearchTask extends AirportsFragment.AirportsFavoritesLoadTask {

    private final AirportsFragment owner;

    public AirportsEmptySearchTask(AirportsFragment owner) {
        // Qualified superclass call: it binds the inner base task to owner, whose constructor
        // cancels owner's previous load task.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onPostExecute(List<AirportItem> airportItemList) {
        super.onPostExecute(airportItemList);
        if ((airportItemList == null || airportItemList.isEmpty()) && owner.getMenu() != null && owner.getMenu().findItem(R.id.menu_airports_search) != null) {
            MenuItemCompat.expandActionView(owner.getMenu().findItem(R.id.menu_airports_search));
        }
    }
}
