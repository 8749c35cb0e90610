/*
 * Interstitial form of AdRequest2. Request info comes from each adapter's interstitial method, and
 * the chosen network loads into the given FullScreenAd. Callbacks go through an
 * InternalFullScreenAdListener built from the caller's listener and the EventTracker. Load
 * failures here reach onFullScreenAdFailedToLoad.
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

public class FullScreenAdapter extends AdRequest2 {
    public final FullScreenAd fullScreenAd;
    public final FullScreenAdListener listener;

    public FullScreenAdapter(@NonNull Activity activity, long timeout, @NonNull List<JSONObject> adapterConfigs,
                             @NonNull FullScreenAd fullScreenAd, @NonNull FullScreenAdListener listener) {
        super(activity, timeout, adapterConfigs);
        this.fullScreenAd = fullScreenAd;
        this.listener = listener;
    }

    @Override
    public JSONArray getRequestInfo(@NonNull Activity activity, @NonNull InternalAdapterInterface adapter, @NonNull JSONObject config) {
        return adapter.getInterstitialRequestInfo(activity, config);
    }

    @Override
    public void onAdResponse(@NonNull Activity activity, @NonNull AdResponse adResponse) {
        InternalAdapterInterface adapter = AppodealX.a().get(adResponse.getNetworkName());
        // The tracker is built before the adapter check so that the no-adapter case can still
        // report code 1008; the timeout serves as its segment.
        EventTracker eventTracker = new EventTracker(adResponse, timeout);
        if (adapter != null) {
            // The ad object receives the tracker before the adapter starts loading.
            fullScreenAd.a(eventTracker);
            adapter.setLogging(AppodealX.isLoggingEnabled());
            adapter.loadInterstitial(activity, adResponse.getJson(), fullScreenAd, new InternalFullScreenAdListener(listener, eventTracker));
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
