/*
 * Builds the getHeadlines map: op, sid, include_nested true, and feed_id as a decimal string, so
 * feedId 12 gives "12".
 */
package com.ik.ttrss;

import java.util.HashMap;

public class HeadlinesParams extends HashMap<String, String> {
    final HeadlinesCallback callback;
    final String sessionId;

    public HeadlinesParams(HeadlinesCallback callback, String sessionId){
        super();
        this.callback = callback;
        this.sessionId = sessionId;
        this.put("op", "getHeadlines");
        this.put("sid", this.sessionId);
        this.put("include_nested", "true");
        this.put("feed_id", String.valueOf(this.callback.feedId));
    }
}
