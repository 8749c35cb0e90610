/*
 * Ends the delayed-profile login: on any server reply it hands the stored Facebook login result to
 * the caller's callback, ignoring the Boolean.
 */
package com.ik.flightherolib.utils;

import com.ik.flightherolib.rest.DataLoader;

public class AuthResultCallback implements DataLoader.AsyncCallback<Boolean> {
    public final AuthProfileTracker parent;

    public AuthResultCallback(AuthProfileTracker parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Boolean result) {
        parent.parent.callback.onSuccess(parent.result);
    }
}
