/*
 * Empty marker event; its class is the whole message.
 */
package com.ik.flightherolib.bus;

public class UserConnectedEvent {
}
