// Stand-in for the AppodealX SDK's tracking-pixel helper: GETs the URL (through UserPreferences.route)
// on a background thread and reports whether it answered 2xx.
package com.appodealx.sdk.utils;

import android.text.TextUtils;

import com.ik.flightherolib.utils.UserPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {
    public interface TrackingListener {
        void onComplete(boolean success);
    }

    public static void fireUrl(final String url, final TrackingListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(UserPreferences.route(url)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int code = connection.getResponseCode();
                    ok = code >= 200 && code < 300;
                } catch (Exception ignored) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (listener != null) {
                    listener.onComplete(ok);
                }
            }
        }, "AppodealX-tracking").start();
    }
}
