/*
 * Runs a repeating tick on the main thread. start posts a delayed runnable that calls the listener
 * and then reposts itself every refreshMs milliseconds. While paused, a tick that falls due is
 * only marked pending, and onResume posts it at once. stop removes any queued tick.
 */
package com.ik.flightherolib.phantoms;

import android.os.Handler;
import android.os.Looper;

import com.ik.flightherolib.utils.SettingsDataHelper;

public class AutoRefreshPhantom {

    public long refreshMs = SettingsDataHelper.getRefreshMs();
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            // A period of zero or less ends the chain, because the runnable is not reposted.
            if (refreshMs <= 0) return;
            if (paused) {
                pending = true;
                return;
            }

            if (listener != null) {
                listener.onAutoRefreshed();
            }
            handler.postDelayed(this, refreshMs);
        }
    };
    public boolean paused = false;
    public boolean pending = false;
    public final AutoRefreshable listener;

    public AutoRefreshPhantom(AutoRefreshable listener) {
        this.listener = listener;
    }

    public void onPause() {
        paused = true;
    }

    public void onRefreshTimeChanged() {
        // A new chain is started only when the previous period was exactly zero. Otherwise the
        // running chain picks up the new period at its next repost.
        final boolean shouldStart = refreshMs == 0; // our previous state
        refreshMs = SettingsDataHelper.getRefreshMs();
        if (shouldStart) {
            start();
        }
    }

    public void onResume() {
        paused = false;
        if (pending) {
            pending = false;
            handler.post(refreshRunnable);
        }
    }

    public void start() {
        // The chain started here replaces a tick remembered while paused.
        pending = false;
        if (SettingsDataHelper.isRefresnEnabled()) {
            handler.postDelayed(refreshRunnable, refreshMs);
        }
    }

    public void stop() {
        handler.removeCallbacks(refreshRunnable);
    }

    public static interface AutoRefreshable {
        public void onAutoRefreshed();
    }
}
