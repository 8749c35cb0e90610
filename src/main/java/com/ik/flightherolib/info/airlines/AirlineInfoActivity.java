/*
 * Shows an airline's detail screen as a stack of cards: an information header, optional news,
 * comments with an average rating, and notes for logged-in users. onListCreate builds the item and
 * the cards. Each card's view creator binds its widgets into the shared AirlineInfoViews holder.
 * The data loader made by the creator then fills the item, comments and notes and asks that holder
 * to redraw. News comes from loadItem, which asks each feed for one headline and keeps the first
 * article that arrives. The activity is registered on the event bus between onCreate and onDestroy
 * and reposts activity results on it.
 */
package com.ik.flightherolib.info.airlines;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.information.airline.AirlineCommentsFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.ListLinearLayout;
import com.ik.ttrss.ApiUtils;
import com.ik.ttrss.HeadlinesRequest;
import com.ik.ttrss.types.Article;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.util.HeadlinesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * getPhotoList is what satisfies ActivityGalleryBinder here.
 */
@SuppressLint("SimpleDateFormat") public class AirlineInfoActivity extends AbstractInfoActivity<AirlineItem> implements ActivityGalleryBinder {

	/**
	 * Saved-state key whose boolean is read into item.isCustom in onListCreate. A custom airline
	 * skips the database lookup and news loading, and hides the favourites menu group.
	 */
	public static final String KEY_CUSTOM = "KEY_CUSTOM";
	/**
	 * Being an inner class, the holder reads this activity's current item, newsArticle and lists.
	 * Its widgets stay null until the matching card's view creator binds them.
	 */
	public AirlineInfoViews views = new AirlineInfoViews();

	public AirlineInfoActivity() {
		// The base class asks this creator for loaders, and each AirlineInfoDataLoader reaches
		// back into this activity through the creator's activity field.
		setDataLoaderCreator(new AirlineInfoLoaderCreator(this));
	}

	// Static accessors used by the loader and callback classes of this package
	public static AirlineInfoViews getViews(AirlineInfoActivity activity) {
		return activity.views;
	}

	public static String getExtraTitle(AirlineInfoActivity activity) {
		return activity.extraTitle;
	}

	public static String setExtraTitle(AirlineInfoActivity activity, String extraTitle) {
		activity.extraTitle = extraTitle;
		return extraTitle;
	}

	public static String getActivityTitle(AirlineInfoActivity activity) {
		return activity.title;
	}

	/**
	 * The has and get accessors for news, notes and comments all delegate to the same containsItem
	 * and getItem lookups, keyed by the card's title string id.
	 */
	public static boolean hasNewsItem(AirlineInfoActivity activity, int titleId) {
		return activity.containsItem(titleId);
	}

	public static BaseInfoItem getNewsItem(AirlineInfoActivity activity, int titleId) {
		return activity.getItem(titleId);
	}

	public static BaseInfoItem getShownNewsItem(AirlineInfoActivity activity, int titleId) {
		return activity.getItem(titleId);
	}

	public static boolean hasNotesItem(AirlineInfoActivity activity, int titleId) {
		return activity.containsItem(titleId);
	}

	public static BaseInfoItem getNotesItem(AirlineInfoActivity activity, int titleId) {
		return activity.getItem(titleId);
	}

	public static BaseInfoItem getNotesPlaceholderItem(AirlineInfoActivity activity, int titleId) {
		return activity.getItem(titleId);
	}

	public static boolean hasCommentsItem(AirlineInfoActivity activity, int titleId) {
		return activity.containsItem(titleId);
	}

	public static BaseInfoItem getCommentsItem(AirlineInfoActivity activity, int titleId) {
		return activity.getItem(titleId);
	}

	public static List<CommentWrapper> getCommentList(AirlineInfoActivity activity) {
		return activity.loadedComments;
	}

	/**
	 * The source and target accessors both return the inherited commentWrappers list, which is
	 * separate from loadedComments, the list behind the rating card.
	 */
	public static List getCommentsSource(AirlineInfoActivity activity) {
		return activity.commentWrappers;
	}

	public static List getCommentsTarget(AirlineInfoActivity activity) {
		return activity.commentWrappers;
	}

	/**
	 * All three note accessors return the same inherited notes list.
	 */
	public static List getNoteItems(AirlineInfoActivity activity) {
		return activity.notes;
	}

	public static List getNoteItemList(AirlineInfoActivity activity) {
		return activity.notes;
	}

	public static List getNoteItemsForDisplay(AirlineInfoActivity activity) {
		return activity.notes;
	}

	public static Article getNewsArticle(AirlineInfoActivity activity) {
		return activity.newsArticle;
	}

	public static Article setNewsArticle(AirlineInfoActivity activity, Article article) {
		activity.newsArticle = article;
		return article;
	}

	public static void showEmptyState(AirlineInfoActivity activity) {
		activity.showNoFoundText();
	}

	public static void discardItems(AirlineInfoActivity activity) {
		activity.clearItemList();
	}

	/**
	 * Caches each card's widgets and writes data into them. Each bind method looks a widget up
	 * only while its field is still null, so once a widget is bound, a later view for the same
	 * card does not replace it.
	 */
	public class AirlineInfoViews {
		public ImageView airlineLogoView, majorImageView;
		public TextView airlineCodeView, airlineClassView;
		public TextView newsTitleView, newsTextView, newsDateView;
		public TextView noteTextView, noteDateView;
		public View emptyNoteView;
		public TextView ratingTextView, commentCountView;
		public RatingBar ratingBar;
		public View emptyCommentView;

		public void bindHeaderViews(View v) {
			if (airlineLogoView == null) {
				airlineLogoView = (ImageView)v.findViewById(R.id.airlineInfoLogo);
			}
			if (airlineCodeView == null) {
				airlineCodeView = (TextView)v.findViewById(R.id.airline_info_code);
			}
			if (airlineClassView == null) {
				airlineClassView = (TextView)v.findViewById(R.id.airlineClass);
			}
			if (majorImageView == null) {
				majorImageView = (ImageView)v.findViewById(R.id.airline_image_major);
			}
		}

		public void updateHeader() {
			ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(item.logoFilename), airlineLogoView,
					AirlineItem.DISPLAY_OPTIONS.build());
			// With both codes set the text has two lines. With only the ICAO code it has one line,
			// and with only the IATA code it ends in a line break. With neither, the view is
			// hidden rather than given text.
			String codes = "";
			if (!TextUtils.isEmpty(item.carrierIataCode)) {
				codes += getString(R.string.iata_code) + ": " + item.carrierIataCode + "\n";
			}
			if (!TextUtils.isEmpty(item.carrierIcaoCode)) {
				codes += getString(R.string.icao_code) + ": " + item.carrierIcaoCode;
			}
			if (!TextUtils.isEmpty(codes)) {
				airlineCodeView.setText(codes);
			} else {
				airlineCodeView.setVisibility(View.GONE);
			}
			// The class label is written only when the Roman numeral is non-empty; otherwise the
			// layout's own text stays.
			String roman = LightConvertor.getRomanNumber(item.classification);
			if (!TextUtils.isEmpty(roman)) {
				airlineClassView.setText(roman + " " + getString(R.string.airport_info_class));
			}
		}

		public void bindNewsViews(View view) {
			if(newsTitleView == null) {
				newsTitleView  = (TextView) view.findViewById(R.id.airline_title_news);
			}
			if (newsTextView == null) {
				newsTextView = (TextView) view.findViewById(R.id.airline_text_news);
			}

			if (newsDateView == null) {
				newsDateView = (TextView) view.findViewById(R.id.airline_date_news);
			}
		}

		public void bindNotesViews(View view) {
			if (noteTextView == null) {
				noteTextView = (TextView)view.findViewById(R.id.item_info_note_text);
			}
			if (noteDateView == null) {
				noteDateView = (TextView)view.findViewById(R.id.item_info_note_date);
			}
			if (emptyNoteView == null) {
				emptyNoteView = view.findViewById(R.id.empty_note);
			}
		}

		public void bindRatingViews(View view) {
			if (ratingBar == null) {
				ratingBar = (RatingBar)view.findViewById(R.id.raiting);
			}
			if (ratingTextView == null) {
				ratingTextView = (TextView)view.findViewById(R.id.tv_rating);
			}
			if (commentCountView == null) {
				commentCountView = (TextView)view.findViewById(R.id.comment_count);
			}
			if (emptyCommentView == null) {
				emptyCommentView = view.findViewById(R.id.empty_comment);
			}
		}

		/**
		 * Does nothing before the list exists or when no news card was added because there were no
		 * headline feeds. A null newsArticle hides the card; otherwise the card is shown and
		 * filled from the article's HTML title and content.
		 */
		public void updateNewsCard() {
			if (!isListCreated()) {
				return;
			}
			if (!hasNewsItem(AirlineInfoActivity.this, R.string.news)) {
				return;
			}
			if (newsArticle == null) {
				getNewsItem(AirlineInfoActivity.this, R.string.news).hide();
				return;
			}
			getShownNewsItem(AirlineInfoActivity.this,R.string.news).show();
			newsTitleView.setText(Html.fromHtml(newsArticle.title));
			newsTextView.setText(Html.fromHtml(newsArticle.content));
			// updated is scaled from seconds to milliseconds. The long literal keeps the product
			// in long arithmetic, so 3,000,000 seconds gives 3,000,000,000 ms instead of an int
			// result.
			Date time = new Date(newsArticle.updated * 1000L);
			newsDateView.setText(Html.fromHtml(LightConvertor.getDateMediumInstanceWithoutYear().format(time) + ", " + LightConvertor.formatTime(time)));
		}

		/**
		 * Returns early when there is no notes card, as for a logged-out user or a null code.
		 * Otherwise it shows the card and either reveals the empty-note view or fills the text and
		 * date from the first note only.
		 */
		public void updateNotesCard() {
			if (!hasNotesItem(AirlineInfoActivity.this, R.string.info_fragment_notes_title)) {
				return;
			}
			getNotesItem(AirlineInfoActivity.this, R.string.info_fragment_notes_title).show();
			List<NoteItem> notes = getNoteItems(AirlineInfoActivity.this);
			if (notes.isEmpty()) {
				getNotesPlaceholderItem(AirlineInfoActivity.this, R.string.info_fragment_notes_title).show();
				emptyNoteView.setVisibility(View.VISIBLE);
				return;
			}
			emptyNoteView.setVisibility(View.GONE);
			noteTextView.setText(((NoteItem) getNoteItemList(AirlineInfoActivity.this).get(0)).textNote);
			noteDateView.setText(((NoteItem) getNoteItemsForDisplay(AirlineInfoActivity.this).get(0)).getDateString());
		}

		public void updateCommentsCard() {
			if (!hasCommentsItem(AirlineInfoActivity.this, R.string.info_fragment_comments_title)) {
				return;
			}
			getCommentsItem(AirlineInfoActivity.this,R.string.info_fragment_comments_title).show();
			List<CommentWrapper> comments = getCommentList(AirlineInfoActivity.this);
			if (comments.isEmpty()) {
				emptyCommentView.setVisibility(View.VISIBLE);
				return;
			}
			// Averages the ratings as a float. Ratings 4, 5 and 3 sum to 12 over 3 comments,
			// giving 4.0, which the #.## pattern shows as "4". Ratings 1, 2 and 2 give 1.666…,
			// shown as "1.67". The empty check above returns first, so the divisor is never zero;
			// on an empty list the bar and text keep their previous values.
			int sum = 0;
			for (CommentWrapper comment : getCommentList(AirlineInfoActivity.this)) {
				sum += comment.item.rating;
			}
			float middle = sum / (float)getCommentList(AirlineInfoActivity.this).size();
			ratingBar.setRating(middle);
			DecimalFormat f = new DecimalFormat("#.##");
			ratingTextView.setText(f.format(middle));
			commentCountView.setText(getCommentList(AirlineInfoActivity.this).size() + "");
			emptyCommentView.setVisibility(View.GONE);
		}

		/**
		 * Redraws the header, notes and comments after a loader progress update. The news card is
		 * redrawn separately, from loadItem's responses.
		 */
		public void refreshAll() {
			if (!isListCreated()) {
				return;
			}
			updateHeader();
			updateNotesCard();
			updateCommentsCard();
		}

	}

	/**
	 * Headline feeds for this airline. The list stays empty unless saved state supplies a code,
	 * and whether it is empty decides if the news card is added.
	 */
	public List<Feed> headlineFeeds = new ArrayList<Feed>();
	/**
	 * Holds the first article received from any feed. It is null until then, and while null the
	 * news card is hidden.
	 */
	public Article newsArticle;
	/**
	 * Holds the comments behind the rating card. Callbacks clear and refill this list rather than
	 * replacing it, so references from getCommentList stay current.
	 */
	public List<CommentWrapper> loadedComments = new ArrayList<CommentWrapper>();

	@Override
	public AirlineItem getInitObject() {
		return item;
	}

	/**
	 * For each non-null feed, gets a session id and then asks for at most one headline with
	 * content. Feeds are requested independently, so several feeds mean several requests in
	 * flight. A failed session request is ignored, and that feed adds nothing.
	 */
	public void loadItem() {
		for (final Feed feed : headlineFeeds) {
			if (feed == null) {
				continue;
			}

			new ApiUtils().getSessionIdRequest(this, new ApiUtils.RequestCallback() {
				@Override
				public void getSessionIdSuccess(String sessionId) {
					HashMap<String, String> map = new HashMap<>();
					map.put("op", "getHeadlines");
					map.put("sid", sessionId);
					map.put("feed_id", String.valueOf(feed.id));
					map.put("show_content", "true");
					map.put("include_attachments", "true");
					map.put("limit", "1");
					map.put("skip", "0");
					map.put("include_nested", "true");
					map.put("is_cat", "true");
					// The first response that carries an article sets newsArticle, and every later
					// response returns at once. The shown article therefore comes from whichever
					// feed answers first with one, not from list order.
					new HeadlinesRequest(AirlineInfoActivity.this) {
						@Override
						public void onPostExecute(JsonElement jsonElement) {
							super.onPostExecute(jsonElement);
							if (newsArticle != null) { // Response should be called only one time
								return;
							}
							if (jsonElement == null || m_articles == null || m_articles.size() == 0) { // got nothing, wait for next feed
								newsArticle = null;
								views.updateNewsCard();
								return;
							}
							newsArticle = m_articles.get(0);
							views.updateNewsCard();
						}
					}.execute(map);
				}

				@Override
				public void getSessionIdFail(String error) {
					// nothing to do
				}

				@Override
				public void getApiLevel(int level) {
				}
			});
		}

	}

	@Override
	public void addToFavorites() {
		// Runs the database task in favourite mode on the current item.
		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
	}

	@Override
	public void removeFromFavorites() {
		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
	}

	@Override
	public void setComments(List<CommentWrapper> comments) {
		super.setComments(comments);
		// After the base handling, asks the server for this airline's comments by its code. On
		// result it replaces loadedComments and redraws the rating card. The request fields are
		// set the same way as in the data loader's network step.
		CommentItem commentItem = new CommentItem();
		commentItem.objType = 1;
		commentItem.baseObjCode = item.code;
		commentItem.lang = "";
		com.ik.flightherolib.rest.DataLoader.getComments(commentItem, new com.ik.flightherolib.rest.DataLoader.AsyncCallback<List<CommentWrapper>>() {
			@Override
			public void onResult(List<CommentWrapper> result) {
				AirlineInfoActivity.getCommentList(AirlineInfoActivity.this).clear();
				AirlineInfoActivity.getCommentList(AirlineInfoActivity.this).addAll(result);
				views.updateCommentsCard();
			}
		});
	}

	@Override
	public void onFragmentResult(Bundle bundle) {
		// nothing to do yet
	}

	@Subscribe
	public void onSettingsChanged(SettingsEvent event) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration after super.onCreate and removal before super.onDestroy limit @Subscribe
		// methods such as onSettingsChanged to that span.
		BusProvider.register(this);
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reposts every result on the bus as an ActivityResultEvent, so subscribers other than
		// this activity receive it too.
		BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onBackPressed() {
		// Redraws the comments and notes cards from the current lists, then lets the last fragment
		// consume the back press. The activity's own back handling runs only when there is no
		// fragment or the fragment declines.
		views.updateCommentsCard();
		views.updateNotesCard();
		BaseFragment lastFragment = this.lastFragment;
		if (lastFragment == null || !lastFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = super.onPrepareOptionsMenu(menu);
		// Custom airlines have the favourites menu group hidden.
		if (item.isCustom) {
			menu.setGroupVisible(R.id.menu_item_favorite_group, false);
		}
		return ret;
	}

	@Override public List<PhotoItem> getPhotoList() {
		// Gives the gallery the photo list that Router builds from the airline code.
		return Router.getImageAirportPlansUrlList((item).code);
	}

	@Override
	public void onListCreate(Bundle savedInstanceState, ListLinearLayout list) {
		super.onListCreate(savedInstanceState, list);
		// A fresh item replaces any earlier one. Here its code and custom flag come only from
		// saved state, and for non-custom airlines the data loader later swaps in the database
		// record.
		item = new AirlineItem();
		if (savedInstanceState != null) {
			item.code = savedInstanceState.getString("code");
			item.isCustom = savedInstanceState.getBoolean(KEY_CUSTOM);
			// Feeds are looked up by code, the current locale's language and the airline
			// sub-category id. Without saved state the list stays empty and no news card is added.
			headlineFeeds = HeadlinesUtils.getHeadlinesForCategoryN(item.code, LocaleController.getLocale().getLanguage(), HeadlinesUtils.getAirlineSubCatId());
		}

		// One local-load listener is shared by every card.
		AbstractInfoActivity.FragmentLocalLoadReady fragmentLoader = new AbstractInfoActivity.FragmentLocalLoadReady();
		// Cards are added in this order: information, news, comments, then notes. Each view
		// creator binds its layout's widgets into views and returns the view unchanged.
		addItem(new BaseInfoItem(R.string.airline_info_fragment_information_title, AirlineInfoFragment.newInstance(), R.layout.item_info_airline_information,
				new BaseInfoItem.ViewCreator() {
					@Override
					public View onViewCreate(LayoutInflater inflater, View v) {
						views.bindHeaderViews(v);
						return v;
					}
				},
				fragmentLoader));
		if (!headlineFeeds.isEmpty()) {
			// The news fragment gets only the first feed's id, while loadItem queries every feed.
			addItem(new BaseInfoItem(R.string.news, AirlineNewsFragment.newInstance(headlineFeeds.get(0).id), R.layout.item_info_airline_news, new BaseInfoItem.ViewCreator() {
				@Override public View onViewCreate(LayoutInflater inflater, View view) {
					views.bindNewsViews(view);
					return view;
				}
			}, fragmentLoader));
		}
		addItem(new BaseInfoItem(R.string.info_fragment_comments_title, AirlineCommentsFragment.newInstance(), R.layout.item_info_comments,
						new BaseInfoItem.ViewCreator() {
							@Override public View onViewCreate(LayoutInflater inflater, View view) {
								views.bindRatingViews(view);
								return view;
							}
						},
						fragmentLoader)
		);
		// The notes card is added only for a logged-in user with a known airline code; without it,
		// updateNotesCard returns early.
		if (GlobalUser.getInstance().isLoggedIn() && getInitObject() != null && getInitObject().code != null) {
			addItem(new BaseInfoItem(R.string.info_fragment_notes_title, AirlineNotesFragment.newInstance(), R.layout.item_info_notes, new BaseInfoItem.ViewCreator() {
				@Override public View onViewCreate(LayoutInflater inflater, View view) {
					views.bindNotesViews(view);
					return view;
				}
			}, fragmentLoader));
		}
	}
}
