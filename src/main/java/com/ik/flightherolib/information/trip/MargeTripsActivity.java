/*
 * Lets the user pick trips from a list and either merge them into one new trip or delete them,
 * depending on a delete-mode flag from the launching intent. onCreate reads that flag, sets the
 * title and calls initUI, which loads all stored trips sorted by date into a checkable adapter
 * whose callback keeps a selection count in the title (delete mode) or in a placeholder text
 * (merge mode). The toolbar menu checks the selection size and opens a confirmation dialog. On
 * confirm, trips are created or removed through DataLoader, and the screen closes from the
 * callback tied to the last selected trip.
 */
package com.ik.flightherolib.information.trip;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CheckedTripsAdapter;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * display for Trips marge
 */

public class MargeTripsActivity extends BaseFragmentActivity {

    /**
     * Intent extra key; when extras exist but lack this key the activity defaults to delete mode.
     */
    public static final String DELETE_MODE = "delete_mode";

    public CheckedTripsAdapter adapter;

    public TextView placeholder;

    public ListView listView;

    /**
     * Set only in onCreate before initUI; it decides the title format, the menu resource and where
     * the selection count is shown.
     */
    public boolean deleteMode;


    public final void initUI() {
        final List<TripItem> trips = DBActionsController.selectAllTrips();
        Collections.sort(trips, TripItem.getCompareByDate());
        // Delete mode uses the string as-is in the title, e.g. label + " 3"; merge mode lowercases
        // it and strips colons so it reads after the count in the placeholder, e.g. "3 " + label.
        final String label = deleteMode ? getResources().getString(R.string.selected)
                : getResources().getString(R.string.selected).toLowerCase().replace(":", "");
        placeholder = (TextView) findViewById(R.id.paceholder);
        // In delete mode the count lives in the title, so the placeholder is hidden and the
        // listener never makes it visible again.
        if (deleteMode) {
            placeholder.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.list);
        adapter = new CheckedTripsAdapter(this, trips, new CheckedTripsAdapter.CheckedChangeListener() {
            @Override
            public void onCheckedChange(List<TripItem> checkedTrips) {
                // An empty selection shows a count of 0 in delete mode, but in merge mode restores
                // the hint text instead of "0 ...".
                if (checkedTrips.isEmpty()) {
                    if (deleteMode) {
                        setTitle(label + " 0");
                    } else {
                        placeholder.setText(getResources().getString(R.string.placeholder_marge_trip));
                    }
                } else {
                    if (deleteMode) {
                        setTitle(label + " " + checkedTrips.size());
                    } else {
                        placeholder.setText(checkedTrips.size() + " " + label);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the list rows after a rotation or similar change, which this activity handles
        // without being recreated.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marge_trips);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent carries no extras at all, deleteMode keeps its field default of false
            // and the screen opens in merge mode.
            this.deleteMode = bundle.getBoolean(DELETE_MODE, true);
        }
        setTitle(deleteMode ? getResources().getString(R.string.selected) + " 0"
                : getResources().getString(R.string.merge) + " " + getResources().getString(R.string.trips));
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops a repeated call from stacking the merge and delete items on top of
        // each other.
        menu.clear();
        getMenuInflater().inflate(deleteMode ? R.menu.menu_delete : R.menu.menu_merge, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_merge) {    //Marge trips
            // A merge needs at least two checked trips; one or none shows the hint as a toast.
            if (adapter != null && adapter.getCheckedTrips().size() > 1) {
                showMergeDialog();
            } else {
                FlightHero.showToast(getResources().getString(R.string.placeholder_marge_trip), false);
            }
        } else if (item.getItemId() == R.id.action_delete) {
            if (adapter != null && adapter.getCheckedTrips().size() > 0) {
                showDeleteDialog();
            } else {
                FlightHero.showToast(getResources().getString(R.string.delete_trip_error), false);
            }
        }

        // Returns false for every item, including handled ones.
        return false;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void showMergeDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.merge) + " " + getResources().getString(R.string.trips) + "?")
                .content(R.string.merge_text_dialog)
                .positiveText(R.string.merge)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Builds one new trip from the checked ones: names joined, places
                        // concatenated and renumbered, dates spanning all places. Source trips are
                        // removed only after the server confirms creation.
                        final List<Date> dates = new ArrayList<>();
                        TripItem trip = new TripItem();
                        // -1 marks the type as not yet taken from a source trip.
                        trip.tripType = -1;
                        List<ItemHolder> places = new ArrayList<>();
                        String name = "";
                        final List<TripItem> trips = adapter.getCheckedTrips();
                        // Orders the trips by start date so names and places appear
                        // chronologically in the merged trip.
                        Collections.sort(trips, new Comparator<TripItem>() {
                            @Override
                            public int compare(TripItem o1, TripItem o2) {
                                return o1.dateStart.compareTo(o2.dateStart);
                            }
                        });

                        for (TripItem t : trips) {
                            // Empty names are skipped; e.g. names "Rome", "" and "Paris" give
                            // "Rome - Paris - ", trimmed below to "Rome - Paris".
                            name += !TextUtils.isEmpty(t.name) ? t.name + " - " : "";
                            // Places inside each trip are ordered by serial before appending, so
                            // the merged list is trip order, then serial order within each trip.
                            Collections.sort(t.getPlaces(), ItemHolder.getCompareBySerial());
                            places.addAll(t.getPlaces());
                            // Takes the type of the earliest trip; a later trip's type is used
                            // only while the collected type is still negative.
                            if (trip.tripType < 0) {
                                trip.tripType = t.tripType;
                            }
                        }
                        trip.name = name.endsWith(" - ") ? name.substring(0, name.length() - 3) : name;

                        for (int i = 0; i < places.size(); i++) {
                            ItemHolder holder = places.get(i);
                            // Positions are rewritten 0..n-1 across the whole merged list, since
                            // each source trip numbered its own places from its own start.
                            holder.position = i;
                            // Type 2 holders are read as flights and add both their arrival and
                            // departure time. The scheduled time is used only when neither the
                            // actual nor the estimated flag is set; otherwise the actual field is
                            // used.
                            if (holder.type == 2) {
                                dates.add(!((FlightItem) holder.getObject()).isActualArr && !((FlightItem) holder.getObject()).isEstimatedArr ?
                                        ((FlightItem) holder.getObject()).scheduledArr : ((FlightItem) holder.getObject()).actualArr);
                                dates.add(!((FlightItem) holder.getObject()).isActualDep && !((FlightItem) holder.getObject()).isEstimatedDep ?
                                        ((FlightItem) holder.getObject()).scheduledDep : ((FlightItem) holder.getObject()).actualDep);
                            } else {
                                // Non-flight places add their own date and are skipped when it is
                                // null.
                                Date date = holder.date;
                                if (date != null) {
                                    dates.add(date);
                                }
                            }
                        }
                        trip.setPlaces(places);

                        if (!dates.isEmpty()) {
                            // After sorting, the earliest collected time becomes the start and the
                            // latest the end. Both are cloned so the merged trip does not share
                            // Date objects with the places.
                            Collections.sort(dates);
                            trip.dateStart = (Date) dates.get(0).clone();
                            trip.dateEnd = (Date) dates.get(dates.size() - 1).clone();
                        } else {
                            // With no dates at all, both ends fall back to the current time.
                            trip.dateStart = new Date();
                            trip.dateEnd = new Date();
                        }

                        DataLoader.createTrip(trip, new DataLoader.AsyncCallback<TripItem>() {
                            @Override
                            public void onResult(TripItem result) {
                                // Each source trip gets its own delete request. The loop index is
                                // copied into a final variable so each callback knows which trip
                                // it belongs to.
                                for (int i = 0; i < trips.size(); i++) {
                                    final int id = i;
                                    DataLoader.deleteTrip(trips.get(i), new DataLoader.AsyncCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean result) {
                                            // Only the callback for the last trip in the list
                                            // closes the screen; the others do nothing with their
                                            // result.
                                            if (id == trips.size() - 1) {
                                                onBackPressed();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).theme(Theme.LIGHT).show();
    }

    public final void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.delete) + " " + getResources().getString(R.string.trips) + "?")
                .content(R.string.delete_text_dialog)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sends one delete request per checked trip. The screen closes when the
                        // callback for the trip at the last index arrives, matching the merge
                        // flow.
                        final List<TripItem> trips = adapter.getCheckedTrips();
                        for (int i = 0; i < trips.size(); i++) {
                            final int id = i;
                            DataLoader.deleteTrip(trips.get(i), new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    if (id == trips.size() - 1) {
                                        onBackPressed();
                                    }
                                }
                            });
                        }
                    }
                }).theme(Theme.LIGHT).show();
    }
}
