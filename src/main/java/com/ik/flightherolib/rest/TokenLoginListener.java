/*
 * Handles a login token returned by the server. It posts a connection event, stores the token on
 * the user item, and sets the item on AppRest. It then requests the profile so that
 * MergeProfileCallback can merge it in.
 */
package com.ik.flightherolib.rest;

import android.content.Context;

import com.apihelper.Request;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.UserConnectedEvent;
import com.ik.flightherolib.objects.server.UserItem;

public final class TokenLoginListener implements Request.Listener<String> {
    public final UserItem item;
    public final Context context;
    public final DataLoader.AsyncCallback callback;
    public final int mode;

    public TokenLoginListener(UserItem item, Context context, DataLoader.AsyncCallback callback, int mode) {
        this.item = item;
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onResponse(String response) {
        // A null token ends the chain here: no event is posted, no profile is requested, and the
        // callback is never called.
        if (response != null) {
            BusProvider.post(new UserConnectedEvent());
            item.token = response;
            AppRest.setUser(item);
            DataLoader.getProfile(new MergeProfileCallback(this));
        }
    }
}
