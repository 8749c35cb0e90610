// Stand-in for the AppodealX MRAID banner bridge: a loaded creative is shown in the banner, a missing
// one is reported as no fill, a click opens the link in a browser and reports the click.
package com.appodealx.mraid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.BannerListener;
import com.explorestack.iab.mraid.MRAIDNativeFeatureListener;
import com.explorestack.iab.mraid.MRAIDView;
import com.explorestack.iab.mraid.MRAIDViewListener;

import app.mraid.MraidBanner;

public class MraidBannerListener implements MRAIDViewListener, MRAIDNativeFeatureListener {
    private final MraidBanner banner;
    private final BannerListener listener;

    public MraidBannerListener(MraidBanner banner, BannerListener listener) {
        this.banner = banner;
        this.listener = listener;
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        banner.showBanner();
    }

    @Override
    public void mraidViewExpand(MRAIDView view) {
    }

    @Override
    public void mraidViewClose(MRAIDView view) {
    }

    @Override
    public void mraidViewNoFill(MRAIDView view) {
        listener.onBannerFailedToLoad(AdError.NoFill);
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        listener.onBannerClicked();
        MRAIDView view = banner.getMraidView();
        if (view != null && url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
