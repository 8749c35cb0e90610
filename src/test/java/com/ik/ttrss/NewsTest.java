package com.ik.ttrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ik.flightherolib.info.ArticleActivity;
import com.ik.flightherolib.webdata.WebTestSupport;
import com.ik.ttrss.types.Article;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.util.HeadlinesUtils;
import com.ik.ttrss.views.EndlessListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Airport and airline news: the feeds kept at start, the headlines of a tab, an article opened. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        WebTestSupport.standIn();
        // sessionId is static; a value left by another test, such as the "expired" one set below,
        // would otherwise be reused.
        ApiUtils.sessionId = null;
        HeadlinesUtils.FEEDS.clear();
    }

    private static List<Feed> keptFeeds(String code, int category) {
        // The main looper is idled until FEEDS holds the category, and only then are the feeds
        // filtered by code and the language "en". An activity that is built but not set up serves
        // as the context.
        HeadlinesUtils.getFeeds(Robolectric.buildActivity(Activity.class).get(), category);
        WebTestSupport.until(() -> HeadlinesUtils.FEEDS.containsKey(category));
        return HeadlinesUtils.getHeadlinesForCategoryN(code, "en", category);
    }

    @Test
    public void headlinesOfTheAirportTabAndAnArticleOpened() {
        List<Feed> feeds = keptFeeds("JFK", HeadlinesUtils.getAirportSubCatId());
        assertEquals(1, feeds.size());
        assertEquals("JFK", feeds.get(0).title);
        // A code that matches no feed gives an empty list, not null.
        assertTrue(keptFeeds("ZZZ", HeadlinesUtils.getAirportSubCatId()).isEmpty());

        // setup() takes the host through create, start and resume, so the list set as its content
        // view is attached and can take clicks.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EndlessListView list = new EndlessListView(host);
        host.setContentView(list);
        AtomicReference<Article> selected = new AtomicReference<>();
        HeadlinesFragment headlines = new HeadlinesFragment();
        // The feed id, the row layout and selected::set as the selection callback are passed in;
        // the click below must land in selected.
        headlines.initListView(host, list, feeds.get(0).id, com.ik.flightherolib.R.layout.headlines_airport_simple, selected::set);
        WebTestSupport.until(() -> list.getAdapter().getCount() > 0);

        assertTrue(list.getAdapter().getCount() > 0);
        Article first = headlines.articles.get(0);
        assertTrue(first.title.contains("JFK"));
        // A null view, position 0 and id 0 stand for a tap on the first row.
        list.performItemClick(null, 0, 0);
        assertEquals(first, selected.get());

        Intent open = new Intent(host, ArticleActivity.class);
        open.putExtra(ArticleActivity.ARTICLE, first);
        open.putExtra("title", "JFK");
        // setup() runs the whole create, start and resume, so ArticleActivity has added its
        // fragment before it is looked up by tag.
        org.robolectric.android.controller.ActivityController<ArticleActivity> screen = Robolectric.buildActivity(ArticleActivity.class, open).setup();
        ArticleActivity article = screen.get();
        ArticleFragment fragment = (ArticleFragment) article.getSupportFragmentManager()
                .findFragmentByTag(ArticleActivity.ARTICLE_FRAGMENT_TAG);
        assertEquals(first.title, ((TextView) fragment.getView().findViewById(R.id.title)).getText().toString());

        // turned, the screen shows the article once
        article = screen.recreate().get();
        // After recreate, exactly one ArticleFragment must be in the manager, and it must still
        // show the same title.
        assertEquals(1, article.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ArticleFragment).count());
        fragment = (ArticleFragment) article.getSupportFragmentManager().findFragmentByTag(ArticleActivity.ARTICLE_FRAGMENT_TAG);
        assertEquals(first.title, ((TextView) fragment.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void airlineCategoryAndOneHeadlineCheckAsTheInformationScreenMakesIt() {
        List<Feed> feeds = keptFeeds("BA", HeadlinesUtils.getAirlineSubCatId());
        AtomicReference<List<Article>> articles = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        // Logs in first; only on success are the getHeadlines params built with the new sid. They
        // ask for one article (limit 1, skip 0) of the first BA feed, with is_cat true.
        new ApiUtils().getSessionIdRequest(Robolectric.buildActivity(Activity.class).get(), new ApiUtils.RequestCallback() {
            @Override
            public void getSessionIdSuccess(String sessionId) {
                params.put("op", "getHeadlines");
                params.put("sid", sessionId);
                params.put("feed_id", String.valueOf(feeds.get(0).id));
                params.put("limit", "1");
                params.put("skip", "0");
                params.put("is_cat", "true");
                // super.onPostExecute runs before m_articles is read, so the list handed out is
                // the one the request filled.
                new HeadlinesRequest(null) {
                    @Override
                    public void onPostExecute(JsonElement content) {
                        super.onPostExecute(content);
                        articles.set(m_articles);
                    }
                }.execute(params);
            }

            @Override
            public void getSessionIdFail(String errorMessage) {
            }

            @Override
            public void getApiLevel(int levelId) {
            }
        });
        assertEquals(1, WebTestSupport.await(articles).size());
        assertTrue(articles.get().get(0).title.contains("BA"));
    }

    @Test
    public void expiredSessionReachesTheErrorPathAndIsForgotten() {
        // The same "expired" id is stored in ApiUtils and sent as sid. The answer must be
        // NOT_LOGGED_IN, and the stored id must then be cleared to null.
        ApiUtils.sessionId = "expired";
        AtomicReference<ApiRequest> done = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "getHeadlines");
        params.put("sid", "expired");
        params.put("feed_id", "1000");
        new HeadlinesRequest(null) {
            @Override
            public void onPostExecute(JsonElement content) {
                super.onPostExecute(content);
                done.set(this);
            }
        }.execute(params);
        ApiRequest request = WebTestSupport.await(done);
        assertEquals(ApiRequest.ApiError.NOT_LOGGED_IN, request.m_lastError);
        // With that error no articles are filled in; the list is empty, not null.
        assertTrue(((HeadlinesRequest) request).m_articles.isEmpty());
        assertNull(ApiUtils.sessionId);

        WebTestSupport.noStandIn();
        AtomicReference<ApiRequest> failed = new AtomicReference<>();
        // A plain ApiRequest that only records itself. With noStandIn the same params go to a
        // closed port, so m_lastError must be IO_ERROR with a message set.
        new ApiRequest(null) {
            @Override
            public void onPostExecute(JsonElement content) {
                failed.set(this);
            }
        }.execute(params);
        assertEquals(ApiRequest.ApiError.IO_ERROR, WebTestSupport.await(failed).m_lastError);
        assertNotNull(failed.get().m_lastErrorMessage);
    }
}
