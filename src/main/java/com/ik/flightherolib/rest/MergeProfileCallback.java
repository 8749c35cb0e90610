/*
 * Profile step of token login. It merges the fetched profile into the listener's user item, then
 * continues with new-user login using the listener's context, callback and mode.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.objects.server.UserItem;

public class MergeProfileCallback implements DataLoader.AsyncCallback<UserItem> {
    public final TokenLoginListener listener;

    public MergeProfileCallback(TokenLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(UserItem result) {
        listener.item.merge(result);
        DataLoader.newUserLogin(listener.context, listener.item, listener.callback, listener.mode);
    }
}
