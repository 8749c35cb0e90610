// Stand-in for Google Analytics v4's install-referrer receiver: keeps the last referrer it was given in
// the "ga_campaign" preferences.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("ga_campaign", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
