/*
 * Shows favourite flights on a map and in a searchable list. Once the map is ready,
 * LoadFavoritesTask reads the favourites from the database in the background and builds one map
 * object and one list row per flight. On the UI thread it moves them into flightObjects and the
 * phantom's list adapter and marks flights that share a route. It then places the objects, fits
 * the camera around them and draws each route. Tapping a row opens the matching map object's info
 * window. The MapFragmentPhantom owns the map view and receives the fragment's lifecycle calls.
 */
package com.ik.flightherolib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talmetec.AnalyticsHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.googlemaps.FlightMapObject;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.List;

public class FavMapFragment extends BaseFragment {

    /**
     * At most one load runs at a time: startLoading cancels the previous task and onDestroy
     * cancels the current one.
     */
    public AsyncTask<Void, Void, Void> flightsLoadTask;

    public MapFragmentPhantom mapPhantom = new MapFragmentPhantom(false, false, false);

    /**
     * Changed only on the UI thread, in onPreExecute and onPostExecute; the list click handler
     * searches it.
     */
    public List<FlightMapObject> flightObjects;

    /**
     * Only shows a toast when offline. onCreateView goes on either way, and the favourites still
     * load from the local database.
     */
    public boolean checkCredentials() {
        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the map settings item does not
        // appear.
        setHasOptionsMenu(true);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("fav_map");

        flightObjects = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map_settings, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_map, container, false);
        checkCredentials();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (flightsLoadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so a load that finishes late never
            // touches the destroyed map.
            flightsLoadTask.cancel(true);
            flightsLoadTask = null;
        }
        if (flightObjects != null) {
            flightObjects.clear();
        }
        mapPhantom.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapPhantom.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_map_settings) {
            mapPhantom.openSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapPhantom.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapPhantom.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be FavFlightMapActivity, or this cast throws ClassCastException.
        mapPhantom.initUI((FavFlightMapActivity) getActivity(), view, savedInstanceState);
        mapPhantom.setMapSettingChangedListener(new MapFragmentPhantom.MapSettingChangedListener() {
            @Override
            public void onNearestSetupChanged(boolean needReload) {

            }
        });

        mapPhantom.setActionListener(new MapFragmentPhantom.ActionListener() {
            @Override
            public void onMyLocationChanged(Location location) {

            }

            @Override
            public void onObjectLocationClick(GoogleMap map) {

            }

            @Override
            public void onDisplayList() {
                if (mapPhantom.getListViewAdapter() != null) {
                    // An empty filter shows all rows again when switching to the list.
                    mapPhantom.getListViewAdapter().getFilter().filter("");
                }
            }
        });

        // Loading starts only from onMapReady, so the objects are inflated onto a map that already
        // exists.
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // When both location permissions are granted, the my-location layer is turned off,
                // so the map shows only the favourites.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(false);
                }

                startLoading();
            }
        });

        if (mapPhantom.getSearchView() != null) {
            mapPhantom.getSearchView().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mapPhantom.getListViewAdapter() != null) {
                        // Each change to the search text filters the list adapter by the full
                        // current text.
                        mapPhantom.getListViewAdapter().getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        final ListView listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only NearFlight rows react. A row is matched to a map object by comparing its
                // callsign with getFlightWithCodeshare().toString(), the same text the row was
                // built from in doInBackground. The first match opens its info window, and
                // displayMap is clicked to switch to the map.
                if (listView.getAdapter().getItem(position) instanceof NearFlight) {
                    String call = ((NearFlight) listView.getAdapter().getItem(position)).callsign;
                    for (FlightMapObject obj : flightObjects) {
                        if (obj.mFlight.getFlightWithCodeshare().toString().equals(call)) {
                            mapPhantom.getMapInflater().openInfoWindow(obj);
                            mapPhantom.displayMap.performClick();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onMapReady. A second call drops the running task and starts a fresh load.
     */
    public final void startLoading() {
        if (flightsLoadTask != null) {
            flightsLoadTask.cancel(true);
            flightsLoadTask = null;
        }

        flightsLoadTask = new LoadFavoritesTask().execute();
    }

    /**
     * Loads favourites in the background, then fills flightObjects and the list adapter and places
     * and draws everything on the map.
     */
    public class LoadFavoritesTask extends AsyncTask<Void, Void, Void> {
        public List<FlightItem> flights;

        /**
         * Results are kept here on the worker thread and are copied into flightObjects and the
         * list adapter only in onPostExecute, on the UI thread.
         */
        private final List<FlightMapObject> loadedObjects = new ArrayList<>();

        private final List<NearFlight> loadedRows = new ArrayList<>();

        public LoadFavoritesTask() {
            flights = new ArrayList<>();
        }

        @Override
        public Void doInBackground(Void... params) {


            flights = DBActionsController.selectAllFlightsFromFavourites();

            for (int i = 0; i < flights.size(); i++) {
                final FlightItem flight = flights.get(i);
                // Each airport is replaced by the full database record looked up by its code.
                flight.airportDep = DBConnector.getAirport(flight.airportDep.code);
                flight.airportArr = DBConnector.getAirport(flight.airportArr.code);
                final FlightMapObject mapObject = new FlightMapObject(flight);
                // Favourite mode with clustering off, so each flight keeps its own marker.
                mapObject.setFavouriteMode();
                mapObject.setShouldBeClustered(false);
                loadedObjects.add(mapObject);
                // The list shows these rows only after they are added in onPostExecute.
                loadedRows.add(new NearFlight(flight.getFlightWithCodeshare().toString(), flight.flightRecord.ICAO));
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Both lists are emptied before a reload. This needs the list adapter that initUI
            // creates in onViewCreated.
            flightObjects.clear();
            mapPhantom.getListViewAdapter().clear();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            flightObjects.addAll(loadedObjects);
            for (NearFlight row : loadedRows) {
                mapPhantom.getListViewAdapter().add(row);
            }
            // Must run after flightObjects is filled and before drawRoute, so drawElapsedPolyline
            // is set before routes are drawn.
            markDuplicateRoutes();

            mapPhantom.inflateAll(flightObjects);
            if (mapPhantom.getMapInflater() != null) {
                mapPhantom.getMapInflater().setUpListeners();
            }

            // With no favourites the camera is left alone, because LatLngBounds.Builder.build()
            // throws IllegalStateException when no point was included.
            if (!flightObjects.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The bounds use every object held by the map inflater, and objects without a
                // position are skipped.
                for (MapObject mapObject : mapPhantom.getMapInflater().getMapObjects().values()) {
                    LatLng point = mapObject.getPosition();

                    if (point != null) {
                        builder.include(point);
                    }
                }
                if (mapPhantom.getMapInflater() != null) {
                    // The camera fits all included points, keeping the map_padding dimension in
                    // pixels at the edges.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), FlightHero.getInstance().getResources().getDimensionPixelOffset(R.dimen.map_padding));
                    mapPhantom.getMapInflater().getGoogleMap().animateCamera(cu);
                }
            }

            mapPhantom.getListViewAdapter().notifyDataSetChanged();

            for (FlightMapObject obj : flightObjects) {
                // Routes are drawn last, and each honours its drawElapsedPolyline flag.
                obj.drawRoute(mapPhantom.getMapInflater().getGoogleMap());
            }
        }

        // Flights sharing a route (either direction) with another flight do not draw the elapsed polyline
        public final void markDuplicateRoutes() {
            for (FlightMapObject outerIteration : flightObjects) {
                for (FlightMapObject innerIteration : flightObjects) {
                    // && binds tighter than ||, so this reads: different codes and (same direction
                    // or reversed direction).
                    if (!outerIteration.mFlight.code.equals(innerIteration.mFlight.code)
                            && (outerIteration.mFlight.airportDep.code.equals(innerIteration.mFlight.airportDep.code)
                            && outerIteration.mFlight.airportArr.code.equals(innerIteration.mFlight.airportArr.code)
                            || outerIteration.mFlight.airportArr.code.equals(innerIteration.mFlight.airportDep.code)
                            && outerIteration.mFlight.airportDep.code.equals(innerIteration.mFlight.airportArr.code))) {
                        outerIteration.drawElapsedPolyline = false;
                        break;
                    }
                }
            }
        }
    }
}
