// Stand-in for the AppodealX SDK's native-ad callbacks.
package com.appodealx.sdk;

public interface NativeListener {
    void onNativeLoaded(NativeAdObject nativeAdObject);

    void onNativeFailedToLoad(AdError adError);

    void onNativeClicked();

    void onNativeExpired();
}
