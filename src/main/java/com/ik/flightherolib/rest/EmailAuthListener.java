/*
 * Receives the server's answer to an email credential check. On success it builds a user item from
 * the stored fields and starts email authentication. On a false answer it ends the chain by
 * posting a failed AuthorizationEvent on the bus.
 */
package com.ik.flightherolib.rest;

import android.content.Context;

import com.apihelper.Request;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.server.UserItem;

public final class EmailAuthListener implements Request.Listener<Boolean> {
    public final String email;
    public final String password;
    public final String name;
    public final String surname;
    public final Context context;
    public final DataLoader.AsyncCallback callback;
    public final int mode;

    public EmailAuthListener(String email, String password, String name, String surname, Context context, DataLoader.AsyncCallback callback, int mode) {
        this.email = email;
        this.password = password;
        this.name = name;
        this.surname = surname;
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onResponse(Boolean response) {
        if (response) {
            UserItem item = new UserItem();
            item.email = email;
            item.password = password;
            item.name = name;
            item.surname = surname;
            // The new EmailUserUpdateCallback keeps this listener, and later steps read name,
            // surname and callback from it.
            DataLoader.authEmail(context, item, new EmailUserUpdateCallback(this, item), mode);
        } else {
            BusProvider.post(new AuthorizationEvent(false));
        }
    }
}
