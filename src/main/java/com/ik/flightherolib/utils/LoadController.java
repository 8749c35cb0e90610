/*
 * Counts nested start calls: every start notifies onStart, while stop notifies onStop only once
 * the count drops to zero or below.
 */
package com.ik.flightherolib.utils;

public class LoadController {

    public StartStopControllerListener listener;
    public int startCount = 0;

    public LoadController(StartStopControllerListener l) {
        listener = l;
    }

    public void start() {
        startCount++;
        listener.onStart();
    }

    public void stop() {
        startCount--;
        // Unmatched stops push the count below zero, and each of those stops fires onStop again.
        if (startCount <= 0) {
            listener.onStop();
        }
    }


    public interface StartStopControllerListener {
        void onStart();

        void onStop();
    }

}
