// Stand-in for the AppodealX SDK's network adapter contract.
package com.appodealx.sdk;

import android.app.Activity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface InternalAdapterInterface {
    JSONArray getBannerRequestInfo(Activity activity, JSONObject config);

    JSONArray getInterstitialRequestInfo(Activity activity, JSONObject config);

    JSONArray getRewardedVideoRequestInfo(Activity activity, JSONObject config);

    JSONArray getNativeRequestInfo(Activity activity, JSONObject config);

    void setLogging(boolean enabled);

    void loadBanner(Activity activity, BannerView bannerView, JSONObject adJson, BannerListener listener);

    void loadInterstitial(Activity activity, JSONObject adJson, FullScreenAd ad, InternalFullScreenAdListener listener);

    void loadRewardedVideo(Activity activity, JSONObject adJson, FullScreenAd ad, InternalFullScreenAdListener listener);

    void loadNative(Activity activity, JSONObject adJson, Map<String, String> params, NativeAd nativeAd, NativeListener listener);
}
