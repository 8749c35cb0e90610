/*
 * Has no fields; the instance itself is the whole message.
 */
package com.ik.flightherolib.utils;

public class LogoutEvent {

    public LogoutEvent() {
    }

}
