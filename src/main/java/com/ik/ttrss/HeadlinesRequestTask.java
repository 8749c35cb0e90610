/*
 * Runs the parent's reply handling first, then reaches back through the callback to the requesting
 * activity.
 */
package com.ik.ttrss;

import android.content.Context;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.ik.ttrss.types.Article;

public class HeadlinesRequestTask extends HeadlinesRequest {
    private final HeadlinesCallback callback;

    public HeadlinesRequestTask(HeadlinesCallback headlinesCallback, Context c) {
        super(c);
        this.callback = headlinesCallback;
    }

    @Override
    public void onPostExecute(JsonElement content) {
        super.onPostExecute(content);

        ListView lv = null;

        // The headlines ListView is looked up only when the callback holds an activity; otherwise
        // lv stays null.
        if (null != this.callback.activity) {
            lv = (ListView) this.callback.activity.findViewById(R.id.headlines);
        }

        if (content != null) {
            // Iterates m_articles only for a non-null reply, after the parent has handled it.
            for (Article article: m_articles) {

            }
        }
    }
}
