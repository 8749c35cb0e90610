/*
 * Implements the AdvertiseHelper hooks by delegating to the Appodeal SDK, relying on the setup
 * done in FlightHeroFreeVersionHelper.onMainActivityCreate. Interstitials and banners are shown
 * through Appodeal.show with the matching ad type, and destroy releases the banner. pause, resume,
 * requestNewInterstitial and displaySplashInterstitial are empty.
 */
package com.ik.flightherofree;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdListener;
import com.ik.flightherolib.advertise.AdvertiseHelper;

public class AppodealAdvertiseHelper extends AdvertiseHelper {


    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
    }

    @Override
    public void requestNewInterstitial(Context context) {
    }

    @Override
    public void displaySplashInterstitial(Activity activity, AdListener adListener) {

    }

    @Override
    public void displayInterstitial(Activity activity) {
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    @Override
    public void setContentView(Activity activity, int layoutResID) {
        // This is the same wrapping as the AdMob helper: the screen's layout goes into
        // layout_frame of appodeal_banner_view, so the banner layout and the content share one
        // root.
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.appodeal_banner_view, null);
        View content = inflater.inflate(layoutResID, null);
        final FrameLayout frameLayout = view.findViewById(R.id.layout_frame);
        frameLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(view);
    }

    @Override
    public void inflateAd(Activity activity) {
        // BANNER_VIEW is shown into the view whose id was registered with
        // Appodeal.setBannerViewId, not into a view passed from here.
        Appodeal.show(activity, Appodeal.BANNER_VIEW);
    }

    @Override
    public void resume(Activity activity) {

    }

    @Override
    public void pause(Activity activity) {

    }

    @Override
    public void destroy() {
        Appodeal.destroy(Appodeal.BANNER);
    }
}
