/*
 * Draws MapObject items on a GoogleMap through a ClusterManager and MapHelper.MapObjectRenderer,
 * and routes marker, info-window, cluster and map taps back to those items. Every handler resolves
 * the tapped marker through mapObjects by marker id, and clickedMark holds the item whose own info
 * window is always shown. inflateAll clears the map and installs the clustering listeners.
 * updateAll compares a fresh list with mapObjects by flight identifier or airport code, then
 * installs setUpListeners, which sends marker taps straight to the items. Route polylines and
 * airport markers are tracked so that a map tap can remove them.
 */
package com.ik.flightherolib.googlemaps;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.objects.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapInflater {
    public GoogleMap googleMap;
    public FragmentActivity activity;
    public GoogleMap.OnMapClickListener mapClickListener;
    public MarkerClickListener markerClickListener;
    public MapObject clickedMark;
    public ClusterManager<MapObject> clusterManager;
    public MarkerManager.Collection mClusterMarkers;
    public MarkerManager markerManager;

    public MapHelper.MapObjectRenderer renderer;
    /**
     * This is keyed by Marker.getId(); a tapped marker with no entry here is ignored by every
     * handler.
     */
    public Map<String, MapObject> mapObjects = new HashMap<>();
    public final Object lock;
    public List<Polyline> polylines = new ArrayList<>();
    public List<MapObject> airports = new ArrayList<>();

    public MapInflater(FragmentActivity activity, GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
        markerManager = new MarkerManager(googleMap);
        mClusterMarkers = markerManager.newCollection();
        // The cluster manager shares the MarkerManager with mClusterMarkers, so both get their
        // marker taps through the same manager. The cluster manager and the renderer take the
        // application context, not the activity.
        clusterManager = new ClusterManager<>(FlightHero.getInstance(), googleMap, markerManager);
        renderer = new MapHelper.MapObjectRenderer(FlightHero.getInstance(), googleMap, clusterManager);
        clusterManager.setRenderer(renderer);
        lock = new Object();
    }

    public final void setUpClusterListeners() {
        // Clearing the map and the cluster items first means each call starts from an empty map,
        // and polylines drawn earlier are removed too.
        googleMap.clear();
        clusterManager.clearItems();
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                MapObject mapObject = mapObjects.get(marker.getId());
                if (mapObject == null) {
                    return null;
                }
                if (clickedMark == mapObject) {
                    return mapObject.getInfoWindow();
                }
                // The clicked item always gets its own view. Other clustered items return null,
                // and because getInfoContents also returns null, the map falls back to its default
                // info window.
                return mapObject.isShouldBeClustered() ? null : mapObject.getInfoWindow();
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapObject>() {
            @Override
            public boolean onClusterItemClick(MapObject item) {
                // The item is resolved again through its marker id so that clickedMark is the
                // instance stored in mapObjects; an unknown marker is left unconsumed.
                clickedMark = mapObjects.get(item.marker.getId());
                if (clickedMark == null) {
                    return false;
                }
                return clickedMark.onMarkerClick();
            }
        });
        mClusterMarkers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clickedMark = mapObjects.get(marker.getId());
                if (clickedMark == null) {
                    return false;
                }
                return clickedMark.onMarkerClick();
            }
        });
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapObject>() {
            @Override
            public boolean onClusterClick(final Cluster<MapObject> cluster) {
                float currentZoom = googleMap.getCameraPosition().zoom;
                // Each cluster tap zooms in one level at the cluster position, for example from 10
                // to 11; returning false leaves the tap unconsumed.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cluster.getPosition().latitude, cluster.getPosition().longitude), currentZoom + 1));
                return false;
            }
        });
        // ClusterManager is itself a marker click listener and passes taps on to the MarkerManager
        // collections, which is how the two item listeners above are reached.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MapObject mapObject = mapObjects.get(marker.getId());
                if (mapObject != null) {
                    mapObject.onInfoWindowClick();
                }
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map removes route lines and airport markers, drops the selection
                // and stops loading directions before the outside listener sees the tap.
                clearAllPolylinesAndAirports(true);
                clickedMark = null;
                DirectionsHelper.cancelLoading();
                DirectionsHelper.clearAll();
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(latLng);
                }
            }
        });
    }

    public void addAirport(MapObject airportMark) {
        airports.add(airportMark);
    }

    public void addPolyline(Polyline polyline) {
        polylines.add(polyline);
    }

    /**
     * The null checks let this run after destroy(). Polylines are always removed, airport markers
     * only when clearMarks is true, and neither list is emptied.
     */
    public void clearAllPolylinesAndAirports(boolean clearMarks) {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
        if (airports != null && clearMarks) {
            for (MapObject airportMark : airports) {
                if (airportMark.marker != null) {
                    airportMark.marker.remove();
                }
            }
        }
    }

    public void destroy() {
        // Listeners are detached before googleMap is set to null; afterwards the instance cannot
        // be used again because googleMap, airports and polylines are null.
        googleMap.setInfoWindowAdapter(null);
        googleMap.setOnMarkerClickListener(null);
        googleMap.setOnInfoWindowClickListener(null);
        googleMap.clear();
        googleMap = null;
        activity = null;
        mapClickListener = null;
        airports.clear();
        airports = null;
        polylines.clear();
        polylines = null;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public Map<String, MapObject> getMapObjects() {
        // The lock covers only the read of the field; the caller gets the live map, not a copy.
        synchronized (lock) {
            return mapObjects;
        }
    }

    public Marker getMarkerToMapObject(MapObject mapObject) {
        // The renderer knows markers only for items drawn singly; otherwise mClusterMarkers is
        // searched for a marker at exactly the item's position, and null is returned if neither
        // finds one.
        Marker googleMapMarker = renderer.getMarker(mapObject);
        if (googleMapMarker == null) {
            for (Marker marker : mClusterMarkers.getMarkers()) {
                if (marker.getPosition().equals(mapObject.getPosition())) {
                    return marker;
                }
            }
        }
        return googleMapMarker;
    }

    public void inflate(MapObject singleMarker) {
        // This goes through inflateAll, which clears the map first, so any items already shown are
        // removed.
        List<MapObject> markers = new ArrayList<>(1);
        markers.add(singleMarker);
        inflateAll(markers);
    }

    public void inflateAll(final List<? extends MapObject> list) {
        setUpClusterListeners();
        for (int i = 0; i < list.size(); i++) {
            MapObject itemModel = list.get(i);
            if (itemModel != null) {
                itemModel.inflateOnMap(this);
            }
        }
        // A single cluster() call after all items are inflated recomputes the clusters once rather
        // than per item.
        clusterManager.cluster();
    }

    public void openInfoWindow(final MapObject clickedMark) {
        // The camera fits the item's locations at the current zoom, and 500 ms after the map
        // reports loaded the info window opens if the item has a marker. new Handler() binds to
        // the calling thread's looper, so this must run on a looper thread.
        MapHelper.centerMarkersOnScreen(googleMap, clickedMark.getLocations(), MapHelper.MARKERS_PADDING, null, googleMap.getCameraPosition().zoom, new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickedMark.marker != null) {
                            MapInflater.this.clickedMark = clickedMark;
                            clickedMark.marker.showInfoWindow();
                        }
                    }
                }, 500);
            }
        });
        // If a marker already exists, the window opens at once; otherwise a second fit one zoom
        // level deeper is scheduled, and its loaded callback replaces the one set just above.
        if (clickedMark.marker != null) {
            this.clickedMark = clickedMark;
            clickedMark.marker.showInfoWindow();
        } else {
            MapHelper.centerMarkersOnScreen(googleMap, clickedMark.getLocations(), MapHelper.MARKERS_PADDING, null, googleMap.getCameraPosition().zoom + 1, new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickedMark.marker != null) {
                                MapInflater.this.clickedMark = clickedMark;
                                clickedMark.marker.showInfoWindow();
                            }
                        }
                    }, 500);
                }
            });
        }
    }

    public void setMarkerClickListener(MarkerClickListener markerClickListener) {
        this.markerClickListener = markerClickListener;
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    /**
     * Unlike setUpClusterListeners, this keeps the current markers and sets the map's marker click
     * listener directly, so marker taps no longer pass through the cluster manager.
     */
    public void setUpListeners() {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                MapObject mapObject = mapObjects.get(marker.getId());
                if (mapObject == null) {
                    return null;
                }
                if (clickedMark == mapObject) {
                    return mapObject.getInfoWindow();
                }
                return mapObject.isShouldBeClustered() ? null : mapObject.getInfoWindow();
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MapObject mapObject = mapObjects.get(marker.getId());
                if (mapObject != null) {
                    mapObject.onInfoWindowClick();
                }
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clickedMark = mapObjects.get(marker.getId());
                // The outside listener hears about every tap and receives null when the marker has
                // no entry in mapObjects.
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(clickedMark);
                }
                if (clickedMark == null) {
                    return false;
                }
                return clickedMark.onMarkerClick();
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clickedMark = null;
                DirectionsHelper.cancelLoading();
                DirectionsHelper.clearAll();
                clearAllPolylinesAndAirports(true);
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(latLng);
                }
            }
        });
    }

    /**
     * Re-inflates one item without clearing the map or reclustering.
     */
    public void update(MapObject marker) {
        marker.inflateOnMap(this);
    }

    public void updateAll(final List<? extends MapObject> updatedList) {
        // First pass: collect existing flights and airports that have no counterpart in
        // updatedList.
        final List<MapObject> markersToDelete = new ArrayList<>();
        MapObject itemModel;
        for (String key : mapObjects.keySet()) {
            itemModel = mapObjects.get(key);
            boolean toDelete = true;
            // A flight without an identifier can never be matched, so it is always deleted.
            if (itemModel instanceof FlightPositionMapObject && TextUtils.isEmpty(((FlightPositionMapObject) itemModel).mFlight.flightRecord.identifier)) {
                markersToDelete.add(itemModel);
                continue;
            }
            for (MapObject updateModel : updatedList) {
                if (itemModel instanceof FlightPositionMapObject && updateModel instanceof FlightPositionMapObject) {
                    FlightPositionMapObject flightItemModel = (FlightPositionMapObject) itemModel;
                    FlightPositionMapObject flightUpdateModel = (FlightPositionMapObject) updateModel;
                    if (TextUtils.isEmpty(flightUpdateModel.mFlight.flightRecord.identifier)) {
                        continue;
                    }
                    if (flightItemModel.mFlight.flightRecord.identifier.equals(flightUpdateModel.mFlight.flightRecord.identifier)) {
                        toDelete = false;
                        break;
                    }
                }
                if (itemModel instanceof AirportMapObject && updateModel instanceof AirportMapObject) {
                    AirportMapObject airportMapObject = (AirportMapObject) itemModel;
                    AirportMapObject airportUpdateModel = (AirportMapObject) updateModel;
                    // Matching codes keep an airport, and so does any update airport marked
                    // customMarker; if updatedList holds such an airport, every existing airport
                    // is kept.
                    if (airportMapObject.mAirport.code.equals(airportUpdateModel.mAirport.code) || airportUpdateModel.customMarker) {
                        toDelete = false;
                        break;
                    }
                }
            }
            if (toDelete && (itemModel instanceof FlightPositionMapObject || itemModel instanceof AirportMapObject)) {
                // An item at the same position as clickedMark is kept even without a counterpart.
                if (clickedMark == null || !itemModel.getPosition().equals(clickedMark.getPosition())) {
                    markersToDelete.add(itemModel);
                }
            }
        }
        // Second pass: reuse existing objects where possible and inflate the rest.
        for (MapObject updateModel : updatedList) {
            boolean isExist = false;
            for (String key : mapObjects.keySet()) {
                itemModel = mapObjects.get(key);
                if (itemModel instanceof FlightPositionMapObject && updateModel instanceof FlightPositionMapObject) {
                    FlightPositionMapObject flightItemModel = (FlightPositionMapObject) itemModel;
                    FlightPositionMapObject flightUpdateModel = (FlightPositionMapObject) updateModel;
                    if (TextUtils.isEmpty(flightUpdateModel.mFlight.flightRecord.identifier)) {
                        continue;
                    }
                    if (flightItemModel.mFlight.flightRecord.identifier.equals(flightUpdateModel.mFlight.flightRecord.identifier)) {
                        // An existing marker is reused unless it has moved without a marker or needs a new icon without one
                        isExist = itemModel.getPosition().equals(updateModel.getPosition()) || itemModel.marker != null;
                        // When the plane icon changes, an existing marker gets the new icon in
                        // place; a flight with no marker is instead treated as new and drawn from
                        // the update object.
                        if (flightItemModel.getPlaneRes() != flightUpdateModel.getPlaneRes()) {
                            if (itemModel.marker != null) {
                                itemModel.marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(FlightHero.getInstance().getResources(), flightUpdateModel.getPlaneRes())));
                            } else {
                                isExist = false;
                            }
                        }
                        if (isExist) {
                            // The existing object keeps its identity and takes the new flight
                            // data, but its earlier thumbnails carry over when they are non-empty.
                            Position thumbNailsKeeper = flightItemModel.mFlight.flightRecord;
                            flightItemModel.mFlight = flightUpdateModel.mFlight;
                            if (!thumbNailsKeeper.thumbNails.isEmpty()) {
                                flightItemModel.mFlight.flightRecord.thumbNails = thumbNailsKeeper.thumbNails;
                            }
                            itemModel.inflateOnMap(this);
                            // If this flight is the selected one, clickedMark is pointed at the
                            // kept object and its direction and info view are redrawn.
                            if (clickedMark != null && clickedMark instanceof FlightPositionMapObject && ((FlightPositionMapObject) clickedMark).mFlight.flightRecord.identifier.equals(flightItemModel.mFlight.flightRecord.identifier)) {
                                clickedMark = itemModel;
                                ((FlightPositionMapObject) clickedMark).drawDirection(true);
                                ((FlightPositionMapObject) clickedMark).getInfoView();
                            }
                            break;
                        }
                    }
                }
                if (itemModel instanceof AirportMapObject && updateModel instanceof AirportMapObject) {
                    AirportMapObject airportMapObject = (AirportMapObject) itemModel;
                    AirportMapObject airportUpdateModel = (AirportMapObject) updateModel;
                    // Airports matched by code count as existing and are left untouched; nothing
                    // is copied from the update.
                    if (airportMapObject.mAirport.code.equals(airportUpdateModel.mAirport.code)) {
                        isExist = true;
                        break;
                    }
                }
            }
            // Unmatched flights and airports are drawn from the update object itself, which
            // becomes the live instance; other MapObject types in updatedList are skipped.
            if (!isExist && (updateModel instanceof FlightPositionMapObject || updateModel instanceof AirportMapObject)) {
                updateModel.inflateOnMap(this);
                if (updateModel instanceof FlightPositionMapObject) {
                    onFlightPositionUpdate((FlightPositionMapObject) updateModel);
                    updateModel.inflateOnMap(this);
                }
            }
        }
        // Third pass, run after inflating: it removes each collected marker, then the map entry by
        // value, and values().remove drops only the first entry holding that object.
        for (MapObject modelToDelete : markersToDelete) {
            if (modelToDelete != null) {
                if (modelToDelete.marker != null) {
                    modelToDelete.marker.remove();
                    modelToDelete.marker = null;
                }
                mapObjects.values().remove(modelToDelete);
            }
        }
        // Ends by replacing the clustering listeners installed by inflateAll with the direct
        // listener set.
        setUpListeners();
    }

    public final void onFlightPositionUpdate(FlightPositionMapObject fmo) {
    }

    /**
     * Called with the resolved item, or null, for each marker tap while setUpListeners is active.
     */
    public interface MarkerClickListener {
        void onMarkerClick(MapObject marker);
    }
}
