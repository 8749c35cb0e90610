// Stand-in for the IAB MRAID native-feature callbacks (link opening).
package com.explorestack.iab.mraid;

public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureOpenBrowser(String url);
}
