// Stand-in for the Huq SourceKit location-data SDK (no registry serves it). It collects and sends
// nothing; it only tracks whether recording was asked for, so the app's consent handling can be seen.
package io.huq.sourcekit;

import android.content.Context;

public class HISourceKit {
    private static final HISourceKit INSTANCE = new HISourceKit();
    private boolean recording;
    private String apiKey;

    public static HISourceKit getInstance() {
        return INSTANCE;
    }

    public void recordWithAPIKey(String apiKey, Context context) {
        this.apiKey = apiKey;
        recording = true;
        io.huq.sourcekit.util.HILog.log();
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getApiKey() {
        return apiKey;
    }
}
