/*
 * Shows a flight schedule of one or more legs as a tabbed screen with information, map, seat-map
 * and tickets tabs; the map tab is added only when Play Services are available. A nested data
 * loader, run by the base class, swaps schedule and leg airports for custom airports from the
 * local database and fills photoList with seat-map images, one lookup per distinct airline and
 * aircraft pair. When the schedule has at least two legs, the first two legs are reloaded in
 * parallel through two web views, and each completion calls refreshFragments. refreshFragments
 * adds or removes the seat-map tab depending on whether photoList is empty. A bus event triggers a
 * full refresh.
 */
package com.ik.flightherolib.information.flightschedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.GcmUpdateChangedEvent;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.information.flight.FlightCommentActivity;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlightScheduleInformationActivity extends AbstactInformationActivity<FlightSchedule> implements ActivityGalleryBinder {

	/**
	 * Seat-map photos for the gallery binding; the loader clears and refills this same list
	 * instead of replacing it, so it is never null.
	 */
	public List<PhotoItem> photoList = new ArrayList<>();
	/**
	 * Bound in setupTabs to R.id.webview and attached to the first leg's search command.
	 */
	public WebView legOneWebView;
	public WebView legTwoWebView;

	public FlightScheduleInformationActivity() {
		// Installed at construction, so the creator is set before any lifecycle call.
		setDataLoaderCreator(new FlightScheduleDataLoaderCreator());
	}

	@Override
	public List<PhotoItem> getPhotoList() {
		return photoList;
	}

	@Override
	public void addToFavorites() {

	}

	@Override
	public void removeFromFavorites() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle extras = getIntent().getExtras();

		super.onCreate(savedInstanceState);


		// Registered after the base onCreate and unregistered in onDestroy so
		// GcmUpdateChangedEvent reaches onFlightsChanged while the screen is alive.
		BusProvider.register(this);


		// Stretches the tab strip to full width with side margins; fixed mode with fill gravity
		// makes the tabs share that width equally.
		if (tabs != null) {
			int margin = getResources().getDimensionPixelOffset(R.dimen.info_margin);
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabs.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.setMargins(margin, 0, margin, 0);

			tabs.setLayoutParams(params);
			tabs.setTabMode(TabLayout.MODE_FIXED);
			tabs.setTabGravity(TabLayout.GRAVITY_FILL);
			tabs.setPadding(0, 0, 0, 0);
			tabs.requestLayout();
		}


		// When screenName names the comment screen, it is opened at once with the current item,
		// leaving this screen underneath.
		if (!TextUtils.isEmpty(screenName) && screenName.equals(FlightCommentActivity.class.getName())) {
			Intent in = new Intent(this, FlightCommentActivity.class);
			in.putExtra("item", item);
			startActivity(in);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_favorites_monitore, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);
		// Cleanup is posted to each web view's queue: it removes the "HTMLOUT" bridge, drops the
		// client and loads a blank page so nothing keeps calling back into this activity.
		legOneWebView.post(new Runnable() {
			@Override
			public void run() {
				legOneWebView.removeJavascriptInterface("HTMLOUT");
				legOneWebView.setWebViewClient(null);
				legOneWebView.loadUrl("about:blank");
			}
		});

		legTwoWebView.post(new Runnable() {
			@Override
			public void run() {
				legTwoWebView.removeJavascriptInterface("HTMLOUT");
				legTwoWebView.setWebViewClient(null);
				legTwoWebView.loadUrl("about:blank");
			}
		});
		super.onDestroy();
	}

	@Subscribe
	public void onFlightsChanged(GcmUpdateChangedEvent event) {
		// Passing null runs the same refresh as a manual pull-to-refresh.
		onRefreshStarted(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_favorite) {
			// Only the menu check mark is set here, to the inverse of the current flag; the flag
			// itself is not changed in this method.
			item.setChecked(!this.item.isFav);
			// Warns when a non-favourite flight is already at least as old as the delete-old
			// threshold; for example, a threshold of 3 and an age of 5 show the toast.
			if (!this.item.isFav && SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight(this.item) >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
				// Cancels the previous toast so repeated taps replace the message instead of
				// queueing it.
				if (toast != null) {
					toast.cancel();
				}

				String message = getString(R.string.flight_not_added) + " \"" + getString(R.string.displaying_data_setting_title) + "\"";
				toast = Toast.makeText(FlightHero.getInstance(), message, Toast.LENGTH_LONG);
				toast.show();
			}

		} else if (item.getItemId() == R.id.menu_item_monitore) {
			item.setChecked(!this.item.isMonitored);

			// The monitored state is written to the database off the UI thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(final Void... voids) {
					DBActionsController.setMonitored(FlightScheduleInformationActivity.this.item);
					return null;
				}
			}.execute();
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean prepareOptionsMenu = super.onPrepareOptionsMenu(menu);
		// Runs after the base class prepares the menu, so the favourite group is hidden on this
		// screen.
		menu.setGroupVisible(R.id.menu_item_favorite_group, false);
		return prepareOptionsMenu;
	}

	@Override
	public void setupTabs() {
		// Tabs are added in order; MapsInitializer must run before the map fragment is created.
		addFragment(FlightScheduleInformationFragment.newInstance(), R.drawable.tab_icn_info, FlightScheduleInformationFragment.class.getName(), R.string.flight_info_fragment_information_title);

		if (FlightHeroUtils.checkPlayServices(FlightScheduleInformationActivity.this)) {
			MapsInitializer.initialize(this);
			addFragment(FlightScheduleMapFragment.newInstance(), R.drawable.tab_icn_map, FlightScheduleMapFragment.class.getName(), R.string.airport_info_fragment_map_title);
		}

		// The seat-map tab is added unconditionally here; refreshFragments removes it later if
		// photoList ends up empty.
		addFragment(FlightScheduleSeatMapFragment.newInstance(0, R.string.flight_info_fragment_seat_map_title, -1), R.drawable.tab_icn_seatmap,
			FlightScheduleSeatMapFragment.class.getName(), R.string.flight_info_fragment_seat_map_title);

		addFragment(FlightScheduleTicketsFragment.newInstance(), R.drawable.tab_icn_ticket_photo, FlightScheduleTicketsFragment.class.getName(), R.string.flight_info_fragment_photos_title);

		legOneWebView = findViewById(R.id.webview);
		legTwoWebView = findViewById(R.id.webview1);
		// Only the first two legs get a web-view reload; any further legs are skipped. Each
		// completion is moved back to the UI thread because onDone may run on the loading
		// listener's thread.
		if (item != null && item.flightLegs.size() > 1) {
			startLoadIndicator(legOneWebView);
			loadLegSeatMaps(item.flightLegs.get(0), legOneWebView, new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoadIndicator(legOneWebView);
							refreshFragments();
						}
					});
				}
			});

			startLoadIndicator(legTwoWebView);
			loadLegSeatMaps(item.flightLegs.get(1), legTwoWebView, new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoadIndicator(legTwoWebView);
							refreshFragments();
						}
					});
				}
			});
		}
	}

	// Reloads an outdated leg through the given web view; onDone runs once loading is finished or not needed.
	public final void loadLegSeatMaps(final FlightItem leg, final WebView webView, final Runnable onDone) {
		// Reloads only a leg that has an info URL and is outdated; otherwise onDone runs
		// immediately on the caller's thread.
		if (!TextUtils.isEmpty(leg.infoUrl) && ModelsUtils.isOld(leg)) {
			final FlightSearchCommand command = new FlightSearchCommand(leg);
			// The request strategy gets this web view to load the leg's page in.
			command.webView = webView;
			MultiRestStrategy.request().preLoad(command, new MultiRestStrategy.OnLoadListener() {
				@Override
				public void onLoad(boolean success) {
					// After the preload, the parsed flight is read synchronously from the same
					// command.
					FlightItem flightItem = MultiRestStrategy.request().flightSync(command);
					// Finishes when the load succeeded, the result is complete, or no retry is
					// wanted. Otherwise this call does nothing, so onDone does not run and the
					// indicator stays on.
					if (success || FlightHeroUtils.isFlightFull(flightItem) || !MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
						MultiRestStrategy.request().postLoad(command, null);
						if (FlightHeroUtils.isFlightFull(flightItem)) {
							// The leg is overwritten in place only with complete data, so a
							// partial result never replaces what it already had.
							leg.clone(flightItem);
						}
						if (onDone != null) {
							onDone.run();
						}
					}
				}
			});
		} else {
			if (onDone != null) {
				onDone.run();
			}
		}
	}

	public final void refreshFragments() {
		// Does nothing until the fragment helper exists or while it has no fragments.
		if (fragmentHelper == null) return;
		if (fragmentHelper.getCount() > 0) {
			if (fragmentHelper.added(FlightScheduleInformationFragment.class.getName())) {
				fragmentHelper.getFragment(FlightScheduleInformationFragment.class.getName()).onRefresh();
			}

			if (fragmentHelper.added(FlightScheduleMapFragment.class.getName())) {
				fragmentHelper.getFragment(FlightScheduleMapFragment.class.getName()).onRefresh();
			}

			if (fragmentHelper.added(FlightScheduleTicketsFragment.class.getName())) {
				fragmentHelper.getFragment(FlightScheduleTicketsFragment.class.getName()).onRefresh();
			}

			// Keeps the seat-map tab in step with photoList: it is refreshed if present, added if
			// missing, and removed once the list is empty.
			if (!photoList.isEmpty()) {
				if (fragmentHelper.added(FlightScheduleSeatMapFragment.class.getName())) {
					fragmentHelper.getFragment(FlightScheduleSeatMapFragment.class.getName()).onRefresh();
				} else {
					addFragment(FlightScheduleSeatMapFragment.newInstance(0, R.string.flight_info_fragment_seat_map_title, -1), R.drawable.tab_icn_seatmap,
						FlightScheduleSeatMapFragment.class.getName(), R.string.flight_info_fragment_seat_map_title);
				}
			} else if (fragmentHelper.added(FlightScheduleSeatMapFragment.class.getName())) {
				fragmentHelper.removeFragment(FlightScheduleSeatMapFragment.class.getName());
			}
		}
	}

	/**
	 * Supplies the base class with a loader whose background step fills item and photoList.
	 */
	public class FlightScheduleDataLoaderCreator extends AbstactInformationActivity<FlightSchedule>.DataLoaderCreator {

		@Override
		public AbstactInformationActivity<FlightSchedule>.DataLoader create() {
			return new FlightScheduleDataLoader();
		}

		public class FlightScheduleDataLoader extends AbstactInformationActivity<FlightSchedule>.DataLoader {

			@Override
			public void doInBackgroundLocal() {
				// Skips all work when there is no schedule or it is empty.
				if (FlightScheduleInformationActivity.this.item != null && !FlightScheduleInformationActivity.this.item.isEmpty()) {
					// Custom airports from the database take over the names carried by the schedule
					AirportItem depCustomAirport = DBConnector.getAirport(FlightScheduleInformationActivity.this.item.airportDep.code);
					AirportItem arrCustomAirport = DBConnector.getAirport(FlightScheduleInformationActivity.this.item.airportArr.code);
					// The custom airport replaces the schedule's airport only if the schedule
					// carries a name, and that name is copied onto it; with an empty name the
					// original airport stays.
					if (depCustomAirport.isCustom && !TextUtils.isEmpty(FlightScheduleInformationActivity.this.item.airportDep.name)) {
						depCustomAirport.name = FlightScheduleInformationActivity.this.item.airportDep.name;
						FlightScheduleInformationActivity.this.item.airportDep = depCustomAirport;
					}
					if (arrCustomAirport.isCustom && !TextUtils.isEmpty(FlightScheduleInformationActivity.this.item.airportArr.name)) {
						arrCustomAirport.name = FlightScheduleInformationActivity.this.item.airportArr.name;
						FlightScheduleInformationActivity.this.item.airportArr = arrCustomAirport;
					}

					// Applies the same custom-airport rule to the departure and arrival of every
					// leg.
					for (FlightItem flightItem : FlightScheduleInformationActivity.this.item.flightLegs) {
						AirportItem legDepCustomAirport = DBConnector.getAirport(flightItem.airportDep.code);
						AirportItem legArrCustomAirport = DBConnector.getAirport(flightItem.airportArr.code);
						if (legDepCustomAirport.isCustom && !TextUtils.isEmpty(flightItem.airportDep.name)) {
							legDepCustomAirport.name = flightItem.airportDep.name;
							flightItem.airportDep = legDepCustomAirport;
						}
						if (legArrCustomAirport.isCustom && !TextUtils.isEmpty(flightItem.airportArr.name)) {
							legArrCustomAirport.name = flightItem.airportArr.name;
							flightItem.airportArr = legArrCustomAirport;
						}
					}

					// Deduplicates by airline-and-aircraft key; two legs on the same airline and
					// aircraft fetch images only once.
					Set<String> added = new HashSet<>();
					FlightScheduleInformationActivity.this.photoList.clear();
					for (FlightItem flightItem : FlightScheduleInformationActivity.this.item.flightLegs) {
						String key = flightItem.getAirlinecodeWithAircraftcode();
						if (!added.contains(key)) {
							FlightScheduleInformationActivity.this.photoList.addAll(Router.getImageAircraftSeatMapUrlList(flightItem.airline.code, flightItem.aircraft.code));
							// Checks the whole list, so the broader fallback lookup is used only
							// while no images have been collected from any leg so far.
							if (FlightScheduleInformationActivity.this.photoList == null || FlightScheduleInformationActivity.this.photoList.isEmpty()) {
								FlightScheduleInformationActivity.this.photoList.addAll(Router.getImagesAndAirlinesAircraftSeatMapUrlList(flightItem.airline.code, flightItem.aircraft.code));
							}
							added.add(key);
						}
					}
				}
			}


			@Override
			public void doInBackgroundNetwork() {

			}

			@Override
			public void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
			}

			@Override
			public void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);

				// Each progress update refreshes the tabs, but only once item holds data.
				if (!ObjectUtils.isEmpty(FlightScheduleInformationActivity.this.item)) {
					FlightScheduleInformationActivity.this.refreshFragments();
				}
			}
		}
	}
}
