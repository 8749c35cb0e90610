/*
 * Builds request URLs from a format mask. When the airline code is a map key, it is replaced by
 * its mapped value and the codeType query parameter is appended.
 */
package com.ik.flightherolib.rest;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces conflicting airline IATA codes with their ICAO codes and marks
 * such URLs with codeType=ICAO.
 */
public class CustomizeUrlHelper {
    /**
     * The map is public and mutable, so entries put in at runtime also count as conflicts.
     */
    public static Map<String, String> airlineCodeMap = new HashMap<>();

    static {
        airlineCodeMap.put("CV", "CLX");
        airlineCodeMap.put("3Z", "VTS");
        airlineCodeMap.put("CD", "LLR");
        airlineCodeMap.put("JG", "JTG");
    }

    /**
     * Example: code "CV" is written back into objects[0] as "CLX", and "&codeType=ICAO" is
     * appended to the formatted string. A code that is not in the map is formatted as given. The
     * caller's array is changed in place.
     */
    public static String customizeAirline(String mask, Object[] objects) {
        if (objects.length > 0 && !isConflictAirline((String) objects[0])) {
            return String.format(mask, objects);
        } else {
            objects[0] = airlineCodeMap.get((String) objects[0]);
            return String.format(mask, objects) + "&codeType=ICAO";
        }
    }

    public static boolean isConflictAirline(String code) {
        return airlineCodeMap.containsKey(code);
    }
}
