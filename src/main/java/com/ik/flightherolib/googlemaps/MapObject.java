/*
 * Base type for items shown on a Google Map, each of which is also a cluster item; subclasses
 * supply the marker options, views, locations, focus, clean-up and click handling. inflateOnMap
 * binds the item to a MapInflater, builds its DirectionsHelper and layout inflater, and registers
 * the item in the inflater's mapObjects by marker id. That registration happens only if a subclass
 * has already put a marker in place. A marker supplied later through onClusterItemRendered is only
 * stored. The class also renders views to bitmaps, rotates bitmap resources, interpolates floats
 * and LatLngs for animators, and reads the map directions and traffic preferences.
 */
package com.ik.flightherolib.googlemaps;

import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.utils.UserPreferences;

import java.util.List;

public abstract class MapObject implements ClusterItem {

    public DirectionsHelper directionsHelper;

    public Marker marker;

    public LayoutInflater layoutInflater;

    public boolean shouldBeClustered = true;

    public boolean radarObject = false;

    public MapInflater mapInflater;

    public abstract void fillMarkerOptions(MarkerOptions result);

    public abstract View getInfoWindow();

    public abstract View getInfoView();

    public abstract List<LatLng> getLocations();

    public abstract void destroy();

    public abstract void focus();

    public abstract boolean onInfoWindowClick();

    public abstract boolean onMarkerClick();

    /**
     * Returns true only when the argument is above 1, so 2 gives true and 1 gives false;
     * subclasses may raise the threshold.
     */
    public boolean shouldRenderAsCluster(int zoomLevel) {
        return zoomLevel > 1;
    }

    public Bitmap createDrawableFromView(View view) {
        // UNSPECIFIED lets the view take its natural size, and layout must follow so that draw has
        // bounds; a view that measures to zero width or height makes createBitmap throw.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public MapInflater getMapInflater() {
        return mapInflater;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * A new options object is built on each call, so it reflects the subclass state at that
     * moment.
     */
    public MarkerOptions getMarkerOptions() {
        MarkerOptions mo = new MarkerOptions();
        fillMarkerOptions(mo);
        return mo;
    }

    public void inflateOnMap(final MapInflater mapInflater) {
        this.mapInflater = mapInflater;
        this.directionsHelper = new DirectionsHelper(mapInflater.googleMap);
        layoutInflater = LayoutInflater.from(mapInflater.activity);

        // Subclasses that add their marker before calling this method are registered by marker id
        // here; with no marker yet, nothing is registered.
        if (this.marker != null) {
            mapInflater.mapObjects.put(marker.getId(), this);
        }
    }

    public boolean isShouldBeClustered() {
        return shouldBeClustered;
    }

    public void onClusterItemRendered(Marker mrk) {
        this.marker = mrk;
    }

    /**
     * Any stored value above zero means on, while zero or a negative value means off.
     */
    public static boolean isDirectionsEnabled() {
        return UserPreferences.getUiData("map_directions") > 0;
    }

    public static boolean isTrafficEnabled() {
        return UserPreferences.getUiData("map_traffic") > 0;
    }

    /**
     * Returns the rotated copy. If rotation fails after decoding, it returns the unrotated source,
     * and if decoding itself fails it returns null.
     */
    public Bitmap rotateBitmap(int resource, double angle) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(FlightHero.getInstance().getResources(), resource);
            // The output keeps the source size, so a rotation such as 45 degrees clips the corners
            // of the image.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotatedBitmap);
            // For a 48x48 source the pivot is (23, 23).
            canvas.rotate((float) angle, bitmap.getWidth() / 2 - 1, bitmap.getHeight() / 2 - 1);
            canvas.drawBitmap(bitmap, 0, 0, null);
            return rotatedBitmap;
        } catch (OutOfMemoryError ex) {
            Log.e(MapObject.class.getName(), ex.getMessage(), ex);
        } catch (Exception ex) {
            Log.w(MapObject.class.getName(), ex.toString(), ex);
        }
        return bitmap;
    }

    public MapObject setRadarObject(boolean value) {
        this.radarObject = value;
        return this;
    }

    public void setShouldBeClustered(boolean value) {
        this.shouldBeClustered = value;
    }

    public class MyFloatEvaluator implements TypeEvaluator<Float> {
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // Linear interpolation: from 10 to 30 at fraction 0.25 this gives 10 + 0.25 * 20 = 15.
            return startValue + fraction * (endValue - startValue);
        }
    }

    public class LatLngEvaluator implements TypeEvaluator<LatLng> {
        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            // Latitude and longitude are interpolated separately and linearly, so halfway from (0,
            // 0) to (10, 20) gives (5, 10).
            return new LatLng(startValue.latitude + (fraction * (endValue.latitude - startValue.latitude)),
                    startValue.longitude + (fraction * (endValue.longitude - startValue.longitude)));
        }
    }
}
