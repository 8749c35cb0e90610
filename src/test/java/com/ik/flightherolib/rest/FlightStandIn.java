package com.ik.flightherolib.rest;

import com.ik.flightherolib.utils.UserPreferences;

import java.io.IOException;
import java.net.BindException;

/** Starts the stand-in servers once per JVM and points the app's hosts at them. */
final class FlightStandIn {
    private static boolean started;

    /** 18089, or -Dstandin.port=N to run beside another stand-in. */
    static final int PORT = Integer.getInteger("standin.port", 18089);
    static final String HOST = "127.0.0.1:" + PORT;

    private FlightStandIn() {
    }

    static synchronized void use() throws IOException {
        if (!started) {
            try {
                standin.StandInServer.start(PORT);
            } catch (BindException alreadyRunning) {
                // CI (or another test class) runs it already.
            }
            started = true;
        }
        UserPreferences.saveParamsData(UserPreferences.STAND_IN_HOST, HOST);
    }
}
