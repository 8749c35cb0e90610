/*
 * Shows the user's favourite flights from the local database in a sortable, animated list with
 * pull-to-refresh and a timer-driven auto refresh. A pull, the timer, creation of the view or
 * certain settings events all lead to loadFavoriteFlights. It reads and updates the flights on an
 * io thread, writes them back and hands them on the main thread to updateFlightList, which sorts
 * them and replaces the adapter's items. The fragment is registered on the event bus from onCreate
 * to onDestroy, so settings changes and favourite-update events reach it while it exists. The
 * pending load is disposed on reload and on destroy.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.FavFlightMapActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.AnimationAdapterCompat;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.ExtendedAlphaInAnimationAdapter;
import com.ik.flightherolib.adapters.FlightsAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.phantoms.AutoRefreshPhantom;
import com.ik.flightherolib.phantoms.sort.AbstractSortPhantom;
import com.ik.flightherolib.phantoms.sort.SortFlightsPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.search.SearchFlightActivity;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.GCMUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FlightsFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener {


    /**
     * Taken from the host activity in onCreateView, which casts it to MainActivity, so this
     * fragment only works inside that activity.
     */
    public com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttach;
    public PullToRefreshLayout pullToRefreshLayout;
    public ListView listView;
    public ExtendedAlphaInAnimationAdapter<FlightItem> animationAdapter;
    public AbstractSortPhantom<FlightItem> sortPhantom;

    public View emptyView;
    public FloatingActionButton searchButton;

    public AsyncTask refreshTask;
    /**
     * Holds the running favourites load so a new load or onDestroy can cancel it before its result
     * arrives.
     */
    public Disposable loadDisposable;
    /**
     * Each timer tick reloads favourites as if the user had pulled to refresh. The timer is
     * started in onCreateView, paused and resumed with the fragment, and stopped in onStop.
     */
    public AutoRefreshPhantom autoRefreshPhantom = new AutoRefreshPhantom(
            new AutoRefreshPhantom.AutoRefreshable() {
                @Override
                public void onAutoRefreshed()
                {
                    onRefreshStarted(null);
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        setHasOptionsMenu(true);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("flight");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_flights, menu);
        if(getActivity()!=null) getActivity().setTitle(R.string.menu_item_flights);

        // The menu may be built before onCreateView has made the sort helper, so one is created
        // here if missing. It is then bound to the current adapter before its sort items are
        // added.
        if(sortPhantom==null){
            sortPhantom = new SortFlightsPhantom(getActivity());
        }
        sortPhantom.setAdapter(animationAdapter);
        sortPhantom.inflateSortMenu(getActivity(),menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Lets the sort helper update its menu items before the base class prepares the menu.
        sortPhantom.onPrepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new sort helper is made for every new view, replacing any one made earlier by the menu
        // code, and is bound to the new adapter below.
        sortPhantom = new SortFlightsPhantom(getActivity());



        View view = inflater.inflate(R.layout.fragment_flights, container, false);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        searchButton= (FloatingActionButton) view.findViewById(R.id.search);
        searchButton.attachToListView(listView);

        FlightsAdapter adapter = new FlightsAdapter(getActivity(), BaseListMode.FAVORITE, new ArrayList<FlightItem>());
        // When the user removes an item, the menu is rebuilt. After the last item goes, the empty
        // view is shown again.
        adapter.setRemoveListener(new ControlAdapter.OnItemRemoveListener<FlightItem>() {
            @Override
            public void onItemRemoved(FlightItem removedItem, int newSize) {
                if(getActivity()!=null) getActivity().invalidateOptionsMenu();
                if (animationAdapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }
            }
        });
        animationAdapter = new ExtendedAlphaInAnimationAdapter<>(adapter,listView);
        listView.setAdapter(animationAdapter);
        // setAdapter has already shown the empty view for the still-empty list. Hiding it here
        // avoids showing the empty message before the first load. The setEmptyView call in
        // updateFlightList evaluates it again.
        emptyView.setVisibility(View.INVISIBLE);
        sortPhantom.setAdapter(animationAdapter);


        mPullToRefreshAttach = ((MainActivity)getActivity()).getPullToRefreshAttach();
        pullToRefreshLayout.setPullToRefreshAttacher(mPullToRefreshAttach, this);
        // Starting the timer with the view means auto refresh begins as soon as the list exists.
        autoRefreshPhantom.start();


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getActivity(),SearchFlightActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    public final void loadFavoriteFlights() {
        // Disposing any earlier load means only the newest load delivers its result, so
        // overlapping refreshes don't overwrite each other.
        if(loadDisposable!=null&&!loadDisposable.isDisposed()){
            loadDisposable.dispose();
        }
        loadDisposable=Single.create(new SingleOnSubscribe<List<FlightItem>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<FlightItem>> e) {
                        List<FlightItem> flightItems = DBActionsController.selectAllFlightsFromFavourites();
                        // Flights are updated in place inside the list that is later shown, so the
                        // skipped statuses below still appear, just without any update.
                        for (int i = 0; i < flightItems.size(); i++) {
                            FlightItem modelNotGuaranted = flightItems.get(i);
                            // Flights with status C, R, D or P are kept as they are, with neither
                            // a sync nor the landed check below.
                            if (modelNotGuaranted.status.equalsIgnoreCase("C") ||
                                    modelNotGuaranted.status.equalsIgnoreCase("R") ||
                                    modelNotGuaranted.status.equalsIgnoreCase("D") ||
                                    modelNotGuaranted.status.equalsIgnoreCase("P")
                                    ) {
                                continue;
                            }

                            // A complete flight that has not yet reached an "L" status is synced
                            // once from the network for a user who is not logged in. A copy with
                            // both URLs cleared is sent, so the request is built from the flight's
                            // own data. An accepted reply is merged into the stored flight.
                            if (!modelNotGuaranted.status.startsWith("L") && FlightHeroUtils.isFlightFull(modelNotGuaranted) && !GlobalUser.getInstance().isLoggedIn()) {
                                //flight looks complete and the user is not logged in, so sync it once
                                FlightItem freeFlight = new FlightItem();
                                freeFlight.cloneAll(modelNotGuaranted);
                                freeFlight.infoUrl = "";
                                freeFlight.searchUrl = "";
                                FlightSearchCommand flightSearchCommand = new FlightSearchCommand(freeFlight);
                                FlightItem loadedFreeFlight = MultiRestStrategy.request().flightSync(flightSearchCommand);
                                // No reply (failed request or no such flight) or a reply with
                                // status "u", in any case, is discarded and the stored flight is
                                // left as it is.
                                if (loadedFreeFlight != null && !loadedFreeFlight.status.equalsIgnoreCase("u")) {
                                    loadedFreeFlight.generateCode();
                                    modelNotGuaranted.update(loadedFreeFlight);
                                }
                            }

                            // A flight still marked "U" whose actual or estimated arrival is more
                            // than 10 hours in the past is marked landed and its status text is
                            // localized. At 20:00 the cut-off is 10:00, so an arrival at 09:30
                            // becomes "L" and one at 11:00 stays "U". The check uses equals, so
                            // only an upper-case "U" matches.
                            Calendar before10Hours = (Calendar) Calendar.getInstance().clone();
                            before10Hours.add(Calendar.HOUR_OF_DAY, -10);
                            if ((modelNotGuaranted.isActualArr || modelNotGuaranted.isEstimatedArr) && modelNotGuaranted.actualArr != null &&
                                    modelNotGuaranted.status.equals("U") && modelNotGuaranted.actualArr.before(before10Hours.getTime())) {
                                modelNotGuaranted.status = "L";
                                FlightItemLocalizator.localizeStatus(modelNotGuaranted);
                            }
                            // The whole list, with all changes made so far, is written back to
                            // favourites.
                            DBActionsController.insertFlightsToFavourites(flightItems, true, false);

                        }
                        e.onSuccess(flightItems);


                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<FlightItem>>() {
                    @Override
                    public void accept(List<FlightItem> flightItems) throws Exception {
                        // On success the spinner stops, the list and menu are updated and
                        // favourite listeners are notified. On error only the spinner stops and
                        // the old list stays.
                        mPullToRefreshAttach.setRefreshing(false);
                        updateFlightList(flightItems);
                        if(getActivity()!=null) getActivity().invalidateOptionsMenu();
                        BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mPullToRefreshAttach.setRefreshing(false);
                    }
                });

    }

    /**
     * Sorts the given list in place, so the caller's list changes too. Sorting by the
     * departure-based comparator and then reversing puts the list in that comparator's descending
     * order. The adapter's items are replaced in full before the sort helper updates, so it works
     * on the new items.
     */
    public final void updateFlightList(List<FlightItem> flights){
        // Setting the empty view again makes the list show or hide it for its current contents. An
        // IllegalStateException from the list is only printed, and the update goes on.
        try{
            listView.setEmptyView(emptyView);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        cancelRefreshTask();
        Collections.sort(flights, FlightItem.getComparatorActualAlt(FlightItem.DirectionMode.DEPARTURE));
        Collections.reverse(flights);
        animationAdapter.getItemsList().clear();
        animationAdapter.getItemsList().addAll(flights);

        sortPhantom.update();
        if(getActivity()!=null) getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onRefreshStarted(View view) {
        loadFavoriteFlights();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event){
        // Setting names are matched by exact string. Names that match none of these branches are
        // ignored.
        if (event.settingChanged.equals("Displaying Data animation")) {
            AnimationAdapterCompat.setShouldAnimate(animationAdapter);
        }else if (event.settingChanged.equals("Refresh")) {
            autoRefreshPhantom.onRefreshTimeChanged();
        }else  if (event.settingChanged.equals("Displaying Data delete old flights")
                ) {
            // Turning on deletion of old flights reloads favourites at once. Turning it off does
            // nothing here.
            if (SettingsDataHelper.isDeleteOldEnable()) {
                cancelRefreshTask();
                onRefreshStarted(null);
            }
        }else if (event.settingChanged.equals("Push Notification")){
            // Registration for push messages is tried only when Play services are available on the
            // device.
            if (GCMUtils.checkPlayServices(getActivity())) {
                GCMUtils.gcmRegister(getActivity());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRefreshStarted(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        autoRefreshPhantom.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefreshPhantom.onResume();
    }

    @Override
    public void onStop() {
        // Stopping the timer before the base class stops keeps auto refresh from firing while the
        // fragment is not visible.
        autoRefreshPhantom.stop();
        super.onStop();

    }

    /**
     * Cancels with interruption and clears the field, so calling it again does nothing.
     */
    public final void cancelRefreshTask() {
        if(refreshTask!=null){
            refreshTask.cancel(true);
            refreshTask=null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops bus events from reaching the fragment while it is torn down.
        // Disposing the load keeps its callback from touching views that are gone.
        BusProvider.unregister(this);
        cancelRefreshTask();
        if(loadDisposable!=null&&!loadDisposable.isDisposed()){
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Subscribe
    public void update(OnFavoriteFlightsUpdateEvent event) {
        List<FlightItem> flights = event.getEventObj();
        updateFlightList(flights);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map item opens the favourite-flights map. The base class is still called for every
        // item, and its return value is used.
        if(item.getItemId()==R.id.menu_flights_map){
            Intent intent = new Intent(getActivity(), FavFlightMapActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
