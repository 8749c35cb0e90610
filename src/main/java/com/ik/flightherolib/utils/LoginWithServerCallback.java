/*
 * Handles the login started by FacebookSdkHelper.loginWithServer and links it to a server account
 * before reporting back. With a profile already loaded it builds the user record at once and sends
 * it through DataLoader.authSocial. Otherwise it parks an AuthProfileTracker on the helper to do
 * the same when the profile arrives. Login errors go straight to the caller's callback, and cancel
 * keeps the base behaviour of doing nothing.
 */
package com.ik.flightherolib.utils;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;

public class LoginWithServerCallback extends FacebookSdkHelper.FacebookCallbackSimple<LoginResult> {
    public final FacebookSdkHelper helper;
    public final Activity activity;
    public final FacebookCallback callback;

    public LoginWithServerCallback(FacebookSdkHelper helper, Activity activity, FacebookCallback callback) {
        // FacebookCallbackSimple is an inner class of FacebookSdkHelper, so it needs this
        // enclosing instance.
        helper.super();
        this.helper = helper;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        if (Profile.getCurrentProfile() == null) {
            // Stored on the helper so the tracker can stop itself through helper.profileTracker
            // once the profile arrives.
            helper.profileTracker = new AuthProfileTracker(this, loginResult);
            helper.profileTracker.startTracking();
        } else {
            Profile profile = Profile.getCurrentProfile();

            UserItem userItem = new UserItem();
            if (GlobalUser.getInstance().getUserItem() != null) {
                userItem = GlobalUser.getInstance().getUserItem();
            }

            userItem.fbId = profile.getId();

            if (GlobalUser.getInstance().isLoggedIn()) {
                userItem.name = profile.getFirstName();
                userItem.surname = profile.getLastName();
            }
            userItem.fbaccesstoken = loginResult.getAccessToken().getToken();
            DataLoader.authSocial(activity, userItem, "facebook", new LoginAuthCallback(this, loginResult), 0);
        }
    }

    @Override
    public void onError(FacebookException error) {
        callback.onError(error);
    }
}
