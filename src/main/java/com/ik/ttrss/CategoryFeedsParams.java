/*
 * Builds the getFeeds map for a FeedsCallback: sid from the session, include_nested true, and
 * cat_id as a decimal string, so category 5 gives "5".
 */
package com.ik.ttrss;

import java.util.HashMap;

public class CategoryFeedsParams extends HashMap<String, String> {
    final FeedsCallback callback;
    final String sessionId;

    public CategoryFeedsParams(FeedsCallback callback, String sessionId){
        super();
        this.callback = callback;
        this.sessionId = sessionId;
        this.put("op", "getFeeds");
        this.put("sid", this.sessionId);
        this.put("include_nested", "true");
        this.put("cat_id", String.valueOf(this.callback.categoryId));
    }
}
