// Stand-in for the Appodeal SDK's debug log: writes "<event> <params...>" to logcat under the given tag.
package com.appodeal.ads.utils;

public class Log {
    public static void log(String tag, String event, String... params) {
        StringBuilder sb = new StringBuilder(event == null ? "" : event);
        if (params != null) {
            for (String p : params) {
                sb.append(' ').append(p);
            }
        }
        android.util.Log.d(tag, sb.toString());
    }
}
