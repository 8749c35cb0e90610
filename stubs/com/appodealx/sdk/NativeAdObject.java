// Stand-in for the AppodealX SDK's loaded native ad: carries id, network, demand source, eCPM and tracker.
package com.appodealx.sdk;

import app.adapter.EventTracker;

public class NativeAdObject {
    private EventTracker eventTracker;
    private String adId;
    private String networkName;
    private String demandSource;
    private double ecpm;

    public void setEventTracker(EventTracker tracker) {
        eventTracker = tracker;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public void a(String adId) {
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
