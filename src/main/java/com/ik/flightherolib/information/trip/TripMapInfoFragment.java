/*
 * Shows a trip's places as map markers joined by lines inside a TripInfoActivity. setTrip builds
 * one marker object per displayed place and, once the Google map is ready, inflates them, fits the
 * camera and draws lines between consecutive places. At most one marker is selected at a time: a
 * marker click highlights it and expands the host's info panel. A map click or an info-window
 * close event on the Otto bus clears it. The fragment is on the bus from onCreate to onDestroy and
 * asks for fine location on each resume, enabling the my-location layer when the permission event
 * arrives.
 */
package com.ik.flightherolib.information.trip;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnInfoWindowMapCloseEvent;
import com.ik.flightherolib.googlemaps.MapHelper;
import com.ik.flightherolib.googlemaps.MapInflater;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.googlemaps.TripPlaceMapObject;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * To display trips as map on TripInfoActivity
 */
public class TripMapInfoFragment extends BaseFragment implements TripPlaceMapObject.OnMarkerClickListener {

    /**
     * Null until the map is ready; code that reads it directly relies on running only after that.
     */
    public MapInflater mapInflater;

    public MapFragmentPhantom mapFragment=new MapFragmentPhantom(false,false,true);

    public TripItem trip;

    /**
     * The marker currently drawn as selected, or null; kept so the previous one can be
     * unhighlighted.
     */
    public TripPlaceMapObject selectedPlace;

    /**
     * Kept in trip display order, which sets the order in which lines connect the places.
     */
    public List<TripPlaceMapObject> placeObjects = new ArrayList<>();

    /**
     * Holds the lines drawn so far so a redraw can remove them first.
     */
    public List<Polyline> polylines = new ArrayList<>();

    public TripPlaceMapObject clickedPlace;


    public static TripMapInfoFragment newInstance() {
        return new TripMapInfoFragment();
    }

    @Subscribe
    public void clearMarker(OnInfoWindowMapCloseEvent event) {
        if (selectedPlace != null) {
            // The marker is swapped back to its normal icon before the reference is dropped, or it
            // would stay highlighted.
            selectedPlace.marker.setIcon(selectedPlace.updateSelected(false));
            selectedPlace = null;
        }
    }

    /**
     * is called when user clicks on a place marker in map
     */
    @Override
    public void onMarkerClick(final TripPlaceMapObject placeObject) {
        clickedPlace = placeObject;
        // The new marker is highlighted first and the old one reset after, so clicking the already
        // selected marker leaves it highlighted.
        placeObject.marker.setIcon(placeObject.updateSelected(true));
        if (selectedPlace != null) {
            selectedPlace.marker.setIcon(selectedPlace.updateSelected(false));
        }
        selectedPlace = placeObject;
        ((TripInfoActivity) getActivity()).expandInfoMenu(clickedPlace.wrapper, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mapInflater.getGoogleMap() != null) {
                    // After the panel finishes opening, the bottom map padding is set to the
                    // panel's height so the focused marker is not hidden behind it.
                    mapInflater.getGoogleMap().setPadding(0, 0, 0, ((TripInfoActivity) getActivity()).getInfoHeight());
                }
                placeObject.focus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe methods to receive info-window close and location permission
        // events.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_trip_map, container, false);
        // The phantom map fragment creates and manages the map view within this layout.
        mapFragment.initUI((TripInfoActivity)getActivity(),rootView,savedInstanceState);
        mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapInflater = new MapInflater(getActivity(), googleMap);

                Location location = FlightHero.getLocation();
                if (location != null) {
                    // Starts at the user's location at zoom 15; if places exist,
                    // centerCameraOnPlaces below moves the camera to them.
                    mapInflater.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            location.getLatitude(), location.getLongitude()), 15));
                }

                if (mapInflater != null) {
                    // Covers a setTrip that ran before the map was ready: its marker objects were
                    // only stored, and are placed here.
                    mapInflater.inflateAll(placeObjects);
                    centerCameraOnPlaces();
                    drawPolylines();
                }
                mapInflater.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        ((TripInfoActivity) getActivity()).collapseInfoMenu();
                        if (selectedPlace != null) {
                            selectedPlace.marker.setIcon(selectedPlace.updateSelected(false));
                            selectedPlace = null;
                        }
                    }
                });
            }
        });

        return rootView;
    }

    public void onLocationChanged(Location location) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                location.getLongitude()), 15);
        // Reads mapInflater directly, so this must only run after the map callback has created it.
        if (mapInflater.getGoogleMap() != null) {
            mapInflater.getGoogleMap().animateCamera(update);
        }
    }

    @Subscribe
    public void onRequestPermissionResult(AccessFineLocationEvent event) {
        if (mapFragment.getMapView() != null) {
            mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Runs only after a location permission event, when the my-location layer can
                    // be turned on.
                    googleMap.setMyLocationEnabled(true);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the lines on every resume so their colors match the current time; the permission
        // request follows.
        drawPolylines();
        PermissionsHelper.requestPermissionsIfNeed((TripInfoActivity) getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
    }


    public void openSettings() {
        if (mapFragment!=null){
            mapFragment.openSettings();
        }
    }

    /**
     * set trip to fragment
     */
    public void setTrip(TripItem trip) {
        // A null trip is ignored. Otherwise the selection is reset and the marker list rebuilt so
        // no stale object remains from the previous trip.
        if (trip != null) {
            this.trip = trip;
            selectedPlace = null;
            placeObjects.clear();
            for (TripItemWrapper wrapper : this.trip.getPlacesToDisplay()) {
                placeObjects.add(new TripPlaceMapObject(wrapper, TripMapInfoFragment.this, false));
            }
            // Before the map is ready only the list is filled; onMapReady places the markers
            // later.
            if (mapInflater != null) {
                mapInflater.inflateAll(placeObjects);
                centerCameraOnPlaces();
                drawPolylines();
            }
        }
    }

    /**
     * make zoom of start camera position auto detect
     */
    public final void centerCameraOnPlaces() {
        List<LatLng> latLngs = new ArrayList<>();
        // With places, the camera fits all their positions. With none, it falls back to the user's
        // location at zoom 15, or stays where it is if no location is known.
        if (!placeObjects.isEmpty()) {
            for (final MapObject object : placeObjects) {
                latLngs.add(object.getPosition());
            }
            MapHelper.centerMarkersOnScreen(mapInflater.getGoogleMap(), latLngs);
        } else {
            Location location = FlightHero.getLocation();
            if (location != null) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), 15);
                mapInflater.getGoogleMap().animateCamera(update);
            }
        }

    }

    /**
     * draw polyline between markers
     */
    public final void drawPolylines() {
        // Skipped when detached, since the colors and the dp conversion need the activity and its
        // resources.
        if (getActivity() != null) {
            if (!placeObjects.isEmpty()) {
                // Converts 6 dp to pixels; e.g. at density 2.0 the line is 12 px wide.
                final float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // the lines of a draw still waiting for the map go too
                        for (Polyline polyline : polylines) {
                            polyline.remove();
                        }
                        TripPlaceMapObject previosPlaceObject = null;
                        for (TripPlaceMapObject placeObject : placeObjects) {
                            if (previosPlaceObject!= null) {
                                // Each line runs from the previous place to the current one. It is
                                // deep sky blue when the current place's date is already past, and
                                // pale blue otherwise.
                                polylines.add(googleMap.addPolyline(new PolylineOptions()
                                        .add(previosPlaceObject.getPosition(), placeObject.getPosition())
                                        .width(lineWidth)
                                        .color(placeObject.wrapper.getDate().before(new Date()) ? ContextCompat.getColor(getActivity(), R.color.deep_sky_blue)
                                                : ContextCompat.getColor(getActivity(), R.color.pale_blue))
                                        .geodesic(true)));

                            }
                            // The first place only sets the start point, so n places give n-1
                            // lines.
                            previosPlaceObject = placeObject;
                        }
                    }
                });

            }
        }
    }
}
