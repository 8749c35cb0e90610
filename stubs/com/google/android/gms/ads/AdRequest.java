// Stand-in for the Google Mobile Ads request: carries test-device ids and keywords; the stand-in views
// answer every request with "no fill".
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final List<String> testDevices;
    private final List<String> keywords;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
        keywords = Collections.unmodifiableList(new ArrayList<>(builder.keywords));
    }

    public List<String> getTestDevices() {
        return testDevices;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final List<String> keywords = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /**
         * Keywords go into a list here, so a repeated keyword is kept twice and order holds,
         * unlike the Mobile Ads SDK, which keeps keywords in a set.
         */
        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
