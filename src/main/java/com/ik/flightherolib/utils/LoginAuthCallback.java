/*
 * Ends the server login when the profile was already loaded. Once the social-auth request replies,
 * it passes the Facebook login result to the caller's callback, whatever Boolean the server
 * returned.
 */
package com.ik.flightherolib.utils;

import com.facebook.login.LoginResult;
import com.ik.flightherolib.rest.DataLoader;

public class LoginAuthCallback implements DataLoader.AsyncCallback<Boolean> {
    public final LoginWithServerCallback parent;
    public final LoginResult result;

    public LoginAuthCallback(LoginWithServerCallback parent, LoginResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onResult(Boolean aBoolean) {
        parent.callback.onSuccess(result);
    }
}
