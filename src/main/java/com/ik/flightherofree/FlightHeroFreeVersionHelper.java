/*
 * Free-edition VersionHelper: it supplies the Appodeal ad helper, never limits requests, and on
 * main-activity creation turns off a fixed list of Appodeal networks before initializing Appodeal
 * with the stored consent flag. The same consent flag decides whether HISourceKit recording
 * starts. Later consent changes and permission results start or stop recording through the shared
 * sourceKit instance.
 */
package com.ik.flightherofree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.appodeal.ads.Appodeal;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.advertise.AdvertiseHelper;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;

import io.huq.sourcekit.HISourceKit;

public class FlightHeroFreeVersionHelper extends VersionDependency.VersionHelper {
    /**
     * Obtained once at construction; the consent and permission callbacks use this reference,
     * while onMainActivityCreate calls getInstance again.
     */
    public HISourceKit sourceKit = HISourceKit.getInstance();

    @Override
    public AdvertiseHelper createAdvertiseHelper() {
        // Returns a new helper on every call, so callers never share one instance.
        return new AppodealAdvertiseHelper();
    }

    @Override
    public boolean isRequestsAllowed(LimitedRequestType requestType) {
        // The free edition applies no limit to any LimitedRequestType.
        return true;
    }

    @Override
    public String getGoogleClientId(Context context) {
        return context.getResources().getString(R.string.google_client_id);
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // This helper is initialized for the activity and then dropped, not kept.
        AdvertiseHelper advertiseHelper = createAdvertiseHelper();
        advertiseHelper.initialize(activity);
        // The same ad-type value, 7, is passed to each disableNetwork call and to
        // Appodeal.initialize below, and these calls all come before initialize.
        Appodeal.disableNetwork(activity, "mailru", 7);
        Appodeal.disableNetwork(activity, "inmobi", 7);
        Appodeal.disableNetwork(activity, "facebook", 7);
        Appodeal.disableNetwork(activity, "yandex", 7);
        Appodeal.disableNetwork(activity, "chartboost", 7);
        Appodeal.disableNetwork(activity, "applovin", 7);
        Appodeal.disableNetwork(activity, "ogury", 7);
        Appodeal.disableNetwork(activity, "mobvista", 7);
        // Registered before initialize; AppodealAdvertiseHelper.inflateAd shows BANNER_VIEW into
        // this view id.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        // The final argument hands the user's stored consent flag to Appodeal at start-up.
        Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 7, SettingsDataHelper.isConsentEnable());
        // Recording is requested on main-activity creation only while the consent flag is on.
        if (SettingsDataHelper.isConsentEnable()) {
            HISourceKit.getInstance().recordWithAPIKey("YOUR_HUQ_API_KEY", FlightHero.getInstance());
        }

    }

    @Override
    public void onMainActivityResume(Activity activity) {
        super.onMainActivityResume(activity);
        Appodeal.onResume(activity, 4);

    }

    @Override
    public void onGDPRSettingChanged(boolean isEnabled, Activity topActivity) {
        super.onGDPRSettingChanged(isEnabled, topActivity);
        L.log("onGDPRSettingChanged",isEnabled);
        // Enabling consent starts no recording in this method; recording begins on the next
        // main-activity creation or on a matching permission result.
        if (isEnabled) {
            if (ContextCompat.checkSelfPermission(topActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(topActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(topActivity, Manifest.permission.INTERNET);
            }
        } else {
            // Turning consent off stops recording at once.
            sourceKit.stopRecording();
        }
    }

    @Override
    public void onLuminatiSettingChanged(boolean isEnabled, Activity topActivity) {
        super.onLuminatiSettingChanged(isEnabled, topActivity);
        L.log("onLuminatiSettingChanged",isEnabled);
    }

    @Override
    public void onRequestPermissionsResult(Activity topActivity, int requestCode, String[] permissions, int[] grantResults) {
        // With consent off, every permission result stops recording, whatever its request code.
        if (SettingsDataHelper.isConsentEnable()) {
            switch (requestCode) {
                case 6:
                case 1:
                    if (ContextCompat.checkSelfPermission(topActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(topActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        ContextCompat.checkSelfPermission(topActivity, Manifest.permission.INTERNET);
                        // With consent on, request codes 6 and 1 start recording again once location
                        // permission is granted. Other codes change nothing.
                        sourceKit.recordWithAPIKey("YOUR_HUQ_API_KEY", FlightHero.getInstance());
                    }
                    break;
            }
        } else {
            sourceKit.stopRecording();
        }
    }
}
