/*
 * Narrows a flight list to landed flights off the main thread, fills in missing distances, and
 * wraps the result in a UserStatistic for the caller. A flight counts as landed when its status
 * starts with "L", or when the current time has reached its actual arrival time; in the second
 * case its status is rewritten to "L". The statistic is saved locally only when the listener's
 * user item is the current user.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserStatistic;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.ArrayList;
import java.util.List;

public class LandedStatisticsTask extends AsyncTask<Void, Void, Void> {

    public final List<FlightItem> flights;
    public final FlightListListener listener;
    /**
     * This list is filled only in doInBackground and read in onPostExecute.
     */
    public List<FlightItem> landedFlights = new ArrayList<>();

    public LandedStatisticsTask(FlightListListener listener, List<FlightItem> flights) {
        this.listener = listener;
        this.flights = flights;
    }

    @Override
    public Void doInBackground(Void... params) {
        for (FlightItem item : flights) {
            // Flight items are changed in place, so anyone holding the same list sees the new
            // status and distance.
            if (!item.status.startsWith("L")) {
                // Epoch millis are already UTC, so the flight is marked landed once now reaches
                // actualArrUtc.
                if (System.currentTimeMillis() >= item.actualArrUtc.getTime()) {
                    item.status = "L";
                }
            }

            if (item.status.startsWith("L")) {
                // A distance of zero means none is set. ModelsUtils.updateFlightItemDb runs first,
                // then LightConvertor derives the distance, and a non-positive result leaves zero.
                if (item.distanceMiles == 0) {
                    ModelsUtils.updateFlightItemDb(item);
                    FlightData info = new FlightData();
                    LightConvertor.initAdditionalFlightData(item, info);

                    if (info.distance > 0) {
                        // The cast truncates: for example, 1234.9 becomes 1234.
                        item.distanceMiles = (int) info.distance;
                    }
                }

                landedFlights.add(item);
            }
        }

        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // Without a callback, no statistic is built and nothing is saved.
        if (listener.callback != null) {
            UserStatistic stat = new UserStatistic(landedFlights);

            if (GlobalUser.getInstance().isCurrent(listener.item)) {
                stat.saveCash();
            }

            listener.callback.onResult(stat);
        }
    }
}
