package com.ik.flightherolib.googlemaps;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the map camera between visits in the "MapTarget" preferences, under the keys
 * information/MapFragmentPhantom uses too, so both map screens reopen where the user left.
 */
public class MapStateManager {
    public static final String PREFS_NAME = "MapTarget";
    private static final String LATITUDE = "TargetLat";
    private static final String LONGITUDE = "TargetLng";
    private static final String ZOOM = "Zoom";
    private static final String TILT = "Tilt";
    private static final String BEARING = "Bearing";

    private final SharedPreferences preferences;

    public MapStateManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the map's current camera; a map not ready yet stores nothing. */
    public void saveMapState(GoogleMap map) {
        if (map == null) {
            return;
        }
        CameraPosition position = map.getCameraPosition();
        preferences.edit()
                .putFloat(LATITUDE, (float) position.target.latitude)
                .putFloat(LONGITUDE, (float) position.target.longitude)
                .putFloat(ZOOM, position.zoom)
                .putFloat(TILT, position.tilt)
                .putFloat(BEARING, position.bearing)
                .apply();
    }

    /** The stored camera, or null when none was stored yet. */
    public CameraPosition getSavedCameraPosition() {
        float zoom = preferences.getFloat(ZOOM, -1);
        if (zoom <= 0) {
            return null;
        }
        LatLng target = new LatLng(preferences.getFloat(LATITUDE, 0), preferences.getFloat(LONGITUDE, 0));
        return new CameraPosition(target, zoom, preferences.getFloat(TILT, 0), preferences.getFloat(BEARING, 0));
    }
}
