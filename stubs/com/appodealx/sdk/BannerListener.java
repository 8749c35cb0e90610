// Stand-in for the AppodealX SDK's banner callbacks.
package com.appodealx.sdk;

public interface BannerListener {
    void onBannerLoaded(BannerView bannerView);

    void onBannerFailedToLoad(AdError adError);

    void onBannerClicked();

    void onBannerExpired();
}
