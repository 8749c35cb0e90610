/*
 * Profile step after a session connect. It merges the fetched profile into the listener's user
 * item, which already carries the session tokens, then continues with new-user login.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.objects.server.UserItem;

public class SessionProfileCallback implements DataLoader.AsyncCallback<UserItem> {
    public final SessionConnectListener listener;

    public SessionProfileCallback(SessionConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(UserItem result) {
        listener.item.merge(result);
        DataLoader.newUserLogin(listener.context, listener.item, listener.callback, listener.mode);
    }
}
