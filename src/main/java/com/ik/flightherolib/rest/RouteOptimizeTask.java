/*
 * Reorders a trip's places on a worker thread. It splits them into sections at flight items, asks
 * DirectionRest to optimize each section, and joins the sections back with fresh positions 0..n-1.
 * Flights stay as fixed section boundaries while the places between them can move. The result goes
 * to DataLoader.editTripItem, and RouteOptimizeCallback continues from there.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RouteOptimizeTask extends AsyncTask<Void, List<ItemHolder>, List<ItemHolder>> {
    public final TripItem trip;
    public final boolean sortBySerial;
    public final DataLoader.AsyncCallback callback;

    public RouteOptimizeTask(TripItem trip, boolean sortBySerial, DataLoader.AsyncCallback callback) {
        super();
        this.trip = trip;
        this.sortBySerial = sortBySerial;
        this.callback = callback;
    }

    @Override
    public List<ItemHolder> doInBackground(Void... params) {
        // With fewer than two places, an empty list is returned and is still sent to editTripItem.
        if (trip.getPlaces().size() > 1) {
            List<ItemHolder> points = trip.getPlaces();
            List<List<ItemHolder>> listItems = new ArrayList<>();

            List<ItemHolder> section = new ArrayList<>();

            // split the places into sections bounded by items of type 1
            for (int i = 0; i < points.size(); i++) {
                ItemHolder item = points.get(i);
                // A flight closes the current section and also opens the next one, so it sits in
                // both. Example: places A, F, B, C with F a flight give [A, F] and [F, B, C]. A
                // trailing flight only closes the last section, and no further section is added.
                if (item.type != ItemHolder.FLIGHT_TYPE) {
                    section.add(points.get(i));
                    if (i == points.size() - 1) { // should add last section
                        listItems.add(section);
                    }
                } else {
                    section.add(item);
                    listItems.add(new ArrayList<>(section));
                    section.clear();
                    section.add(item);
                }
            }

            for (int r = 0; r < listItems.size(); r++) {
                List<ItemHolder> items = listItems.get(r);
                // Optimization sees each section whole, including the shared flight, before that
                // flight is trimmed below.
                List<Integer> newPosition = DirectionRest.optimizeRoute(items);

                // The closing flight is removed from every section but the last, so it survives
                // once, as the head of the next section. In the example, [A, F] becomes [A].
                if (r < listItems.size() - 1) { // remove the boundary item shared with the next section
                    if (items.get(items.size() - 1).type == ItemHolder.FLIGHT_TYPE) {
                        items.remove(items.size() - 1);
                    }
                }

                // An empty result leaves the section's order untouched. Otherwise positions are
                // first reset to 0..size-1, so any item not covered by the loop below keeps its
                // index.
                if (!newPosition.isEmpty()) {
                    // reset position for section
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).position = i;
                    }

                    // The first item keeps position 0, and item i+1 takes newPosition[i]+1.
                    // Example: [F, B, C] with [1, 0] gives B position 2 and C position 1. Entries
                    // that would index past the trimmed list are skipped.
                    for (int i = 0; i < newPosition.size(); i++) {
                        if (i < items.size() - 1) {
                            int newPos = newPosition.get(i);
                            items.get(i + 1).position = newPos + 1;
                        }
                    }

                    // The comparator is what turns these positions into list order.
                    Collections.sort(items, ItemHolder.getCompareBySerial());
                }
            }

            List<ItemHolder> whole = new ArrayList<>();
            for (List<ItemHolder> items : listItems) {
                whole.addAll(items);
            }

            // Positions are renumbered across the whole trip, so each holder ends up with its
            // index in the joined list.
            for (int i = 0; i < whole.size(); i++) {
                whole.get(i).position = i;
            }

            return whole;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onPostExecute(List<ItemHolder> holders) {
        // The same list object is given to the callback, which may sort it in place.
        DataLoader.editTripItem(trip, holders, new RouteOptimizeCallback(this, holders));
        super.onPostExecute(holders);
    }
}
