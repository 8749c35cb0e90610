/*
 * Implements the AdvertiseHelper hooks with Google Mobile Ads: banner AdViews placed into an
 * activity's advertising frame, and an interstitial that is shown as soon as it loads. inflateAd
 * creates each banner and records it in adViews, which resume, pause and destroy then walk, so
 * lifecycle calls reach only banners made by inflateAd. setContentView wraps the given layout
 * inside layout_frame of appodeal_banner_view. The interstitial is rebuilt only when the calling
 * activity changes, and closing it posts an AdmobEvent on the bus; requestNewInterstitial and
 * displaySplashInterstitial do nothing here.
 */
package com.ik.flightherofree;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ik.flightherolib.advertise.AdvertiseHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.utils.AdmobEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdmobAdvertiseHelper extends AdvertiseHelper {
    /**
     * Current interstitial, bound to the activity held in interstitialActivity;
     * displayInterstitial replaces it whenever it is called from a different activity.
     */
    public InterstitialAd interstitialAd;
    public static final String ADUNITID_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String ADUNITID_BANNER = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    /**
     * Every banner created by inflateAd, in creation order; only destroy empties it.
     */
    public List<AdView> adViews = new ArrayList<>();
    /**
     * Held weakly so the stored interstitial does not keep a finished activity alive; once the
     * referent is cleared, get() returns null, which fails the identity check and forces a
     * rebuild.
     */
    private WeakReference<Activity> interstitialActivity;

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
    }

    @Override
    public void requestNewInterstitial(Context context) {
    }

    @Override
    public void displayInterstitial(Activity activity) {
        try {
            // The interstitial and its listener are built on the first call for each activity.
            // Later calls from that activity reuse them and just issue a new load request.
            if (interstitialAd == null || interstitialActivity == null || interstitialActivity.get() != activity) {
                interstitialAd = new InterstitialAd(activity);
                interstitialActivity = new WeakReference<>(activity);
                interstitialAd.setAdUnitId(ADUNITID_INTERSTITIAL);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The show happens on load, so each displayInterstitial call that loads
                        // successfully ends in a show, unless ads were disabled in settings
                        // between the request and the load.
                        if (interstitialAd != null && !SettingsDataHelper.isAdsDisabled()) {
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Bus listeners are told that the interstitial was dismissed.
                        BusProvider.post(new AdmobEvent());
                    }
                });
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void displaySplashInterstitial(Activity activity, AdListener adListener) {

    }

    @Override
    public void inflateAd(Activity activity) {
        // An activity without an advertising_frame gets no banner, and nothing is added to
        // adViews.
        ViewGroup frame = activity.findViewById(R.id.advertising_frame);
        if (frame != null) {
            final AdView adView = new AdView(frame.getContext());
            adView.setAdUnitId(ADUNITID_BANNER);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Visibility is set only from the load callback, once an ad has arrived.
                    adView.setVisibility(View.VISIBLE);
                }
            });
            frame.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adViews.add(adView);
        }
    }

    @Override
    public void setContentView(Activity activity, int layoutResID) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Both layouts are inflated with no parent; the content is then added to layout_frame so
        // that it fills the frame in both directions, and the wrapper becomes the whole content
        // view.
        View view = inflater.inflate(R.layout.appodeal_banner_view, null);
        View content = inflater.inflate(layoutResID, null);
        final FrameLayout frameLayout = view.findViewById(R.id.layout_frame);
        frameLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(view);
    }

    @Override
    public void resume(Activity activity) {
        for (AdView adView : adViews) {
            adView.resume();
        }
    }

    @Override
    public void pause(Activity activity) {
        for (AdView adView : adViews) {
            adView.pause();
        }
    }

    @Override
    public void destroy() {
        for (AdView adView : adViews) {
            // Each banner is detached from its parent before AdView.destroy so that the destroyed
            // view is no longer in the layout.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.destroy();
        }
        // After clearing, later resume or pause calls touch no destroyed banners; new ones have to
        // come from inflateAd again.
        adViews.clear();
    }
}
