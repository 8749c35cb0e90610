// Stand-in for the Appodeal ads SDK entry class (no registry serves it). It shows no ad: it records the
// settings it is given (disabled networks, banner view id, initialised types) and show() always answers
// false, leaving the banner view hidden.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    private static final Set<String> disabledNetworks = new HashSet<>();
    private static int bannerViewId = -1;
    private static int initializedTypes = 0;
    private static boolean consent;

    public static void disableNetwork(Context context, String network, int adTypes) {
        disabledNetworks.add(network);
    }

    public static Set<String> getDisabledNetworks() {
        return disabledNetworks;
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        initializedTypes |= adTypes;
        consent = hasConsent;
    }

    public static boolean isInitialized(int adTypes) {
        return (initializedTypes & adTypes) == adTypes && adTypes != 0;
    }

    public static boolean hasConsent() {
        return consent;
    }

    /** No ad is ever available here: the banner view (if the screen has one) is hidden and false is returned. */
    public static boolean show(Activity activity, int adTypes) {
        if (activity != null && bannerViewId != -1) {
            View banner = activity.findViewById(bannerViewId);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
        return false;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static void destroy(int adTypes) {
    }
}
