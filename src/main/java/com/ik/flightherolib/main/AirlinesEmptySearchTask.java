/*
 * Runs the fragment's favourite-airlines load and, after the base step fills the list, expands the
 * search action item when the result is null or empty and the owner's menu holds that item.
 */
package com.ik.flightherolib.main;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.AirlineItem;

import java.util.List;

/** Loads the favourite airlines and opens the search field when there are none. */
public class AirlinesEmptySearchTask extends AirlinesFragment.AirlinesFavoritesLoadTask {
    private final AirlinesFragment owner;

    public AirlinesEmptySearchTask(AirlinesFragment owner) {
        // Qualified superclass call: it binds the inner base task to owner, whose constructor
        // cancels owner's previous load task.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onPostExecute(List<AirlineItem> airlineItemList) {
        super.onPostExecute(airlineItemList);
        if ((airlineItemList == null || airlineItemList.isEmpty() ) && owner.getMenu() != null) {
            final MenuItem item = owner.getMenu().findItem(R.id.menu_airlines_search);
            if (item != null) {
                MenuItemCompat.expandActionView(item);
            }
        }
    }

}
