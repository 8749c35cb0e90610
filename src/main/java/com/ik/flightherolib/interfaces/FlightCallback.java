package com.ik.flightherolib.interfaces;

/**
 * Progress of a flight search: raw results arrived, the download finished, or it was cancelled.
 */
public interface FlightCallback {

	void onRawFlights();

	void onDownloadComplete();

	void onCancel();
}
