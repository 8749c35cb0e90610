/*
 * Re-registers the device for push messages whenever its broadcast arrives, printing and
 * swallowing any exception so that it does not propagate out of onReceive.
 */
package com.ik.flightherofree;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ik.flightherolib.utils.GCMUtils;

public class UpdateBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            GCMUtils.gcmRegister(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
