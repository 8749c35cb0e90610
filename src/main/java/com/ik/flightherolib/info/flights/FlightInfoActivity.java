/*
 * Screen that shows one flight as a list of items (information, route, photos, share, comments
 * and, for logged-in users, notes), each tied to a detail fragment. onListCreate registers the
 * items with binders that store their views in FlightInfoViews. FlightLoaderCreator and
 * FlightDataLoader then fill the inherited item through loadFlightData and refreshFlightData,
 * after which the FlightInfoViews refresh methods redraw the items. The shared state is the item,
 * the comment and note lists, the seat-map photo list and photoTask, which keeps only the latest
 * photo count running. Bus registration lasts from onCreate to onDestroy and lets push updates
 * trigger a refresh.
 */
package com.ik.flightherolib.info.flights;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.GcmUpdateChangedEvent;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.information.flight.FlightCommentsFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.UpdateInfo;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.phantoms.GcmIntentPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.rest.VirtualRadarRest;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.ListLinearLayout;
import com.ik.flightherolib.views.MenuItemCompat;
import com.ik.flightherolib.widget.WidgetMonitorReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The flight itself is the inherited item field. It is null until loadFlightData resolves it from
 * flightCode, or until the intent supplies it to the base class.
 */
public class FlightInfoActivity extends AbstractInfoActivity<FlightItem> implements ActivityGalleryBinder {

	/**
	 * Holder of the info list item views.
	 */
	public FlightInfoViews views = new FlightInfoViews();

	/**
	 * UI view to show that flight info has been updated recently.
	 */
	public View updatedView;

	/**
	 * String unique flight code.
	 */
	public String flightCode = null;

	/**
	 * Currency code of the default locale.
	 */
	public String currencyCode;

	/**
	 * Comments loaded for this flight, used for the rating summary.
	 */
	public List<CommentWrapper> comments = new ArrayList<>();

	/**
	 * Creates and stores references to the views of the info list items.
	 */
	public class FlightInfoViews {
		/**
		 * View for flight short info (short aircraft layout).
		 */
		public View layoutShort;
		/**
		 * View for flight full info (full aircraft layout).
		 */
		public View layoutFull;
		/**
		 * Flight status text.
		 */
		public TextView statusText;
		/**
		 * Flight delay text.
		 */
		public TextView delayedText;
		/**
		 * LinearLayout view for flight status.
		 */
		public LinearLayout statusView;

		/**
		 * Route views are bound once by bindRouteViews and filled by bindRouteTimes. They stay
		 * null until the route item is inflated, which is why bindRouteTimes checks each one.
		 */
		public TextView airportFromText;
		public TextView timeDepText;
		public TextView descTopText;

		public TextView airportToText;
		public TextView timeArrText;
		public TextView descBottomText;

		/**
		 * Note views are bound by bindNotesViews. refreshNotes uses them without null checks
		 * whenever the notes item exists.
		 */
		public TextView noteText;
		public TextView noteDateText;

		/**
		 * Rating and comment count views are bound by bindRatingViews; the photo counter is bound
		 * by bindPhotoCounter.
		 */
		public TextView ratingText;
		public TextView commentCountText;
		public TextView photoCounterText;

		public RatingBar ratingBar;
		public TextView flightLogDateText;
		public TextView flightLogStatusText;

		/**
		 * Placeholders shown instead of content when the note or comment list is empty.
		 */
		public View emptyNoteView;
		public View emptyCommentView;

		public FlightInfoViews() {
			super();
		}

		/**
		 * Each view is looked up only while its field is still null, so after a re-inflation the
		 * first references are kept.
		 */
		public void bindRatingViews(View view) {
			if (ratingBar == null) {
				ratingBar = (RatingBar) view.findViewById(R.id.raiting);
			}

			if (ratingText == null) {
				ratingText = (TextView) view.findViewById(R.id.tv_rating);
			}

			if (commentCountText == null) {
				commentCountText = (TextView) view.findViewById(R.id.comment_count);
			}

			if (emptyCommentView == null) {
				emptyCommentView = view.findViewById(R.id.empty_comment);
			}
		}

		/**
		 * Unlike the other binders, this one rebinds on every call, ignores a null view and hides
		 * both aircraft layouts; bindAircraftAndStatus later shows one of them. It must run before
		 * bindAircraftAndStatus, which dereferences both layouts.
		 */
		@SuppressLint("WrongViewCast")
		public void bindInfoLayouts(View view) {
			if (view != null) {
				layoutFull = view.findViewById(R.id.info_layout_full);
				layoutFull.setVisibility(View.GONE);

				layoutShort = view.findViewById(R.id.info_layot_short);
				layoutShort.setVisibility(View.GONE);

				ImageView statusImageImg = (ImageView) view.findViewById(R.id.status);

				statusText = (TextView) view.findViewById(R.id.statusDescription);
				delayedText = (TextView) view.findViewById(R.id.delayed);
				statusView = (LinearLayout) view.findViewById(R.id.status_view);
			}
		}

		/**
		 * Uses the full layout when the aircraft name is known and the short layout otherwise. The
		 * aircraft, company and logo views are looked up inside the chosen layout, so they differ
		 * from one layout to the other and may be null there.
		 */
		public void bindAircraftAndStatus() {
			View aircraftLayout;
			if (item != null && item.aircraft != null && !TextUtils.isEmpty(item.aircraft.name)) {
				layoutFull.setVisibility(View.VISIBLE);
				layoutShort.setVisibility(View.GONE);
				aircraftLayout = layoutFull;
			} else {
				layoutShort.setVisibility(View.VISIBLE);
				layoutFull.setVisibility(View.GONE);
				aircraftLayout = layoutShort;
			}

			final TextView aircraftName = (TextView) aircraftLayout.findViewById(R.id.aircraftName);
			TextView companyName = (TextView) aircraftLayout.findViewById(R.id.companyName);
			ImageView companyLogo = (ImageView) aircraftLayout.findViewById(R.id.companyLogo);

			if (item != null && item.airline != null) {
				if (companyName != null && !TextUtils.isEmpty(item.airline.name)) {
					companyName.setText(item.airline.name);
				}

				// The airline logo loads asynchronously through Universal Image Loader, cached in
				// memory and drawn with 10 px rounded corners.
				if (!TextUtils.isEmpty(item.airline.logoFilename)) {
					DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.displayer(new RoundedBitmapDisplayer(10));
					ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(item.airline.logoFilename), companyLogo, builder.build());
				}
			}
			if (item != null && item.aircraft != null && !TextUtils.isEmpty(item.aircraft.name) && aircraftName != null) {
				aircraftName.setText(item.aircraft.name);
				aircraftName.setSelected(true);
			}

			// The leading space separates the text from the status icon set as its left compound
			// drawable.
			if (item != null && statusText != null && !TextUtils.isEmpty(item.statusLocale)) {
				statusText.setSelected(true);
				statusText.setText(" " + item.statusLocale);
				statusText.setTextColor(item.getStatusColor());
				statusText.setCompoundDrawablesWithIntrinsicBounds(item.getStatusDrawableRes(), 0, 0, 0);
			}

			// For a delay of 25 minutes the text is "<delayed> 25 <minutes>" from resources. The
			// colour span starts right after the "delayed" string, so only " 25 minutes" takes the
			// delay colour. The status view gets a fixed width and left gravity to make room for
			// the delay text.
			if (item != null && item.getDelayTimeMinutes() > 0) {
				String message = getResources().getString(R.string.delayed) + " " + item.getDelayTimeMinutes() + " " + getResources().getString(R.string.minutes);
				Spannable spannable = new SpannableString(message);
				spannable.setSpan(new ForegroundColorSpan(item.getDelayTimeColor()), getResources().getString(R.string.delayed).length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				delayedText.setText(spannable);
				delayedText.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.item_info_flight_info_status_width), ViewGroup.LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.LEFT;
				statusView.setLayoutParams(params1);
			} else if (item != null && item.isDelayed()) {
				delayedText.setText(getResources().getString(R.string.is_delayed));
				delayedText.setTextColor(ContextCompat.getColor(FlightInfoActivity.this, R.color.delayed));
				delayedText.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.item_info_flight_info_status_width), ViewGroup.LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.LEFT;
				statusView.setLayoutParams(params1);
			} else {
				// Without any delay, the delay text is hidden and the status view wraps its
				// content, centred.
				delayedText.setVisibility(View.GONE);
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER;
				statusView.setLayoutParams(params1);
			}
		}

		/**
		 * Binds the counter once, then starts a fresh count each time the photos item is inflated.
		 */
		public void bindPhotoCounter(View view) {
			if (photoCounterText == null) {
				photoCounterText = (TextView) view.findViewById(R.id.item_photo_counter);
			}
			loadPhotoCount();
		}

		public void bindRouteViews(View view) {
			if (airportFromText == null) {
				airportFromText = (TextView) view.findViewById(R.id.routAiroportFrom);
			}

			if (airportToText == null) {
				airportToText = (TextView) view.findViewById(R.id.routAiroportTo);
			}

			if (timeDepText == null) {
				timeDepText = (TextView) view.findViewById(R.id.timeDep);
			}

			if (timeArrText == null) {
				timeArrText = (TextView) view.findViewById(R.id.timeArr);
			}

			if (descTopText == null) {
				descTopText = (TextView) view.findViewById(R.id.desciptionTop);
			}

			if (descBottomText == null) {
				descBottomText = (TextView) view.findViewById(R.id.desciptionBottom);
			}
		}

		/**
		 * Each call makes a new PhotoCountTask, whose constructor cancels the previous one.
		 */
		public void loadPhotoCount() {
			new PhotoCountTask().execute();
		}

		/**
		 * Does nothing until an item exists.
		 */
		public void bindRouteTimes() {
			if (item == null) {
				return;
			}
			if (airportFromText != null) {
				// An airport shows as "(code) city" when either part is non-empty, and as "-"
				// otherwise.
				if (item.airportDep != null && ((!TextUtils.isEmpty(item.airportDep.code) || !TextUtils.isEmpty(item.airportDep.city)))) {
					airportFromText.setText("(" + item.airportDep.code + ") " + item.airportDep.city);
				} else {
					airportFromText.setText("-");
				}
			}

			if (airportToText != null) {
				if (item.airportArr != null && ((!TextUtils.isEmpty(item.airportArr.code) || !TextUtils.isEmpty(item.airportArr.city)))) {
					airportToText.setText("(" + item.airportArr.code + ") " + item.airportArr.city);
				} else {
					airportToText.setText("-");
				}
			}

			if (timeDepText != null) {
				// Actual or estimated departure times are shown with the time-shift colour;
				// otherwise the scheduled time keeps the current colour. Arrival below follows the
				// same rule.
				if (item.isActualDep || item.isEstimatedDep) {
					timeDepText.setText(LightConvertor.formatTime(item.actualDep));
					timeDepText.setTextColor(item.getActualTimeShiftDep());
				} else {
					timeDepText.setText(LightConvertor.formatTime(item.scheduledDep));
				}
			}
			if (timeArrText != null) {
				if (item.isActualArr || item.isEstimatedArr) {
					timeArrText.setText(LightConvertor.formatTime(item.actualArr));
					timeArrText.setTextColor(item.getActualTimeShiftArr());
				} else {
					timeArrText.setText(LightConvertor.formatTime(item.scheduledArr));
				}
			}

			// Terminal and gate show as "- / -" only when both are empty. When only one is empty,
			// the other still shows, e.g. "B / ".
			if (descTopText != null && descBottomText != null) {
				if ((item.termDep.isEmpty() && (item.gateDep.isEmpty()))) {
					descTopText.setText("- / -");
				} else {
					descTopText.setText(item.termDep + " / " + item.gateDep);
				}
				if ((item.termArr.isEmpty() && (item.gateArr.isEmpty()))) {
					descBottomText.setText("- / -");
				} else {
					descBottomText.setText(item.termArr + " / " + item.gateArr);
				}
			}
		}

		/**
		 * Aircraft, route, seat-map visibility and comments are redrawn only after the list is
		 * created and an item is loaded. Notes are refreshed in every case, and refreshNotes
		 * guards itself with containsItem.
		 */
		public void refreshAll() {
			if (isListCreated() && item != null) {
				bindAircraftAndStatus();
				bindRouteTimes();

				BaseInfoItem mapItem = getItem(R.string.flight_info_fragment_seat_map_title);

				// The seat-map item is shown when photos exist and the aircraft name is known, and
				// hidden when there are no photos. With photos but no name, its visibility is left
				// as it was.
				if (photoList != null && !photoList.isEmpty()) {
					if (item.aircraft != null && !TextUtils.isEmpty(item.aircraft.name)) {
						mapItem.show();
					}
				} else {
					mapItem.hide();
				}

				refreshComments();
			}
			refreshNotes();
		}

		/**
		 * Shows the comments item and the mean rating. Ratings are summed as ints and divided as
		 * float: 4, 5 and 4 give 13/3 = 4.333, shown as "4.33" by "#.##", while 4 and 5 give
		 * "4.5". For an empty list, only the placeholder changes; earlier rating and count text
		 * stay.
		 */
		public void refreshComments() {

			if (containsItem(R.string.info_fragment_comments_title)) {
				getItem(R.string.info_fragment_comments_title).show();
				int totalRating = 0;
				if (!comments.isEmpty()) {
					for (CommentWrapper comment : comments) {
						totalRating += comment.item.rating;
					}

					float rating = (float) totalRating / comments.size();
					ratingBar.setRating(rating);
					DecimalFormat df = new DecimalFormat("#.##");
					ratingText.setText(df.format(rating));
					commentCountText.setText("" + comments.size());
					emptyCommentView.setVisibility(View.GONE);
				} else {
					emptyCommentView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Shows the first note's text and date, or the placeholder when there are no notes.
		 */
		public void refreshNotes() {
			if (containsItem(R.string.info_fragment_notes_title)) {
				getItem(R.string.info_fragment_notes_title).show();
				if (notes.isEmpty()) {
					emptyNoteView.setVisibility(View.VISIBLE);
				} else {
					emptyNoteView.setVisibility(View.GONE);
					noteText.setText(notes.get(0).textNote);
					noteDateText.setText(notes.get(0).getDateString());
				}
			}
		}

		public void bindNotesViews(View view) {
			if (noteText == null) {
				noteText = (TextView) view.findViewById(R.id.item_info_note_text);
			}

			if (noteDateText == null) {
				noteDateText = (TextView) view.findViewById(R.id.item_info_note_date);
			}

			if (emptyNoteView == null) {
				emptyNoteView = view.findViewById(R.id.empty_note);
			}
		}

		/**
		 * Shows the last entry of the flight's status updates as the log summary and hides the log
		 * item when there are none.
		 */
		public void refreshFlightLog() {
			if (containsItem(R.string.flight_log_title)) {
				List<UpdateInfo> statusUpdates = item.getSatusUpdates();
				if (!statusUpdates.isEmpty()) {
					flightLogStatusText.setText(" " + LocaleController.getLocalizedStatus(statusUpdates.get(statusUpdates.size() - 1).status));
					flightLogStatusText.setTextColor(statusUpdates.get(statusUpdates.size() - 1).getStatusColor());
					flightLogStatusText.setCompoundDrawablesWithIntrinsicBounds(statusUpdates.get(statusUpdates.size() - 1).getStatusDrawableRes(), 0, 0, 0);
					flightLogDateText.setText(statusUpdates.get(statusUpdates.size() - 1).getDateString());
					getItem(R.string.flight_log_title).show();
				} else {
					getItem(R.string.flight_log_title).hide();
				}
			}
		}

	}

	/**
	 * Counts the cached photos of the flight and shows the number in the photo counter.
	 */
	public class PhotoCountTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Registers itself as photoTask after cancelling the previous task. A cancelled AsyncTask
		 * gets onCancelled instead of onPostExecute, so only the latest count reaches the counter.
		 */
		public PhotoCountTask() {
			if (photoTask != null) {
				photoTask.cancel(true);
			}
			photoTask = PhotoCountTask.this;
		}

		@Override
		public Integer doInBackground(Void... params) {
			// Without an airline or a code there is no photo key, so the count is 0.
			if (item == null || item.airline == null || item.code == null)
			{
				return 0;
			}

			String itemCode;

			// Photo key: "<airline code> <flight number>_<code>", with a trailing "-" for
			// codeshares; e.g. airline "AB", number "12", code "X1" give "AB 12_X1", or "AB
			// 12_X1-" for a codeshare.
			itemCode = item.airline.code + " " + item.flightNumber + "_" + item.code;
			if (item.isCodeshare) {
				itemCode += "-";
			}

			int count = 0;
			// A key with no stored photo list counts as 0.
			if (DataStorage.getPhotos().get(itemCode) != null) {
				count = DataStorage.getPhotos().get(itemCode).size();
			}

			return count;
		}

		@Override
		public void onPostExecute(Integer count) {
			super.onPostExecute(count);
			if (views.photoCounterText != null) {
				if (FlightHero.isDeviceTablet()) {
					views.photoCounterText.setText(count + "");
				} else {
					views.photoCounterText.setText(count + "");
				}
			}

		}
	}

	/**
	 * List of flights aircraft seat map photos.
	 */
	public List<PhotoItem> photoList;

	/**
	 * Installs FlightLoaderCreator so the base class loads this screen through FlightDataLoader.
	 */
	public FlightInfoActivity() {
		super();
		new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		setDataLoaderCreator(new FlightLoaderCreator(this));
	}

	/**
	 * The most recent PhotoCountTask. It is replaced by each new task and cancelled in onDestroy.
	 */
	public AsyncTask<Void, Void, Integer> photoTask;


	/**
	 * Restores the flight code and, when both keys are present, speed and altitude. It then reacts
	 * to the launching action, registers the list items in display order and attaches the hidden
	 * update banner.
	 */
	@Override
	public void onListCreate(Bundle savedInstanceState, ListLinearLayout llList) {
		super.onListCreate(savedInstanceState, llList);
		if (savedInstanceState != null) {
			flightCode = savedInstanceState.getString("FLIGHT_CODE");
		}
		// The action is compared with equals on the non-empty action string: a notification launch
		// resets the cached notification flights, and a widget launch sets openedFromWidget.
		if (getIntent() != null && !TextUtils.isEmpty(getIntent().getAction())) {
			if (getIntent().getAction().equals("action_gcm_notification")) {
				// Opened from a push notification: the cached notification flights are
				// reset.
				GcmIntentPhantom.GcmCachedFlights.getInstance(this).reset();
			} else if (getIntent().getAction().equals("com.ik.flightherolib.widget.ListProvider.APPWIDGET_OPEN_INFO_ACTION")) {
				openedFromWidget = true;
			}
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SPEED) && savedInstanceState.containsKey(ALTITUDE)) {
			speed = savedInstanceState.getInt(SPEED);
			altitude = savedInstanceState.getDouble(ALTITUDE);
		}

		// With neither an item nor a code there is nothing to show: no items are added and
		// updatedView stays null.
		if (item == null && TextUtils.isEmpty(flightCode)) {
			return;
		}
		String[] statuses = FlightHero.getInstance().getResources().getStringArray(R.array.status);
		// One local-load listener is shared by all items.
		FragmentLocalLoadReady onLocalLoadListener = new FragmentLocalLoadReady();
		// Each binder lambda stores the views of the inflated layout into views and returns the
		// layout unchanged.
		addItem(new BaseInfoItem(R.string.flight_info_fragment_information_title, FlightInfoFragment.newInstance(), R.layout.item_info_flight_information, (inflater1, assignedView) -> {
            views.bindInfoLayouts(assignedView);
            return  assignedView;
        }, onLocalLoadListener));

		addItem(new BaseInfoItem(R.string.flight_info_fragment_route_title, FlightRouteFragment.newInstance(), R.layout.item_info_flight_route, (inflater12, assignedView) -> {
            views.bindRouteViews(assignedView);
            return assignedView;
        }, onLocalLoadListener));

		addItem(new BaseInfoItem(R.string.flight_info_fragment_photos_title, FlightTicketsPhotosFragment.newInstance(), R.layout.item_info_flight_photos, (inflater13, assignedView) -> {
            views.bindPhotoCounter(assignedView);
            return assignedView;
        }, onLocalLoadListener));

		addItem(new BaseInfoItem(R.string.flight_info_fragment_share_title, FlightShareFragment.newInstance(), R.layout.item_info_flight_share, onLocalLoadListener));
		addItem(new BaseInfoItem(R.string.info_fragment_comments_title, FlightCommentsFragment.newInstance(), R.layout.item_info_comments, (inflater14, assignedView) -> {
            views.bindRatingViews(assignedView);
            return assignedView;
        }, onLocalLoadListener));

		// The notes item exists only for logged-in users; refreshNotes checks containsItem, so
		// guests skip it.
		if (GlobalUser.getInstance().isLoggedIn()) {
			// add item to main lv
			addItem(new BaseInfoItem(R.string.info_fragment_notes_title, FlightNotesFragment.newInstance(), R.layout.item_info_notes, (inflater14, assignedView) -> {
                views.bindNotesViews(assignedView);
                return assignedView;
            }, onLocalLoadListener));

		}
		// The banner is inflated without a parent and pinned to the bottom of the RelativeLayout
		// R.id.parent. It stays hidden until refreshUpdateBanner finds an update.
		updatedView = getLayoutInflater().inflate(R.layout.layout_flight_updated, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent);
		parent.addView(updatedView, lp);
		updatedView.setVisibility(View.GONE);
	}

	/**
	 * Re-reads the photo count, comments and notes into the list item views before the base back
	 * handling runs.
	 */
	@Override
	public void onBackPressed() {
		views.loadPhotoCount();
		views.refreshComments();
		views.refreshNotes();
		super.onBackPressed();
	}

	/**
	 * Set in onListCreate when the widget action opened the screen; onDestroy then updates all
	 * widgets.
	 */
	public boolean openedFromWidget = false;
	/**
	 * Bundle keys that onListCreate reads for speed and altitude.
	 */
	public static final String SPEED = "peed";
	public static final String ALTITUDE = "altitudeFt";

	/**
	 * A speed is applied by FlightDataLoader only when positive; 0 means none.
	 */
	public int speed = 0;

	/**
	 * An altitude in feet is applied only when positive and is truncated to int.
	 */
	public double altitude = 0;

	/**
	 * Registration lets onFlightsChanged receive bus events; it is undone in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.register(this);
	}

	/**
	 * Cancels any running photo count before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		if (photoTask != null) {
			photoTask.cancel(true);
			photoTask = null;
		}
		// widgets show the monitored flight, so refresh them when returning to one
		if (openedFromWidget) {
			WidgetMonitorReceiver.updateAllWidgets(FlightHero.getInstance());
		}
		BusProvider.unregister(this);
		super.onDestroy();
	}

	/**
	 * Both favourite actions run a FAVOURITE-mode DBConcurrent on the item, then invalidate the
	 * menu so onPrepareOptionsMenu reads the new isFav.
	 */
	@Override
	public void removeFromFavorites() {
		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(this, item, new DBConcurrent.Callback() {
			@Override
			public void onPostExecute() {
				invalidateOptionsMenu();
			}
		});
	}

	@Override
	public void addToFavorites() {
		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(this, item, new DBConcurrent.Callback() {
			@Override
			public void onPostExecute() {
				invalidateOptionsMenu();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_favorites_monitore, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The favourite check mark is set to the opposite of isFav. When the flight is not yet a
		// favourite, delete-old is enabled and the flight is at least as old as that setting, a
		// toast explains why it is not added. Any previous toast is cancelled first, so toasts
		// don't stack.
		if (item.getItemId() == R.id.menu_item_favorite) {
			item.setChecked(!this.item.isFav);
			if (!this.item.isFav) {
				//when added in favs - check, cot this is can be a very old flight with very old actions date
				if (SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight(this.item) >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
					if (toast != null) {
						toast.cancel();
					}
					String toastMsg = getString(R.string.flight_not_added) + " \"" + getString(R.string.displaying_data_setting_title) + "\"";
					toast = Toast.makeText(FlightHero.getInstance(), toastMsg, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else if (item.getItemId() == R.id.menu_item_monitore) {
			// Monitoring is written off the main thread by DBActionsController.setMonitored.
			item.setChecked(!this.item.isMonitored);
			(new AsyncTask<Void, Void, Void>(){
				@Override
				public Void doInBackground(Void... params) {
					DBActionsController.setMonitored(FlightInfoActivity.this.item);
					return null;
				}
			}).execute();
		}

		// The base class always handles the selection as well.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The monitor group is hidden while loading or without an item. Otherwise it is visible only
	 * for favourites, and the track action reflects isMonitored.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		if (isLoading() || item == null) {
			menu.setGroupVisible(R.id.menu_item_monitore_group, false);
		} else {
			menu.setGroupVisible(R.id.menu_item_monitore_group, item.isFav);
			MenuItemCompat.setTrackAction(menu, item.isMonitored);
		}
		return result;
	}

	/**
	 * A push update on the bus restarts the refresh.
	 */
	@Subscribe
	public void onFlightsChanged(GcmUpdateChangedEvent event) {
		onRefreshStarted(null);
	}

	/**
	 * Every activity result is reposted on the bus as an ActivityResultEvent for its subscribers.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
	}

	/**
	 * Only the fine-location request is handled. The event is posted only when the first result is
	 * granted and both fine and coarse location are currently granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			BusProvider.post(new AccessFineLocationEvent());
		}
	}

	/**
	 * After the base class stores the given comments, the full set is fetched again for every key
	 * variant. Only the rating list comments is replaced, then the summary is redrawn.
	 */
	@Override
	public void setComments(List<CommentWrapper> objs) {

		super.setComments(objs);

		CommentItem commentItem = new CommentItem();
		commentItem.objType = 3;
		commentItem.baseObjCode = item.getFlightName();
		int language = UserPreferences.getUiData("comment_language");
		commentItem.lang = language >= 0 ? LocaleController.getLanguageCodeByIndex(language) : "";
		List<String> commentObjects = new ArrayList<>();
		// Comment keys, in order: each codeshare name; for a codeshare, the operating flight and
		// "<airline> <number> ^"; then this flight's name and "<airline> <number>". Without a
		// flight name, only the callsign is used.
		if (!TextUtils.isEmpty(item.getFlightName())) {
			for (int i = 0; i < item.codeshares.size(); i++) {
				FlightItem cs = FlightItem.getCodeshareWithData(item, i);
				cs.isCodeshare = true;
				commentObjects.add(cs.getFlightName());
			}
			if (item.isCodeshare && item.operator != null) {
				commentObjects.add(item.operator.fCode + " " + item.operator.fNumber);
				commentObjects.add(item.airline.code + " " + item.flightNumber + " ^");
			}
			commentObjects.add(item.getFlightName());
			commentObjects.add(item.airline.code + " " + item.flightNumber);
		} else {
			commentObjects.add(item.callsign);
		}
		com.ik.flightherolib.rest.DataLoader.getCommentsForFlight(commentObjects, "", new com.ik.flightherolib.rest.DataLoader.AsyncCallback<List<CommentWrapper>>() {
			@Override
			public void onResult(List<CommentWrapper> loadedComments) {
				comments.clear();
				comments.addAll(loadedComments);
				views.refreshComments();
			}
		});
	}

	/**
	 * Loads the flight from the local cache and database.
	 */
	public final void loadFlightData() {
		// The item is resolved from the code only on the first load. It comes from the flight
		// cache, otherwise from a fresh item filled from the flight table, and then gets its
		// favourite flag.
		if (item == null && !TextUtils.isEmpty(flightCode)) {
			item = DbFlightCache.select(flightCode);
			if (item == null) {
				// not cached: start from the code and fill in what the flight table has
				item = new FlightItem();
				item.code = flightCode;
				FlightItem storedItem = StorageHelper.getInstance().getFlightTable().selectFlight(flightCode);
				if (storedItem != null) {
					item.update(storedItem);
				}
			}
			DBActionsController.checkIsFavourite(item);
		}
		// Statistics and the database refresh dereference item, so item must be set by this point.
		item.flightStatistic = StorageHelper.getInstance().getFlightStatistic().select(item.code);
		ModelsUtils.updateFlightItemDb(item);
		if (item.aircraft != null) {
			// Seat-map photos are chosen by carrier and aircraft code. The carrier is the
			// operator's code for a codeshare with an operator, and the airline's code otherwise.
			photoList = Router.getImageAircraftSeatMapUrlList(item.isCodeshare && item.operator != null ? item.operator.fCode : item.airline.code, item.aircraft.code);
		}
	}

	/**
	 * Updates the flight from the network and stores the result.
	 */
	public final void refreshFlightData() {
		if (item != null) {
			// only the live position is fetched unless the flight is old or a favourite without info url
			if (!ModelsUtils.isOld(item) && (!item.isFav || item.status.toLowerCase().startsWith("l") || !TextUtils.isEmpty(item.infoUrl))) {
				// A status of "P" skips the position request entirely.
				if (!item.status.equalsIgnoreCase("P")) {
					VirtualRadarRest rest = new VirtualRadarRest();
					item.flightRecord = rest.flightPositionSync(item.getCallsign(), item.flightRecord.ICAO);
				}
			} else {
				// The full search result replaces the item only when FlightHeroUtils.isFlightFull
				// accepts it, so a partial reply keeps the current data.
				FlightSearchCommand command = new FlightSearchCommand(item);
				command.context = this;
				FlightItem loadedItem = MultiRestStrategy.request().flightSync(command);
				if (FlightHeroUtils.isFlightFull(loadedItem)) {
					item.clone(loadedItem);
				}
			}
			// The item is then written in order to the update log, the flight cache and the flight
			// table. Its favourite flag is checked again; favourites are also sent through
			// insertFavFlight and announced on the bus, and the flight is recorded as recent.
			StorageHelper.getInstance().getUpdatedLogTable().fillList(item);
			DbFlightCache.insert(item);
			StorageHelper.getInstance().getFlightTable().insert(item);
			DBActionsController.checkIsFavourite(item);
			if (item.isFav) {
				com.ik.flightherolib.rest.DataLoader.insertFavFlight(item);
				BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
			}
			new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).execute(item);
		}
	}

	/**
	 * Shows the banner with the latest update of the flight, if there is one.
	 */
	public final void refreshUpdateBanner() {
		// Only the first entry of lastUpdate is shown. An empty update string hides the banner
		// like an empty list does.
		if (!item.lastUpdate.isEmpty()) {
			String updateString = item.lastUpdate.get(0).getUpdateString();
			if (!TextUtils.isEmpty(updateString)) {
				updatedView.setVisibility(View.VISIBLE);
				TextView delayUpdateText = (TextView) updatedView.findViewById(R.id.delay_update);
				delayUpdateText.setTextColor(item.lastUpdate.get(0).getUpdateColor(true));
				delayUpdateText.setText(updateString);
				// The close listener is set each time the banner is shown; closing hides it until
				// the next refresh finds an update.
				findViewById(R.id.close_last_update).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updatedView.setVisibility(View.GONE);
					}
				});
			} else {
				updatedView.setVisibility(View.GONE);
			}
		} else {
			updatedView.setVisibility(View.GONE);
		}
	}

	/**
	 * FlightDataLoader sets the title only while this is null.
	 */
	public BaseFragment getLastFragment() {
		return lastFragment;
	}

	/**
	 * Returns the inherited list itself, which CommentsLoadCallback clears and refills.
	 */
	public List<CommentWrapper> getCommentWrappers() {
		return commentWrappers;
	}

	/**
	 * Fragment results need no handling here.
	 */
	@Override
	public void onFragmentResult(Bundle bundle) {}

	/**
	 * The seat-map photos for the gallery binder. They are null until loadFlightData finds an
	 * aircraft.
	 */
	@Override
	public List<PhotoItem> getPhotoList() {return photoList;}
}
