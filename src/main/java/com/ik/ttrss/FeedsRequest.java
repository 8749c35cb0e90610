/*
 * Parses an API result holding a JSON array into Feed objects and hands the filtered list to an
 * optional listener. onPostExecute replaces the contents of m_feeds, then calls sortFeeds, the
 * listener and, only when isEnableFeedIcons returns true, getFeedIcons; all three hooks do nothing
 * here unless overridden.
 */
package com.ik.ttrss;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.types.FeedList;

import java.lang.reflect.Type;
import java.util.List;

public class FeedsRequest extends ApiRequest {

    /**
     * Reused for every result: it is cleared before each fill, so the listener always receives
     * this same instance.
     */
    public FeedList m_feeds = new FeedList();
    public int m_catId;
    public OnFeedsLoadedListener onFeedsLoadedListener;

    public interface OnFeedsLoadedListener{
        public void onFeedsLoaded(FeedList feeds);
    }

    public FeedsRequest(Context context, int catId){
        super(context);
        m_catId = catId;
    }

    public FeedsRequest(Context context, int catId, OnFeedsLoadedListener listener){
        super(context);
        m_catId = catId;
        this.onFeedsLoadedListener = listener;
    }

    @Override
    public void onPostExecute(JsonElement result) {
        if(result != null){
            try {
                // A result that is not an array makes this throw, which the catch below swallows,
                // so m_feeds and the listener are left untouched.
                JsonArray feedsArray = result.getAsJsonArray();
                if(feedsArray == null){
                    return;
                }
                Type listType = new TypeToken<List<Feed>>() {}.getType();
                List<Feed> feeds = new Gson().fromJson(feedsArray, listType);
                m_feeds.clear();
                for(Feed feed : feeds){
                    // skip special feeds (id <= -10) in the "all feeds" category
                    if(feed.id > -10 || m_catId != -4) {
                        m_feeds.add(feed);
                    }
                }
                sortFeeds();
                if(onFeedsLoadedListener != null){
                    onFeedsLoadedListener.onFeedsLoaded(m_feeds);
                }
                if(isEnableFeedIcons()){
                    getFeedIcons();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning false means getFeedIcons never runs unless a subclass overrides this.
     */
    public boolean isEnableFeedIcons(){
        return false;
    }
    public void getFeedIcons(){

    }

    public void sortFeeds(){

    }
}
