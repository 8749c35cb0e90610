/*
 * Shows one airline in tabs for info, Twitter, news and notes, and keeps its comments in
 * allComments. The constructor registers an AirlineDataLoaderCreator, so the base class's loads go
 * through AirlineDataLoader. That loader uses the static accessors to reach item, fragmentHelper
 * and feeds. setupTabs chooses the feeds and adds the first tabs, and loadItem asks the headlines
 * service per feed whether the news tab should stay. Bus registration lasts from onCreate to
 * onDestroy; in that span, comment update events for this airline reload comments and refresh the
 * info tab.
 */
package com.ik.flightherolib.information.airline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CommentsListUpdateEvent;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.info.airlines.AirlineNewsFragment;
import com.ik.flightherolib.info.airlines.AirlineNotesFragment;
import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.ttrss.ApiUtils;
import com.ik.ttrss.HeadlinesRequest;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.util.HeadlinesUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AirlineInformationActivity extends AbstactInformationActivity<AirlineItem> {
	/**
	 * Stays null until the first setComments result arrives; each result then replaces it with a
	 * new list.
	 */
	public List<CommentWrapper> allComments = null;
	/**
	 * Set in setupTabs: empty when removeNews is set, otherwise the headline feeds for the airline
	 * code, UI language and airline subcategory.
	 */
	public List<Feed> feeds;

	/**
	 * Set in the constructor so the creator is in place before onCreate runs.
	 */
	public AirlineInformationActivity() {
		setDataLoaderCreator(new AirlineDataLoaderCreator(this));
	}

	// Accessors used by the callbacks and the data loader
	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getFragmentHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static BaseGroupObject getItemForTwitterCheck(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getTabHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getTwitterHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static BaseGroupObject getItemForTwitter(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static BaseGroupObject getItemForComments(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static void showNotFound(AirlineInformationActivity activity) {
		activity.showNoFoundText();
	}

	public static BaseGroupObject getItemForTitle(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static BaseGroupObject getItemForSubTitle(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static BaseGroupObject getItemForTitleUpdate(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getNewsHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getCommentsHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getInfoHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static AbstactInformationActivity<AirlineItem>.InformationFragmentHelper getRefreshHelper(AirlineInformationActivity activity) {
		return activity.fragmentHelper;
	}

	public static List<Feed> getFeeds(AirlineInformationActivity activity) {
		return activity.feeds;
	}

	public static BaseGroupObject getItemForLoad(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static BaseGroupObject getItemForCode(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static BaseGroupObject getItemForFavourite(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static BaseGroupObject getItemForProgress(AirlineInformationActivity activity) {
		return activity.item;
	}

	public static void refreshAll(AirlineInformationActivity activity) {
		activity.refreshFragments();
	}

	/**
	 * Stores the subtitle on the activity and hands the same string back to the caller.
	 */
	public static String updateSubTitle(AirlineInformationActivity activity, String subTitle) {
		activity.subTitle = subTitle;
		return subTitle;
	}

	/**
	 * Replaces the item that the accessors, the tabs and getInitObject all read.
	 */
	public static AirlineItem updateItem(AirlineInformationActivity activity, AirlineItem item) {
		activity.item = item;
		return item;
	}

	@Override
	public void addToFavorites() {
        // Identical to removeFromFavorites: both pass the current item to DBConcurrent in
        // FAVOURITE mode.
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
    }

	/**
	 * For each non-null feed, opens a session and then asks for that feed's headlines. No articles
	 * removes the news tab; otherwise an existing news tab is refreshed or a new one is added.
	 * Each feed's response acts on the tab on its own.
	 */
	public void loadItem() {
		for (final Feed feed : feeds) {
			if (feed == null)
				continue;

			new ApiUtils().getSessionIdRequest(this, new ApiUtils.RequestCallback() {
				@Override
				public void getSessionIdSuccess(String sessionId) {
					final HashMap<String, String> params = new HashMap<>();
					// The feed id is sent with is_cat and include_nested set; limit 1 and skip 0
					// ask for a single headline, which is enough to decide whether news exists.
					params.put("op", "getHeadlines");
					params.put("sid", sessionId);
					params.put("feed_id", String.valueOf(feed.id));
					params.put("show_content", "true");
					params.put("include_attachments", "true");
					params.put("limit", "1");
					params.put("skip", "0");
					params.put("include_nested", "true");
					params.put("is_cat", "true");

					new HeadlinesRequest(AirlineInformationActivity.this) {
						@Override
						public void onPostExecute(JsonElement jsonElement) {
							super.onPostExecute(jsonElement);

							// Read after super.onPostExecute: a null response, a null m_articles
							// or an empty list all count as no news.
							if (jsonElement == null || m_articles == null || m_articles.size() == 0) {
								AirlineInformationActivity.this.removeFragment(AirlineNewsFragment.class.getName());
							} else {
								if (getFragmentHelper(AirlineInformationActivity.this) != null
										&& getHelper(AirlineInformationActivity.this).added(AirlineNewsFragment.class.getName())) {
									getNewsHelper(AirlineInformationActivity.this).getFragment(AirlineNewsFragment.class.getName()).onRefresh();
								} else {
									// The added tab is built from the first entry of feeds,
									// whichever feed produced this response.
									addFragment(
											AirlineNewsFragment.newInstance(getFeeds(AirlineInformationActivity.this).get(0).id),
											R.drawable.tab_icn_news,
											AirlineNewsFragment.class.getName(),
											R.string.news
									);
								}
							}
						}
					}.execute(params);
				}

				@Override
				public void getSessionIdFail(String errorMsg) {}

				@Override
				public void getApiLevel(int level) {}
			});

		}
	}

	@Override
	public void onFragmentResult(Bundle args) {}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each activity result is reposted on the bus so subscribers outside the activity receive
		// it too.
		BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDestroy, so updateComments receives events only while
		// the activity exists.
		BusProvider.register(this);

		if (tabs != null) {
			int padding = getResources().getDimensionPixelOffset(R.dimen.info_margin);
			// AppBarLayout.LayoutParams extends LinearLayout.LayoutParams; the cast holds when
			// tabs sits in an AppBarLayout.
			LinearLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabs.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.setMargins(padding, 0, padding, 0);
			tabs.setLayoutParams(params);
			// Fixed mode with fill gravity spreads the tabs evenly across the full width, inset by
			// info_margin on both sides.
			tabs.setTabMode(TabLayout.MODE_FIXED);
			tabs.setTabGravity(TabLayout.GRAVITY_FILL);
			tabs.setPadding(0, 0, 0, 0);
			tabs.requestLayout();
		}

		// When launched for the comment screen, it opens AirlineCommentActivity on top and passes
		// the current item as the "item" extra.
		if (!TextUtils.isEmpty(screenName)
				&& screenName.equals(AirlineCommentActivity.class.getName())) {
			Intent intent = new Intent(this, AirlineCommentActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);

		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);

		// Custom airlines hide the favourite menu group.
		if (item.isCustom) {
			menu.setGroupVisible(R.id.menu_item_favorite_group, false);
		}

		return result;
	}

	@Override
    public void removeFromFavorites() {
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
    }

	/**
	 * Unlike the comment screens, the query sends an empty language regardless of the saved
	 * comment-language choice. On a result, allComments becomes a new list holding a copy of the
	 * items, and the info tab is refreshed if it has been added.
	 */
	public void setComments() {
		CommentItem commentItem = new CommentItem();
		commentItem.objType = CommentItem.AIRLINE;
		commentItem.baseObjCode = item.code;
		commentItem.lang = "";
		com.ik.flightherolib.rest.DataLoader.getComments(commentItem,
				new com.ik.flightherolib.rest.DataLoader.AsyncCallback<List<CommentWrapper>>() {
			@Override
			public void onResult(List<CommentWrapper> items) {
				allComments = new ArrayList<>();
				allComments.addAll(items);

				// Without a fragment helper there is nothing to refresh, so the added check is
				// skipped.
				if (getCommentsHelper(AirlineInformationActivity.this) != null
						&& getInfoHelper(AirlineInformationActivity.this).added(AirlineInformationFragment.class.getName()))
					getRefreshHelper(AirlineInformationActivity.this).getFragment(AirlineInformationFragment.class.getName()).onRefresh();
			}
		});
	}

	@Override
	public void setupTabs() {
        if (removeNews) {
            feeds = new ArrayList<>();
        } else {
            feeds = HeadlinesUtils.getHeadlinesForCategoryN(item.code, LocaleController.getLocale().getLanguage(), HeadlinesUtils.getAirlineSubCatId());
        }

		// Custom airlines skip the headline requests, but a news tab can still be added below when
		// feeds is non-empty.
		if (!item.isCustom) {
			loadItem();
		}

		// The info tab is always added first, then Twitter, news and notes when their conditions
		// hold.
		addFragment(AirlineInformationFragment.newInstance(), R.drawable.tab_icn_info, 
				AirlineInformationFragment.class.getName(), R.string.airline_info_fragment_information_title);

		if (!TextUtils.isEmpty(item.twitter))
			addFragment(AirlineTwitterFragment.newInstance(item.twitter), R.drawable.tab_icn_twitter,
					AirlineTwitterFragment.class.getName(), R.string.txt_twitter);

		// The news tab added here may later be refreshed or removed by loadItem's responses.
		if (!feeds.isEmpty()) {
			addFragment(AirlineNewsFragment.newInstance(feeds.get(0).id), R.drawable.tab_icn_news,
					AirlineNewsFragment.class.getName(), R.string.news);
		}

		// Notes appear only for a logged-in user and an airline with a code.
		if (GlobalUser.getInstance().isLoggedIn() && item != null && item.code != null) {
			addFragment(AirlineNotesFragment.newInstance(), R.drawable.tab_icn_notes, 
					AirlineNotesFragment.class.getName(), R.string.info_fragment_notes_title);
		}
	}

	@Subscribe
	public void updateComments(CommentsListUpdateEvent event) {
		// Only events carrying this airline's code trigger a reload; event.code must be non-null
		// for equals to be called.
		if (event.code.equals(item.code)) {
			setComments();
		}
	}

	@Override
    public AirlineItem getInitObject() {
        return item;
    }

	/**
	 * Does nothing without a helper or without tabs; only the info and Twitter tabs are refreshed,
	 * not news or notes.
	 */
	public final void refreshFragments() {
		AbstactInformationActivity<AirlineItem>.InformationFragmentHelper helper = this.fragmentHelper;

		if (helper == null) return;

		if (helper.getCount() > 0) {
			if (this.fragmentHelper.added(AirlineInformationFragment.class.getName()))
				this.fragmentHelper.getFragment(AirlineInformationFragment.class.getName()).onRefresh();
			if (this.fragmentHelper.added(AirlineTwitterFragment.class.getName())) 
				this.fragmentHelper.getFragment(AirlineTwitterFragment.class.getName()).onRefresh();
		}
	}
}
