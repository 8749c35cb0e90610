/*
 * An empty public class with no fields or methods.
 */
package com.ik.flightherolib.externalservices;

public class UberHelper {
}
