/*
 * Banner form of AdRequest2. It asks each adapter for banner request info, and once the server
 * picks a network it loads that network's banner into the given BannerView. Load callbacks pass
 * through BannerTrackingListener, so fill, click and error tracking fire alongside the caller's
 * BannerListener, and each load failure ends in onBannerFailedToLoad.
 */
package app.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.AppodealX;
import com.appodealx.sdk.BannerListener;
import com.appodealx.sdk.BannerView;
import com.appodealx.sdk.InternalAdapterInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdapter extends AdRequest2 {
    public final BannerView bannerView;
    public final BannerListener listener;

    public BannerAdapter(@NonNull Activity activity, @NonNull BannerView bannerView, long timeout,
                         @NonNull List<JSONObject> adapterConfigs, @NonNull BannerListener listener) {
        super(activity, timeout, adapterConfigs);
        this.bannerView = bannerView;
        this.listener = listener;
    }

    @Override
    public JSONArray getRequestInfo(@NonNull Activity activity, @NonNull InternalAdapterInterface adapter, @NonNull JSONObject config) {
        return adapter.getBannerRequestInfo(activity, config);
    }

    @Override
    public void onAdResponse(@NonNull Activity activity, @NonNull AdResponse adResponse) {
        // The network name from the response header selects the adapter; the request timeout
        // becomes the tracker's segment value.
        InternalAdapterInterface adapter = AppodealX.a().get(adResponse.getNetworkName());
        EventTracker eventTracker = new EventTracker(adResponse, timeout);
        if (adapter != null) {
            // The view receives the tracker before loading starts.
            bannerView.setEventTracker(eventTracker);
            adapter.setLogging(AppodealX.isLoggingEnabled());
            adapter.loadBanner(activity, bannerView, adResponse.getJson(), new BannerTrackingListener(listener, eventTracker));
        } else {
            onAdFailed(AdError.InternalError);
            eventTracker.trackError("1008");
        }
    }

    @Override
    public void onAdFailed(AdError error) {
        listener.onBannerFailedToLoad(error);
    }
}
