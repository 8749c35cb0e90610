// Stand-in for Twitter Kit's statuses endpoint. This build has no Twitter connection: without a session
// the update fails as unauthorised; with one (only a test can set it) it fails as unreachable.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

public class StatusesService {
    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, Callback<Tweet> cb) {
        if (cb == null) {
            return;
        }
        cb.failure(new TwitterException(session == null ? "401 no session" : "503 Twitter service not available"));
    }
}
