/*
 * Lets the user tick flights from the host SearchFlightActivity's search results, then add them to
 * a trip or return them to the host. onViewCreated keeps only the BASE and BASE_RETURN flights,
 * sorted by the helper's direction mode. When Done is tapped with a trip, syncPlacesAndLoad
 * applies removals at once, then loadData walks the additions one by one. For each non-favourite
 * flight that isFlightFull rejects, it first fetches the full flight through MultiRestStrategy.
 * Every flight is stored as a favourite and appended to the trip. After the last addition, a
 * runnable posts a favourites update, renumbers places by date, sends edit, add and remove
 * requests, and pops the back stack from their callbacks. Without a trip, the ticked flights go to
 * the FragmentActivityBinder.
 */
package com.ik.flightherolib.information.trip;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CheckedFlightAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.interfaces.FragmentActivityBinder;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.search.SearchFlightActivity;
import com.ik.flightherolib.search.SearchHelper;
import com.ik.flightherolib.utils.FlightHeroUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class UseFlightSearchFragment extends BaseFragment {
    public static final String SEARCH_RESULT = "search_result";
    public ListView listView;
    public CheckedFlightAdapter adapter;
    /**
     * Read from the "trip" argument; null switches Done to returning the selection.
     */
    public TripItem trip;
    public List<ItemHolder> addedItems = new ArrayList<>();
    public List<ItemHolder> removedItems = new ArrayList<>();
    /**
     * Shown from the start of syncPlacesAndLoad until loadData has handled every addition.
     */
    public ProgressBar progressBar;
    public Toast toast;

    /**
     * Deletions are applied synchronously, but additions may wait on network loads, so later work
     * runs in the runnable. If the activity is gone when a load returns, the chain stops there and
     * the runnable never runs.
     */
    public final void syncPlacesAndLoad(final Runnable runnable) {
        List<ItemHolder> addSync = adapter.getForAdd();
        List<ItemHolder> forDelete = adapter.getForDelete();
        for (ItemHolder itemHolder : forDelete) {
            trip.getPlaces().remove(itemHolder);
            removedItems.add(itemHolder);
        }

        progressBar.setVisibility(View.VISIBLE);
        loadData(addSync, 0, runnable);

    }

    /**
     * Handles toLoad[index], then continues with index+1. It recurses directly in the synchronous
     * branches and from onLoad on the UI thread in the network branch. Each position is the place
     * count before that holder is appended. For example, a trip with 2 places plus 2 additions
     * gives positions 2 and 3, because the next item starts only after the previous one is added.
     */
    public void loadData(final List<ItemHolder> toLoad, final int index, final Runnable runnable) {
        if (index < toLoad.size()) {
            final ItemHolder holder = toLoad.get(index);
            holder.type = ItemHolder.FLIGHT_TYPE;
            holder.position = trip.getPlaces().size();
            holder.parentTripId = trip.serverId;


            // A flight without a unique code gets a random UUID followed by formatDateDep, so it
            // has a non-empty code before it is inserted as a favourite.
            if (TextUtils.isEmpty(((FlightItem) holder.getObject()).getUniqueCode())) {
                ((FlightItem) holder.getObject()).code = UUID.randomUUID().toString() + ((FlightItem) holder.getObject()).formatDateDep;
            }

            // Favourites, and flights that isFlightFull accepts, are stored as they are; only the
            // other flights go through a network load.
            if (!((FlightItem) holder.getObject()).isFav) {
                if (!FlightHeroUtils.isFlightFull(((FlightItem) holder.getObject()))) {
                    final FlightSearchCommand command = new FlightSearchCommand(((FlightItem) holder.getObject()));
                    command.context = getActivity();
                    MultiRestStrategy.request().preLoad(command, new MultiRestStrategy.OnLoadListener() {
                        @Override
                        public void onLoad(boolean done) {
                            final FlightItem flight = MultiRestStrategy.request().flightSync(command);
                            // Continues only when done is true, the synced flight is full, or no
                            // repeat is wanted; otherwise this onLoad call does nothing.
                            if (done || FlightHeroUtils.isFlightFull(flight) || !MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
                                MultiRestStrategy.request().postLoad(command, null);
                                DBActionsController.insertFavourite(flight);
                                holder.setObject(flight);
                                // Uses the actual departure time when the flight is flagged actual
                                // or estimated, and the scheduled time otherwise.
                                holder.date = flight.isActualDep || flight.isEstimatedDep ? flight.actualDep : flight.scheduledDep;
                                trip.getPlaces().add(holder);
                                addedItems.add(holder);
                                Activity activity = getActivity();
                                if (activity != null) {
                                    // Moves back to the UI thread, because the next steps and the
                                    // final runnable touch views.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadData(toLoad, index + 1, runnable);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    DBActionsController.insertFavourite(((FlightItem) holder.getObject()));
                    trip.getPlaces().add(holder);
                    addedItems.add(holder);
                    loadData(toLoad, index + 1, runnable);
                }
            } else {
                DBActionsController.insertFavourite(((FlightItem) holder.getObject()));
                trip.getPlaces().add(holder);
                addedItems.add(holder);
                loadData(toLoad, index + 1, runnable);
            }

        } else {
            // The runnable runs before the progress bar is hidden.
            runnable.run();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the trip under "trip", which onCreate reads back from the arguments.
     */
    public static UseFlightSearchFragment newInstance(TripItem tripItem) {
        UseFlightSearchFragment fragment = new UseFlightSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable("trip", tripItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.use_flight);
        setHasOptionsMenu(true);
        Bundle extras = getArguments();
        if (extras != null) {
            trip = extras.getParcelable("trip");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Set true when Done is tapped with a trip. Cleared when nothing was added, or in the add
     * callback while the activity is attached. Read through isLoading.
     */
    public boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.activity_use_flight, viewGroup, false);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onDestroy() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (trip != null) {
                loading = true;
                syncPlacesAndLoad(new Runnable() {
                    @Override
                    public void run() {
                        // Posted first because loadData has just inserted favourites into the
                        // database.
                        BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
                        if (!addedItems.isEmpty()) {
                            // Positions follow date order on the shared holders; places dated
                            // 10:00, 08:00 and 09:00 become 2, 0 and 1.
                            List<ItemHolder> sorted = new ArrayList<>();
                            sorted.addAll(trip.getPlaces());
                            Collections.sort(sorted, ItemHolder.getCompareByDate());
                            for (int i = 0; i < sorted.size(); i++) {
                                ItemHolder sync = sorted.get(i);
                                sync.position = i;
                            }
                            DataLoader.editTripItem(trip, sorted, null);
                            // items without a server id still have to be sent to the server
                            boolean hasUnsynced = false;
                            for (ItemHolder sync : sorted) {
                                if (TextUtils.isEmpty(sync.serverId)) {
                                    hasUnsynced = true;
                                    break;
                                }
                            }

                            // Only addedItems are posted, and only this callback shows the success
                            // toast and pops the fragment.
                            if (hasUnsynced) {
                                DataLoader.addTripItem(trip, addedItems, new DataLoader.AsyncCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        // The callback can arrive after the fragment is detached;
                                        // in that case nothing is shown and loading stays true.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.flight_add_trip, Toast.LENGTH_SHORT).show();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            loading = false;
                                        }
                                    }
                                });
                            }
                        } else {
                            loading = false;
                            // The error is shown only when nothing was removed either.
                            if (removedItems.isEmpty()) {
                                if (toast != null) {
                                    toast.cancel();
                                    toast = null;
                                }
                                // Cancels the previous toast, then shows a centred error using
                                // FlightHero.getInstance() as its context.
                                toast = Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.choose_flight_error), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }

                        // Checked apart from the add branch, so both requests can be sent, and
                        // each callback can pop the back stack.
                        if (!removedItems.isEmpty()) {
                            DataLoader.removeTripItems(trip, removedItems, new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    if (getActivity() != null) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                FragmentActivityBinder fragmentActivityBinder = getFragmentActivityBinder();
                if (fragmentActivityBinder != null) {
                    Bundle args = new Bundle();
                    // The toast and result need a binder, but the back stack is popped either way.
                    args.putParcelableArrayList(SEARCH_RESULT, (ArrayList) adapter.getSelectedFlights());
                    fragmentActivityBinder.onFragmentResult(args);
                    Toast.makeText(getContext(), R.string.flight_add_trip, Toast.LENGTH_SHORT).show();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        // Passes every item on to the superclass instead of consuming Done.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        // The host must be a SearchFlightActivity, or this cast throws a ClassCastException.
        SearchHelper searchHelper = ((SearchFlightActivity) getActivity()).searchHelper;
        List<FlightItem> listFlights = searchHelper.flightsListOrigin;
        List<FlightItem> filteredFlights = new ArrayList<>();
        for (FlightItem flight : listFlights) {
            if (flight.flightType == FlightTypes.BASE || flight.flightType == FlightTypes.BASE_RETURN) {
                filteredFlights.add(flight);
            }
        }
        // Sorts by arrival when the helper's mode is ARRIVAL, and by departure for any other mode.
        Collections.sort(filteredFlights, FlightItem.getComparatorActual(searchHelper.dataLocaleMode == FlightItem.DirectionMode.ARRIVAL ?
                FlightItem.DirectionMode.ARRIVAL : FlightItem.DirectionMode.DEPARTURE));
        if (trip != null) {
            adapter = new CheckedFlightAdapter(getContext(), BaseListMode.FAVORITE, filteredFlights, trip);
        } else {
            // Without a trip, the adapter gets the activity's getSelected() result instead.
            adapter = new CheckedFlightAdapter(getContext(), BaseListMode.FAVORITE, filteredFlights, ((SearchFlightActivity) getActivity()).getSelected());
        }
        listView.setAdapter(adapter);
    }


}
