/*
 * Fires the tracking URLs carried by one AdResponse and reports tracking failures to the
 * response's error URL. Each track method sends one URL through HttpTools.fireUrl after
 * applyMacros fills in segment, placement and error code; if that call reports failure, trackError
 * sends the matching code. The segment comes from the request timeout. The placement stays -1
 * until trackImpression sets it, and later URLs reuse the last placement set.
 */
package app.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodealx.sdk.utils.HttpTools;

//
// error_code
// 1001 - IMPRESSION_TRACK
// 1002 - CLICK_TRACK
// 1003 - FINISH_TRACK
// 1004 - FILL_TRACK
// 1008 - ADAPTER_NOT_FOUND
//
public class EventTracker {
    public final AdResponse response;
    public long segment;
    /**
     * Stays -1 until trackImpression supplies an id, so fill and click URLs sent before then carry
     * -1.
     */
    public int placementId = -1;
    /**
     * Cleared only by trackError("1005") and checked only by trackFill, so after that code fill
     * tracking stops while the other events still fire.
     */
    public boolean trackingEnabled = true;

    public EventTracker(AdResponse response, long segment) {
        this.response = response;
        this.segment = segment;
    }

    /**
     * Each macro is replaced in both its raw and percent-encoded form; e.g. with segment 5000,
     * both "s=%%SEGMENT%%" and "s=%25%25SEGMENT%25%25" become "s=5000". A null or empty URL gives
     * null.
     */
    public final @Nullable String applyMacros(@Nullable String url, long segment, int placementId,
                                         @NonNull String errorCode) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return url.
                replace("%%SEGMENT%%", String.valueOf(segment)).
                replace("%25%25SEGMENT%25%25", String.valueOf(segment)).
                replace("%%PLACEMENT%%", String.valueOf(placementId)).
                replace("%25%25PLACEMENT%25%25", String.valueOf(placementId)).
                replace("%%ERRORCODE%%", errorCode).
                replace("%25%25ERRORCODE%25%25", errorCode);
    }

    public void trackFill() {
        if (!trackingEnabled) {
            return;
        }
        fireTrackingUrl(response.getFillUrl(), new HttpTools.TrackingListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    trackError("1004");
                }
            }
        });
    }

    public void trackImpression(int placementId) {
        this.placementId = placementId;

        fireTrackingUrl(response.getImpressionUrl(), new HttpTools.TrackingListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    trackError("1001");
                }
            }
        });
    }

    public void trackClick() {
        fireTrackingUrl(response.getClickUrl(), new HttpTools.TrackingListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    trackError("1002");
                }
            }
        });
    }

    public void trackFinish() {
        fireTrackingUrl(response.getFinishUrl(), new HttpTools.TrackingListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    trackError("1003");
                }
            }
        });
    }

    /**
     * Skipped when the response has no error URL or the code is empty. No listener is passed, so a
     * failed error report never triggers another error report.
     */
    public void trackError(String errorCode) {
        if (TextUtils.isEmpty(response.getErrorUrl())) {
            return;
        }

        if (TextUtils.isEmpty(errorCode)) {
            return;
        }

        if ("1005".equals(errorCode)) {
            trackingEnabled = false;
        }

        fireTracking(response.getErrorUrl(), segment, placementId, errorCode, null);
    }

    public final void fireTracking(String url, long segment, int placementId, @NonNull String errorCode,
                              @Nullable HttpTools.TrackingListener listener) {
        HttpTools.fireUrl(applyMacros(url, segment, placementId, errorCode), listener);
    }

    public final void fireTrackingUrl(String url, HttpTools.TrackingListener listener) {
        // Non-error events pass an empty code, so any error-code macro in their URLs becomes empty
        // text.
        fireTracking(url, segment, placementId, "", listener);
    }

    public String getAdId() {
        return response.getIdentifier();
    }

    public String getNetworkName() {
        return response.getNetworkName();
    }

    public String getDemandSource() {
        return response.getDemandSource();
    }

    public double getEcpm() {
        return response.getPrice();
    }
}
