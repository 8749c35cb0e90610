/*
 * Field-less marker event, identified on the bus by type only.
 */
package com.ik.flightherolib.bus;

public class FacebookEvent {
}
