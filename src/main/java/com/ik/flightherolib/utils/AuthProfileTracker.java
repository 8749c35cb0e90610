/*
 * Waits for the Facebook profile to load after a server-bound login. It then fills the shared user
 * record with the profile id and the login's access token, adding first and last name only for a
 * user already logged in to the app. It sends that record to the server as a facebook social auth,
 * and AuthResultCallback hands the login result on when the server replies.
 */
package com.ik.flightherolib.utils;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;

public class AuthProfileTracker extends ProfileTracker {
    public final LoginWithServerCallback parent;
    public final LoginResult result;

    public AuthProfileTracker(LoginWithServerCallback parent, LoginResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        if (currentProfile != null) {
            UserItem userItem = new UserItem();
            if (GlobalUser.getInstance().getUserItem() != null) {
                userItem = GlobalUser.getInstance().getUserItem();
            }

            userItem.fbId = currentProfile.getId();

            if (GlobalUser.getInstance().isLoggedIn()) {
                userItem.name = currentProfile.getFirstName();
                userItem.surname = currentProfile.getLastName();
            }
            userItem.fbaccesstoken = result.getAccessToken().getToken();
            DataLoader.authSocial(parent.activity, userItem, "facebook", new AuthResultCallback(this), 0);
        }
        // Stops the tracker stored on the helper, which LoginWithServerCallback set to this
        // instance, even when the new profile is null, so a later change cannot fire a second
        // auth.
        parent.helper.profileTracker.stopTracking();
    }
}
