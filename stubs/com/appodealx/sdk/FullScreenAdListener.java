// Stand-in for the AppodealX SDK's full-screen ad callbacks.
package com.appodealx.sdk;

public interface FullScreenAdListener {
    void onFullScreenAdLoaded(FullScreenAd ad);

    void onFullScreenAdFailedToLoad(AdError adError);

    void onFullScreenAdShown();

    void onFullScreenAdClicked();

    void onFullScreenAdClosed(boolean finished);

    void onFullScreenAdExpired();
}
