// Stand-in for the Twitter Kit entry class (no registry serves it). It holds the app's auth config and a session
// manager that never has a signed-in session: no sign-in happens in this build.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private static Twitter instance;
    private static final SessionManager<TwitterSession> SESSIONS = new SessionManager<>();
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        instance = this;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public static Twitter getInstance() {
        return instance;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return SESSIONS;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }

    public static void logOut() {
        SESSIONS.clearActiveSession();
    }
}
