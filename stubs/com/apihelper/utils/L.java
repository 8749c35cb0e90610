/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper.utils;

import android.util.Log;

/** Debug logging of a tag and any value. */
public final class L {
    public static boolean debug = true;

    private L() {
    }

    public static void log(Object tag, Object value) {
        if (debug) {
            Log.d(String.valueOf(tag), String.valueOf(value));
        }
    }
}
