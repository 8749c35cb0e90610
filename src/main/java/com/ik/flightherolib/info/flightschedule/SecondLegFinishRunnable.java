/*
 * Runs on the UI thread, posted there by SecondLegRunnable, after the second leg has loaded. It
 * refreshes the shared route views, stops that leg's WebView load indicator and reports the
 * refresh as finished.
 */
package com.ik.flightherolib.info.flightschedule;

class SecondLegFinishRunnable implements Runnable {
    final SecondLegRunnable secondLeg;

    public SecondLegFinishRunnable(SecondLegRunnable secondLegRunnable) {
        secondLeg = secondLegRunnable;
    }

    @Override
    public void run() {
        FlightScheduleInfoActivity.getViewHolder(secondLeg.activity).updateRouteInfo();
        secondLeg.activity.stopLoadIndicator(secondLeg.webView);
        FlightScheduleInfoActivity.onSecondLegLoaded(secondLeg.activity);
    }
}
