/*
 * Lets the user tick favourite flights and either apply the ticks to a trip passed in as the
 * "trip" extra, or, when no trip is given, hand the ticked flights back to the caller. onCreate
 * reads the trip, and initUI fills a checked list with favourites from the database. When Done is
 * tapped, syncPlaces moves the adapter's pending removals and additions into the trip's places and
 * into removedItems and addedItems. onOptionsItemSelected then renumbers the places by date and
 * sends edit, add and remove requests through DataLoader, whose callbacks close the screen.
 * Without a trip, the selection is returned as an activity result.
 */
package com.ik.flightherolib.information.trip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CheckedFlightAdapter;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UseFlightActivity extends BaseFragmentActivity {
    public static final String SEARCH_RESULT = "search_result";
    public ListView listView;
    public View emptyView;
    public CheckedFlightAdapter adapter;
    /**
     * Null means selection-only mode: nothing is written, and the ticked flights are returned
     * under SEARCH_RESULT.
     */
    public TripItem trip;
    /**
     * Filled by syncPlaces; onOptionsItemSelected reads both lists to decide which server requests
     * to send.
     */
    public List<ItemHolder> addedItems = new ArrayList<>();
    public List<ItemHolder> removedItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_flight);
        setTitle(R.string.use_flight);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            trip = extras.getParcelable("trip");
        }
        initUI();
    }

    /**
     * Removals run before additions, so each new holder's position is the place count after
     * deletions. For example, 3 places with 1 removed and 2 added gives the new holders positions
     * 2 and 3. Needs a non-null trip and adapter.
     */
    public final void syncPlaces() {
        List<ItemHolder> addSync = adapter.getForAdd();
        List<ItemHolder> forDelete = adapter.getForDelete();
        for (ItemHolder itemHolder : forDelete) {
            trip.getPlaces().remove(itemHolder);
            removedItems.add(itemHolder);
        }
        for (ItemHolder holder : addSync) {
            holder.type = ItemHolder.FLIGHT_TYPE;
            holder.position = trip.getPlaces().size();
            holder.parentTripId = trip.serverId;
            trip.getPlaces().add(holder);
            addedItems.add(holder);
        }
    }

    public final void initUI() {
        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        List<FlightItem> list = DBActionsController.selectAllFlightsFromFavourites();
        Collections.sort(list, FlightItem.getComparatorActual(FlightItem.DirectionMode.DEPARTURE));
        // Reversing leaves the favourites in the opposite of the comparator's departure order.
        Collections.reverse(list);
        adapter = new CheckedFlightAdapter(this, BaseListMode.FAVORITE, list, trip);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    public Toast toast;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first leaves only the items from menu_done in the menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancels a toast that is still showing so it does not outlive the activity.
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
                syncPlaces();
                // The trip is rewritten and sent only when something was added. Otherwise, if nothing
                // was removed either, an error toast asks the user to choose a flight.
                if (!addedItems.isEmpty()) {
                    // Sorts a copy, but the holders are shared, so the new positions also change
                    // the objects in trip.getPlaces(). For example, places dated 10:00, 08:00 and
                    // 09:00 get positions 2, 0 and 1.
                    List<ItemHolder> sorted = new ArrayList<>();
                    sorted.addAll(trip.getPlaces());
                    Collections.sort(sorted, ItemHolder.getCompareByDate());
                    for (int i = 0; i < sorted.size(); i++) {
                        ItemHolder sync = sorted.get(i);
                        sync.position = i;
                    }
                    // Sent with no callback, so this request never closes the screen.
                    DataLoader.editTripItem(trip, sorted, null);
                    // items without a server id still have to be sent to the server
                    boolean hasUnsynced = false;
                    for (ItemHolder sync : sorted) {
                        if (TextUtils.isEmpty(sync.serverId)) {
                            hasUnsynced = true;
                            break;
                        }
                    }

                    // Only addedItems go to addTripItem, and only its callback shows the success
                    // toast and leaves. If every place already has a server id, this branch does
                    // not close the screen.
                    if (hasUnsynced) {
                        DataLoader.addTripItem(trip, addedItems, new DataLoader.AsyncCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                Toast.makeText(UseFlightActivity.this, R.string.flight_add_trip, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
                    }
                } else if (removedItems.isEmpty()) {
                    // Cancels the previous toast so repeated taps replace it instead of queueing.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    toast = Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.choose_flight_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                // Checked apart from the add branch, so add and remove requests can both be sent,
                // and each of their callbacks calls onBackPressed.
                if (!removedItems.isEmpty()) {
                    DataLoader.removeTripItems(trip, removedItems, new DataLoader.AsyncCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            onBackPressed();
                        }
                    });
                }
            } else {
                Intent i = new Intent();
                i.putParcelableArrayListExtra(SEARCH_RESULT, (ArrayList) adapter.getSelectedFlights());
                // Returned with RESULT_OK under the SEARCH_RESULT key.
                setResult(RESULT_OK, i);
                onBackPressed();
            }
        }
        // Returns false for every item, including Done.
        return false;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
