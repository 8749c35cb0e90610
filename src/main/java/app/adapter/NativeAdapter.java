/*
 * Native-ad form of AdRequest2. Request info comes from each adapter's native method, and the
 * chosen network loads into the given NativeAd using the caller's params map.
 * NativeTrackingListener sits between the adapter and the caller's NativeListener to fire
 * tracking, and load failures reach onNativeFailedToLoad.
 */
package app.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.AppodealX;
import com.appodealx.sdk.InternalAdapterInterface;
import com.appodealx.sdk.NativeAd;
import com.appodealx.sdk.NativeListener;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdapter extends AdRequest2 {
    /**
     * Passed unchanged to the adapter's loadNative; not used when building the request body.
     */
    public final Map<String, String> params;
    public final NativeAd nativeAd;
    public final NativeListener listener;

    public NativeAdapter(@NonNull Activity activity, long timeout, @NonNull List<JSONObject> adapterConfigs,
                         @NonNull Map<String, String> params, @NonNull NativeAd nativeAd, @NonNull NativeListener listener) {
        super(activity, timeout, adapterConfigs);
        this.params = params;
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    @Override
    public JSONArray getRequestInfo(@NonNull Activity activity, @NonNull InternalAdapterInterface adapter, @NonNull JSONObject config) {
        return adapter.getNativeRequestInfo(activity, config);
    }

    @Override
    public void onAdResponse(@NonNull Activity activity, @NonNull AdResponse adResponse) {
        InternalAdapterInterface adapter = AppodealX.a().get(adResponse.getNetworkName());
        // Built before the adapter check so that code 1008 can still be reported; the timeout
        // becomes the segment macro value.
        EventTracker eventTracker = new EventTracker(adResponse, timeout);
        if (adapter != null) {
            // The NativeAd receives the tracker before loading begins.
            nativeAd.a(eventTracker);
            adapter.setLogging(AppodealX.isLoggingEnabled());
            adapter.loadNative(activity, adResponse.getJson(), params, nativeAd, new NativeTrackingListener(listener, eventTracker));
        } else {
            onAdFailed(AdError.InternalError);
            eventTracker.trackError("1008");
        }
    }

    @Override
    public void onAdFailed(AdError error) {
        listener.onNativeFailedToLoad(error);
    }
}
