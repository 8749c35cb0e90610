/*
 * Sorts an ItemsProvider's item list off the main thread by the chosen SortItem and puts the
 * sorted copy back into the adapter. A sort choice arrives as a title-menu action, is saved to the
 * "sort" preferences under keys that subclasses set, and starts a new sort; setAdapter and update
 * also start one. Each start first cancels the previous AsyncTask, so a cancelled sort never
 * reaches onPostExecute to overwrite a newer result. Subclasses supply the sort menu, and
 * startTask needs both an adapter and a currentSort.
 */
package com.ik.flightherolib.phantoms.sort;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ItemsProvider;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.titlemenu.TitleMenuAction;
import com.ik.flightherolib.titlemenu.TitleMenuActionListener;
import com.ik.flightherolib.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSortPhantom<T extends BaseGroupObject> implements TitleMenuActionListener {
    /**
     * The sort menu item is shown only when the adapter holds at least this many items: two items
     * hide it, three show it.
     */
    public final static int MIN_ITEMS_COUNT = 3;

    public static final String PREF_SORT = "sort";

    public ItemsProvider<T> adapter;

    public SortItem<T> currentSort;

    public boolean isEnabled = true;
    public SharedPreferences prefs;
    public AsyncTask<Void, Void, Void> sortTask;

    /**
     * Preference keys for the chosen index and direction; subclasses replace them so that each
     * list keeps its own choice.
     */
    public String savedSort = "saved_sort";
    public String savedDirection = "saved_direction";

    public AbstractSortPhantom() {
    }

    public SortItem<T> getCurrentSort() {
        return currentSort;
    };

    public void setAdapter(ItemsProvider<T> adapter) {
        // The running sort is cancelled before the swap, because its onPostExecute writes into
        // whatever adapter the field then holds.
        finishTask();
        this.adapter = adapter;
        startTask();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem sorting = menu.findItem(R.id.menu_flights_sort_list);

        if (isEnabled && adapter != null && sorting != null) {

            boolean visible = (adapter.getItemsList().size() >= MIN_ITEMS_COUNT) ? true : false;
            sorting.setVisible(visible);
        } else {
            if (sorting != null) {
                menu.findItem(R.id.menu_flights_sort_list).setVisible(false);
            }
        }
    }

    public abstract void inflateSortMenu(Activity activity, Menu menu);

    @Override
    public void onMenuActionReceived(TitleMenuAction action) {
        if (action == TitleMenuAction.ACTION_SORT) {
            // The chosen SortItem arrives under "sort_item" and is saved before sorting, so a
            // subclass's readCashe can restore it later.
            currentSort = (SortItem<T>) action.getParam("sort_item");
            writeCashe();
            startTask();
        }
    }

    public void startTask() {
        // Without an adapter or a current sort there is nothing to sort by, so the call only logs.
        if (adapter == null || getCurrentSort() == null) {
            L.log("sorting", "you must set adapter and define start position first");
            return;
        }

        if (isEnabled) {
            finishTask();

            // An empty or null list skips the task and only refreshes the sections.
            if (adapter.getItemsList() != null && !adapter.getItemsList().isEmpty()) {
                // Running on the thread pool rather than AsyncTask's default serial executor means
                // a sort does not queue behind other serial tasks.
                sortTask = new Sorting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                adapter.notifyAllSectionsDataSetChanged();
            }
        } else if (!isEnabled) {
            // While disabled, the list keeps its current order and is only redrawn.
            adapter.notifyAllSectionsDataSetChanged();
        }
    }

    public void update() {
        startTask();
    }

    public void finishTask() {
        if (sortTask != null) {
            sortTask.cancel(true);
            sortTask = null;
        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Stores the current index and direction in the "sort" file that the subclasses' readCashe
     * reads; currentSort must be set first.
     */
    public void writeCashe() {
        Context context = FlightHero.getInstance();
        prefs = context.getSharedPreferences(PREF_SORT, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(savedSort, currentSort.index);
        editor.commit();

        editor.putInt(savedDirection, currentSort.direction);
        editor.commit();
    }

    public void setSavedSort(String key) {
        savedSort = key;
    }

    public String getSavedSort() {
        return savedSort;
    }

    public void setSavedDirection(String key) {
        savedDirection = key;
    }

    public String getSavedDirection() {
        return savedDirection;
    }

    public class Sorting extends AsyncTask<Void, Void, Void> {

        /**
         * The field initializer copies the list when the task is constructed on the calling
         * thread, so doInBackground sorts a copy and does not touch the adapter's own list.
         */
        public final List<T> sortedItems = new ArrayList<T>(adapter.getItemsList());

        @Override
        public Void doInBackground(Void... params) {

            try {
                // Direction 1 means reversed order: the dedicated reverse comparator is used when
                // there is one, otherwise the normal sort is reversed; any other direction sorts
                // ascending.
                if (getCurrentSort().comparatorReverse != null && getCurrentSort().direction == 1) {
                    Collections.sort(sortedItems, getCurrentSort().comparatorReverse);
                } else {
                    Collections.sort(sortedItems, getCurrentSort().comparator);
                    if(getCurrentSort().direction == 1) {
                        Collections.reverse(sortedItems);
                    }
                }
            } catch (IllegalArgumentException ex) {
                // A comparator that breaks its contract can make Collections.sort throw
                // IllegalArgumentException; the trace is printed and onPostExecute still hands
                // sortedItems to the adapter.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, and only for a task that was not cancelled, replacing the
            // adapter's list with the sorted copy.
            adapter.setItemsList(sortedItems);
            adapter.notifyAllSectionsDataSetChanged();
        }
    }
}
