/*
 * Coordinates one-time tutorial tips drawn as TourGuide overlays. addIntro registers a Tip under
 * an id, and start shows it unless tips are disabled, the language setting exceeds 1, or
 * PreferencesManager already marks it displayed. Only one shown tip per activity class is tracked
 * in activeClassNames; a later tip for a busy class waits in tipQueue. When a tip closes through
 * an overlay click or onActionDone, its class is freed and the first queued tip of that class is
 * started. init must run before any static method, because each one goes through getInstance().
 */
package com.ik.flightherolib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.TipClosedEvent;
import com.ik.flightherolib.objects.GlobalUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;
import tourguide.tourguide.prefs.PreferencesManager;

public class TipsHelper {

	/**
	 * Holds one tip's settings and, once shown, its TourGuide; started keeps show from drawing it
	 * twice.
	 */
	public static class Tip {
		public Activity activity;
		public TourGuide tourGuide;
		public TourGuide.Technique technique;
		public int descriptionRes;
		public int titleRes;
		public String tipId;
		public View targetView;
		public boolean started;
		public Overlay.Style overlayStyle;
		public int gravity;

		public Tip(Activity activity, TourGuide.Technique technique, Overlay.Style overlayStyle, int titleRes, int descriptionRes, String tipId, View targetView, int gravity) {
			this.activity = activity;
			this.technique = technique;
			this.titleRes = titleRes;
			this.descriptionRes = descriptionRes;
			this.tipId = tipId;
			this.targetView = targetView;
			this.overlayStyle = overlayStyle;
			this.started = false;
			this.gravity = gravity;
		}

		/**
		 * Returns the existing tourGuide, which may be null, when there is no target or the tip is
		 * already showing.
		 */
		public TourGuide show() {
			if (targetView == null || started)
				return tourGuide;

			final Pointer pointer = (new Pointer()).setColor(ContextCompat.getColor(activity, R.color.tip_pointer));

			// A HORIZONTAL_LEFT tip always points from the right, ignoring the gravity given.
			if (technique == TourGuide.Technique.HORIZONTAL_LEFT)
				pointer.setGravity(Gravity.RIGHT);
			else
				pointer.setGravity(gravity);

			final ToolTip toolTip = new ToolTip().setTitle(activity.getResources().getString(titleRes)).setBackgroundColor(Color.WHITE).setTextColor(Color.BLACK).setShadow(false);
			// addIntro passes -1, so tips registered through it get a title and no description.
			if (descriptionRes > 0)
				toolTip.setDescription(activity.getResources().getString(descriptionRes));

			// For long-click tips the title becomes a generic label and the original title moves
			// into the description. The reference comparison below matches only when the
			// TIP_CUSTOM_PLACE constant itself is passed.
			if (technique == TourGuide.Technique.LONG_CLICK) {
				if (tipId == TIP_CUSTOM_PLACE)
					toolTip.setTitle(activity.getResources().getString(R.string.long_click) + " " + activity.getResources().getString(R.string.on_map));
				else
					toolTip.setTitle(activity.getResources().getString(R.string.long_click));

				toolTip.setDescription(activity.getResources().getString(titleRes));
			}

			final Overlay overlay = new Overlay().setStyle(overlayStyle).setBackgroundColor(TipsHelper.getBackgroundColor(TipsHelper.getInstance()))
								  .setHoleRadius(activity.getResources().getDimensionPixelOffset(R.dimen.circle_radius))
								  .setHoleClickListener(new View.OnClickListener() {
									  @Override
									  public void onClick(View v) {
										  Tip.this.dismiss();
										  TipsHelper.getInstance().onUserClicked(tipId, false);
									  }
								  })
								  .setOnClickListener(new View.OnClickListener() {
									  @Override
									  public void onClick(View v) {
										  Tip.this.dismiss();
										  TipsHelper.getInstance().onUserClicked(tipId, true);
									  }
								  });

			tourGuide = TourGuide.init(activity)
						  .with(technique)
						  .setPointer(pointer)
						  .setToolTip(toolTip)
						  .setOverlay(overlay)
						  .playOn(targetView);

			started = true;
			return tourGuide;
		}

		/**
		 * Marks the tip displayed before cleanup, so start skips it from then on. It needs show to
		 * have run first, since it calls tourGuide.
		 */
		public void dismiss() {
			TipsHelper.getPreferences(TipsHelper.getInstance()).setDisplayed(tipId);
			this.started = false;
			tourGuide.cleanUp();
		}

		/**
		 * Tips that are not showing ignore configuration changes.
		 */
		public void refresh(Configuration newConfig) {
			if (tourGuide != null && started)
				tourGuide.onConfigurationChanged(newConfig);
		}
	}

	//Tips ID
	public static final String TIP_CREATE_TRIP = "tip_create_trip";
	public static final String TIP_TIME_RANGE = "tip_time_range";
	public static final String TIP_AUTHORIZE = "tip_authorize";
	public static final String TIP_RIGHT_MENU = "tip_right_menu";
	public static final String TIP_TRIP_EDIT = "tip_trip_edit";
	public static final String TIP_TRIP_VIEW = "tip_trip_view";
	public static final String TIP_CHANGE_LIST = "tip_change_list";
	public static final String TIP_SEARCH_FILTER = "tip_search_filter";
	public static final String TIP_FAV_AIRLINES = "tip_fav_airlines";
	public static final String TIP_FAV_AIRPORTS = "tip_fav_airports";
	public static final String TIP_FAV_FLIGHTS = "tip_fav_flights";
	public static final String TIP_FAV_MAP = "tip_fav_map";
	public static final String TIP_SWAP_AIRPORTS = "tip_swap_airports";
	public static final String TIP_DELETE_PHOTO = "tip_delete_photo";
	public static final String TIP_CUSTOM_PLACE = "tip_custom_place";
	public static final String TIP_PLACE_LIST = "tip_place_list";
	public static final String TIP_BOARD_FILTER = "tip_board_filter";
	public static final String TIP_TRANSFER = "tip_transfer";
	public static final String TIP_TRAFFIC = "tip_traffic";
	public static final String TIP_SEARCH_AREA = "tip_search_area";
	public static final String TIP_SEARCH_AREA_DRAG = "tip_search_area_drag";
	public static final String TIP_DIRECTION = "tip_direction";

	/**
	 * Registered tips keyed by id; re-adding an id replaces the earlier Tip.
	 */
	public Map<String, Tip> tips = new HashMap<String, Tip>();
	/**
	 * Tips waiting for their activity class to free up. start queues tips.get(tipId), so an
	 * unregistered id adds a null entry, which the loops skip.
	 */
	public List<Tip> tipQueue = new ArrayList<Tip>();
	/**
	 * Ids of tips that are showing, mapped to their TourGuide.
	 */
	public Map<String, TourGuide> activeTours = new HashMap<String, TourGuide>();
	/**
	 * Local class names of activities that currently show a tip.
	 */
	public Set<String> activeClassNames = new HashSet<String>();
	public PreferencesManager preferences;
	public static TipsHelper instance;
	public int backgroundColor;

	public static TipsHelper getInstance() { return instance; }

	/**
	 * Replaces any earlier helper, discarding its registered tips and queue.
	 */
	public static void init(Context context) { instance = new TipsHelper(context); }

	public TipsHelper(Context context) {
		preferences = new PreferencesManager(context);
		backgroundColor = ContextCompat.getColor(context, R.color.tips_background);
	}

	public static void addIntro(Activity activity, View view, String tipId, int titleRes) {
		addIntro(activity, view, tipId, titleRes, TourGuide.Technique.CLICK, Overlay.Style.CIRCLE, Gravity.CENTER);
	}

	/**
	 * Registers without showing; start decides when the tip appears.
	 */
	public static void addIntro(Activity activity, View view, String tipId, int titleRes, TourGuide.Technique technique, Overlay.Style overlayStyle, int gravity) {
		getInstance().tips.put(tipId, new Tip(activity, technique, overlayStyle, titleRes, -1, tipId, view, gravity));
	}

	public static int getBackgroundColor(TipsHelper helper) {return helper.backgroundColor;}

	public static boolean isTipShowed(String tipId) {
		return getInstance().preferences.isDisplayed(tipId);
	}

	public static PreferencesManager getPreferences(TipsHelper helper) { return helper.preferences;}

	/**
	 * Only portrait and landscape changes are passed on, and each registered tip decides for
	 * itself through refresh.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
			newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (String key : getInstance().tips.keySet())
				getInstance().tips.get(key).refresh(newConfig);
		}
	}

	/**
	 * Closes the tip after the user performed its action. Unlike dismiss, it does not mark the tip
	 * displayed.
	 */
	public static void onActionDone(String tipId) {
		if (getInstance().tips.containsKey(tipId)) {
			getInstance().activeClassNames.remove(getInstance().tips.get(tipId).activity.getLocalClassName());
			if (getInstance().activeTours.containsKey(tipId)) {
				if (getInstance().activeTours.get(tipId) != null)
					getInstance().activeTours.get(tipId).cleanUp();
				getInstance().activeTours.remove(tipId);
			}
		}

		String className = null;
		if (getInstance().tips.get(tipId) != null)
			className = getInstance().tips.get(tipId).activity.getLocalClassName();
		else
			return;

		if (!getInstance().tipQueue.isEmpty()) {
			for (Tip queue_tip : getInstance().tipQueue) {
				if (queue_tip == null) continue;
				if (queue_tip.activity.getLocalClassName().equals(className)) {
					// The break right after start is needed: start removes that entry from
					// tipQueue, and continuing the loop over the changed list would fail.
					start(queue_tip.tipId);
					break;
				}
			}
		}
	}

	/**
	 * Clears tracking only; registered tips and displayed flags stay, and shown TourGuides are not
	 * cleaned up.
	 */
	public static void resetAll() {
		getInstance().activeClassNames.clear();
		getInstance().activeTours.clear();
		getInstance().tipQueue.clear();
	}

	/**
	 * Only takes a still-undisplayed tip out of the queue; it hides nothing already shown.
	 */
	public static void remove(String tipId) {
		if (!SettingsDataHelper.isTipsEnable()) return;

        if (getInstance().preferences.isDisplayed(tipId)) return;

        if (getInstance().tipQueue.contains(getInstance().tips.get(tipId)))
			getInstance().tipQueue.remove(getInstance().tips.get(tipId));
	}

	public static void start(String tipId) {
		if (!SettingsDataHelper.isTipsEnable() || SettingsDataHelper.getData("Language") > 1)
			return;

		// A logged-in user never sees the authorize tip, because marking it displayed makes the
		// check below return.
		if (tipId == TIP_AUTHORIZE && GlobalUser.getInstance().isLoggedIn()) getInstance().preferences.setDisplayed(tipId);

		if (getInstance().preferences.isDisplayed(tipId)) return;

		// This tip is shown regardless of its class being busy. As it is then in activeTours, the
		// queue branch is skipped, and the show call below returns the same tourGuide because
		// started is already set.
		if (TIP_SEARCH_AREA_DRAG == tipId && getInstance().tips.get(tipId) != null) {
			getInstance().activeTours.put(tipId, getInstance().tips.get(tipId).show());
		}

        // Queues when the id has no registered tip, or its activity class already shows one,
        // unless this tip is already active.
        if ((getInstance().tips.get(tipId) == null || getInstance().activeClassNames.contains(getInstance().tips.get(tipId).activity.getLocalClassName()))
			&& !getInstance().activeTours.containsKey(tipId)) {

			getInstance().tipQueue.add(getInstance().tips.get(tipId));
            return;
        }

		getInstance().activeTours.put(tipId, getInstance().tips.get(tipId).show());
		getInstance().activeClassNames.add(getInstance().tips.get(tipId).activity.getLocalClassName());

		// A tip shown after waiting leaves the queue here.
		if (getInstance().tipQueue.contains(getInstance().tips.get(tipId)))
			getInstance().tipQueue.remove(getInstance().tips.get(tipId));
    }

	/**
	 * nextTipNeeded posts TipClosedEvent on the bus for listeners. The tip must be registered,
	 * since its activity is read unconditionally. TourGuide cleanup already happened in dismiss,
	 * so only tracking is cleared here.
	 */
	public void onUserClicked(String tipId, boolean nextTipNeeded) {
		if (nextTipNeeded)
			BusProvider.post(new TipClosedEvent(tipId));

		activeClassNames.remove(tips.get(tipId).activity.getLocalClassName());

		if (activeTours.containsKey(tipId))
			activeTours.remove(tipId);

		String className = tips.get(tipId).activity.getLocalClassName();
		if (!tipQueue.isEmpty()) {
			for (Tip queue_tip : tipQueue) {
				if (queue_tip == null) continue;
				if (queue_tip.activity.getLocalClassName().equals(className)) {
					// As in onActionDone, break must follow start, which changes tipQueue.
					start(queue_tip.tipId);
					break;
				}
			}
		}
	}

}
