/*
 * Handles a broadcast by clearing one of two caches. It clears the per-notification cache when the
 * intent carries a positive notification id, and otherwise clears the shared cached-flights store.
 */
package com.ik.flightherolib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ik.flightherolib.phantoms.GcmIntentPhantom;

public class ResetNotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INTENT_ACTION = "com.ik.flightherolib.utils.ResetNotificationReceiver.DELETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras or a missing key both leave -1, which falls through to the cached-flights
        // reset; an id of zero does the same.
        int notificationId = -1;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
                    notificationId = bundle.getInt(ResetNotificationReceiver.NOTIFICATION_ID, -1);
        }
        if (notificationId > 0) {
            GcmIntentPhantom.GcmCache.getInstance(context, notificationId).reset();
        } else {
            GcmIntentPhantom.GcmCachedFlights.getInstance(context).reset();
        }
    }

}
