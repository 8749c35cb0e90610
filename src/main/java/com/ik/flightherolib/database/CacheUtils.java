/*
 * Converts between booleans and the 1/0 integers used for stored flags; only the value 1 reads
 * back as true.
 */
package com.ik.flightherolib.database;

public class CacheUtils {

    public static boolean intToBool(int i) {
        return i == 1;
    }

    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }
}
