/*
 * Completion callback for the first leg's load. It hands its activity and WebView to a
 * FirstLegFinishRunnable on the UI thread, so the load may finish on any thread.
 */
package com.ik.flightherolib.info.flightschedule;

import android.webkit.WebView;

class FirstLegRunnable implements Runnable {
    final FlightScheduleInfoActivity activity;
    final WebView webView;

    public FirstLegRunnable(FlightScheduleInfoActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new FirstLegFinishRunnable(this));
    }
}
