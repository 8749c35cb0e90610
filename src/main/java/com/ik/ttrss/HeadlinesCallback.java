/*
 * Waits for a session id, then sends getHeadlines for feedId. HeadlinesParams builds the map, and
 * a HeadlinesRequestTask holding this callback sends it, so the reply can reach the activity's
 * headline list. The failure and level hooks do nothing.
 */
package com.ik.ttrss;

import android.app.Activity;

public class HeadlinesCallback implements ApiUtils.RequestCallback {
    public final int feedId;
    public final Activity activity;

    public HeadlinesCallback(ApiUtils apiUtils, int feedId, Activity activity) {
        this.feedId = feedId;
        this.activity = activity;
    }

    @Override
    public void getSessionIdSuccess(String sessionId) {
        HeadlinesParams params = new HeadlinesParams(this, sessionId);
        HeadlinesRequestTask task = new HeadlinesRequestTask(this, activity);
        task.execute(params);
    }

    @Override
    public void getSessionIdFail(String errorMessage) {

    }

    @Override
    public void getApiLevel(int levelId) {

    }
}
