/*
 * Handles a new session at login. It stores the session's access and refresh tokens on the user
 * item and requests the profile. ProfileLoginCallback uses the profile reply only as the signal to
 * finish new-user login with this listener's fields. Unlike SessionConnectListener, it posts no
 * connection event.
 */
package com.ik.flightherolib.rest;

import android.content.Context;

import com.apihelper.Request;
import com.apihelper.Session;
import com.ik.flightherolib.objects.server.UserItem;

public final class SessionLoginListener implements Request.Listener<Session> {
    public final UserItem item;
    public final Context context;
    public final DataLoader.AsyncCallback callback;
    public final int mode;

    public SessionLoginListener(UserItem item, Context context, DataLoader.AsyncCallback callback, int mode) {
        this.item = item;
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onResponse(Session response) {
        item.token = response.getAccessToken();
        item.refreshToken = response.getRefreshToken();
        DataLoader.getProfile(new ProfileLoginCallback(this));
    }
}
