/*
 * Sends screen views and events to Google Analytics through one lazily created singleton, which
 * implements IAnalytics. A single static flag, refreshed on every getInstance call, decides
 * whether the activityStart, sendEventInfo and sendViewName methods send anything. Each of those
 * reaches the APP_TRACKER through getTracker, which builds trackers on first use from XML
 * configuration and caches them per name. runCampaignTrackingReceiver passes the install intent
 * straight to the library's receiver and does not check the flag.
 */
package com.talmetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

import java.util.HashMap;

public class GoogleAnalyticsImpl implements IAnalytics {
    /**
     * Created on the first getInstance call and reused after that; creation is not synchronized.
     */
    public static GoogleAnalyticsImpl instance = null;
    /**
     * Cache of one tracker per TrackerName, filled by getTracker.
     */
    public HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public static final String REST = "REST";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * Writes the shared static flag rather than an instance field.
     */
    public GoogleAnalyticsImpl(boolean isEnabled) {
        analyticsEnabled = isEnabled;
    }

    /**
     * Static and shared by all callers; the send methods read it at call time, so a later
     * getInstance(false) stops sending from the existing instance.
     */
    public static boolean analyticsEnabled;

    /**
     * The flag is updated even when the instance already exists, so
     * AnalyticsHelper.getAnalyticsEngine applies the latest AnalyticsHelper.analyticsEnabled each
     * time.
     */
    public static IAnalytics getInstance(boolean isEnabled) {
        analyticsEnabled = isEnabled;
        if (instance == null) {
            instance = new GoogleAnalyticsImpl(isEnabled);
        }
        return instance;
    }

    /**
     * Synchronized so that two threads asking for the same name do not both create and store a
     * tracker; any name other than APP_TRACKER or GLOBAL_TRACKER falls through to the e-commerce
     * configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(FlightHero.getInstance());
            Tracker t = null;
            if (trackerName == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerName == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                        /* Use a different tracking ID for e-commerce. */
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerName, t);

        }
        return trackers.get(trackerName);
    }

    @Override
    public void activityStart(Activity activity) {
        if (analyticsEnabled) {
            Tracker t = getTracker(TrackerName.APP_TRACKER);
            // The screen name is the activity's fully qualified class name.
            t.setScreenName(activity.getClass().getName());
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void runCampaignTrackingReceiver(Context context, Intent mInstallIntent) {
        // Runs whether analytics is enabled or not.
        CampaignTrackingReceiver c = new CampaignTrackingReceiver();
        c.onReceive(context, mInstallIntent);
    }

    @Override
    public void sendEventInfo(String category, String action, String label, Long value) {
        if (analyticsEnabled) {
            Tracker t = getTracker(TrackerName.APP_TRACKER);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action).setLabel(label);
            // A null value leaves the event without a value instead of sending zero.
            if (value != null) {
                builder.setValue(value);
            }
            t.send(builder.build());
        }
    }

    @Override
    public void sendViewName(String screenName) {
        if (analyticsEnabled) {
            Tracker t = getTracker(TrackerName.APP_TRACKER);
            // This names the view with setScreenName, as activityStart does.
            t.setScreenName(screenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
