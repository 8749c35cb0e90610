/*
 * Last step of the email sign-in chain. It caches the user item built earlier and reports success
 * to the caller's callback, if one was given.
 */
package com.ik.flightherolib.rest;

import com.ik.flightherolib.objects.GlobalUser;

public class CacheUserCallback implements DataLoader.AsyncCallback<Boolean> {
    public final EmailUserUpdateCallback userCallback;

    public CacheUserCallback(EmailUserUpdateCallback userCallback) {
        this.userCallback = userCallback;
    }

    @Override
    public void onResult(Boolean result) {
        // The Boolean result is not checked, so the user is cached on every reply.
        GlobalUser.getInstance().cacheUser(userCallback.item);

        if (userCallback.authListener.callback != null) {
            userCallback.authListener.callback.onResult(true);
        }
    }
}
