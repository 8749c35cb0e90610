/*
 * Builds the parameter map for one article: op getArticle, sid from the session, and the
 * callback's article id as a decimal string.
 */
package com.ik.ttrss;

import java.util.HashMap;

public class ArticleParams extends HashMap<String, String> {
    final ArticleCallback callback;
    final String sessionId;

    public ArticleParams(ArticleCallback callback, String sessionId){
        super();
        this.callback = callback;
        this.sessionId = sessionId;
        this.put("op", "getArticle");
        this.put("sid", this.sessionId);
        this.put("article_id", String.valueOf(this.callback.articleId));
    }
}
