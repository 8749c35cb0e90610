/*
 * Holds the RxJava subscriptions that move a marker and refresh its data, and stopMove ends them.
 * MeanData carries averaged flight values as plain public fields.
 */
package com.ik.flightherolib.googlemaps;

import com.ik.flightherolib.information.MapFragmentPhantom;

import io.reactivex.disposables.Disposable;

public class MoveMarkerDecorator {

    /**
     * These are public, so code outside this class can assign them; stopMove disposes whatever is
     * present.
     */
    public Disposable moveDisposable;
    public Disposable refreshDisposable;

    public MoveMarkerDecorator(final MapFragmentPhantom mapFragmentPhantom, int refreshRate) {
    }

    public void setRefreshRate(int refreshRate) {
    }

    public void startMove () {
    }

    public void stopMove () {
        // Null or already disposed subscriptions are skipped, so stopMove may run repeatedly or
        // before anything has started.
        if (moveDisposable != null && !moveDisposable.isDisposed()) {
            moveDisposable.dispose();
        }
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
    }

    /**
     * Every field starts at zero until a caller fills it in.
     */
    public static class MeanData {

        public int meanAltitude = 0;
        public int meanHeading = 0;
        public int meanSpeed = 0;
        public int meanBearing = 0;
        public int meanVertVel = 0;

        public double meanLat = 0.0d;
        public double meanLng = 0.0d;

        @Override
        public String toString() {
            return "MeanData{" +
                    "meanAltitude=" + meanAltitude +
                    ", meanHeading=" + meanHeading +
                    ", meanSpeed=" + meanSpeed +
                    ", meanBearing=" + meanBearing +
                    '}';
        }
    }
}
