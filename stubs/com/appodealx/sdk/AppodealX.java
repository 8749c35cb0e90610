// Stand-in for the AppodealX SDK registry of network adapters (none are registered unless added).
package com.appodealx.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppodealX {
    private static final Map<String, InternalAdapterInterface> adapters = new LinkedHashMap<>();
    private static boolean logging;

    /** The registered network adapters by network name. */
    public static Map<String, InternalAdapterInterface> a() {
        return adapters;
    }

    public static void registerAdapter(String networkName, InternalAdapterInterface adapter) {
        adapters.put(networkName, adapter);
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }

    public static void setLogging(boolean enabled) {
        logging = enabled;
    }
}
