/*
 * Receives Google Play services location results on the IntentService worker thread and
 * rebroadcasts the newest fix inside the app. It uses a local broadcast with action
 * LOCATION_BROADCAST and puts the Location under LOCATION_EXTRA.
 */
package io.huq.sourcekit;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

public class HILocationService extends IntentService {
    // type: class variables
    private static String TAG = HILocationService.class.getName();

    // constructor
    public HILocationService() {
        // The name passed to IntentService names its worker thread.
        super("LocationUpdateService");
    }

    // event: on handle intent
    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without a LocationResult is ignored, so nothing is broadcast for it.
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            // getLastLocation picks the most recent fix of the batch and can be null, hence the
            // check below.
            Location location = locationResult.getLastLocation();

            if (location != null) {
                Intent locationBroadcastIntent = new Intent();
                locationBroadcastIntent.setAction("LOCATION_BROADCAST");
                locationBroadcastIntent.putExtra("LOCATION_EXTRA", location);

                // LocalBroadcastManager delivers only to receivers registered in this process, and
                // they must match the action string above exactly.
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(locationBroadcastIntent);

                String locationInfo = "accuracy: " + location.getAccuracy() +
                        " lat: " + location.getLatitude() +
                        " lon: " + location.getLongitude();

                io.huq.sourcekit.util.HILog.log();
            }

        }
    }
}
