/*
 * initListView connects an EndlessListView to a HeadlinesAdapter over the shared articles list and
 * loads the first page; later pages are requested through the list's EndlessListener, with the
 * current article count as the skip offset. Each load first gets a session id through
 * ApiUtils.sendRequest, then posts getHeadlines with a HeadlinesRequest, whose page is appended to
 * articles, or replaces them when skip is 0. The list's loading flag stays set for the whole round
 * trip and is cleared on success, failure or session error. initListView must run first, since
 * loadHeadlines does nothing while activity is null.
 */
package com.ik.ttrss;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.ik.ttrss.types.Article;
import com.ik.ttrss.views.EndlessListView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fills a list with the headlines of one news category, a page at a time as the list is
 * scrolled, and reports the headline the user taps. It is used as a helper of the hosting
 * fragment, not added to a fragment manager.
 */
public class HeadlinesFragment extends Fragment {

	/**
	 * Sent as the limit; a page shorter than this tells the list there is nothing more to load.
	 */
	public static final int HEADLINES_PAGE = 15;

	public interface ArticleSelected {
		void onArticleSelected(Article article);
	}

	public final List<Article> articles = new ArrayList<Article>();
	/**
	 * Read only in initListView, so setShouldAnimate takes effect only if called before it.
	 */
	public boolean shouldAnimate;
	public Activity activity;
	public EndlessListView listView;
	public int feedId;
	public int rowLayout;
	public ArticleSelected articleSelected;
	public HeadlinesAdapter adapter;

	public void setShouldAnimate(boolean shouldAnimate) {
		this.shouldAnimate = shouldAnimate;
	}

	public void initListView(Activity activity, EndlessListView listView, int feedId, int rowLayout, ArticleSelected articleSelected) {
		this.activity = activity;
		this.listView = listView;
		this.feedId = feedId;
		this.rowLayout = rowLayout;
		this.articleSelected = articleSelected;

		adapter = new HeadlinesAdapter();
		// The fade-in wrapper becomes the list's adapter and is given the list view.
		if (shouldAnimate) {
			AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);
		} else {
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on positions beyond the loaded articles are ignored.
				if (HeadlinesFragment.this.articleSelected != null && position < articles.size()) {
					HeadlinesFragment.this.articleSelected.onArticleSelected(articles.get(position));
				}
			}
		});
		listView.setListener(new EndlessListView.EndlessListener() {
			@Override
			public void loadData() {
				// skip equals the number already loaded, so with 30 articles the next request asks
				// for items 30 to 44.
				loadHeadlines(articles.size());
			}
		});
		refresh();
	}

	/**
	 * Loads the first page again.
	 */
	public void refresh() {
		loadHeadlines(0);
	}

	public void loadHeadlines(final int skip) {
		// Nothing loads before initListView has stored the activity.
		if (activity == null) {
			return;
		}
		// Set before the request so a scroll during the round trip cannot start a second load.
		listView.setLoading(true);
		onRefreshStarted();
		// The session id arrives through a callback; the headlines request is built only once it
		// is known.
		new ApiUtils().sendRequest(activity, new ApiUtils.RequestCallback() {
			@Override
			public void getSessionIdSuccess(String sessionId) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("op", "getHeadlines");
				params.put("sid", sessionId);
				params.put("feed_id", String.valueOf(feedId));
				params.put("is_cat", "true");
				params.put("include_nested", "true");
				params.put("show_excerpt", "true");
				params.put("show_content", "true");
				params.put("limit", String.valueOf(HEADLINES_PAGE));
				params.put("skip", String.valueOf(skip));
				new HeadlinesRequest(activity) {
					@Override
					public void onPostExecute(JsonElement content) {
						// super parses the reply into m_articles, so it must run before they are
						// read.
						super.onPostExecute(content);
						// A failed call leaves the shown articles and hasMore unchanged.
						if (content != null) {
							// A first page replaces what was shown, so refresh does not duplicate
							// rows.
							if (skip == 0) {
								articles.clear();
							}
							articles.addAll(m_articles);
							// A full page of 15 keeps loading enabled; a page of 9 ends it.
							listView.setHasMore(m_articles.size() >= HEADLINES_PAGE);
							adapter.notifyDataSetChanged();
						}
						listView.setLoading(false);
						onRefreshCompleted();
					}
				}.execute(params);
			}

			@Override
			public void getSessionIdFail(String errorMessage) {
				// Clearing the flag lets a later scroll to the end try again.
				listView.setLoading(false);
				onRefreshCompleted();
			}

			@Override
			public void getApiLevel(int levelId) {
			}
		});
	}

	/**
	 * Hooks for the hosting screen's load indicator.
	 */
	public void onRefreshStarted() {
	}

	public void onRefreshCompleted() {
	}

	public class HeadlinesAdapter extends BaseAdapter {
		/**
		 * SimpleDateFormat is not thread-safe; here it is used only from getView.
		 */
		public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, HH:mm");

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Article getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return articles.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old views, so each field below is set again so that no text
			// from another article remains.
			View view = convertView != null ? convertView : View.inflate(activity, rowLayout, null);
			Article article = articles.get(position);
			TextView title = (TextView) view.findViewById(R.id.title);
			if (title != null) {
				title.setText(article.title == null ? "" : Html.fromHtml(article.title));
			}
			TextView excerpt = (TextView) view.findViewById(R.id.content);
			if (excerpt != null) {
				// The excerpt is preferred, and the full content is shown only when it is null or
				// empty; both are treated as HTML.
				String text = !TextUtils.isEmpty(article.excerpt) ? article.excerpt : article.content;
				excerpt.setText(text == null ? "" : Html.fromHtml(text));
			}
			TextView date = (TextView) view.findViewById(R.id.date);
			if (date != null) {
				// updated is in seconds and is widened to long before multiplying so the
				// milliseconds cannot overflow an int; 3600 becomes 3,600,000 ms.
				date.setText(dateFormat.format(new Date(article.updated * 1000L)));
			}
			TextView author = (TextView) view.findViewById(R.id.author);
			if (author != null) {
				author.setText(article.author);
				// A missing or empty author hides the view so it takes no space.
				author.setVisibility(TextUtils.isEmpty(article.author) ? View.GONE : View.VISIBLE);
			}
			return view;
		}
	}
}
