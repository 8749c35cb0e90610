/*
 * Wraps android.util.Log so that messages are written only while the static debugEnabled flag is
 * true, and each one ends with "-". Long bodies go through logLong, which splits the text into
 * 2000-character pieces; logResponce uses it at info level, while logRequest and log each write a
 * single line. Each method catches an OutOfMemoryError raised while building or writing its
 * message and logs that error under this class's name instead.
 */
package com.ik.flightherolib.utils;

import android.util.Log;

public final class L {

    public enum Logmode {E, I}
    /**
     * Public and mutable, so setDebugMode and direct writes both change it, and it is read again
     * on every call.
     */
    public static boolean debugEnabled = true;

    public static boolean isDebugMode() {
        return debugEnabled;
    }

    public static void setDebugMode(boolean debugEnabled) {
        L.debugEnabled = debugEnabled;
    }

    public static void logE(Exception ex) {
        if (debugEnabled) {
            try {
                // Uses an empty tag; a null message becomes "null-" through string concatenation.
                Log.e("", ex.getMessage() + "-", ex);
            } catch (OutOfMemoryError e) {
                Log.e(L.class.getName(), e.getMessage(), e);
            }
        }
    }

    public static void logLong(Object tag, Object body) {
        logLong(tag, body, Logmode.E);
    }

    public static void logLong(Object tag, Object body, Logmode mode) {
        if (debugEnabled) {
            try {
                // Concatenation turns a null body into "null" instead of throwing.
                String text = "" + body;
                int max = 2000;
                // Runs length/2000 + 1 times: 4500 characters gives the pieces [0,2000),
                // [2000,4000) and [4000,4500), while exactly 4000 characters gives a third, empty
                // piece that logs only "-".
                for (int i = 0; i <= text.length() / max; i++) {
                    int start = i * max;
                    int end = (i + 1) * max;
                    end = end > text.length() ? text.length() : end;
                    switch (mode) {
                        case I:
                            Log.i(tag.toString(), text.substring(start, end)
                                    + "-");
                            break;
                        case E:
                        default:
                            Log.e(tag.toString(), text.substring(start, end)
                                    + "-");
                            break;
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e(L.class.getName(), e.getMessage(), e);
            }
        }
    }

    public static void log(String tag, Object body) {
        if (debugEnabled) {
            try {
                Log.e(tag, body + "-");
            } catch (OutOfMemoryError e) {
                Log.e(L.class.getName(), e.getMessage(), e);
            }
        }
    }

    public static void logE(String tag, Object body, Throwable e2) {
        if (debugEnabled) {
            try {
                Log.e(tag, body + "-", e2);
            } catch (OutOfMemoryError e) {
                Log.e(L.class.getName(), e.getMessage(), e);
            }
        }
    }

    public static void logResponce(Object body) {
        logLong("responce", body, Logmode.I);
    }

    public static void logRequest(Object body) {
        if (debugEnabled) {
            try {
                Log.i("request", body + "-");
            } catch (OutOfMemoryError e) {
                Log.e(L.class.getName(), e.getMessage(), e);
            }
        }
    }

}
