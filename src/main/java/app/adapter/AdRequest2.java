/*
 * Builds one ad request for the configured adapters, sends it, and passes the outcome to subclass
 * hooks. requestAd wraps the abstract getRequestInfo in a body provider and posts that body with
 * HttpRequestTask on the network executor. On the main thread it then hands a usable AdResponse to
 * onAdResponse, or reports an AdError through onAdFailed. Subclasses pick the ad format through
 * the adapter method that getRequestInfo calls and through what onAdResponse loads. The activity
 * is held weakly and read again both when the body is built and when the result arrives, so either
 * step can find it gone.
 */
package app.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodealx.sdk.AdError;
import com.appodealx.sdk.AppodealX;
import com.appodealx.sdk.AppodealXExecutors;
import com.appodealx.sdk.InternalAdapterInterface;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRequest2 {
    /**
     * Held weakly so a pending request does not keep the activity alive; each use reads it again
     * and treats null as a missing activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Subclasses pass this to EventTracker as its segment value; the HTTP timeouts in
     * HttpRequestTask are fixed at 5000 ms and do not use it.
     */
    public long timeout;
    public final List<JSONObject> adapterConfigs;

    public AdRequest2(Activity activity, long timeout, List<JSONObject> adapterConfigs) {
        this.activityRef = new WeakReference<>(activity);
        this.timeout = timeout;
        this.adapterConfigs = adapterConfigs;
    }

    public abstract JSONArray getRequestInfo(@NonNull Activity activity, @NonNull InternalAdapterInterface adapter, @NonNull JSONObject config);
    public abstract void onAdResponse(@NonNull Activity activity, @NonNull AdResponse adResponse);
    public abstract void onAdFailed(AdError error);

    public void requestAd(String url) {
        final Map<String, InternalAdapterInterface> adapters =  AppodealX.a();
        // With an empty map no HTTP request is made, and the failure is reported at once on the
        // calling thread.
        if (adapters.values().size() == 0) {
            onAdFailed(AdError.AdaptersNotFound);
            return;
        }
        HttpRequestTask.BodyProvider bodyProvider = new HttpRequestTask.BodyProvider() {
            @Override
            public @NonNull JSONArray getBody() {
                // Runs inside the background task, so adapter info is gathered when the request is
                // sent, not when requestAd is called; if the activity is gone by then, an empty
                // array is posted.
                JSONArray data = new JSONArray();
                Activity activity = activityRef.get();
                if (activity != null) {
                    for (JSONObject adapterConfig : adapterConfigs) {
                        String name = adapterConfig.optString("status");
                        // A config is used only if its "status" string is non-empty and is a key
                        // in the map; all other configs are skipped silently.
                        if (!TextUtils.isEmpty(name) && adapters.containsKey(name)) {
                            InternalAdapterInterface adapter = adapters.get(name);
                            if (adapter != null) {
                                // Each adapter's entries are appended in config order, e.g. [a]
                                // followed by [b, c] gives [a, b, c].
                                data = mergeArrays(data, getRequestInfo(activity, adapter, adapterConfig));
                            }
                        }
                    }
                }
                return data;
            }
        };

        AsyncTask<HttpRequestTask.BodyProvider, Void, AdResponse> asyncTask = new HttpRequestTask(url, new HttpRequestTask.ResultCallback2() {
            @Override
            public void onResult(@Nullable AdResponse adResponse) {
                Activity activity = activityRef.get();
                try {
                    // A null response (an HTTP failure or a non-200 status), a response without a
                    // JSON body, and a missing activity all end as NoFill.
                    if (adResponse != null && adResponse.isValid() && activity != null) {
                        onAdResponse(activity, adResponse);
                    } else {
                        onAdFailed(AdError.NoFill);
                    }
                } catch (Throwable e) {
                    onAdFailed(AdError.InternalError);
                }
            }
        });

        try {
            // If the task cannot be started, executeOnExecutor throws, and that is reported as
            // InternalError.
            asyncTask.executeOnExecutor(AppodealXExecutors.networkExecutor, bodyProvider);
        } catch (Throwable throwable) {
            Log.d("AppodealX", "", throwable);
            onAdFailed(AdError.InternalError);
        }
    }

    /**
     * Copies every element of the given arrays into a new array, in argument order; an element
     * that fails to read is logged and skipped, and the rest are still merged.
     */
    public static JSONArray mergeArrays(JSONArray... arrays) {
        JSONArray mergedArray = new JSONArray();
        for (JSONArray array : arrays) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    mergedArray.put(array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mergedArray;
    }

}
