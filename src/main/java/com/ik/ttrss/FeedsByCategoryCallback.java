/*
 * Once a session id is available, sends a getFeeds request for categoryId through a FeedsRequest
 * tied to the activity, with the map from FeedsParams. Unlike FeedsCallback it passes no listener,
 * and the failure and level hooks do nothing.
 */
package com.ik.ttrss;

import android.app.Activity;

public class FeedsByCategoryCallback implements ApiUtils.RequestCallback {
    public final Activity activity;
    public final int categoryId;


    public FeedsByCategoryCallback(ApiUtils apiUtils, int categoryId, Activity activity) {
        this.categoryId = categoryId;
        this.activity = activity;
    }

    @Override
    public void getSessionIdSuccess(String sessionId) {
        FeedsParams params = new FeedsParams(this, sessionId);
        FeedsRequest feedsRequest = new FeedsRequest(this.activity, categoryId);
        feedsRequest.execute(params);
    }

    @Override
    public void getSessionIdFail(String errorMessage) {

    }

    @Override
    public void getApiLevel(int levelId) {

    }
}
