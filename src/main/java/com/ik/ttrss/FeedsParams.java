/*
 * Builds the same getFeeds map as CategoryFeedsParams (op, sid, include_nested true and cat_id),
 * with cat_id read from a FeedsByCategoryCallback.
 */
package com.ik.ttrss;

import java.util.HashMap;

public class FeedsParams extends HashMap<String, String> {
    final FeedsByCategoryCallback callback;
    final String sessionId;

    public FeedsParams(FeedsByCategoryCallback callback, String sessionId){
        super();
        this.callback = callback;
        this.sessionId = sessionId;
        this.put("op", "getFeeds");
        this.put("sid", this.sessionId);
        this.put("include_nested", "true");
        this.put("cat_id", String.valueOf(this.callback.categoryId));
    }
}
