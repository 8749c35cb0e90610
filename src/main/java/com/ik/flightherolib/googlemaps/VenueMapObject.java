/*
 * Shows a venue as a clustered map item with a fixed marker icon at the venue's point.
 * inflateOnMap binds the base fields and then hands the item to the cluster manager. The renderer
 * supplies the marker later through onClusterItemRendered. destroy removes that marker and drops
 * the references.
 */
package com.ik.flightherolib.googlemaps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.foursquare.models.Venue;

import java.util.ArrayList;
import java.util.List;

public class VenueMapObject extends MapObject {

    public static final int VENUE_MARKER_RES = R.drawable.ic_map_marker;

    public Venue venue;
    public Marker currMarker;

    /**
     * Not assigned: focus and destroy use the inherited mapInflater and marker, which inflateOnMap
     * and the cluster renderer set.
     */
    public MapInflater mapInflater2;

    public VenueMapObject(Venue venue) {
        this.venue = venue;
    }

    public void fillMarkerOptions(MarkerOptions result) {
        result.position(venue.getPoint());
        try {
            result.icon(BitmapDescriptorFactory.fromResource(VENUE_MARKER_RES));
        } catch (OutOfMemoryError ex) {
            // An out-of-memory error while loading the icon is logged, and the options keep their
            // position without a custom icon.
            Log.e(AirportMapObject.class.getName(), ex.getMessage(), ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        mapInflater = null;
        // The marker exists only once the cluster item has been rendered.
        if (marker != null) {
            // The marker is removed from the map before the field is cleared, so no orphan marker
            // stays on screen.
            marker.remove();
        }
        marker = null;
        venue = null;
    }


    public void focus() {
        if (mapInflater != null) {
            // With one location, this centres the map on the venue's point.
            MapHelper.centerMarkersOnScreen(mapInflater.googleMap,
                    getLocations());
        }
    }

    @Override
    public View getInfoWindow() {
        return null;
    }

    @Override
    public View getInfoView() {
        return null;
    }

    public List<LatLng> getLocations() {
        List<LatLng> latLngs = new ArrayList<LatLng>(1);
        latLngs.add(venue.getPoint());
        return latLngs;
    }


    @Override
    public boolean onMarkerClick() {
        return false;
    }

    @Override
    public boolean onInfoWindowClick() {
        return false;
    }

    @Override
    public LatLng getPosition() {
        return venue.getPoint();
    }

    public void inflateOnMap(final MapInflater mapInflater) {
        // The base call runs first, so mapInflater is set before the item reaches the cluster
        // manager; no marker exists yet, so none is registered by id.
        super.inflateOnMap(mapInflater);
        // Venues without a point are never added to the cluster manager, so they get no marker.
        if (venue.getPoint() != null) {
            mapInflater.clusterManager.addItem(this);
        }
    }
}
