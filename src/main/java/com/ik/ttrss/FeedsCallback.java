/*
 * Carries a category id, a context and a load listener until ApiUtils has a session id. It then
 * sends a getFeeds request, built by CategoryFeedsParams, through a FeedsRequest given the
 * listener. Login failures and level reports are ignored, so the listener hears nothing when login
 * fails.
 */
package com.ik.ttrss;

import android.content.Context;

public class FeedsCallback implements ApiUtils.RequestCallback {
    public final Context context;
    public final int categoryId;
    public final FeedsRequest.OnFeedsLoadedListener listener;

    public FeedsCallback(ApiUtils apiUtils, int categoryId, Context context, FeedsRequest.OnFeedsLoadedListener listener) {
        this.categoryId = categoryId;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void getSessionIdSuccess(String sessionId) {
        CategoryFeedsParams params = new CategoryFeedsParams(this, sessionId);
        FeedsRequest feedsRequest = new FeedsRequest(this.context, categoryId, listener);
        feedsRequest.execute(params);
    }

    @Override
    public void getSessionIdFail(String errorMessage) {

    }

    @Override
    public void getApiLevel(int levelId) {

    }
}
