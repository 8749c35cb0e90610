/*
 * Turns a session id into a getArticle request for one article id. ArticleParams supplies op, sid
 * and article_id, and an ArticleRequest bound to the activity sends it. The anonymous subclass
 * only defers to ArticleRequest's reply parsing, and the failure and level hooks do nothing.
 */
package com.ik.ttrss;

import android.app.Activity;

import com.google.gson.JsonElement;

public class ArticleCallback implements ApiUtils.RequestCallback {
    public final Activity activity;
    public final int articleId;


    public ArticleCallback(ApiUtils apiUtils, int articleId, Activity activity) {
        this.articleId = articleId;
        this.activity = activity;
    }

    @Override
    public void getSessionIdSuccess(String sessionId) {
        ArticleParams params = new ArticleParams(this, sessionId);
        ArticleRequest articleRequest = new ArticleRequest(this.activity) {
            @Override
            public void onPostExecute(JsonElement content) {
                super.onPostExecute(content);
            }
        };
        articleRequest.execute(params);
    }

    @Override
    public void getSessionIdFail(String errorMessage) {

    }

    @Override
    public void getApiLevel(int levelId) {

    }
}
