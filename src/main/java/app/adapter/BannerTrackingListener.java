/*
 * Wraps a BannerListener so banner events also fire tracking URLs through an EventTracker before
 * the caller is told. Clicks and fills are tracked, load failures send error code 1010, and expiry
 * passes straight through with no tracking.
 */
package app.adapter;

import androidx.annotation.NonNull;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.BannerListener;
import com.appodealx.sdk.BannerView;

public class BannerTrackingListener implements BannerListener {
    public final BannerListener delegate;
    public final EventTracker tracker;

    public BannerTrackingListener(@NonNull BannerListener delegate, @NonNull EventTracker tracker) {
        this.delegate = delegate;
        this.tracker = tracker;
    }

    @Override
    public void onBannerClicked() {
        tracker.trackClick();
        delegate.onBannerClicked();
    }

    @Override
    public void onBannerExpired() {
        delegate.onBannerExpired();
    }

    @Override
    public void onBannerFailedToLoad(@NonNull AdError adError) {
        tracker.trackError("1010");
        delegate.onBannerFailedToLoad(adError);
    }

    @Override
    public void onBannerLoaded(BannerView bannerView) {
        // Response metadata is copied onto the view before the delegate runs, so the caller's
        // onBannerLoaded already sees id, network, demand source and eCPM.
        tracker.trackFill();
        bannerView.setAdId(tracker.getAdId());
        bannerView.setNetworkName(tracker.getNetworkName());
        bannerView.setDemandSource(tracker.getDemandSource());
        bannerView.setEcpm(tracker.getEcpm());
        delegate.onBannerLoaded(bannerView);
    }
}
