/*
 * Handles a new session when connecting an account. It announces the connection on the bus, stores
 * the session's access and refresh tokens on the user item, and then fetches the profile.
 * SessionProfileCallback merges that profile into the item and finishes login with the context,
 * callback and mode kept here.
 */
package com.ik.flightherolib.rest;

import android.content.Context;

import com.apihelper.Request;
import com.apihelper.Session;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.UserConnectedEvent;
import com.ik.flightherolib.objects.server.UserItem;

public final class SessionConnectListener implements Request.Listener<Session> {
    public final UserItem item;
    public final Context context;
    public final DataLoader.AsyncCallback callback;
    public final int mode;

    public SessionConnectListener(UserItem item, Context context, DataLoader.AsyncCallback callback, int mode) {
        this.item = item;
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onResponse(Session response) {
        // The event is posted before the tokens are stored and before the profile arrives.
        BusProvider.post(new UserConnectedEvent());
        item.token = response.getAccessToken();
        item.refreshToken = response.getRefreshToken();
        DataLoader.getProfile(new SessionProfileCallback(this));
    }
}
