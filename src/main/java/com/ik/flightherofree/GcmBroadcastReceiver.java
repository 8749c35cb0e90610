/*
 * Handles a push broadcast. A non-empty registration_id extra is sent to the server through
 * GCMUtils, and then the same intent is redirected to GcmIntentService. The service is started
 * wakefully before Android O and as a foreground service from O on.
 */
package com.ik.flightherofree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ik.flightherolib.utils.GCMUtils;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent has to carry extras: getExtras returns null otherwise, and this line throws.
        String token = intent.getExtras().getString("registration_id");
        if (!TextUtils.isEmpty(token)) {
            GCMUtils.registerOnServer(context, token);
        }
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startWakefulService(context, (intent.setComponent(comp)));
        } else {
            intent.setComponent(comp);
            // From Android O, background service starts are restricted, so a foreground start is
            // used; the started service is then expected by the platform to call startForeground
            // promptly.
            context.startForegroundService(intent);
        }
        // Reports RESULT_OK back to the broadcast.
        setResultCode(Activity.RESULT_OK);
    }

}
