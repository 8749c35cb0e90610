/*
 * Shows the favourite airports in a sticky-header list, and switches to a searchable list of all
 * airports while the search action view is expanded. onViewCreated builds both adapters, shows the
 * favourites and starts the favourites load. onPrepareOptionsMenu connects the search field to a
 * new search phantom once allAdapter exists. Expanding or collapsing the search item swaps
 * adapters and hides or shows the sort item. Favourite updates from the bus replace and re-sort
 * the favourites, and loadTask keeps the latest load so a new one cancels the older.
 */
package com.ik.flightherolib.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.AirportsAdapterNew;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteAirportsUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.phantoms.search.AirportsSearchPhantom;
import com.ik.flightherolib.phantoms.sort.AbstractSortPhantom;
import com.ik.flightherolib.phantoms.sort.SortAirportsPhantom;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.GCMUtils;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.basegroup.BaseGroupUtils;
import com.ik.flightherolib.views.ClearsEditText;
import com.ik.flightherolib.views.EmptyRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

public class AirportsFragment extends BaseFragment{
    /**
     * Null until onPrepareOptionsMenu runs with allAdapter set, and rebuilt every time the menu is
     * prepared after that.
     */
    private AirportsSearchPhantom searchPhantom;
    private EmptyRecyclerView recyclerView;
    private View emptyView;
    private AirportsAdapterNew allAdapter;
    private AirportsAdapterNew favoriteAdapter;
    /**
     * Keeps the tip from starting more than once for this fragment instance, even though the first
     * row is rebound many times.
     */
    private boolean tipShown = false;
    /**
     * Sorts the favourites adapter; it is made in onViewCreated or lazily in onCreateOptionsMenu
     * if the menu comes first.
     */
    private AbstractSortPhantom<AirportItem> sortPhantom;
    /**
     * The latest favourites load, set in the AirportsFavoritesLoadTask constructor so that the
     * next load can cancel it.
     */
    private AsyncTask loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // Puts the @Subscribe handlers on the bus; onDestroy takes them off again.
        BusProvider.register(this);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("Airports");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu, so only the airports menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_airports, menu);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.menu_item_airports);
        }

        // If the menu is created before onViewCreated, favoriteAdapter is still null here;
        // onViewCreated later binds a fresh sort phantom to the real adapter.
        if (sortPhantom == null) {
            sortPhantom = new SortAirportsPhantom();
        }
        sortPhantom.setAdapter(favoriteAdapter);
        if (getActivity() != null) {
            sortPhantom.inflateSortMenu(getActivity(), menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_airports, container, false);
        // The search field lives in the menu's action view, so the layout's own search_menu view
        // is hidden.
        v.findViewById(R.id.search_menu).setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        if (searchPhantom != null) {
            searchPhantom.stopTask();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem item = menu.findItem(com.ik.flightherolib.R.id.menu_airports_search);
        final MenuItem sortItem = menu.findItem(com.ik.flightherolib.R.id.menu_airports_sort_list);
        // A menu prepared before onViewCreated gets no search wiring; each later
        // invalidateOptionsMenu comes back here and makes a new phantom.
        if (allAdapter != null) {
            // The text field and hint are taken from the ClearsEditText inside the search item's
            // action view.
            EditText editText = ((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getEditText();
            searchPhantom = new AirportsSearchPhantom(recyclerView, allAdapter);
            searchPhantom.setActionView(editText, ((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getHintText(), true);
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // The search runs over all airports, and the sort item is hidden because
                    // sorting applies only to the favourites adapter.
                    recyclerView.setAdapter(allAdapter);
                    recyclerView.setEmptyView(emptyView);
                    searchPhantom.expand();
                    sortItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    searchPhantom.collapse();
                    // Puts the favourites back; invalidateOptionsMenu brings control back to this
                    // method, which replaces searchPhantom.
                    recyclerView.setAdapter(favoriteAdapter);
                    recyclerView.setEmptyView(emptyView);
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                    sortItem.setVisible(true);
                    return true;
                }
            });

            // A phantom whose cache is not empty expands the search item again, and its expand
            // listener swaps in allAdapter.
            if (!searchPhantom.isCacheEmpty()) {
                item.expandActionView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this may still be null, because the menu has not been prepared yet.
        if (searchPhantom != null) {
            searchPhantom.expand();
        }
        DataLoader.syncFavAirports();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces any sort phantom from onCreateOptionsMenu, so sorting is bound to the
        // favoriteAdapter made below.
        sortPhantom = new SortAirportsPhantom();
        recyclerView = (EmptyRecyclerView) view.findViewById(com.ik.flightherolib.R.id.list);
        recyclerView.setFitsSystemWindows(true);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        emptyView = view.findViewById(com.ik.flightherolib.R.id.empty);
        // When the first item of the first section is bound, the tip is attached to that row's
        // foreground and started from a posted Runnable, which runs after the current bind pass.
        allAdapter = new AirportsAdapterNew(new ArrayList<AirportItem>()) {
            @Override
            public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder itemViewHolder, int index, int itemIndex, int flag) {
                super.onBindItemViewHolder(itemViewHolder, index, itemIndex, flag);
                if (index == 0 && itemIndex == 0) {
                    FragmentActivity activity = getActivity();
                    AirportsViewHolder holder = (AirportsViewHolder) itemViewHolder;
                    TipsHelper.addIntro(activity, holder.getForeground(), "tip_fav_airports", R.string.tip_add_fav, TourGuide.Technique.HORIZONTAL_LEFT, Overlay.Style.RECTANGLE, Gravity.RIGHT);
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted Runnable repeats on each rebind of that row; the flag
                            // keeps the start to once.
                            if (!tipShown) {
                                TipsHelper.start("tip_fav_airports");
                                tipShown = true;
                            }
                        }
                    });
                }
            }
        };
        allAdapter.enableListUpdate();

        favoriteAdapter = new AirportsAdapterNew(BaseListMode.FAVORITE, new ArrayList<AirportItem>(), -1);
        // Removing a favourite refreshes the menu, so onPrepareOptionsMenu runs again.
        favoriteAdapter.setRemoveListener(new ControlAdapterNew.OnItemRemoveListener<AirportItem>() {
            @Override
            public void onItemRemoved(AirportItem item) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
        recyclerView.setAdapter(favoriteAdapter);
        sortPhantom.setAdapter(favoriteAdapter);
        // Any earlier load is cancelled by the constructor; an empty result expands the search
        // field.
        new AirportsEmptySearchTask(this).execute();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only "Push Notification" leads to action, and GCM registration happens only when
        // checkPlayServices returns true.
        if (!event.settingChanged.equals("Displaying Data animation")) {
            if (event.settingChanged.equals("Push Notification")) {
                if (GCMUtils.checkPlayServices(getActivity())) {
                    GCMUtils.gcmRegister(getActivity());
                }
            }
        }
    }

    @Subscribe
    public void update(OnFavoriteAirportsUpdateEvent event) {
        // The event object is cast raw to a list of airports; it becomes the favourites and is
        // then handed with the all-airports items to BaseGroupUtils.
        updateList((List) event.getEventObj());
        BaseGroupUtils.updateOnFavoriteAction((List) event.getEventObj(), allAdapter.getItemsList());
    }

    /**
     * Re-sorting after the list is replaced keeps the chosen order.
     */
    private void updateList(List<AirportItem> eventObj) {
        favoriteAdapter.setItemsList(eventObj);
        sortPhantom.update();
    }

    /**
     * An inner class, so it uses the fragment's loadTask, lists and views; constructing it cancels
     * the previous task (with interruption) and stores itself, whether or not it is executed.
     */
    public class AirportsFavoritesLoadTask extends AsyncTask<Void, Void, List<AirportItem>> {

        public AirportsFavoritesLoadTask() {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = this;
        }

        @Override
        public List<AirportItem> doInBackground(Void... voids) {
            // There is no exception handling here, unlike the airlines load; whatever the query
            // returns goes straight to onPostExecute.
            return DBActionsController.selectAllAirportsFromFavourites();
        }

        @Override
        public void onPostExecute(List<AirportItem> airportItemList) {
            updateList(airportItemList);
            // The empty view is attached once the load result is in the adapter.
            recyclerView.setEmptyView(emptyView);
            // Only a non-empty result refreshes the menu, which reruns onPrepareOptionsMenu.
            if (!airportItemList.isEmpty()) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }

    }

}
