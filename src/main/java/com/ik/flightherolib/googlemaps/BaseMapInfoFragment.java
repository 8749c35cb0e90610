/*
 * Base fragment for info screens with a map that delegates the map view and its lifecycle to a
 * MapFragmentPhantom and keeps a ChangeLocationListener for location updates. onCreate hands the
 * title and layout to the phantom and swaps in the phantom's layout. onViewCreated lets the
 * phantom build its UI, then through a callback runs the subclass's initUIDelayed followed by
 * initMap. The GPS button centers the map on the last known location, or, when there is none, on
 * the next location update.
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
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.utils.SearchLocation;

abstract public class BaseMapInfoFragment<T extends AbstractInfoActivity<?>> extends BaseInfoFragment<T> {
    public MapFragmentPhantom mapFragmentPhantom;
    public ChangeLocationListener changeLocationListener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mapFragmentPhantom = new MapFragmentPhantom(getTitleRes(), getLayoutRes());
        // The fragment inflates the phantom's layout; its own layout goes to the phantom.
        setLayoutRes(mapFragmentPhantom.getLayoutResId());
    }

    @Override
    public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Subclass setup runs only when the phantom invokes this callback, UI first, so initMap
        // can rely on views built by initUIDelayed.
        mapFragmentPhantom.initUIDelayed(getActivity().getLayoutInflater(),
                rootView,
                savedInstanceState,
                new Runnable() {
                    @Override
                    public void run() {
                        initUIDelayed(getActivity().getLayoutInflater(), rootView, savedInstanceState);
                        initMap();
                    }
                });

        // A recreated view destroys the old listener before replacing it.
        if (changeLocationListener != null)
            changeLocationListener.onDestroy();
        changeLocationListener = new ChangeLocationListener(getInnerActivity());

        mapFragmentPhantom.setGpsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known fix centers the map now; otherwise the listener set below moves the
                // camera when the next location arrives.
                Location location = SearchLocation.getInstance().getLastKnownLocation(v.getContext());
                if (location != null) {
                    final CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                            location.getLongitude()));

                    if (phantomOf(BaseMapInfoFragment.this) != null)
                        phantomOf(BaseMapInfoFragment.this).getMapView().getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap map) {
                                map.animateCamera(update);
                            }
                        });

                } else {
                    changeLocationListener.setMyLocationListener(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location l) {
                            final CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(),
                                    l.getLongitude()));

                            if (phantomOf(BaseMapInfoFragment.this) != null)
                                phantomOf(BaseMapInfoFragment.this).getMapView().getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap map) {
                                        map.animateCamera(update);
                                    }
                                });
                        }
                    });
                }
            }
        });
    }

    public MapFragmentPhantom getMapFragmentPhantom() {
        return mapFragmentPhantom;
    }

    public MapView getMapView() {
        return mapFragmentPhantom.mapView;
    }

    /**
     * Called from the phantom's delayed callback, before initMap.
     */
    public abstract void initUIDelayed(LayoutInflater inflater, View rootView, Bundle savedInstanceState);

    public abstract void initMap();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The phantom gets destroy, low memory, resume and pause; the location listener also gets
        // start and stop.
        mapFragmentPhantom.onDestroy();
        changeLocationListener.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapFragmentPhantom.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragmentPhantom.onResume();
        changeLocationListener.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragmentPhantom.onPause();
        changeLocationListener.onPause();
    }

    public static MapFragmentPhantom phantomOf(BaseMapInfoFragment fr) {
        return fr.mapFragmentPhantom;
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
}
