/*
 * Empty marker event; subscribers react to its type alone.
 */
package com.ik.flightherolib.bus;

public class CameraIdleEvent {
}
