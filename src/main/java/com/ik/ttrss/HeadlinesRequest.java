package com.ik.ttrss;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ik.ttrss.types.Article;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A getHeadlines call. The headlines of the reply are parsed into m_articles, which stays empty
 * when the call fails.
 */
public class HeadlinesRequest extends ApiRequest {

	public List<Article> m_articles = new ArrayList<Article>();

	public HeadlinesRequest(Context context) {
		super(context);
	}

	@Override
	public void onPostExecute(JsonElement content) {
		if (content != null && content.isJsonArray()) {
			JsonArray array = content.getAsJsonArray();
			Type listType = new TypeToken<List<Article>>() {}.getType();
			List<Article> articles = new Gson().fromJson(array, listType);
			m_articles.clear();
			if (articles != null) {
				m_articles.addAll(articles);
			}
		}
	}
}
