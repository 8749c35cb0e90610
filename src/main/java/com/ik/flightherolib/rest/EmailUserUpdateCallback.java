/*
 * Runs after email authentication returns. It copies name and surname from the listener back onto
 * the user item and sends the item as a user update, with CacheUserCallback handling the reply.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.objects.server.UserItem;

public class EmailUserUpdateCallback implements DataLoader.AsyncCallback<Boolean> {
    public final EmailAuthListener authListener;
    public final UserItem item;

    public EmailUserUpdateCallback(EmailAuthListener listener, UserItem item) {
        authListener = listener;
        this.item = item;
    }

    @Override
    public void onResult(Boolean result) {
        // The result is not checked, so the update is sent for any Boolean.
        item.name = authListener.name;
        item.surname = authListener.surname;
        DataLoader.updateUser(item, new CacheUserCallback(this));
    }
}
