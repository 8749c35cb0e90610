/*
 * Shows a flight on a map and keeps its position current. onViewCreated binds the info views and
 * wires the MapFragmentPhantom listeners; once the map is ready, it fetches the position once on
 * an IO thread and calls refreshData. onResume starts a poll every 20 seconds that repeats the
 * lookup and redraws the same way, and onPause and onDestroy dispose of that poll. refreshData and
 * the poll share flightItem and mapObject, and both write to the views bound in onViewCreated. Bus
 * events enable the my-location layer after a permission event and refresh the texts after unit
 * settings change.
 */
package com.ik.flightherolib.information.flight;

import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talmetec.AnalyticsHelper;
import com.apihelper.utils.L;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.googlemaps.FlightMapObject;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.rest.VirtualRadarRest;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.FlightProgress;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FlightMapFragment extends BaseInformationFragment<FlightInformationActivity> {
    /**
     * Source of the live position lookups used by both the one-shot fetch and the 20-second poll.
     */
    public VirtualRadarRest radarRest = new VirtualRadarRest();
    /**
     * Wraps the map view; the fragment forwards its lifecycle calls, menu action and configuration
     * changes to it.
     */
    public MapFragmentPhantom mapPhantom = new MapFragmentPhantom(false,true,true);
    public TextView totalTimeView;
    public TextView statusView;
    public FlightProgress progressView;
    /**
     * Created lazily by refreshData or a poll tick, and cleared in onDetach so the next draw
     * builds a new one.
     */
    public FlightMapObject mapObject;
    public FlightItem flightItem;
    /**
     * Lets refreshData move the camera to the flight once per fragment instance, since it is set
     * true and never reset.
     */
    public boolean wasFocused = false;
    /**
     * The 20-second poll: started in onResume, disposed in onPause and onDestroy.
     */
    public Disposable subscription;
    /**
     * The one-shot position fetch started when the map first becomes ready in onViewCreated.
     */
    private Disposable positionSubscription;

    public static FlightMapFragment newInstance() {
        FlightMapFragment fragment = new FlightMapFragment();
        fragment.setArguments(R.layout.fragment_info_flight_map);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mapPhantom.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events reach the fragment for its
        // whole life.
        BusProvider.register(this);
        setHasOptionsMenu(true);
        // Only warns when offline; setup continues regardless.
        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
        }
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Map", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops callbacks that would otherwise touch the map and views after
        // destruction.
        if (subscription != null) {
            subscription.dispose();
        }
        if (positionSubscription != null) {
            positionSubscription.dispose();
        }
        mapPhantom.onDestroy();

        BusProvider.unregister(this);
    }

    @Override
    public void onDetach() {
        // Dropped so that a later refreshData or poll tick builds a fresh map object.
        mapObject = null;
        mapPhantom.onDetach();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_settings) {
            mapPhantom.openSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poll stops while the fragment is paused; onResume builds a new one each time.
        if (subscription != null) {
            subscription.dispose();
        }
        mapPhantom.onPause();
    }

    @Override
    public boolean onRefresh() {
        // Returns false when there is nothing on screen to update.
        if (!isAdded() || getView() == null) {
            return false;
        }
        // The current flightRecord is kept so that a fresh copy of the flight from the activity
        // does not lose the live position. It is copied over only when it has a non-empty ICAO.
        Position pos = flightItem.flightRecord;
        flightItem = getInnerActivity().getInitObject();
        if (pos != null && !pos.ICAO.isEmpty()) {
            flightItem.flightRecord = pos;
        }

        // Passing false asks for a full redraw, not just updated texts.
        refreshData(false);
        return true;
    }

    @Subscribe
    public void onRequestPermissionResult(AccessFineLocationEvent event) {
        // Enables the my-location layer as soon as the map is available.
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(true);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        mapPhantom.onResume();
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The interval emits its first tick only after 20 seconds, so the initial position
                // comes from the one-shot fetch in onViewCreated. The retry() below resubscribes
                // on any error, which restarts the interval.
                subscription = Observable.interval(20,TimeUnit.SECONDS)
                        .map(new Function<Long, Position>() {
                            @Override
                            public Position apply(Long aLong) throws Exception {
                                // Read into a local so that the callsign and record checked below
                                // belong to the same flight object, even if flightItem is
                                // reassigned meanwhile.
                                FlightItem item = flightItem;
                                Position record = item.flightRecord;
                                // A lookup needs both a callsign and an existing record supplying
                                // the ICAO; otherwise the stored record is passed on unchanged.
                                if (!TextUtils.isEmpty(item.getCallsign()) && record != null) {
                                    return radarRest.flightPositionSync(item.getCallsign(), record.ICAO, false);
                                }
                                return record;
                            }
                        })
                        .retry()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Position>() {
                            @Override
                            public void accept(Position position) throws Exception {
                                // A tick without a position leaves the map as it is.
                                if (position == null) {
                                    return;
                                }
                                // The new position becomes the flight's record and its map point
                                // before the map object is reused or rebuilt.
                                flightItem.flightRecord = position;
                                flightItem.point = new LatLng(position.lat,position.lon);
                                // Follows the same creation rule as refreshData: a new map object
                                // is made when there is none or when its flight has no record.
                                if (mapObject == null) {
                                    mapObject = new FlightMapObject(flightItem, true);
                                    mapObject.setShouldBeClustered(false);
                                }
                                if (mapObject.mFlight.flightRecord == null) {
                                    mapObject = new FlightMapObject(flightItem, true);
                                }
                                mapObject.mFlight = flightItem;
                                // Stops here while the map inflater is not ready; the position
                                // stays stored for the next tick.
                                if (mapPhantom == null || mapPhantom.getMapInflater() == null) {
                                    return;
                                }
                                mapObject.inflateOnMap(mapPhantom.getMapInflater());
                                mapObject.drawRoute(mapPhantom.getMapInflater().getGoogleMap());
                                mapPhantom.getMapInflater().setUpListeners();
                                // Shows total time and distance as "time / distance", with the
                                // distance in the user's locale units.
                                totalTimeView.setText(LightConvertor.getTimeInHoursMinutesShort(mapObject.getTimeTotal()) + " / " + LocaleController.getLocaleDistance((int) mapObject.getDistance()));
                                String[] statuses = FlightHero.getInstance().getResources().getStringArray(R.array.status);
                                statusView.setText(flightItem.getStatusSpannable(getContext()));
                                // When the localized status equals the third entry of
                                // R.array.status, progress is zero and labelled with total time
                                // and distance. Otherwise it shows the traversed share of the
                                // path, labelled with elapsed time.
                                if (mapObject.mFlight.statusLocale.equals(statuses[2])) {
                                    progressView.setProgress(0.0F, LightConvertor.getTimeInHoursMinutesShort(mapObject.getTimeTotal()) + " " + LocaleController.getLocaleDistance((int) mapObject.getDistance()));
                                    mapObject.percentageOfList = 0;
                                } else {
                                    progressView.setProgress(mapObject.getPercentageTraversedPath(), LightConvertor.getTimeInHoursMinutesShort(mapObject.getTimeElapsed()));
                                }
                                // Thumbnails are loaded only while none are shown, so later ticks
                                // do not reload them.
                                if (!mapPhantom.isThumbShowed()) {
                                    mapPhantom.loadThumbnamils(flightItem.flightRecord.thumbNails);
                                }
                            }
                        });
            }
        });
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only Temperature and Distance changes matter here. refreshData(true) reloads the flight
        // from the activity and updates weather and flight data without redrawing the route.
        if (event.settingChanged.equals("Temperature") || event.settingChanged.equals("Distance")) {
            flightItem = getInnerActivity().getInitObject();
            refreshData(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are written by refreshData and by each poll tick.
        totalTimeView = (TextView) view.findViewById(R.id.map_flightinfo_totaltime);
        statusView = (TextView) view.findViewById(R.id.map_flightinfo_status);
        progressView = (FlightProgress) view.findViewById(R.id.flightLayout1_rl_centerP);

        mapPhantom.initUI(getInnerActivity(),view,savedInstanceState);
        mapPhantom.setThumbnalsAlwaysShown(true);
        // Of the three callbacks, only the location button does anything: it focuses on the flight
        // when a map object exists.
        mapPhantom.setActionListener(new MapFragmentPhantom.ActionListener() {
            @Override
            public void onDisplayList() {

            }

            @Override
            public void onObjectLocationClick(GoogleMap googleMap) {
                if (mapObject != null) {
                    mapObject.focus();
                }
            }

            @Override
            public void onMyLocationChanged(Location location) {

            }
        });
        mapPhantom.setListener(new MapFragmentPhantom.OnMarkerClickListener() {
            @Override
            public void onMarkerClick() {
                // A marker tap loads thumbnails if none are shown, then opens the map object's
                // info panel.
                if (!mapPhantom.isThumbShowed()) {
                    mapPhantom.loadThumbnamils(flightItem.flightRecord.thumbNails);
                }
                mapPhantom.showMapObjInfo(mapObject);
            }
        });

        // Set before the map callback so that the one-shot fetch below reads this flight.
        flightItem = getInnerActivity().getInitObject();
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                positionSubscription = Single.create(new SingleOnSubscribe<Position>() {
                    @Override
                    public void subscribe(SingleEmitter<Position> emitter) throws Exception {
                        // Runs on an IO thread; the flight's callsign and its record's ICAO
                        // identify the lookup.
                        emitter.onSuccess(radarRest.flightPositionSync(flightItem.getCallsign(), flightItem.flightRecord.ICAO, false));
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Position>() {
                            @Override
                            public void accept(Position position) throws Exception {
                                // A null position is ignored, while a valid one is stored and
                                // triggers a full redraw.
                                if (position == null) {
                                    return;
                                }
                                flightItem.flightRecord = position;
                                flightItem.point = new LatLng(position.lat,position.lon);
                                refreshData(false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures of this one-shot fetch are only logged.
                                L.log("FlightMapFragment", "position: " + throwable);
                            }
                        });
            }
        });
        // Asks for fine location access if it is needed.
        PermissionsHelper.requestPermissionsIfNeed(getInnerActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
    }

    /**
     * Prepares mapObject for flightItem. It then either redraws everything or, when
     * justRefreshData is true, only refreshes weather and flight data, and finally updates the
     * time, status and progress views.
     */
    public final void refreshData(boolean justRefreshData) {
        // Nothing can be prepared or drawn before a flight is set.
        if (flightItem == null) {
            return;
        }
        if (mapObject == null) {
            mapObject = new FlightMapObject(flightItem, true);
        }
        // A map object whose flight has no record is replaced, so one built before the first
        // position arrived gets rebuilt.
        if (mapObject.mFlight.flightRecord == null) {
            mapObject = new FlightMapObject(flightItem, true);
        }
        // Points the map object at the current flightItem, which may have been replaced since the
        // object was built.
        mapObject.mFlight = flightItem;
        // Without a map inflater, the object is prepared but nothing is drawn or shown.
        if (mapPhantom.getMapInflater() == null) {
            return;
        }
        if (justRefreshData) {
            mapObject.updateWeather();
            mapObject.updateFlight();
        } else {
            L.log("refreshData", "call");
            // Full redraw order: place the object, load thumbnails if none are shown, draw the
            // route, then set up the map listeners.
            mapObject.inflateOnMap(mapPhantom.getMapInflater());
            if (!mapPhantom.isThumbShowed()) {
                mapPhantom.loadThumbnamils(flightItem.flightRecord.thumbNails);
            }
            mapObject.drawRoute(mapPhantom.getMapInflater().getGoogleMap());
            mapPhantom.getMapInflater().setUpListeners();
        }
        // The first call that gets this far focuses the camera; wasFocused then makes every later
        // call skip this step.
        if (!wasFocused) {
            mapObject.focus();
            wasFocused = true;
        }
        totalTimeView.setText(LightConvertor.getTimeInHoursMinutesShort(mapObject.getTimeTotal()) + " / " + LocaleController.getLocaleDistance((int) mapObject.getDistance()));
        String[] statuses = FlightHero.getInstance().getResources().getStringArray(R.array.status);
        statusView.setText(flightItem.getStatusSpannable(getContext()));
        // Same rule as the poll: zero progress with total time and distance when the status
        // matches the third status entry, otherwise the traversed share with elapsed time.
        if (mapObject.mFlight.statusLocale.equals(statuses[2])) {
            progressView.setProgress(0.0F, LightConvertor.getTimeInHoursMinutesShort(mapObject.getTimeTotal()) + " " + LocaleController.getLocaleDistance((int) mapObject.getDistance()));
            mapObject.percentageOfList = 0;
        } else {
            progressView.setProgress(mapObject.getPercentageTraversedPath(), LightConvertor.getTimeInHoursMinutesShort(mapObject.getTimeElapsed()));
        }

    }
}
