// Stand-in for the AppodealX SDK's full-screen listener wrapper: forwards to the app's listener and
// reports shows, clicks, finishes and failures to the event tracker.
package com.appodealx.sdk;

import app.adapter.EventTracker;

public class InternalFullScreenAdListener implements FullScreenAdListener {
    private final FullScreenAdListener delegate;
    private final EventTracker tracker;

    public InternalFullScreenAdListener(FullScreenAdListener delegate, EventTracker tracker) {
        this.delegate = delegate;
        this.tracker = tracker;
    }

    @Override
    public void onFullScreenAdLoaded(FullScreenAd ad) {
        tracker.trackFill();
        delegate.onFullScreenAdLoaded(ad);
    }

    @Override
    public void onFullScreenAdFailedToLoad(AdError adError) {
        tracker.trackError("1010");
        delegate.onFullScreenAdFailedToLoad(adError);
    }

    @Override
    public void onFullScreenAdShown() {
        delegate.onFullScreenAdShown();
    }

    @Override
    public void onFullScreenAdClicked() {
        tracker.trackClick();
        delegate.onFullScreenAdClicked();
    }

    @Override
    public void onFullScreenAdClosed(boolean finished) {
        if (finished) {
            tracker.trackFinish();
        }
        delegate.onFullScreenAdClosed(finished);
    }

    @Override
    public void onFullScreenAdExpired() {
        delegate.onFullScreenAdExpired();
    }
}
