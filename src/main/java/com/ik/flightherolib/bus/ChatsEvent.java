/*
 * Marker event without data; its class alone identifies it.
 */
package com.ik.flightherolib.bus;

public class ChatsEvent {
}
