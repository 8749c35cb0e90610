/*
 * Handles each incoming push on the IntentService worker thread. onCreate prepares the channel and
 * foreground state, onHandleIntent filters by message type, and onDestroy drops the foreground
 * notice. The wakeful intent is completed in a finally block, so this happens even when handling
 * the message throws.
 */
package com.ik.flightherofree;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ik.flightherolib.R;
import com.ik.flightherolib.phantoms.GcmIntentPhantom;

/**
 * Handles the pushes GcmBroadcastReceiver passes on: a message goes to GcmIntentPhantom, which
 * posts its notification. Started as a foreground service from Android O on, so it shows a short
 * notice while it works.
 */
public class GcmIntentService extends IntentService {

    /**
     * Channel id for the foreground notice, created in onCreate on Android O and later.
     */
    public static final String CHANNEL_ID = "push";
    /**
     * Notification id of the foreground notice; onDestroy removes the notice with
     * stopForeground(true).
     */
    public static final int FOREGROUND_ID = 28690;

    public GcmIntentService() {
        // IntentService uses this name for its worker thread.
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels and foreground start exist only from O on; below it the service runs as a plain
        // background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists with this id does not add a second one, so
            // repeating it on every onCreate is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            // A service started with startForegroundService must call startForeground soon after
            // it starts, so this runs before any intent is handled.
            startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icn_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent has no message to read and nothing to complete.
        if (intent == null) {
            return;
        }
        try {
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
            // Only regular messages reach GcmIntentPhantom; the other GCM message types, such as
            // deleted or send-error, are dropped.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                GcmIntentPhantom.onMessage(this, intent);
            }
        } finally {
            // In finally so the intent is completed even if reading or posting the message throws.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the foreground notice itself.
            stopForeground(true);
        }
        super.onDestroy();
    }
}
