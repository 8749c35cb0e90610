/*
 * Holds the server settings and the shared session id as static fields, and routes every data
 * request through a login step. Each fetch method builds a RequestCallback for its target and
 * hands it to sendRequest. If a session id is cached, sendRequest calls getSessionIdSuccess at
 * once; otherwise it runs a login request first and calls getSessionIdSuccess once the reply
 * yields an id. Because sessionId and apiLevel are static, every ApiUtils instance shares one
 * session and one level.
 */
package com.ik.ttrss;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class ApiUtils {
	/**
	 * Connection and login settings; the login request reads rss_user and rss_passwd each time it
	 * builds its parameters.
	 */
	public static String rss_url = "http://tt-rss.example";
	public static String rss_user = "admin";
	public static String rss_passwd = "YOUR_PASSWORD";
	/**
	 * Starts at 4. It is replaced by the level reported at login, or set to 0 when the separate
	 * level query gets no reply or a reply without a readable level.
	 */
	public static int apiLevel = 4;
	public static String default_view_mode = "HEADLINES";
	public static boolean sort_feeds_by_unread = true;
	public static boolean browse_cats_like_feeds = true;
	public static boolean download_feed_icons = true;
	public static boolean confirm_headlines_catchup = false;

	/**
	 * Static, so one login serves every instance; null until a login reply supplies session_id.
	 */
	public static String sessionId;

	public void getArticle(Activity a, int articleId) {
		ArticleCallback articleCallback = new ArticleCallback(this, articleId, a);
		this.sendRequest(a, articleCallback);

	}

	public void getHeadlinesByFeedId(Activity a, int feedId) {
		HeadlinesCallback headlinesCallBack = new HeadlinesCallback(this, feedId, a);
		this.sendRequest(a, headlinesCallBack);
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Stores session_id in the static field before calling getSessionIdSuccess, so later
	 * sendRequest calls skip the login. A null reply calls no callback at all.
	 */
	public void getSessionIdRequest(Context c, final RequestCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("op", "login");
			put("user", rss_user);
			put("password", rss_passwd);
		}};

		ApiRequest loginRequest = new ApiRequest(c) {
			@Override
			public void onPostExecute(JsonElement content) {
				if (content != null) {
					JsonObject result = null;

					try {
						result = content.getAsJsonObject();
						if (result != null) {
							ApiUtils.sessionId = result.get("session_id").getAsString();
							callback.getSessionIdSuccess(result.get("session_id").getAsString());
							// Only the separate query below calls callback.getApiLevel. It is sent
							// after getSessionIdSuccess, so the callback's own request can start
							// before the level is known.
							JsonElement apiLevelElement = result.get("api_level");
							if (apiLevelElement != null) {
								ApiUtils.this.setApiLevel(apiLevelElement.getAsInt());
							} else {
								// Older servers don't report api_level on login, so ask for it separately
								ApiRequest apiLevelRequest = new ApiRequest(m_context) {
									@Override
									public void onPostExecute(JsonElement content) {
										// Reset to 0 before the reply is read. A level in the
										// reply is stored in apiLevel and passed to
										// callback.getApiLevel.
										ApiUtils.this.setApiLevel(0);
										if (content != null) {
											try {
												JsonObject result = content.getAsJsonObject();
												int level = result.get("level").getAsInt();
												ApiUtils.this.setApiLevel(level);
												callback.getApiLevel(level);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											if (m_lastError != ApiRequest.ApiError.API_UNKNOWN_METHOD) {
											}
										}
									}
								};
								// The sid is read back from the static field set a few lines
								// above.
								apiLevelRequest.execute(new HashMap<String, String>() {{
									put("sid", ApiUtils.this.getSessionId());
									put("op", "getApiLevel");
								}}
								);
							}
						}
					} catch (Exception e) {
						// A reply without session_id makes getAsString throw on the null element,
						// and a non-object reply makes getAsJsonObject throw; both land here. An
						// exception thrown from getSessionIdSuccess also lands here, so a callback
						// can see both success and fail.
						callback.getSessionIdFail(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		};

		loginRequest.execute(params);
	}

	/**
	 * Passes the loaded feeds on to listener; the Activity overload below sends the same getFeeds
	 * query with no listener.
	 */
	public void getFeeds(Context c, int catId, FeedsRequest.OnFeedsLoadedListener listener) {
		FeedsCallback cb = new FeedsCallback(this, catId, c, listener);
		this.sendRequest(c,cb);
	}

	public void getFeeds(Activity a, int catId) {
		FeedsByCategoryCallback cb = new FeedsByCategoryCallback(this, catId, a);
		this.sendRequest(a,cb);
	}

	/**
	 * Logs in only when the cached id is null or empty; otherwise the callback gets the cached id
	 * straight away.
	 */
	public void sendRequest(Context c, RequestCallback callback) {
		if (!"".equals(sessionId) && null != sessionId) {
			callback.getSessionIdSuccess(sessionId);
		} else {
			getSessionIdRequest(c, callback);
		}

	}

	public void setApiLevel(int level) {
		apiLevel = level;
	}

	/**
	 * getSessionIdSuccess receives the id needed to build the real request, getSessionIdFail
	 * receives the exception message from a bad login reply, and getApiLevel fires only for the
	 * separate level query.
	 */
	public interface RequestCallback {
		public void getSessionIdSuccess(String sessionId);
		public void getSessionIdFail(String errorMessage);
		public void getApiLevel(int levelId);
	}
}
