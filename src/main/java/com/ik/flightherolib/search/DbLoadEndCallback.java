/*
 * When the database task started by PreLoadCallback finishes, clears the flight item's loading
 * flag and tells the fragment's load listener that one load has ended.
 */
package com.ik.flightherolib.search;

import com.ik.flightherolib.database.DBConcurrent;

public class DbLoadEndCallback implements DBConcurrent.Callback {

	public final PreLoadCallback preLoadCallback;

	public DbLoadEndCallback(PreLoadCallback preLoadCallback) {
		this.preLoadCallback = preLoadCallback;
	}

	@Override
	public void onPostExecute() {
		preLoadCallback.item.loading = false;
		preLoadCallback.fragment.getLoadListener().onEndLoad();
	}
}
