// Stand-in for the AppodealX SDK's banner container (a FrameLayout); keeps the ad's metadata and runs the
// destroy hook it was given on destroy().
package com.appodealx.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.adapter.EventTracker;

public class BannerView extends FrameLayout {
    private EventTracker eventTracker;
    private Runnable destroyRunnable;
    private String adId;
    private String networkName;
    private String demandSource;
    private double ecpm;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventTracker(EventTracker tracker) {
        eventTracker = tracker;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public void setDestroyRunnable(Runnable runnable) {
        destroyRunnable = runnable;
    }

    public void destroy() {
        removeAllViews();
        if (destroyRunnable != null) {
            destroyRunnable.run();
            destroyRunnable = null;
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setDemandSource(String demandSource) {
        this.demandSource = demandSource;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }
}
