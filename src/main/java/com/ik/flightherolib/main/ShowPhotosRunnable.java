/*
 * Runs on the UI thread and re-runs the fragment's initUI on the view that the listener holds.
 */
package com.ik.flightherolib.main;

public class ShowPhotosRunnable implements Runnable {

    public final PhotosResponseListener listener;

    public ShowPhotosRunnable(PhotosResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.initUI(listener.view);
    }

}
