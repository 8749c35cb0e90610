/*
 * Marker event with no fields, matched by subscribers through its type.
 */
package com.ik.flightherolib.bus;

public class LuminatiEvent {
}
