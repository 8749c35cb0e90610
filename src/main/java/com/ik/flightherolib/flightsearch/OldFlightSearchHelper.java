/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ik.flightherolib.flightsearch;

public class OldFlightSearchHelper {
}
