/*
 * Builds and drives the right-hand drawer, a three-tab list of recent flights, airports and
 * airlines that all share one ListView. The constructor registers with the event bus, creates one
 * animated adapter per tab, starts a background load of all three recent lists and restores the
 * last chosen tab. Tab clicks swap which adapter the ListView shows and store the choice. List
 * contents change through setFlights, setAirports and setAirlines, which are fed by the loader and
 * by bus events, and the list redraws only when the changed adapter is the one on screen. destroy
 * undoes the bus registration and cancels a pending load.
 */
package com.ik.flightherolib.main;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.AirlinesAdapter;
import com.ik.flightherolib.adapters.AirportsAdapter;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.ExtendedAlphaInAnimationAdapter;
import com.ik.flightherolib.adapters.FlightsAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.OnRecentAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnRecentAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnRecentFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.basegroup.BaseGroupUtils;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerDecorator {

    public ProgressBar progressBar;
    /**
     * Guards showProgress and hideProgress so that repeated calls change the bar only once. Each
     * new loader sets it to true, and the loader's onPostExecute sets it back to false.
     */
    public boolean loading = false;

    public ListView listView;

    public View emptyView;

    /**
     * There is one wrapper per tab, and all three are bound to the same listView. Only one is its
     * adapter at a time, while the other two keep their lists, so a tab switch shows data without
     * reloading.
     */
    public AlphaInAnimationAdapter flightsAdapter;
    public AlphaInAnimationAdapter airportsAdapter;
    public AlphaInAnimationAdapter airlinesAdapter;

    public TabLayout tabs;

    /**
     * Holds the newest RecentDataLoader. Creating another loader cancels this one first, and the
     * field is not cleared when a load finishes.
     */
    public AsyncTask currentTask;

    public RightDrawerDecorator(MainActivity context) {

        // Registers this object so Otto calls the @Subscribe update overloads below. destroy must
        // unregister it, or the bus keeps a reference to this object.
        BusProvider.register(this);

        View drawerView = context.findViewById(R.id.right_drawer);
        tabs = (TabLayout) drawerView.findViewById(R.id.tabanim_tabs);
        // Tabs are added in flights, airports, airlines order, and both the listener and the
        // restore code below rely on positions 0, 1 and 2 meaning that order.
        tabs.addTab(tabs.newTab().setText(R.string.menu_item_flights));
        tabs.addTab(tabs.newTab().setText(R.string.menu_item_airports));
        tabs.addTab(tabs.newTab().setText(R.string.menu_item_airlines));

        listView = (ListView) drawerView.findViewById(R.id.secondary_list);
        emptyView = drawerView.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        FlightsAdapter flightsAdapterInit = new FlightsAdapter(context, BaseListMode.RECENT, new ArrayList<FlightItem>(), FlightHeroUtils.rightColorBackground);
        flightsAdapter = new ExtendedAlphaInAnimationAdapter<FlightItem>(flightsAdapterInit, listView);
        AirportsAdapter airportsAdapterInit = new AirportsAdapter(drawerView.getContext(), BaseListMode.RECENT, new ArrayList<AirportItem>(), FlightHeroUtils.rightColorBackground);
        airportsAdapterInit.setDividerVisible(false);
        airportsAdapter = new ExtendedAlphaInAnimationAdapter<AirportItem>(airportsAdapterInit, listView);
        AirlinesAdapter airlinesAdapterInit = new AirlinesAdapter(drawerView.getContext(), BaseListMode.RECENT, new ArrayList<AirlineItem>(), FlightHeroUtils.rightColorBackground);
        airlinesAdapterInit.setDividerVisible(false);
        airlinesAdapter = new ExtendedAlphaInAnimationAdapter<AirlineItem>(airlinesAdapterInit, listView);

        progressBar = (ProgressBar) drawerView.findViewById(R.id.progress_indeterminante);


        // load recent items in the background
        new RecentDataLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // The listener is added after the three tabs, so adding them fires no callback here. It
        // attaches the chosen adapter only when it differs from the current one, so a repeated
        // selection does not save the preference again or reset the list view.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        if (flightsAdapter != listView.getAdapter()) {
                            // The choice is stored before the swap so that the next constructor
                            // can read it back through getUiData and restore this tab.
                            UserPreferences.saveUiData("side_menu_right", UserPreferences.SIDE_MENU_RIGHT_FLIGHT);
                            listView.setAdapter(flightsAdapter);
                            // The empty view is set again after each swap so that it follows the
                            // new adapter's item count.
                            listView.setEmptyView(emptyView);
                        }

                        break;
                    case 1:
                        if (airportsAdapter != listView.getAdapter()) {
                            UserPreferences.saveUiData("side_menu_right", UserPreferences.SIDE_MENU_RIGHT_AIRPORT);
                            listView.setAdapter(airportsAdapter);
                            listView.setEmptyView(emptyView);
                        }

                        break;
                    case 2:

                        if (airlinesAdapter != listView.getAdapter()) {
                            UserPreferences.saveUiData("side_menu_right", UserPreferences.SIDE_MENU_RIGHT_AIRLINE);
                            listView.setAdapter(airlinesAdapter);
                            listView.setEmptyView(emptyView);
                        }

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Nothing saved yet (-1): TabLayout shows tab 0, so its adapter is attached (each
        // adapter attached itself on creation, leaving the airlines list under the flights tab).
        int savedTab = Math.max(0, UserPreferences.getUiData("side_menu_right"));
        // Because of the Math.max clamp above, this test holds for every stored value.
        if (savedTab >= 0) {

            // TabLayout selects the first tab added on its own. So for index 0 this call fires no
            // listener, and the switch below must attach the adapter itself. For 1 or 2 the
            // listener has already attached it, and the identity checks below skip it. Only 0 to 2
            // map to tabs.
            tabs.getTabAt(savedTab).select();

            // The case labels are the same constants the listener saves, but here they are matched
            // against a tab index, so they line up with the tabs only if they equal 0, 1 and 2 in
            // tab order.
            switch (savedTab) {
                case UserPreferences.SIDE_MENU_RIGHT_FLIGHT:
                    if (flightsAdapter != listView.getAdapter()) {
                        listView.setAdapter(flightsAdapter);
                        listView.setEmptyView(emptyView);
                    }

                    break;
                case UserPreferences.SIDE_MENU_RIGHT_AIRPORT:
                    if (airportsAdapter != listView.getAdapter()) {
                        listView.setAdapter(airportsAdapter);
                        listView.setEmptyView(emptyView);
                    }

                    break;
                case UserPreferences.SIDE_MENU_RIGHT_AIRLINE:

                    if (airlinesAdapter != listView.getAdapter()) {
                        listView.setAdapter(airlinesAdapter);
                        listView.setEmptyView(emptyView);
                    }

                    break;
            }
        }

    }

    /**
     * Otto picks among the update overloads by the event's type. A recent-items event replaces
     * that tab's whole list, which is the same path the loader's results take.
     */
    @Subscribe
    public void update(OnRecentFlightsUpdateEvent event) {
        setFlights(event.getEventObj());
    }

    @Subscribe
    public void update(OnRecentAirportsUpdateEvent event) {
        setAirports(event.getEventObj());
    }

    @Subscribe
    public void update(OnRecentAirlinesUpdateEvent event) {
        setAirlines(event.getEventObj());
    }

    /**
     * Shows the indeterminate bar only on the first call of a run. Further calls are ignored until
     * hideProgress clears loading.
     */
    public final void showProgress() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

        }

    }

    /**
     * Hides the bar with INVISIBLE rather than GONE, so the bar keeps its place in the layout.
     */
    public final void hideProgress() {

        if (loading) {
            loading = false;
            progressBar.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Reads the three recent lists off the UI thread and hands them to the setters on the UI
     * thread. The fields start as empty lists and are replaced by the database results.
     */
    public class RecentDataLoader extends AsyncTask<Void, Void, Void> {

        public List<FlightItem> flights = new ArrayList<FlightItem>();
        public List<AirportItem> airports = new ArrayList<AirportItem>();
        public List<AirlineItem> airlines = new ArrayList<AirlineItem>();

        /**
         * Runs on the thread that creates the task, before it executes. It cancels any earlier
         * loader, whose onPostExecute then never runs because AsyncTask calls onCancelled instead,
         * so older results cannot overwrite newer ones.
         */
        public RecentDataLoader() {
            super();
            if (currentTask != null) {
                currentTask.cancel(true);
            }
            currentTask = this;
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {

            flights = DBActionsController.selectAllFlightsFromRecent();
            airports = DBActionsController.selectAllAirportsFromRecent();
            airlines = DBActionsController.selectAllAirlinesFromRecent();

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            hideProgress();
            setFlights(flights);
            setAirports(airports);
            setAirlines(airlines);
        }
    }

    /**
     * Undoes the constructor's bus registration and cancels a load still in progress, so after
     * this call neither bus events nor that load's results reach the views.
     */
    public void destroy() {
        BusProvider.unregister(this);

        if (currentTask != null) {
            currentTask.cancel(true);
        }
        currentTask = null;


    }

    /**
     * Replaces the flights list in place inside the wrapped adapter instead of swapping adapters,
     * so the wrapper bound to listView stays the same. For example, if the airports tab is
     * showing, new flights are stored silently and appear once the flights tab attaches this
     * adapter.
     */
    public final void setFlights(List<FlightItem> newItems) {

        if (flightsAdapter != null && listView != null) {
            // The cast relies on the constructor having wrapped a FlightsAdapter that is a
            // ControlAdapter of FlightItem.
            ControlAdapter<FlightItem> adapter = (ControlAdapter<FlightItem>) flightsAdapter.getDecoratedBaseAdapter();
            // newItems must be non-null for addAll. An empty list leaves the tab showing
            // emptyView.
            adapter.getItemsList().clear();
            adapter.getItemsList().addAll(newItems);

            ListAdapter a = listView.getAdapter();

            // Only the adapter on screen is notified. A hidden adapter redraws from its updated
            // list when setAdapter attaches it.
            if (a == flightsAdapter) {
                flightsAdapter.notifyDataSetChanged();
            }




        }

    }

    /**
     * Uses the same in-place replacement and visible-only redraw as setFlights, applied to the
     * airports wrapper.
     */
    public final void setAirports(List<AirportItem> newItems) {

        if (airportsAdapter != null && listView != null) {
            ControlAdapter<AirportItem> adapter = (ControlAdapter<AirportItem>) airportsAdapter.getDecoratedBaseAdapter();
            adapter.getItemsList().clear();
            adapter.getItemsList().addAll(newItems);

            ListAdapter a = listView.getAdapter();

            if (a == airportsAdapter) {
                airportsAdapter.notifyDataSetChanged();
            }




        }
    }

    /**
     * Uses the same in-place replacement and visible-only redraw as setFlights, applied to the
     * airlines wrapper.
     */
    public final void setAirlines(List<AirlineItem> newItems) {

        if (airlinesAdapter != null && listView != null) {

            ControlAdapter<AirlineItem> adapter = (ControlAdapter<AirlineItem>) airlinesAdapter.getDecoratedBaseAdapter();
            adapter.getItemsList().clear();
            adapter.getItemsList().addAll(newItems);

            ListAdapter a = listView.getAdapter();

            if (a == airlinesAdapter) {
                airlinesAdapter.notifyDataSetChanged();
            }




        }
    }

    /**
     * Hands the event's flights and the adapter's live list to
     * BaseGroupUtils.updateOnFavoriteAction, which can change that list in place. Unlike the
     * setters, it does not check flightsAdapter or listView for null, so it relies on the
     * constructor having finished.
     */
    @Subscribe
    public void update(OnFavoriteFlightsUpdateEvent event) {

        List<FlightItem> list = event.getEventObj();

        // The edit targets the same list object the adapter draws from, so no copy needs to be
        // passed back.
        BaseGroupUtils.updateOnFavoriteAction(list, ((ControlAdapter<FlightItem>) flightsAdapter.getDecoratedBaseAdapter()).getItemsList());

        ListAdapter a = listView.getAdapter();

        if (a == flightsAdapter) {
            flightsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Applies the same favorite handling as for flights to the airports list, again redrawing only
     * when the airports tab is showing.
     */
    @Subscribe
    public void update(OnFavoriteAirportsUpdateEvent event) {

        List<AirportItem> list = event.getEventObj();

        BaseGroupUtils.updateOnFavoriteAction(list, ((ControlAdapter<AirportItem>) airportsAdapter.getDecoratedBaseAdapter()).getItemsList());

        ListAdapter a = listView.getAdapter();

        if (a == airportsAdapter) {
            airportsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Applies the same favorite handling as for flights to the airlines list, again redrawing only
     * when the airlines tab is showing.
     */
    @Subscribe
    public void update(OnFavoriteAirlinesUpdateEvent event) {

        List<AirlineItem> list = event.getEventObj();

        BaseGroupUtils.updateOnFavoriteAction(list, ((ControlAdapter<AirlineItem>) airlinesAdapter.getDecoratedBaseAdapter()).getItemsList());

        ListAdapter a = listView.getAdapter();

        if (a == airlinesAdapter) {
            airlinesAdapter.notifyDataSetChanged();
        }

    }

}
