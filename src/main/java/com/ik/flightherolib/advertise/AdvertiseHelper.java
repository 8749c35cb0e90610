/*
 * Gives activities a set of ad lifecycle hooks whose bodies here are empty, so calling them has no
 * effect. Only setContentView does work: it inflates the given layout resource and installs it as
 * the activity's content.
 */
package com.ik.flightherolib.advertise;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class AdvertiseHelper {

    public void destroy() {
    }

    public void displayInterstitial(Activity activity) {
    }

    public void displaySplashInterstitial(Activity activity, AdListener adListener) {

    }

    public void inflateAd(Activity activity) {
    }

    public void initialize(Activity context) {

    }

    public void pause(Activity activity) {
    }

    public void requestNewInterstitial(Context context) {
    }

    public void resume(Activity activity) {
    }

    public void setContentView(Activity activity, int layout) {
        // Because the view is inflated with a null parent, layout params on the layout's root
        // element are not resolved against a parent view.
        activity.setContentView(activity.getLayoutInflater().inflate(layout, null));
    }
}
