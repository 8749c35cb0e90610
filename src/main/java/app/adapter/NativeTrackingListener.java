/*
 * Wraps a NativeListener so native-ad events also drive an EventTracker. Fills and clicks are
 * tracked, load failures report code 1010 before the caller hears of them, and expiry passes
 * through with no tracking.
 */
package app.adapter;

import androidx.annotation.NonNull;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.NativeAdObject;
import com.appodealx.sdk.NativeListener;

public class NativeTrackingListener implements NativeListener {
    public final NativeListener delegate;
    public final EventTracker tracker;

    public NativeTrackingListener(@NonNull NativeListener delegate, @NonNull EventTracker tracker) {
        this.delegate = delegate;
        this.tracker = tracker;
    }

    @Override
    public void onNativeClicked() {
        // Unlike the banner listener, this one tells the caller about the click before the click
        // URL fires.
        delegate.onNativeClicked();
        tracker.trackClick();
    }

    @Override
    public void onNativeExpired() {
        delegate.onNativeExpired();
    }

    @Override
    public void onNativeFailedToLoad(@NonNull AdError adError) {
        tracker.trackError("1010");
        delegate.onNativeFailedToLoad(adError);
    }

    @Override
    public void onNativeLoaded(NativeAdObject nativeAdObject) {
        tracker.trackFill();
        // The loaded object receives the tracker, plus id, network, demand source and eCPM, before
        // the delegate sees it.
        nativeAdObject.setEventTracker(tracker);
        nativeAdObject.a(tracker.getAdId());
        nativeAdObject.setNetworkName(tracker.getNetworkName());
        nativeAdObject.setDemandSource(tracker.getDemandSource());
        nativeAdObject.setEcpm(tracker.getEcpm());
        delegate.onNativeLoaded(nativeAdObject);
    }
}
