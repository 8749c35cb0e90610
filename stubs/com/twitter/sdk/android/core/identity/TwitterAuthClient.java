// Stand-in for Twitter Kit's sign-in client. No Twitter sign-in exists in this build: authorize and
// requestEmail report failure through the callback; activity results are ignored.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (callback != null) {
            callback.failure(new TwitterException("Twitter sign-in not available"));
        }
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (callback != null) {
            callback.failure(new TwitterException("Twitter e-mail not available"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
