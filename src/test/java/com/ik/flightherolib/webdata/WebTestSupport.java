package com.ik.flightherolib.webdata;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ik.flightherolib.utils.UserPreferences;

import java.net.BindException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The stand-in for the outside web services, and waiting for background work in tests. */
public final class WebTestSupport {

    private WebTestSupport() {
    }

    /** Starts the stand-in once per JVM (or uses the one already listening) and routes to it. */
    public static void standIn() {
        try {
            standin.StandInServer.start(18089);
        } catch (BindException e) {
            // already running
        } catch (Exception e) {
            if (!(e.getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            }
        }
        UserPreferences.saveParamsData(UserPreferences.STAND_IN_HOST, "127.0.0.1:18089");
    }

    /** Routes every outside host to a port nothing listens on, so each request fails. */
    public static void noStandIn() {
        UserPreferences.saveParamsData(UserPreferences.STAND_IN_HOST, "127.0.0.1:9");
    }

    /** Runs the main looper until the condition holds, for at most 40 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T> T await(AtomicReference<T> ref) {
        until(() -> ref.get() != null);
        return ref.get();
    }
}
