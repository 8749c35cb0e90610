/*
 * Holds one process-wide Otto bus and wraps post, register and unregister on it. loadAndPost runs
 * an event's load() on a new thread, then posts the event through the main looper. Otto delivers
 * on the posting thread, so subscribers of these events run on the main thread.
 */
package com.ik.flightherolib.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {

    /**
     * ThreadEnforcer.ANY allows posting and registering from any thread, which leaves thread
     * choice to callers.
     */
    public static final Bus INSTANCE = new Bus(ThreadEnforcer.ANY);

    @Deprecated
    public static Bus getInstance() {
        return INSTANCE;
    }

    /**
     * Async
     *
     * @param e smth needed to load and then post
     */
    @SuppressWarnings({"unchecked"})
    public static void loadAndPost(final BaseLoadEvent e) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                e.load();
                // The post is queued only after load() returns, so eventObj is already filled when
                // subscribers receive the event.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        post((Object) e);
                    }
                });
            }
        }).start();
    }

    public static void post(Object event) {
        INSTANCE.post(event);
    }

    public static void register(Object object) {
        INSTANCE.register(object);
    }

    public static void unregister(Object object) {
        INSTANCE.unregister(object);
    }
}
