/*
 * Returns the shared analytics engine, passing the current enabled flag each call.
 */
package com.talmetec;

public class AnalyticsHelper {
    public static boolean analyticsEnabled = true;

    public static IAnalytics getAnalyticsEngine() {
        return GoogleAnalyticsImpl.getInstance(analyticsEnabled);
    }
}
