/*
 * Base for information screens that show a map. It wraps the subclass layout in a
 * MapFragmentPhantom, passes lifecycle calls on to that wrapper and to a ChangeLocationListener,
 * and wires a GPS button that centres the map on the user. Subclasses build their UI in
 * initUIDelayed and then set up the map in initMap, and both run from a callback the wrapper fires
 * once the view exists. The listener is created in onViewCreated, which Android runs before
 * onStart and onResume, so those calls find it already set.
 */
package com.ik.flightherolib.googlemaps;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.utils.SearchLocation;

public abstract class BaseMapInformationFragment<T extends AbstactInformationActivity<?>> extends BaseInformationFragment<T> {

    public static MapFragmentPhantom getPhantom(BaseMapInformationFragment fragment) {
        return fragment.mapFragment;
    }

    public MapFragmentPhantom mapFragment;
    public ChangeLocationListener changeLocationListener;

    public MapFragmentPhantom getMapFragmentPhantom() {
        return mapFragment;
    }

    public MapView getMapView() {
        return mapFragment.mapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass layout id goes into the wrapper, and the fragment's layout is then switched
        // to the wrapper's layout id. This means getLayoutRes must already return the subclass
        // layout when onCreate runs.
        mapFragment = new MapFragmentPhantom(R.string.map, getLayoutRes());
        setLayoutRes(mapFragment.getLayoutResId());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapFragment.onDestroy();
        changeLocationListener.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
        changeLocationListener.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        changeLocationListener.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        changeLocationListener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        changeLocationListener.onStop();
    }

    public abstract void initMap();
    public abstract void initUIDelayed(LayoutInflater inflater, View root, Bundle savedInstanceState);

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclass setup waits for the wrapper's callback instead of running here. Inside that
        // callback, the subclass views are built before initMap runs.
        mapFragment.initUIDelayed(getActivity().getLayoutInflater(), view, savedInstanceState, new Runnable() {
            @Override
            public void run() {
                initUIDelayed(getActivity().getLayoutInflater(), view, savedInstanceState);
                initMap();
            }
        });
        // onViewCreated can run again for the same fragment when its view is rebuilt. The old
        // listener is torn down first so that it disconnects and leaves the event bus before it is
        // replaced.
        if (changeLocationListener != null)
            changeLocationListener.onDestroy();
        changeLocationListener = new ChangeLocationListener(getInnerActivity());
        mapFragment.setGpsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cached position moves the camera at once. If there is none, a one-shot
                // listener waits for the next position and then makes the same camera move.
                Location location = SearchLocation.getInstance().getLastKnownLocation(v.getContext());
                if (location != null) {

                    final CameraUpdate update = CameraUpdateFactory
                            .newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    getPhantom(BaseMapInformationFragment.this).getMapView().getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.animateCamera(update);
                        }
                    });
                } else {
                    // setMyLocationListener also clears the settings-dialog flag and restarts the
                    // settings check, so each tap can bring up the enable-location dialog again.
                    changeLocationListener.setMyLocationListener(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            final CameraUpdate update = CameraUpdateFactory
                                    .newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                            getPhantom(BaseMapInformationFragment.this).getMapView().getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    googleMap.animateCamera(update);
                                }
                            });
                        }
                    });
                }
            }
        });


    }


}
