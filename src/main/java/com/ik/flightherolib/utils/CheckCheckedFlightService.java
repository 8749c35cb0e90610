/*
 * Background service that checks favourite flights every five minutes and arms an hourly broadcast
 * to RequestWiFiAlarmReceiver. Each timer tick first refreshes the status of monitored flights on
 * the Timer thread, then posts location work to the main thread. That work finds airports near the
 * device, marks favourites whose arrival time has passed as landed, and confirms landed favourites
 * and trips whose arrival airport is nearby. No binding is offered.
 */
package com.ik.flightherolib.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.RequestWiFiAlarmReceiver;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.phantoms.GcmIntentPhantom;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckCheckedFlightService extends Service {
    public Timer timer;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        // The Wi-Fi points of the airport the device is at are asked for about once an hour.
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // repeated onCreate replaces this alarm rather than adding another.
        PendingIntent wifiRequest = PendingIntent.getBroadcast(this, 0, new Intent(this, RequestWiFiAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, so a due alarm waits until the device is
        // awake; the first one fires about an hour after creation.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, wifiRequest);

        timer = new Timer();
        // Runs at once (delay 0) and then every 5 * 60 * 1000 = 300000 ms; at a fixed rate, late
        // ticks run in quick succession to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // The network refresh runs here on the Timer thread; the rest stays on the main
                // looper.
                refreshMonitoredFlights();

                // Posted only after refreshMonitoredFlights returns, so in each tick the location
                // work follows the refresh.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // use the last known location if there is one, otherwise request a new one
                        Location location = SearchLocation.getInstance().getLastKnownLocation(FlightHero.getInstance());
                        if (location != null) {

                            FlightHero.setLocation(location);
                        /* Find Nearest airports */
                            List<AirportItem> nearestAirports = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), 30000, 5);
                            // Favourites and trips are updated only when at least one nearby
                            // airport is found.
                            if (!nearestAirports.isEmpty()) {
                                updateFavouriteFlights(nearestAirports);
                                confirmTrips(nearestAirports);
                            }
                        } else {
                            // With no cached location a fresh fix is requested; the callback
                            // repeats the same steps and then clears SearchLocation's listener
                            // field.
                            SearchLocation.LocationResultListener listener = new SearchLocation.LocationResultListener() {
                                @Override
                                public void gotLocation(Location location) {
                                    if (location != null) {
                                        FlightHero.setLocation(location);
                                        List<AirportItem> nearestAirports = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), 30000, 5);
                                        if (!nearestAirports.isEmpty()) {
                                            updateFavouriteFlights(nearestAirports);
                                            confirmTrips(nearestAirports);
                                        }
                                    }
                                    SearchLocation.getInstance().listener = null ;
                                }
                            };
                            SearchLocation.getInstance().getLocation(true, FlightHero.getInstance(), listener, SearchLocation.ALL_MOD);
                        }
                    }
                });

            }
        }, 0, 5 * 60 * 1000);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Confirms each unconfirmed trip that has places once one of its flights is confirmed, either
     * already or here. A flight is confirmed here when it is unconfirmed, has status L, arrived
     * today by actualArr and lands at one of nearestAirports. The first such landed-today flight
     * that fails the airport match ends the scan, unless an earlier flight already set isUpdated.
     * For example, [landed today far away, confirmed] leaves the trip unconfirmed, while
     * [confirmed, landed today far away] confirms it.
     */
    public final void confirmTrips(List<AirportItem> nearestAirports) {
        List<TripItem> trips = DBActionsController.selectAllTrips();
        for (TripItem tripItem : trips) {
            if (!tripItem.confirmed && !tripItem.getPlaces().isEmpty()) {
                boolean isUpdated = false;

                for (ItemHolder holder : tripItem.getPlaces()) {
                    if (holder.type == ItemHolder.FLIGHT_TYPE) {
                        if (holder.getObject() != null) {
                            if (((FlightItem) holder.getObject()).confirmed) {
                                isUpdated = true;
                            } else if (!((FlightItem) holder.getObject()).confirmed &&
                                    ((FlightItem) holder.getObject()).status.equalsIgnoreCase("L") && FlightHeroUtils.isToday(((FlightItem) holder.getObject()).actualArr.getTime())) {
                                for (AirportItem ap : nearestAirports) {
                                    if (((FlightItem) holder.getObject()).airportArr.code.equals(ap.code)) {
                                        ((FlightItem) holder.getObject()).confirmed = true;
                                        DBActionsController.insertFavourite(((FlightItem) holder.getObject()));
                                        isUpdated = true;
                                    }
                                }
                                if (!isUpdated) {
                                    break;
                                }
                            }
                        }
                    }
                }

                if (isUpdated) {
                    tripItem.confirmed = true;
                    DataLoader.editTrip(tripItem, null);
                }

            }
        }

    }

    /**
     * Asks the flight data source for every monitored favourite that has not landed. A new status
     * goes the way a pushed status change goes: the favourite is updated and notified.
     */
    public final void refreshMonitoredFlights() {
        List<FlightItem> favouriteFlights = DBActionsController.selectAllFlightsFromFavourites();
        for (FlightItem item : favouriteFlights) {
            // Only monitored flights whose status does not start with L and that pass isFlightFull
            // are queried.
            if (!item.isMonitored || item.status.startsWith("L") || !FlightHeroUtils.isFlightFull(item)) {
                continue;
            }
            try {
                // A blocking request made one flight at a time on the Timer thread, so a slow
                // source delays the whole tick, including the posted location work.
                FlightItem fresh = MultiRestStrategy.request().flightSync(new FlightSearchCommand(item));
                // A null result, an empty status or an unchanged status causes no notification.
                if (fresh != null && !TextUtils.isEmpty(fresh.status) && !fresh.status.equals(item.status)) {
                    // This copy from the list carries the new status; the stored favourite is
                    // compared against it and updated there.
                    item.status = fresh.status;
                    GcmIntentPhantom.notifyFlightUpdate(this, item);
                }
            } catch (RuntimeException e) {
                // A failure for one flight is logged, and the loop goes on with the next.
                L.logE("CheckCheckedFlightService", e.getMessage(), e);
            }
        }
    }

    /**
     * Makes two checks per favourite. First, a flight not yet at L whose arrival has passed is set
     * to L and saved; the arrival is actualArrUtc when isActualArr is set and that value is
     * non-null, otherwise scheduledArrUtc. Second, an unconfirmed flight at L that arrived today
     * by actualArr and lands at a nearby airport is confirmed and saved. For example, a flight
     * with scheduledArrUtc one hour ago and no actual arrival becomes L, and it is confirmed only
     * if actualArr is today and the airport codes match.
     */
    public final void updateFavouriteFlights(List<AirportItem> nearestAirports) {
        List<FlightItem> favouriteFlights = DBActionsController.selectAllFlightsFromFavourites();
        for (FlightItem item : favouriteFlights) {
            if (!item.status.equalsIgnoreCase("L")) {
                Date arrivalDate = item.isActualArr && item.actualArrUtc != null ? item.actualArrUtc : item.scheduledArrUtc;
                if (arrivalDate != null && arrivalDate.before(new Date())) {
                    item.status = "L";
                    DBActionsController.insertFavourite(item);
                }
            }

            // Also applies to a flight set to L just above in the same pass; actualArr must be
            // non-null here because getTime() is called on it.
            if (!item.confirmed && item.status.equalsIgnoreCase("L") && FlightHeroUtils.isToday(item.actualArr.getTime())) {
                for (AirportItem ap : nearestAirports) {
                    if (item.airportArr.code.equals(ap.code)) {
                        item.confirmed = true;
                        DBActionsController.insertFavourite(item);
                        // Stops at the first matching airport, so the flight is saved only once.
                        break;
                    }
                }
            }
        }

    }

}
