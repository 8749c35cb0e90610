/*
 * Bus event carrying one message string that is fixed at construction.
 */
package com.ik.flightherolib.bus;

public class InfoMsgEvent {
    public final String msg;

    public InfoMsgEvent(String msg) {
        this.msg = msg;
    }
}
