/*
 * Applies a prepared camera update once the map reports it has loaded, animating over
 * MapHelper.ANIMATION_DURATION milliseconds. The optional callback runs after the animation
 * finishes or is cancelled, or at once when update is null, so callers can chain steps such as
 * opening an info window.
 */
package com.ik.flightherolib.googlemaps;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class MapLoadedCameraAnimator implements GoogleMap.OnMapLoadedCallback {
    private final CameraUpdate update;
    private final GoogleMap map;
    private final LatLng center;
    @Nullable
    private final GoogleMap.OnMapLoadedCallback callback;

    public MapLoadedCameraAnimator(CameraUpdate update, GoogleMap map, LatLng center,
                                   @Nullable GoogleMap.OnMapLoadedCallback callback) {
        this.update = update;
        this.map = map;
        this.center = center;
        this.callback = callback;
    }

    @Override
    public void onMapLoaded() {
        if (update != null) {
            map.animateCamera(update, MapHelper.ANIMATION_DURATION, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // If a center was given and the animation ended at the map's minimum zoom, the
                    // camera moves onto center at that zoom; otherwise the animated position
                    // stands.
                    if (center != null && map.getCameraPosition().zoom == map.getMinZoomLevel()) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, map.getMinZoomLevel()));
                    }
                    if (callback != null) {
                        callback.onMapLoaded();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onMapLoaded();
                    }
                }
            });
        } else if (callback != null) {
            callback.onMapLoaded();
        }
    }
}
