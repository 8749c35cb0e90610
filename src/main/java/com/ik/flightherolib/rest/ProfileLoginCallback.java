/*
 * Profile step of session login. It ignores the fetched profile and continues with new-user login
 * using the listener's item, which already holds the session tokens.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.objects.server.UserItem;

public class ProfileLoginCallback implements DataLoader.AsyncCallback<UserItem> {
    public final SessionLoginListener listener;

    public ProfileLoginCallback(SessionLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(UserItem item) {
        DataLoader.newUserLogin(listener.context, listener.item, listener.callback, listener.mode);
    }
}
