package com.ik.flightherolib.externalservices.tripit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs one TripIt sync when started and then stops; startIfConnected starts it only for a
 * connected account with sync on.
 */
public class TripitHttpService extends Service {

	public static void startIfConnected(Context context) {
		if (SyncTripItHelper.isConnected()) {
			try {
				context.startService(new Intent(context, TripitHttpService.class));
			} catch (IllegalStateException e) {
				// Background start not allowed now; the next trigger tries again.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SyncTripItHelper.getInstance().syncAll();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
