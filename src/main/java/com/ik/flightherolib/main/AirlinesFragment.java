/*
 * Shows the favourite airlines in a sticky-header list, and switches to a searchable list of all
 * airlines while the search action view is expanded. onViewCreated builds both adapters, shows the
 * favourites and starts the favourites load. onPrepareOptionsMenu connects the search field to a
 * new search phantom, but only once allAdapter exists. Expanding or collapsing the search item
 * swaps the adapters and hides or shows the sort item. Favourite updates from the event bus
 * replace the favourites list and re-sort it, and loadTask holds the latest load so that starting
 * a new one cancels the older one.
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

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.AirlinesAdapterNew;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteAirlinesUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.phantoms.search.AirlinesSearchPhantom;
import com.ik.flightherolib.phantoms.sort.AbstractSortPhantom;
import com.ik.flightherolib.phantoms.sort.SortAirlinesPhantom;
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

public class AirlinesFragment extends BaseFragment {
    /**
     * Stays null until onPrepareOptionsMenu runs after the views exist, and is rebuilt each time
     * the menu is prepared.
     */
    @Nullable
    private AirlinesSearchPhantom searchPhantom;
    private AirlinesAdapterNew allAdapter;
    private AirlinesAdapterNew favoriteAdapter;
    private EmptyRecyclerView recyclerView;
    private View emptyView;
    /**
     * The first row is rebound many times, so this flag keeps the tip from starting more than once
     * for this fragment instance.
     */
    private boolean tipShown;
    /**
     * Sorts favoriteAdapter only; it is created here in onViewCreated or lazily in
     * onCreateOptionsMenu, whichever runs first.
     */
    private AbstractSortPhantom<AirlineItem> sortPhantom;
    /**
     * The most recent favourites load, assigned in the AirlinesFavoritesLoadTask constructor.
     */
    @Nullable
    private AsyncTask loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
        // Registers the @Subscribe handlers below on the bus; onDestroy unregisters them.
        BusProvider.register(this);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("Airlines");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu, so only the airlines menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_airlines, menu);
        getActivity().setTitle(R.string.menu_item_airlines);
        // The menu can be built before onViewCreated, and then favoriteAdapter is still null here;
        // onViewCreated later binds a fresh sort phantom to the real adapter.
        if (sortPhantom == null) {
             sortPhantom = new SortAirlinesPhantom();
        }
        sortPhantom.setAdapter(favoriteAdapter);
        sortPhantom.inflateSortMenu(getActivity(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_airlines, container, false);
        // Search runs through the options menu's action view, so the layout's own search_menu view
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
        final MenuItem item = menu.findItem(com.ik.flightherolib.R.id.menu_airlines_search);
        final MenuItem sortItem = menu.findItem(com.ik.flightherolib.R.id.menu_airlines_sort_list);
        // allAdapter is null before onViewCreated, so a menu prepared earlier is left without
        // search wiring; later, each invalidateOptionsMenu leads back here and builds a new
        // phantom.
        if (allAdapter != null) {
            searchPhantom = new AirlinesSearchPhantom(recyclerView, allAdapter);
            // The text field and its hint both come from the ClearsEditText inside the search
            // item's action view.
            searchPhantom.setActionView(((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getEditText(), ((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getHintText(), true);
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // The search works on the all-airlines adapter, and the sort item is hidden
                    // because sorting is bound to the favourites adapter.
                    recyclerView.setAdapter(allAdapter);
                    recyclerView.setEmptyView(emptyView);
                    searchPhantom.expand();
                    sortItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    searchPhantom.collapse();
                    // The favourites list returns, and invalidateOptionsMenu makes this method run
                    // again, which replaces searchPhantom.
                    recyclerView.setAdapter(favoriteAdapter);
                    recyclerView.setEmptyView(emptyView);
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                    sortItem.setVisible(true);
                    return true;
                }
            });
            // When the new phantom reports a non-empty cache, the search item is expanded again,
            // so its expand listener swaps in allAdapter.
            if (!searchPhantom.isCacheEmpty()) {
                item.expandActionView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the phantom may not exist yet, because the menu has not been
        // prepared.
        if (searchPhantom != null) {
            searchPhantom.expand();
        }
        DataLoader.syncFavAirlines();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces any sort phantom made in onCreateOptionsMenu, so sorting is bound to the
        // favoriteAdapter created below.
        sortPhantom = new SortAirlinesPhantom();
        recyclerView = (EmptyRecyclerView) view.findViewById(com.ik.flightherolib.R.id.list);
        recyclerView.setFitsSystemWindows(true);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        emptyView = view.findViewById(com.ik.flightherolib.R.id.empty);
        // When the first item of the first section is bound, the tip is attached to that row's
        // foreground view and started in a posted Runnable, so it runs after the current bind
        // pass.
        allAdapter = new AirlinesAdapterNew(new ArrayList<AirlineItem>()) {
            @Override
            public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder itemViewHolder, int index, int itemIndex, int flag) {
                super.onBindItemViewHolder(itemViewHolder, index, itemIndex, flag);
                if (index == 0 && itemIndex == 0) {
                    FragmentActivity activity = getActivity();
                    AirlinesViewHolder airlinesViewHolder = (AirlinesViewHolder) itemViewHolder;
                    TipsHelper.addIntro(activity, airlinesViewHolder.getForeground(), "tip_fav_airlines", R.string.tip_add_fav, TourGuide.Technique.HORIZONTAL_LEFT, Overlay.Style.RECTANGLE, Gravity.RIGHT);
                    airlinesViewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // tipShown limits the start to once, even though this Runnable is
                            // posted on every rebind of that row.
                            if (!tipShown) {
                                TipsHelper.start("tip_fav_airlines");
                                tipShown = true;
                            }
                        }
                    });
                }
            }
        };
        allAdapter.enableListUpdate();
        favoriteAdapter = new AirlinesAdapterNew(BaseListMode.FAVORITE, new ArrayList<AirlineItem>(), -1);
        // Removing a favourite refreshes the menu, which runs onPrepareOptionsMenu again.
        favoriteAdapter.setRemoveListener(new ControlAdapterNew.OnItemRemoveListener<AirlineItem>() {
            @Override
            public void onItemRemoved(AirlineItem item) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
        recyclerView.setAdapter(favoriteAdapter);
        sortPhantom.setAdapter(favoriteAdapter);
        // The constructor cancels any earlier load; an empty result then expands the search field.
        new AirlinesEmptySearchTask(this).execute();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only a "Push Notification" change acts, and it registers with GCM only when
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
    public void update(OnFavoriteAirlinesUpdateEvent event) {
        // The event object is cast raw to a list of airlines; it replaces the favourites, and the
        // same list is then passed to BaseGroupUtils together with the all-airlines items.
        updateList((List) event.getEventObj());
        BaseGroupUtils.updateOnFavoriteAction((List) event.getEventObj(), allAdapter.getItemsList());
    }

    /**
     * Re-sorting right after the replacement keeps the favourites in the currently chosen order.
     */
    private void updateList(List<AirlineItem> eventObj) {
        favoriteAdapter.setItemsList(eventObj);
        sortPhantom.update();
    }

    /**
     * An inner class, so it reads and writes the fragment's loadTask, list and views; just
     * constructing it cancels the previous task (with interruption) and records this one, even if
     * it is never executed.
     */
    public class AirlinesFavoritesLoadTask extends AsyncTask<Void, Void, List<AirlineItem>> {

        public AirlinesFavoritesLoadTask() {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = this;
        }

        @Override
        public List<AirlineItem> doInBackground(Void... params) {
            // A NullPointerException from the query becomes an empty list, so onPostExecute gets a
            // non-null list from this path.
            try {
                return DBActionsController.selectAllAirlinesFromFavourites();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(List<AirlineItem> airlineItemList) {
            updateList(airlineItemList);
            // The empty view is attached once the load result has been applied.
            recyclerView.setEmptyView(emptyView);
            // Only a non-empty result refreshes the menu, which reruns onPrepareOptionsMenu.
            if (!airlineItemList.isEmpty()) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }
}
