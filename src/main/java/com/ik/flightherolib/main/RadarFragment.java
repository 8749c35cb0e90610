/*
 * Shows a live map of nearby flights and airports with a matching list, and reloads them on a
 * timer around a stored centre and radius. The fragment passes its lifecycle calls on to a
 * MapFragmentPhantom and wires up map camera listeners, location callbacks, a search filter and
 * event-bus subscriptions. A nested RenderDataHelper owns the centre, the radius, a repeating
 * Timer and the current FlightLoadTask. Each timer tick calls fetchAround on the main thread,
 * which starts a background load from NearestStorage; onPostExecute then fills the list adapter
 * and the map objects. Centre, radius and zoom persist in UserPreferences, and a pan gesture, a
 * GPS fix or a declined location request each replace them through setLocation, which saves them
 * and restarts the timer.
 */
package com.ik.flightherolib.main;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.talmetec.AnalyticsHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.SideMenuActiveEvent;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.googlemaps.AirportMapObject;
import com.ik.flightherolib.googlemaps.ChangeLocationListener;
import com.ik.flightherolib.googlemaps.FlightPositionMapObject;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.rest.VirtualRadarRest;
import com.ik.flightherolib.utils.NearestStorage;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the UI-side state that the nested helper and the map callbacks share, so most fields are
 * read and written from several anonymous listeners as well as from the lifecycle methods.
 */
public class RadarFragment extends BaseFragment {

    /**
     * Created in the constructor rather than in onCreateView, so it exists before any lifecycle
     * call is forwarded to it.
     */
    public MapFragmentPhantom mapFragment;
    public ContentLoadingProgressBar progressBar;
    /**
     * Stays null until onViewCreated runs, and onPause, onResume and onDestroy all call it
     * directly, so they rely on the view having been created first.
     */
    public RenderDataHelper renderHelper;

    public Handler handler = new Handler();
    /**
     * Holds the pending debounced reload that follows a pan gesture; it is null when nothing is
     * pending, because the runnable clears it once it has run.
     */
    public Runnable refreshRunnable;

    /**
     * The default zoom is replaced by a saved value in loadParams and by the live camera zoom in
     * fetchAround once the first load has finished; saveParams stores it.
     */
    public float zoom = 7F;

    /**
     * Set in onViewCreated and cleared by the first non-cancelled onPostExecute, so it also works
     * as a "first load still pending" flag: while it is true, fetchAround keeps the stored zoom
     * and location fixes still move the camera.
     */
    public boolean viewCreated;
    /**
     * Kept so that a new marker toast can cancel the one still showing instead of stacking behind
     * it.
     */
    public Toast toast;
    /**
     * Records that onPause stopped the refresh, so onResume restarts only what was stopped; on the
     * first resume it is false, and the timer started by loadParams keeps running.
     */
    public boolean paused = false;
    /**
     * True from the start of a user gesture until the next camera-idle event; it keeps
     * programmatic camera moves from triggering a reload.
     */
    public boolean cameraMoving = false;

    /**
     * The period in milliseconds between radar reloads; start doubles it to 40 seconds when the
     * radius is above 300000.
     */
    public static final int RADAR_REFRESH_RATE = 20000;

    public RadarFragment() {
        mapFragment = new MapFragmentPhantom(false, true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mapFragment.onConfigurationChanged(newConfig);
    }

    /**
     * Returns false and shows a long toast when WebData reports no network, and true otherwise; it
     * does not block the rest of the setup.
     */
    public boolean checkCredentials() {
        boolean result = true;

        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.getAnalyticsEngine().sendViewName("Nearby");
        setHasOptionsMenu(true);

        // Registers for the Otto events handled by the @Subscribe methods; onDestroy unregisters
        // it, so events reach the fragment only between those two calls.
        BusProvider.register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map_settings, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menu_item_nearby);
        View rootView = inflater.inflate(R.layout.fragment_nearest, container, false);
        checkCredentials();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters first so that no bus event reaches the map or the helper while they are
        // being torn down.
        BusProvider.unregister(this);

        // Cancels the timer and any running load task so that no callback touches the map after
        // mapFragment is destroyed.
        renderHelper.destroy();

        mapFragment.onDestroy();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mapFragment.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_settings) {
            mapFragment.openSettings();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
        // Stops the timer and the running load; a pending camera reload is also dropped and
        // re-posted in onResume.
        renderHelper.stop();
        renderHelper.stopCustomMarkerUpdate();
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        paused = true;
    }

    @Subscribe
    public void onRequestPermissionResult(AccessFineLocationEvent event) {
        if (mapFragment.getMapView() == null) {
            return;
        }
        mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Restarts the timer and re-posts any pending camera reload with the same two-second
        // delay, but only after a real pause.
        if (paused) {
            renderHelper.start();
            if (refreshRunnable != null) {
                handler.postDelayed(refreshRunnable, 2000);
            }
        }
        paused = false;
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        if (event.settingChanged.equals("units")
                || event.settingChanged.equals("Altitude")) {
            mapFragment.initAltView();
        }
    }

    @Subscribe
    public void onSideMenuActiveChanged(SideMenuActiveEvent event) {
        if (mapFragment.getMapInflater() != null) {
            if (event.isActive) {
                mapFragment.getMapInflater().getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);
            } else {
                mapFragment.getMapInflater().getGoogleMap().getUiSettings().setScrollGesturesEnabled(true);
            }
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The progress bar belongs to the activity layout, not the fragment view, so it is looked
        // up from the activity and may be null.
        progressBar = (ContentLoadingProgressBar) getActivity().findViewById(R.id.progressMenu);

        viewCreated = true;

        mapFragment.initUI((MainActivity) getActivity(), v, savedInstanceState);

        // The helper's constructor loads the saved centre, radius and zoom and starts the timer at
        // once when a saved centre exists, so the first load can begin before the map is ready.
        renderHelper = new RenderDataHelper(mapFragment);

        mapFragment.setActionListener(new MapFragmentPhantom.ActionListener() {
            @Override
            public void onDisplayList() {
                if (mapFragment.getListViewAdapter() != null) {
                    mapFragment.getListViewAdapter().getFilter().filter("");
                }
            }

            @Override
            public void onMyLocationChanged(Location location) {

            }

            @Override
            public void onObjectLocationClick(GoogleMap googleMap) {

            }
        });

        // All map listeners are attached only when the GoogleMap is ready, because the map
        // instance is needed both to read the camera and to move it.
        mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        // Only a user gesture stops the refresh; a developer animation clears the
                        // flag, so the idle event that ends that animation does not start a
                        // reload.
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            if (!cameraMoving) {
                                renderHelper.stop();
                                renderHelper.stopCustomMarkerUpdate();
                            }
                            cameraMoving = true;
                        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
                            cameraMoving = false;
                        }
                    }
                });
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Debounces a pan: each idle event after a gesture replaces the pending
                        // reload, so a reload runs only two seconds after the user has stopped
                        // moving the map.
                        if (cameraMoving) {
                            if (refreshRunnable != null) {
                                handler.removeCallbacks(refreshRunnable);
                            }
                            // Reload around the new camera target, using half the visible width as radius
                            refreshRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The radius is half the ground distance between the top-left
                                    // and top-right screen corners; for example, if 100001.7
                                    // metres span the width, the cast gives 100001 and integer
                                    // division gives a radius of 50000.
                                    Projection projection = googleMap.getProjection();
                                    LatLng leftCorner = projection.fromScreenLocation(new Point(0, 0));
                                    LatLng rightCorner = projection.fromScreenLocation(new Point(FlightHero.getInstance().getDisplaySize().x, 0));

                                    Location leftLocation = new Location("");
                                    Location rightLocation = new Location("");

                                    leftLocation.setLatitude(leftCorner.latitude);
                                    leftLocation.setLongitude(leftCorner.longitude);
                                    rightLocation.setLatitude(rightCorner.latitude);
                                    rightLocation.setLongitude(rightCorner.longitude);

                                    float distance = leftLocation.distanceTo(rightLocation);

                                    Location loc = new Location("");
                                    loc.setLatitude(googleMap.getCameraPosition().target.latitude);
                                    loc.setLongitude(googleMap.getCameraPosition().target.longitude);

                                    // setLocation saves the new area and restarts the timer, which
                                    // fetches at once; clearing refreshRunnable afterwards tells
                                    // onPause and onResume that nothing is pending.
                                    renderHelper.setLocation(loc, (int) distance / 2);
                                    refreshRunnable = null;
                                }
                            };

                            handler.postDelayed(refreshRunnable, 2000);
                            cameraMoving = false;
                        }
                    }
                });

                // Asks for a GPS fix only when no saved centre and positive radius exist;
                // otherwise the saved area loaded by the helper is used.
                if (!renderHelper.hasStartPoint()) {
                    mapFragment.changeLocationListener.setRequestGpsEnable(true);
                    mapFragment.changeLocationListener.setOnLocationUpdateListener(new ChangeLocationListener.OnLocationUpdateListener() {
                        @Override
                        public void onLocationUpdate(final Location location) {
                            // Location fixes move the camera only while the first load is still
                            // pending; after that, updates no longer recentre the map.
                            if (viewCreated) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10f), new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        // The load around the fix starts only after the zoom-10
                                        // animation finishes, with a radius of 200000 in the same
                                        // metre unit that distanceTo gives the camera path; a
                                        // cancelled animation loads nothing.
                                        renderHelper.setLocation(location, 200000);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }
                    });

                    mapFragment.changeLocationListener.setOnUserCancelRequest(new ChangeLocationListener.OnUserCancelRequest() {
                        @Override
                        public void onCancelled() {
                            // Removes this callback before doing anything else, so that a repeated
                            // cancel does not reset the map a second time.
                            mapFragment.changeLocationListener.setOnUserCancelRequest(null);
                            paused = false;

                            // Fallback location when the user declines location access
                            Location location = new Location("");
                            location.setLongitude(4.888896234333515);
                            location.setLatitude(48.72573717818107);

                            // Moves the camera without animation to the fixed fallback point and
                            // loads a radius of 400000 around it; because that is above 300000,
                            // the timer period becomes 40 seconds.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10f));

                            renderHelper.setLocation(location, 400000);
                        }
                    });
                }

            }
        });
        // Typing in the search field filters the near-flight list on each change; the view is
        // checked because the map fragment may have no search view.
        if (mapFragment.getSearchView() != null) {
            mapFragment.getSearchView().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mapFragment.getListViewAdapter() != null) {
                        mapFragment.getListViewAdapter().getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The permission result arrives later as an AccessFineLocationEvent on the bus, which
        // onRequestPermissionResult handles.
        PermissionsHelper.requestPermissionsIfNeed((MainActivity) getActivity(), new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        }, new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
    }

    /**
     * Owns the current centre and radius, the repeating Timer and the single running
     * FlightLoadTask; all starts and stops of radar loading go through it.
     */
    public class RenderDataHelper {

        public Location location;
        public int radius;

        public Timer timer;
        public FlightLoadTask task;

        /**
         * False until the first fetch for the current area has been scheduled, so that first fetch
         * runs non-silently and shows the progress bar, while later ticks reload silently;
         * setLocation resets it.
         */
        public boolean rendered = false;

        /**
         * The mapFragment argument is not stored; the helper uses the enclosing fragment's field.
         */
        public RenderDataHelper(MapFragmentPhantom mapFragment) {
            loadParams();
        }

        public boolean hasStartPoint() {
            // A centre alone is not enough: the radius must also be positive, so a saved centre
            // with a zero or missing radius still counts as no start point.
            return location != null && radius > 0;
        }

        public void destroy() {
            stop();
            stopCustomMarkerUpdate();
        }

        /**
         * Loads flights and airports around one centre in the background and publishes them to the
         * list and the map; there is at most one instance at a time, because fetchAround cancels
         * the previous one.
         */
        public class FlightLoadTask extends AsyncTask<Void, Void, List<MapObject>> {

            public Location center;
            public int radius;
            /**
             * The zoom is captured when the task is created and passed to NearestStorage, so
             * airports are selected for the zoom level at that moment.
             */
            public float zoom;
            public boolean silent;

            public List<FlightPosition> flightPositions = new ArrayList<>();
            public List<AirportItem> airports = new ArrayList<>();
            /**
             * Filled on the worker thread and read in onPostExecute, which AsyncTask runs after
             * doInBackground returns.
             */
            public List<NearFlight> nearFlights = new ArrayList<>();

            /**
             * The latest trail-loading task started from one of this task's markers; a new one
             * cancels the previous one, so only one trail load runs per batch of markers.
             */
            public AsyncTask trailsTask;

            public FlightLoadTask(Location center, int radius, float zoom, boolean silent) {
                this.center = center;
                this.radius = radius;

                this.silent = silent;
                this.zoom = zoom;
            }

            @Override
            public void onCancelled() {
                super.onCancelled();

                // Stops the network load for nearby flights as well, so that a superseded request
                // does not keep running after the task is cancelled.
                VirtualRadarRest.stopLoadNearest();

                if (!silent && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                if (!silent && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public List<MapObject> doInBackground(Void... params) {
                List<MapObject> result = new ArrayList<>();

                // With a null centre the task returns an empty list, and onPostExecute then clears
                // the list without changing the map.
                if (center != null) {
                    flightPositions.addAll(NearestStorage.getFlights(center, radius));
                    airports.addAll(NearestStorage.getAirportByClass(center, radius, zoom));

                    nearFlights.clear();

                    for (final FlightPosition position : flightPositions) {
                        Location location = new Location("");
                        location.setLatitude(position.point.latitude);
                        location.setLongitude(position.point.longitude);

                        // The distance from the centre in metres, from Location.distanceTo, is
                        // stored in each NearFlight for the list.
                        float distance = location.distanceTo(center);

                        final NearFlight nearFlight = new NearFlight(position.callsign, position.flightRecord.ICAO, distance);
                        nearFlight.setPos(position.point);

                        FlightPositionMapObject positionMapObject = new FlightPositionMapObject(position, nearFlight, false,
                                new FlightPositionMapObject.MarkerActionListener() {
                                    @Override
                                    public void onInfoWindowClick() {
                                        // Offline taps only show a short toast near the top of the
                                        // screen and never open flight details.
                                        if (!WebData.isNetworkAvailable()) {
                                            if (toast != null) {
                                                toast.cancel();
                                                toast = null;
                                            }

                                            toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.inet_off), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 150);
                                            toast.show();

                                            return;
                                        }

                                        // Details are opened only when the flight has a callsign
                                        // or an ICAO code; with neither, there is nothing to look
                                        // up, so a toast says so.
                                        if (TextUtils.isEmpty(position.callsign) &&
                                                TextUtils.isEmpty(position.flightRecord.ICAO)) {
                                            if (toast != null) {
                                                toast.cancel();
                                                toast = null;
                                            }

                                            toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.no_flight_info), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 150);
                                            toast.show();

                                        } else {
                                            ActionsController.startFlightInfoToLoad(getContext(), position);
                                        }
                                    }

                                    @Override
                                    public void onLoadTrailsStart(AsyncTask task) {
                                        if (trailsTask != null) {
                                            trailsTask.cancel(true);
                                        }

                                        trailsTask = task;
                                    }

                                    @Override
                                    public void onThumbNailsLoaded(Map<String, String> truePlanes) {
                                        mapFragment.loadThumbnamils(truePlanes);
                                    }
                                });

                        result.add(positionMapObject);
                        nearFlights.add(nearFlight);
                    }

                    for (AirportItem airport : airports) {
                        AirportMapObject mapObject = new AirportMapObject(airport, false, false, false);

                        // Airports are flagged as radar objects before they are added after the
                        // flights, so flights always come first in the result.
                        result.add(mapObject.setRadarObject(true));
                    }
                }

                return result;
            }

            @Override
            public void onPostExecute(List<MapObject> mapObjects) {
                // A task that was cancelled but already finished its background work must not
                // overwrite newer results, so only the progress bar is touched in that case.
                if (!isCancelled()) {
                    mapFragment.getListViewAdapter().clear();

                    for (NearFlight nearFlight : nearFlights) {
                        mapFragment.getListViewAdapter().add(nearFlight);
                    }

                    // The map markers are replaced only when there is something to show and the
                    // fragment is still attached; an empty result leaves the old markers in place
                    // but still empties the list.
                    if (!mapObjects.isEmpty() && getActivity() != null) {
                        mapFragment.updateAll(mapObjects);
                    }

                    mapFragment.getListViewAdapter().notifyDataSetChanged();

                    // On the first load, fit the camera to the loaded objects
                    if (viewCreated && getActivity() != null) {
                        viewCreated = false;

                        // The camera is fitted to the objects' bounds only when there are more
                        // than four objects, with the info margin as padding; with four or fewer,
                        // the camera simply zooms to 8.
                        if (!mapObjects.isEmpty() && mapObjects.size() > 4) {
                            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                            for (MapObject object : mapObjects) {
                                LatLng position = object.getPosition();

                                if (position != null) {
                                    builder.include(position);
                                }
                            }

                            if (mapFragment.getMapInflater() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), FlightHero.getInstance().getResources().getDimensionPixelOffset(R.dimen.info_margin));

                                        // animateCamera with bounds can throw, for example before
                                        // the map has been laid out, so the exception is caught
                                        // and printed instead of crashing the app.
                                        try {
                                            mapFragment.getMapInflater().getGoogleMap().animateCamera(cu);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            if (mapFragment.getMapInflater() != null) {
                                mapFragment.getMapInflater().getGoogleMap().animateCamera(CameraUpdateFactory.zoomTo(8f));
                            }
                        }
                    }
                }

                if (!silent && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                super.onPostExecute(mapObjects);
            }
        }

        /**
         * Replacing the area saves it for the next launch and restarts the timer, whose first tick
         * runs at once and is non-silent because rendered is reset.
         */
        public void setLocation(Location location, int radius) {
            this.location = location;
            this.radius = radius;

            rendered = false;

            saveParams();

            start();
        }

        /**
         * Cancelling the running task as well as the timer means no stale results arrive after a
         * stop or a change of area.
         */
        public void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (task != null) {
                task.cancel(true);
                task = null;
            }
        }

        /**
         * Does nothing without a centre; otherwise any existing timer is replaced by one that
         * fires immediately and then at the refresh period, for example every 20000 ms for a
         * radius of 200000 and every 40000 ms for 400000.
         */
        public void start() {
            if (location != null) {
                stop();

                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on a background thread, so each tick moves to the main
                        // thread, where fetchAround reads the map camera and starts the AsyncTask;
                        // ticks are skipped while the fragment has no activity.
                        if (hasStartPoint() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchAround(location, radius, rendered);
                                    rendered = true;
                                }
                            });
                        }
                    }
                }, 0, radius > 300000 ? RADAR_REFRESH_RATE * 2 : RADAR_REFRESH_RATE);
            }
        }

        public void stopCustomMarkerUpdate() {

        }

        /**
         * Stores each value as a decimal string under fixed keys; the location keys are written
         * only when a centre exists, while the radius and zoom are always written.
         */
        public final void saveParams() {
            if (location != null) {
                UserPreferences.saveParamsData("radar_lat", location.getLatitude() + "");
                UserPreferences.saveParamsData("radar_lng", location.getLongitude() + "");
            }

            UserPreferences.saveParamsData("radar_dist", radius + "");
            UserPreferences.saveParamsData("camera_zoom", zoom + "");
        }

        /**
         * Reads back the values written by saveParams; a stored value that is not a valid number
         * makes the parse methods throw NumberFormatException, and a missing value leaves the
         * field unchanged.
         */
        public final void loadParams() {
            String lat = UserPreferences.getParamsData("radar_lat");
            String lng = UserPreferences.getParamsData("radar_lng");
            String dis = UserPreferences.getParamsData("radar_dist");
            String camera = UserPreferences.getParamsData("camera_zoom");

            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                location = new Location("");
                location.setLatitude(Double.parseDouble(lat));
                location.setLongitude(Double.parseDouble(lng));
            }

            if (!TextUtils.isEmpty(dis)) {
                radius = Integer.parseInt(dis);
            }

            if (!TextUtils.isEmpty(camera)) {
                zoom = Float.parseFloat(camera);
            }

            start();
        }

        public final void fetchAround(Location loc, int radius, boolean silent) {
            // Once the first load has finished, the current camera zoom replaces the stored one,
            // so airport selection follows the zoom the user is looking at.
            if (mapFragment.getMapInflater() != null && !viewCreated) {
                zoom = mapFragment.getMapInflater().getGoogleMap().getCameraPosition().zoom;
            }

            // Cancelling before replacing keeps a single task alive, and its onCancelled stops the
            // network load as well.
            if (task != null) {
                task.cancel(true);
                task = null;
            }

            task = new FlightLoadTask(loc, radius, zoom, silent);
            // Runs on the thread pool rather than the default serial executor, so a new load does
            // not wait behind a cancelled one that is still finishing.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
