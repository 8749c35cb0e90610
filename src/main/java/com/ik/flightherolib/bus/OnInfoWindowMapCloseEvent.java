/*
 * Payload-free marker event that subscribers recognize by its class.
 */
package com.ik.flightherolib.bus;

public class OnInfoWindowMapCloseEvent {
}
