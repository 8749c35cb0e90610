/*
 * Shows the airport on a Google map. initMap wraps the init object in an AirportMapObject. Once
 * the map is ready, it creates the MapInflater, shows the route and traffic buttons and calls
 * refreshData(true) to draw the airport. Later refreshes pass false, which only clears the
 * info-window click listener and refocuses the map. The fragment stays registered on the event bus
 * from onCreate to onDestroy so that a temperature setting change triggers a refresh. onDetach
 * drops the map object and destroys the inflater, after which refreshData and onRefresh do
 * nothing.
 */
package com.ik.flightherolib.info.airports;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talmetec.AnalyticsHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.googlemaps.AirportMapObject;
import com.ik.flightherolib.googlemaps.BaseMapInformationFragment;
import com.ik.flightherolib.googlemaps.MapInflater;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.utils.SearchLocation;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

public class AirportMapFragment extends BaseMapInformationFragment<AirportInformationActivity> {

    public MapInflater mapInflater;
    public AirportMapObject mapObject;

    public static AirportMapFragment newInstance() {
        AirportMapFragment fragment = new AirportMapFragment();
        fragment.setArguments(R.layout.fragment_info_airport_map);
        return fragment;
    }

    @Override
    public void initMap() {
        mapObject = new AirportMapObject(getInnerActivity().getInitObject(), true);
        getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapInflater = new MapInflater(getActivity(), googleMap);
                getMapFragmentPhantom().setRouteButtonVisible(true);
                getMapFragmentPhantom().setTrafficButtonVisible(true);
                refreshData(true);
            }
        });
    }

    @Override
    public void initUIDelayed(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info",
                "Enter to fragment",
                "Map", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusProvider.register(this);
        // Being offline only raises a toast; setup continues anyway.
        if(!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.unregister(this);
    }

    @Override
    public void onDetach() {
        this.mapObject = null;
        if (mapInflater != null) {
            mapInflater.destroy();
            mapInflater = null;
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onRefresh() {
        if (isAdded() && mapInflater != null) {
            refreshData(false);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A route is built only when a last known location exists and initMap has already set the
        // map object.
        if(SearchLocation.getInstance().getLastKnownLocation(getActivity()) != null && mapObject != null) {
            mapObject.buildDirection();
        }
    }

    public final void refreshData(boolean inflateObject) {
        // Both are null before the map is ready and after onDetach, so calls made then are
        // ignored.
        if (mapInflater != null && mapObject != null) {

            if(inflateObject) {
                mapInflater.inflate(mapObject);
            }
            getMapView().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Clears any info-window click handler on every refresh, so tapping a marker's
                    // window does nothing.
                    googleMap.setOnInfoWindowClickListener(null);
                }
            });
            mapObject.focus();
        }
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent settingsEvent) {
        // Only "Temperature" changes trigger a refresh. settingChanged must not be null, because
        // equals is called on it.
        if (settingsEvent.settingChanged.equals("Temperature")){
            refreshData(false);
        }
    }
}
