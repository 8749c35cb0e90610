/*
 * Rewarded-video form of AdRequest2. Each adapter contributes its rewarded-video request info, and
 * the chosen network loads into the given FullScreenAd. It uses the same listener types as the
 * interstitial path, wrapping the caller's FullScreenAdListener in an InternalFullScreenAdListener
 * with the tracker. Load failures here reach onFullScreenAdFailedToLoad.
 */
package app.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.AppodealX;
import com.appodealx.sdk.FullScreenAd;
import com.appodealx.sdk.FullScreenAdListener;
import com.appodealx.sdk.InternalAdapterInterface;
import com.appodealx.sdk.InternalFullScreenAdListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardedVideoAdapter extends AdRequest2 {
    public final FullScreenAd rewardedAd;
    public final FullScreenAdListener listener;

    public RewardedVideoAdapter(@NonNull Activity activity, long timeout, @NonNull List<JSONObject> adapterConfigs,
                                @NonNull FullScreenAd rewardedAd, @NonNull FullScreenAdListener listener) {
        super(activity, timeout, adapterConfigs);
        this.rewardedAd = rewardedAd;
        this.listener = listener;
    }

    @Override
    public JSONArray getRequestInfo(@NonNull Activity activity, @NonNull InternalAdapterInterface adapter, @NonNull JSONObject config) {
        return adapter.getRewardedVideoRequestInfo(activity, config);
    }

    @Override
    public void onAdResponse(@NonNull Activity activity, @NonNull AdResponse adResponse) {
        InternalAdapterInterface adapter = AppodealX.a().get(adResponse.getNetworkName());
        // Built before the adapter check so that code 1008 can still be sent; the timeout becomes
        // the segment macro value.
        EventTracker eventTracker = new EventTracker(adResponse, timeout);
        if (adapter != null) {
            // The ad receives the tracker before loading starts.
            rewardedAd.a(eventTracker);
            adapter.setLogging(AppodealX.isLoggingEnabled());
            adapter.loadRewardedVideo(activity, adResponse.getJson(), rewardedAd, new InternalFullScreenAdListener(listener, eventTracker));
        } else {
            onAdFailed(AdError.InternalError);
            eventTracker.trackError("1008");
        }
    }

    @Override
    public void onAdFailed(AdError error) {
        listener.onFullScreenAdFailedToLoad(error);
    }
}
