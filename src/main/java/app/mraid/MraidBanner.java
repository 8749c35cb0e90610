/*
 * Holds one MRAID banner between loading and display. loadMraid registers a destroy hook on the
 * BannerView, builds a preloading MRAIDView whose MraidBannerListener is given this object, and
 * starts loading. showBanner attaches the loaded view to the BannerView and tells the
 * BannerListener. loadMraid must run before showBanner, and once the destroy hook runs, both view
 * references are cleared.
 */
package app.mraid;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.appodealx.mraid.MraidBannerListener;
import com.appodealx.sdk.AdError;
import com.appodealx.sdk.BannerListener;
import com.appodealx.sdk.BannerView;
import com.explorestack.iab.mraid.MRAIDView;

public class MraidBanner {
    public BannerView bannerView;
    public BannerListener bannerListener;
    @VisibleForTesting
    public MRAIDView mraidView;
    public String adContent;
    public int width;
    public int height;

    /**
     * Handed to the BannerView in loadMraid; it destroys the MRAID view and drops both view
     * references, so any later showBanner reports failure.
     */
    public Runnable destroyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mraidView != null) {
                mraidView.destroy();
                mraidView = null;
            }
            bannerView = null;
        }
    };


    public MraidBanner(@NonNull BannerView bannerView, String adContent, int width, int height, BannerListener bannerListener) {
        this.bannerView = bannerView;
        this.adContent = adContent;
        this.width = width;
        this.height = height;
        this.bannerListener = bannerListener;
    }

    public MRAIDView getMraidView() {
        return mraidView;
    }

    public void loadMraid(Activity activity) {
        bannerView.setDestroyRunnable(destroyRunnable);
        MraidBannerListener mraidNativeListener = new MraidBannerListener(this, bannerListener);
        // One listener object serves as both the MRAID listener and the native feature listener.
        mraidView = new MRAIDView.builder(activity, adContent, width, height)
                .setListener(mraidNativeListener)
                .setNativeFeatureListener(mraidNativeListener)
                .setPreload(true)
                .build();
        mraidView.load();
    }

    public void showBanner() {
        // Fails when nothing was loaded, when the view was destroyed, or when the view already has
        // a parent, which keeps it from being added twice.
        if (mraidView == null || mraidView.getParent() != null) {
            bannerListener.onBannerFailedToLoad(AdError.InternalError);
        } else {
            mraidView.show();
            // The MRAID view fills the banner container in both width and height.
            bannerView.addView(mraidView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerListener.onBannerLoaded(bannerView);
        }
    }
}
