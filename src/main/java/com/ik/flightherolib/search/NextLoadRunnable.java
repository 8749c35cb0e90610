/*
 * Posted to the UI thread, this advances the fragment's load chain to the next queued flight by
 * calling loadData with index plus one.
 */
package com.ik.flightherolib.search;

public class NextLoadRunnable implements Runnable {

	public final PreLoadCallback preLoadCallback;

	public NextLoadRunnable(PreLoadCallback preLoadCallback) {
		this.preLoadCallback = preLoadCallback;
	}

	@Override
	public void run() {
		preLoadCallback.fragment.loadData(preLoadCallback.index + 1);
	}
}
