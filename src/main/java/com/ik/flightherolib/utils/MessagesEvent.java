/*
 * Immutable holder for one string that is set once at construction.
 */
package com.ik.flightherolib.utils;

public class MessagesEvent {

    public final String messagesChanged;

    public MessagesEvent(String messagesChanged) {
        this.messagesChanged = messagesChanged;
    }
}
