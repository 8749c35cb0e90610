/*
 * Moves the map camera so a set of coordinates fits on screen, and supplies the cluster renderer
 * for MapObject items. Camera updates are built here but handed to MapLoadedCameraAnimator through
 * the map's loaded callback, so they run only once the map reports it has loaded. The renderer
 * records the zoom at each camera idle. It uses that zoom, together with each item's own answer,
 * to decide whether a group of items is drawn as one cluster.
 */
package com.ik.flightherolib.googlemaps;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CameraIdleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for all map related operations
 */
public class MapHelper {
    public static final int ANIMATION_DURATION = 400;
    public static final int MARKERS_BETWEEN_TWO_POINTS_PADDING = 100;
    public static final float ZOOM_LEVEL = 12f;
    /**
     * This is read from the application's resources during class initialization, so
     * FlightHero.getInstance() must return an instance before MapHelper is first used.
     */
    public static final int MARKERS_PADDING = FlightHero.getInstance().getResources().getDimensionPixelOffset(R.dimen.map_padding);

    /**
     * Centers all markers on the screen
     *
     * @param markers list of markers
     */
    public static void centerMarkersOnScreen(GoogleMap map, List<LatLng> markers) {
        centerMarkersOnScreen(map, markers, MARKERS_PADDING, null, ZOOM_LEVEL, null);
    }

    // 111111 is roughly the number of metres per degree of latitude
    public static LatLng[] coordinateRectangle(LatLng position, int radius) {
        // Returns four points at radius metres from position, in the order north, east, south,
        // west.
        final LatLng[] latLngArray = new LatLng[4];
        final double lat = radius / 111111.0;
        // The longitude step is scaled by 1/cos(latitude) because meridians converge; radius 1000
        // at latitude 60 gives about 0.009 degrees of latitude and, with cos 60 = 0.5, about 0.018
        // degrees of longitude.
        final double lng = radius / (111111.0 * Math.cos(Math.toRadians(position.latitude)));
        latLngArray[0] = new LatLng(position.latitude + lat, position.longitude);
        latLngArray[1] = new LatLng(position.latitude, position.longitude + lng);
        latLngArray[2] = new LatLng(position.latitude - lat, position.longitude);
        latLngArray[3] = new LatLng(position.latitude, position.longitude - lng);
        return latLngArray;
    }

    /**
     * Centers all markers on the screen
     *
     * @param markers list of markers
     * @param padding screen padding
     * @param center  a point to center the map
     */
    public static void centerMarkersOnScreen(GoogleMap map, List<LatLng> markers, int padding, LatLng center, float zoomLevel, GoogleMap.OnMapLoadedCallback callback) {
        // Null entries are skipped here, but they still count toward markers.size() in the
        // single-point check below.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng marker : markers) {
            if (marker != null) {
                builder.include(marker);
            }
        }

        CameraUpdate cu;
        // A single point has no extent to fit, so the camera aims at it with zoomLevel instead of
        // using bounds.
        if (markers.size() == 1) {
            cu = CameraUpdateFactory.newLatLngZoom(markers.get(0), zoomLevel);
        } else {
            try {
                // LatLngBounds.Builder.build() throws when no point was included, for example for
                // an empty list; the method then returns without moving the camera.
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Nothing moves yet: the update runs when the map fires its loaded callback, and this call
        // replaces any loaded callback set earlier.
        map.setOnMapLoadedCallback(new MapLoadedCameraAnimator(cu, map, center, callback));
    }

    /**
     * Custom renderer for {@link MapObject} items
     */
    public static class MapObjectRenderer extends DefaultClusterRenderer<MapObject> {
        public GoogleMap map;
        /**
         * Holds the zoom from the last camera idle; it is 0 until the first idle, so until then
         * the zoom limit below never blocks clustering.
         */
        public float currentZoom = 0;

        public MapObjectRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
            super(context, map, clusterManager);
            this.map = map;
            // This takes the map's single camera idle slot, so the renderer itself forwards idle
            // events to the cluster manager so that it reclusters, then posts a CameraIdleEvent.
            this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    currentZoom = MapObjectRenderer.this.map.getCameraPosition().zoom;
                    clusterManager.onCameraIdle();
                    BusProvider.post(new CameraIdleEvent());
                }
            });

        }

        @Override
        public boolean shouldRenderAsCluster(Cluster<MapObject> cluster) {
            if (cluster.getSize() > 1) {
                // Only the first item decides; a 5-item cluster at zoom 16 is drawn as a cluster
                // if that item agrees, while at zoom 17 or above every cluster is drawn as
                // separate markers.
                return new ArrayList<>(cluster.getItems()).get(0).shouldRenderAsCluster(cluster.getSize()) && (currentZoom < 17f);
            }
            return false;
        }

        @Override
        public void onBeforeClusterItemRendered(MapObject item, MarkerOptions markerOptions) {
            item.fillMarkerOptions(markerOptions);
        }

        @Override
        public void onClusterItemRendered(MapObject item, Marker marker) {
            item.onClusterItemRendered(marker);
        }
    }
}
