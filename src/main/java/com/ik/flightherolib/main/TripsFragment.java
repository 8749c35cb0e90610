/*
 * Lists the user's trips sorted by date. They are loaded from the local database on each resume
 * when the user is logged in, and replaced whenever an OnTripsUpdateEvent arrives. The add
 * button's click action depends on login state: it opens authorization tagged FROM_TRIPS when
 * logged out, or trip creation when logged in and the network is up. Authorization events reach
 * both createTrip and init, so a successful login from this screen both starts trip creation and
 * rewires the button. The options item shows only with more than one trip, and both menu actions
 * open MargeTripsActivity with a delete_mode flag.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.TripsAdapter;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnTripsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.information.trip.MargeTripsActivity;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.webdata.WebData;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

public class TripsFragment extends BaseFragment {

    public TripsAdapter tripsAdapter;
    public ListView tripList;
    public View emptyView;
    public FloatingActionButton addTripButton;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trips, container, false);
        getActivity().setTitle(R.string.menu_item_trips);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_trips, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_options);
        // Hidden when there is no adapter yet or at most one trip; two trips, for example, show
        // it. showTrips invalidates the menu, so this check runs again after each load.
        if ((tripsAdapter == null) || (tripsAdapter.getCount() <= 1)) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Merge and edit open the same activity and differ only in the delete_mode extra: false
        // for merge, true for edit.
        if (item.getItemId() == R.id.action_merge) {
            Intent intent = new Intent(getContext(), MargeTripsActivity.class);
            intent.putExtra("delete_mode", false);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(getContext(), MargeTripsActivity.class);
            intent.putExtra("delete_mode", true);
            startActivity(intent);
        }
        // The base result is returned even when one of the two actions was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        tripList = (ListView) view.findViewById(R.id.list);
        addTripButton = (FloatingActionButton) view.findViewById(R.id.add_trip);
        // Lets the button react to the list's scrolling.
        addTripButton.attachToListView(tripList);
        tripList.setFitsSystemWindows(true);
        emptyView = view.findViewById(R.id.empty);
        tripsAdapter = new TripsAdapter(getActivity());
        tripsAdapter.setListener(new TripsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                TripItem tripInfo = tripsAdapter.getItemsList().get(position);
                ActionsController.startTripInfo(getContext(), tripInfo, false);
            }
        });
        tripList.setAdapter(tripsAdapter);
        // The empty view appears whenever the adapter has no trips.
        tripList.setEmptyView(emptyView);
        // The spinner stays until showTrips runs or onResume finds no logged-in user.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        // Passing null takes the delayed path, which checks the login state itself.
        init(null);
        TipsHelper.addIntro(getActivity(), addTripButton, "tip_create_trip", R.string.tip_create_trip);
        if (GlobalUser.getInstance().isLoggedIn()) {
            // The tip starts 150 ms later, only for logged-in users, after addIntro has registered
            // it.
            addTripButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TipsHelper.start("tip_create_trip");
                }
            }, 150);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalUser.getInstance().isLoggedIn()) {
            // Reloads from the database on every resume, so trips changed elsewhere appear on
            // return.
            showTrips(DBActionsController.selectAllTrips());
        } else {
            // When logged out no load happens, so only the spinner is hidden.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        BusProvider.unregister(this);
    }


    @Subscribe
    public void update(OnTripsUpdateEvent event) {
        showTrips(event.getEventObj());
    }

    /**
     * Hides the spinner even for null input, which leaves the current list untouched. A non-null
     * list is sorted in place, so the caller's list is reordered, and it then replaces the
     * adapter's items.
     */
    public final void showTrips(List<TripItem> trips) {
        progressBar.setVisibility(View.GONE);
        if (trips != null) {
            Collections.sort(trips, TripItem.getCompareByDate());
            tripsAdapter.getItemsList().clear();
            tripsAdapter.getItemsList().addAll(trips);
            tripsAdapter.notifyDataSetChanged();
            if (getActivity() != null) {
                // Re-runs onPrepareOptionsMenu so that the options item follows the new trip
                // count.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Subscribe
    public void createTrip(AuthorizationEvent event) {
        if (event.isAuthorized) {
            // Only authorizations started from this screen open trip creation.
            if (event.whoCall == AuthorizationEvent.FROM_TRIPS) {
                ActionsController.startCreateTrip(getActivity());
            }
        }
    }


    @Subscribe
    public void init(AuthorizationEvent event) {
        if (event == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!GlobalUser.getInstance().isLoggedIn()) {
                        if (addTripButton != null) {
                            addTripButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionsController.startAuthorize(getActivity(), AuthorizationEvent.FROM_TRIPS);
                                }
                            });
                        }
                    } else {
                        if (addTripButton != null) {
                            addTripButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TipsHelper.onActionDone("tip_create_trip");
                                    // Without a network, only a short toast is shown and creation
                                    // does not start.
                                    if (WebData.isNetworkAvailable()) {
                                        ActionsController.startCreateTrip(getActivity());
                                    } else {
                                        Toast.makeText(FlightHero.getInstance(),
                                                R.string.inet_off,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }, 500);
        } else if (!event.isAuthorized) {
            if (addTripButton != null) {
                addTripButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionsController.startAuthorize(getActivity(), AuthorizationEvent.FROM_TRIPS);
                    }
                });
            }
        } else {
            if (addTripButton != null) {
                addTripButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipsHelper.onActionDone("tip_create_trip");
                        if (WebData.isNetworkAvailable()) {
                            ActionsController.startCreateTrip(getActivity());
                        } else {
                            Toast.makeText(FlightHero.getInstance(),
                                    R.string.inet_off,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

}
