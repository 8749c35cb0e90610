/*
 * Builds comma-separated column lists for SQL by delegating to LightConvertor.join; the table
 * variants also pass the table name followed by a dot, as used for the FI column list in
 * AbstractFlightCacheTable.
 */
package com.ik.flightherolib.database;

import com.ik.flightherolib.utils.LightConvertor;

import java.util.Arrays;
import java.util.List;

public class SQLiteStringUtils {

    public static String join(String table, String[] strings) {
        // Arrays.asList wraps the array without copying it.
        return join(table, Arrays.asList(strings));
    }
    public static String join(String table, List<String> list) {
        return LightConvertor.join(list, table + ".", ",");
    }

    public static String join(String[] strings) {
        return join(Arrays.asList(strings));
    }
    public static String join(List<String> list) {
        return LightConvertor.join(list, ",");
    }
}
