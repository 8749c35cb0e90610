package com.talmetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IAnalytics {
    void activityStart(Activity activity);

    void runCampaignTrackingReceiver(Context appContext, Intent intent);

    /**
     * value is the optional event value, and null sends no value.
     */
    void sendEventInfo(String category, String action, String label, Long value);

    void sendViewName(String screenName);
}
