/*
 * Parses a getArticle reply into m_article. Gson maps the JSON array to a list of Article, and the
 * first element is kept.
 */
package com.ik.ttrss;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ik.ttrss.types.Article;

import java.lang.reflect.Type;
import java.util.List;

public class ArticleRequest extends ApiRequest {

    public Article m_article;
    public Activity m_activity;

    public ArticleRequest(Activity a) {
        super(a);
        String TAG = getClass().getSimpleName();
        m_activity = a;
    }

    @Override
    public void onPostExecute(JsonElement content) {
        JsonArray result = null;

        if (content != null) {
            try {
                // A reply that is not an array throws IllegalStateException, which the catch below
                // prints.
                result = content.getAsJsonArray();
                if (result != null) {
                    // TypeToken carries the generic List<Article> type that Gson needs at runtime.
                    Type listType = new TypeToken<List<Article>>(){}.getType();
                    List<Article> articles = new Gson().fromJson(result, listType);
                    if(null != articles){
                        // An empty array makes get(0) throw; the catch prints it and m_article
                        // keeps its earlier value.
                        m_article = articles.get(0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
