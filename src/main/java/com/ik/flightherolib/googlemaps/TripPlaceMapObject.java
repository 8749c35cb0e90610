/*
 * Places a single trip stop on the map, reading its position, type icon and order from a
 * TripItemWrapper. The marker icon is built by inflating marker_layout. That layout gets the
 * normal or selected pin, the place type icon and a 1-based serial number, and is then rendered to
 * a bitmap. inflateOnMap adds the marker at once, so the base class can register it by marker id.
 * Marker clicks are passed to the supplied listener.
 */
package com.ik.flightherolib.googlemaps;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.TripItemWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TripPlaceMapObject extends MapObject {

    public TripItemWrapper wrapper;
    public OnMarkerClickListener onMarkerClickListener;

    /**
     * Sorts in ascending order of wrapper.position, so a stop at position 2 comes before one at
     * position 5.
     */
    public static Comparator<TripPlaceMapObject> compareBySerial = new Comparator<TripPlaceMapObject>() {
        @Override
        public int compare(TripPlaceMapObject lhs, TripPlaceMapObject rhs) {
            return Integer.valueOf(lhs.wrapper.position).compareTo(Integer.valueOf(rhs.wrapper.position));
        }
    };

    public static Comparator<TripPlaceMapObject> getCompareBySerial() {
        return compareBySerial;
    }

    /**
     * fillMarkerOptions reads this flag, so markers built later pick up the current selection.
     */
    public boolean selected = false;

    public TripPlaceMapObject(final TripItemWrapper wrapper, final OnMarkerClickListener onMarkerClickListener, boolean shouldBeClustered) {
        super();
        this.wrapper = wrapper;
        this.shouldBeClustered = shouldBeClustered;
        this.onMarkerClickListener = onMarkerClickListener;
    }

    @Override
    public void fillMarkerOptions(MarkerOptions result) {
        // The position is set outside the try, so a failed icon build still leaves a positioned
        // marker with the default icon.
        result.position(wrapper.getPosition());
        try {
            result.icon(createMarkerIcon(selected));
            // The map point sits at the horizontal centre, 70% of the way down the icon.
            result.anchor(0.5f, 0.7f);
            result.zIndex(0.0f);
        } catch (OutOfMemoryError ex) {
            Log.e(TripPlaceMapObject.class.getName(), ex.getMessage(), ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Only the references are cleared here; the marker itself is not removed.
        wrapper = null;
        onMarkerClickListener = null;
    }

    @Override
    public void focus() {
        if (mapInflater != null) {
            // newLatLng moves the centre and keeps the current zoom; focus does nothing until
            // inflateOnMap has set mapInflater.
            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(getPosition());
            mapInflater.googleMap.animateCamera(cameraPosition);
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

    @Override
    public List<LatLng> getLocations() {
        List<LatLng> latLngs = new ArrayList<>(1);
        latLngs.add(wrapper.getPosition());
        return latLngs;
    }

    @Override
    public boolean onInfoWindowClick() {
        return false;
    }

    @Override
    public LatLng getPosition() {
        return wrapper.getPosition();
    }

    @Override
    public void inflateOnMap(MapInflater mapInflater) {
        // Without a position the whole call is skipped, so mapInflater stays null and focus has no
        // effect.
        if (wrapper.getPosition() != null) {
            // In both branches the marker is assigned before super.inflateOnMap runs, which lets
            // the base class register it by id.
            if (!shouldBeClustered) {
                this.marker = mapInflater.mClusterMarkers.addMarker(getMarkerOptions());
            } else {
                this.marker = mapInflater.getGoogleMap().addMarker(getMarkerOptions());
            }

            super.inflateOnMap(mapInflater);
        }
    }

    @Override
    public boolean shouldRenderAsCluster(int zoomLevel) {
        // Overrides the base threshold: 4 gives true, 3 gives false.
        return zoomLevel > 3;
    }

    @Override
    public boolean onMarkerClick() {
        if (onMarkerClickListener != null) {
            onMarkerClickListener.onMarkerClick(this);
        }
        // False tells the caller the click was not consumed, even after the listener has run.
        return false;
    }

    /**
     * Only the icon is returned; the caller must apply it to the marker for the change to show.
     */
    public BitmapDescriptor updateSelected(boolean value) {
        this.selected = value;
        return createMarkerIcon(selected);
    }

    public final BitmapDescriptor createMarkerIcon(boolean selected) {
        final LayoutInflater inflater = (LayoutInflater) FlightHero.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on every call, using the application-level inflater with no
        // parent.
        final View markerLayout = inflater.inflate(R.layout.marker_layout, null);
        final TextView serialNumber = (TextView) markerLayout.findViewById(R.id.serial_number);
        final ImageView mainMarker = (ImageView) markerLayout.findViewById(R.id.main_marker);
        final ImageView icnType = (ImageView) markerLayout.findViewById(R.id.icn_type);

        mainMarker.setImageResource(selected ? R.drawable.marker_selected : R.drawable.marker_normal);
        icnType.setImageResource(wrapper.getPlaceTypeIcon());
        // Position 0 is shown as "1". A negative position hides the number, but INVISIBLE keeps
        // its space, so the icon size stays the same.
        if (wrapper.position >= 0) {
            serialNumber.setText(wrapper.position + 1 + "");
            serialNumber.setVisibility(View.VISIBLE);
        } else {
            serialNumber.setVisibility(View.INVISIBLE);
        }

        return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerLayout));
    }

    public interface OnMarkerClickListener {
        void onMarkerClick(TripPlaceMapObject tripPlaceMapObject);
    }
}
