/*
 * Wraps a Google Play services location client for one activity. It connects on start, checks the
 * device location settings, may show the system dialog asking the user to enable location, and
 * delivers positions to two callbacks. OnLocationUpdateListener gets the first position, then each
 * one at least 100 m from the stored one, plus the stored one whenever fetchLastLocation finds it.
 * locationListener is one-shot and is cleared after its first delivery. Callers pass lifecycle
 * calls on in order: onStart connects, onConnected starts the settings check, onPause and onResume
 * remove and restart updates, onStop disconnects, and onDestroy also leaves the event bus.
 */
package com.ik.flightherolib.googlemaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.UserPreferences;
import com.squareup.otto.Subscribe;

public class ChangeLocationListener implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public Activity activity;

    public interface OnLocationUpdateListener {
        public void onLocationUpdate(Location loc);
    }

    public interface OnUserCancelRequest {
        public void onCancelled();
    }

    /**
     * Static, so it holds the client of the most recently created instance.
     */
    public static GoogleApiClient googleApiClient;

    private final GoogleApiClient client;

    /**
     * Key in the user_settings preferences that records whether the enable-location dialog was
     * already shown. It is set just before the dialog opens and cleared by setMyLocationListener.
     */
    public final static String IS_DIALOG_SHOWED = "is_dialog_showed";


    /**
     * When false, a settings check that needs the user's action skips the dialog and goes straight
     * to the cancel callback.
     */
    public boolean requestGpsEnable = true;
    /**
     * Request code for the settings dialog. onActivityResult reacts only to results carrying this
     * code.
     */
    public final static int REQUEST_CHECK_SETTINGS = 1234;

    public OnLocationUpdateListener onLocationUpdateListener;
    public OnUserCancelRequest userCancelRequest;
    public LocationListener locationListener;

    public Location lastLocation;

    public ChangeLocationListener(Activity act) {
        // Registers on the bus so that ActivityResultEvent reaches onActivityResultReceived. Only
        // onDestroy unregisters, so each instance must get onDestroy once it is finished with.
        BusProvider.register(this);
        client = new GoogleApiClient.Builder(act)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient = client;
        this.activity = act;
    }

    @Subscribe
    public void onActivityResultReceived(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }


    /**
     * RESULT_OK means the user enabled location: the stored position, if any, is sent first, and
     * fetchLastLocation then reads a fresh one, so the update listener can hear twice.
     * RESULT_CANCELED saves cancel_enable_gps as 1, which stops startLocationUpdates from showing
     * the dialog while that value reads 1 or more. Other request and result codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if(lastLocation != null && onLocationUpdateListener != null) {
                            onLocationUpdateListener.onLocationUpdate(lastLocation);
                        }
                        fetchLastLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        UserPreferences.saveUiData("cancel_enable_gps", 1);
                        if(userCancelRequest != null) {
                            userCancelRequest.onCancelled();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        L.log("onConnectionFailed", connectionResult);
    }


    public void onDestroy() {
        if(client.isConnected()) {
            stopLocationUpdates();
            client.disconnect();
        }
        BusProvider.unregister(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The one-shot listener is called before the update listener and then cleared, so only the
        // first position after setMyLocationListener reaches it. The update listener sees a
        // position only when updateLastLocation accepts it.
        if(location == null) {
            return;
        }

        if(locationListener != null) {
            locationListener.onLocationChanged(location);
            locationListener = null;
        }

        if(updateLastLocation(location) && onLocationUpdateListener != null) {
            onLocationUpdateListener.onLocationUpdate(location);
        }

    }


    public void onPause() {
        if (client.isConnected()) {
            stopLocationUpdates();
        }
    }


    /**
     * Both pause and resume do nothing while disconnected. In that case onConnected starts the
     * settings check once the connection completes.
     */
    public void onResume() {
        if (client.isConnected()) {
            startLocationUpdates();
        }
    }

    public void onStart() {
        client.connect();
    }

    public void onStop() {
        if (client.isConnected()) {
            client.disconnect();
        }
    }

    /**
     * Resets the dialog-shown flag so this explicit request may show the enable-location dialog
     * again. commit writes synchronously, so the flag is stored before the check starts.
     */
    public void setMyLocationListener(LocationListener listener) {
        this.locationListener = listener;
        activity.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putBoolean(IS_DIALOG_SHOWED, false)
                .commit();
        startLocationUpdates();
    }

    public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
        onLocationUpdateListener = listener;
        startLocationUpdates();
    }

    public void setOnUserCancelRequest(OnUserCancelRequest cancel) {
        userCancelRequest = cancel;
    }

    public void setRequestGpsEnable(boolean val) {
        requestGpsEnable = val;
    }

    /**
     * Does not subscribe to positions itself. It asks whether the device settings allow a
     * high-accuracy request every 10 s (fastest 5 s), and on SUCCESS calls fetchLastLocation,
     * which subscribes only if no position is cached. No check is made while neither callback is
     * set.
     */
    public void startLocationUpdates() {
        if(!client.isConnected()) {
            client.connect();
        }

        if(onLocationUpdateListener == null && locationListener == null) {
            return;
        }

        LocationRequest locationRequest = new LocationRequest();

        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);


        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        onSettingsSatisfied(ChangeLocationListener.this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // The dialog opens only if the user never cancelled it, requestGpsEnable
                        // is true and the shown flag is false. The flag is set before the dialog
                        // starts so that repeated checks, such as one per onResume, do not stack
                        // dialogs. If the cancel record or the switch blocks it, the cancel
                        // callback runs instead, while a set flag alone does nothing.
                        if (UserPreferences.getUiData("cancel_enable_gps") < 1 && isRequestGpsEnable(ChangeLocationListener.this) ) {
                            try {
                                if (!getActivity(ChangeLocationListener.this).getSharedPreferences("user_settings", Context.MODE_PRIVATE).getBoolean(IS_DIALOG_SHOWED, false)) {
                                    getActivity(ChangeLocationListener.this).getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putBoolean(IS_DIALOG_SHOWED, true)
                                            .commit();
                                    status.startResolutionForResult(
                                            getActivity(ChangeLocationListener.this),
                                            REQUEST_CHECK_SETTINGS);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if(getUserCancelRequest(ChangeLocationListener.this) != null) {
                                getUserCancelRequest(ChangeLocationListener.this).onCancelled();
                            }
                        }
                        break;
                    // The settings cannot be changed from the device, and no callback is told.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    public static boolean isRequestGpsEnable(ChangeLocationListener changeLocationListener) {
        return changeLocationListener.requestGpsEnable;
    }

    public static Activity getActivity(ChangeLocationListener changeLocationListener) {
        return changeLocationListener.activity;
    }

    public static OnUserCancelRequest getUserCancelRequest(ChangeLocationListener changeLocationListener) {
        return changeLocationListener.userCancelRequest;
    }

    public static void onSettingsSatisfied(ChangeLocationListener changeLocationListener) {
        changeLocationListener.fetchLastLocation();
    }

    @SuppressWarnings("MissingPermission")
    public void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                client, this);
    }

    @SuppressWarnings("MissingPermission")
    public final void fetchLastLocation() {
        if(!client.isConnected()) {
            client.connect();
        }
        try {
            Location location = LocationServices.FusedLocationApi.getLastLocation(client) ;
            updateLastLocation(location);

            if (lastLocation == null) {
                LocationRequest locationRequest = new LocationRequest();

                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        client, locationRequest, this);
            }

            // Here each listener that is set is notified of the cached fix.
            if (lastLocation != null) {
                if (onLocationUpdateListener != null) {
                    onLocationUpdateListener.onLocationUpdate(lastLocation);
                }
                if(locationListener != null) {
                    locationListener.onLocationChanged(lastLocation);
                    locationListener = null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the reading is stored, either as the first non-null one or because it is
     * at least 100 m from the stored one. For example, a new reading 60 m away leaves lastLocation
     * unchanged, goes only to FlightHero.setLocation, and returns false, while a 150 m jump
     * replaces lastLocation and returns true. Null returns false.
     */
    public final boolean updateLastLocation(Location location) {
        if(location != null) {
            if(lastLocation == null) {
                lastLocation = location;
                return true;
            } else {
                if(lastLocation.distanceTo(location) >= 100) {
                    lastLocation = location;
                    return true;
                } else {
                    FlightHero.setLocation(location);
                    return false;
                }
            }
        }
        return false;
    }
}
