/*
 * Runs on the UI thread, posted there by FirstLegRunnable, after the first leg has loaded. It
 * refreshes the shared route views, stops that leg's WebView load indicator and reports the
 * refresh as finished.
 */
package com.ik.flightherolib.info.flightschedule;

class FirstLegFinishRunnable implements Runnable {

    final FirstLegRunnable firstLeg;

    public FirstLegFinishRunnable(FirstLegRunnable firstLegRunnable) {
        firstLeg = firstLegRunnable;
    }

    @Override
    public void run() {
        FlightScheduleInfoActivity.getViewHolder(firstLeg.activity).updateRouteInfo();
        firstLeg.activity.stopLoadIndicator(firstLeg.webView);
        FlightScheduleInfoActivity.onFirstLegLoaded(firstLeg.activity);
    }
}
