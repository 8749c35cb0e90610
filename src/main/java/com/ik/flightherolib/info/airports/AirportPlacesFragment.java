/*
 * Shows nearby places for the current airport in nine categories, each picked with a toggle
 * button. onViewCreated builds the search criteria, wraps the inner list adapter in a fade-in
 * adapter, restores the stored category and checks its toggle. Checking a toggle, or onConnect,
 * calls loadVenues. loadVenues cancels any running VenuesTask and starts a new one that fetches
 * the category's id from categoryIds. When it finishes, the task either replaces the shared venues
 * list or shows the empty view, and it asks the host activity to start and stop its load indicator
 * around each fetch.
 */
package com.ik.flightherolib.info.airports;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talmetec.AnalyticsHelper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.AnimationAdapterCompat;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.externalservices.foursquare.FoursquareException;
import com.ik.flightherolib.externalservices.foursquare.criterias.VenuesCriteria;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;
import com.ik.flightherolib.information.AbstractFoursquareFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataFoursquare;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AirportPlacesFragment extends AbstractFoursquareFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = AirportPlacesFragment.class.getSimpleName();

	private ListView listView;
	private ToggleButton selectedToggle;
	private VenuesCriteria criteria;
	private PlacesAdapter placesAdapter;
	private AlphaInAnimationAdapter animationAdapter;
	private TextView categoryNameView;
	private String[] categoryNames;
	private TextView emptyView;

	/**
	 * The layout resource id goes to the base fragment through an int overload of setArguments.
	 */
	public static AirportPlacesFragment newInstance() {
		AirportPlacesFragment fragment = new AirportPlacesFragment();
		fragment.setArguments(R.layout.fragment_info_airport_places);
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment",
				"Places", null);
	}

	@Override
	public void onBadCredentials() {
	}

	/**
	 * Reloads whatever category is currently selected.
	 */
	@Override
	public void onConnect() {
		loadVenues(categoryIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onSettingsChanged receive bus events, and onDestroy undoes it.
		BusProvider.register(this);
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a pending result
		// never reaches this destroyed fragment's views.
		if (venuesTask != null) {
			venuesTask.cancel(true);
			venuesTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getInnerActivity(), AirportPlaceDetailsActivity.class);
		// The animation adapter wraps placesAdapter, so its position maps straight onto the venues
		// list.
		intent.putExtra(AirportPlaceDetailsActivity.EXTRA_SHORT_VENUE, (VenueShort) animationAdapter.getItem(position));
		startActivity(intent);
	}

	@Subscribe
	public void onSettingsChanged(SettingsEvent e) {
		// Only the animation setting is acted on; every other setting change is ignored.
		if (e.settingChanged.equals("Displaying Data animation")) {
			AnimationAdapterCompat.setShouldAnimate(animationAdapter);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		criteria = new VenuesCriteria();
		// Without an airport point, the criteria are sent with no location.
		if (getInnerActivity().getInitObject().point != null) {
			criteria.setLocation(getAirportLocation());
		}
		criteria.setQuantity(15);
		criteria.setRadius(1000);
		criteria.setIntent(VenuesCriteria.VenuesCriteriaIntent.BROWSE);

		indeterminanteProgress = (ProgressBar) view.findViewById(R.id.progress_indeterminante);

		listView = (ListView) view.findViewById(android.R.id.list);
		placesAdapter = new PlacesAdapter();
		animationAdapter = new AlphaInAnimationAdapter(placesAdapter);
		animationAdapter.setAbsListView(listView);

		AnimationAdapterCompat.setShouldAnimate(animationAdapter);

		listView.setAdapter(animationAdapter);
		listView.setOnItemClickListener(this);
		categoryNameView = (TextView) view.findViewById(R.id.txt_category_name);
		emptyView = (TextView) view.findViewById(android.R.id.empty);

		// Each toggle index is also used to look up its label here, so the array needs at least
		// nine entries.
		categoryNames = getResources().getStringArray(R.array.foursquare_categories);
		// This is read before the toggles are set up. A value of -1 means no stored choice and
		// keeps the current index.
		int i = UserPreferences.getUiData("foursquare_places");
		if (i != -1) {
			categoryIndex = i;
		}
		// This must come after categoryIndex is restored, because checking that toggle fires its
		// listener and loads the category.
		setupCategoryToggles(view);
	}

	/**
	 * This array and the three after it are parallel, so index i in each refers to the same
	 * category.
	 */
	private final int toggleIds[] = new int[] { R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3,
			R.id.toggleButton4, R.id.toggleButton5, R.id.toggleButton6, R.id.toggleButton7, R.id.toggleButton8,
			R.id.toggleButton9 };

	private final int selectedDrawables[] = new int[] { R.drawable.btn_places_cat01_selected,
			R.drawable.btn_places_cat02_selected, R.drawable.btn_places_cat03_selected,
			R.drawable.btn_places_cat04_selected, R.drawable.btn_places_cat05_selected,
			R.drawable.btn_places_cat06_selected, R.drawable.btn_places_cat07_selected,
			R.drawable.btn_places_cat08_selected, R.drawable.btn_places_cat09_selected };

	private final int normalDrawables[] = new int[] { R.drawable.btn_places_cat01_normal,
			R.drawable.btn_places_cat02_normal, R.drawable.btn_places_cat03_normal, R.drawable.btn_places_cat04_normal,
			R.drawable.btn_places_cat05_normal, R.drawable.btn_places_cat06_normal, R.drawable.btn_places_cat07_normal,
			R.drawable.btn_places_cat08_normal, R.drawable.btn_places_cat09_normal };

	// Foursquare category ids, one per toggle button
	private final String categoryIds[] = new String[] { "4d4b7104d754a06370d81259",
			"4d4b7105d754a06372d81259",
			"4d4b7105d754a06374d81259",
			"4d4b7105d754a06375d81259",
			"4d4b7105d754a06376d81259",
			"4e67e38e036454776db1fb3a",
			"4bf58dd8d48988d162941735",
			"4d4b7105d754a06378d81259",
			"4d4b7105d754a06379d81259"
	};

	/**
	 * Each toggle's text is cleared so only its background shows. The background is a state list
	 * that draws the selected image when checked and the normal image otherwise. The checked state
	 * is added first because the empty state set matches every state. Only the toggle equal to
	 * categoryIndex is checked here; with the default of 2, that is the third button.
	 */
	private void setupCategoryToggles(View v) {
		for (int i = 0; i < toggleIds.length; i++) {
			final ToggleButton toggle = (ToggleButton) v.findViewById(toggleIds[i]);
			toggle.setTextOn(null);
			toggle.setTextOff(null);
			toggle.setText(null);
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_checked },
					getResources().getDrawable(selectedDrawables[i]));
			states.addState(new int[] {}, getResources().getDrawable(normalDrawables[i]));
			toggle.setBackgroundDrawable(states);
			final int index = i;
			toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking does nothing, including the setChecked(false) call below when
					// another toggle takes over.
					if (!isChecked) {
						return;
					}
					// Switching to a new toggle clears the old list at once so it is not shown
					// during loading. The else branch covers the first check and re-checking the
					// same toggle, which reload without changing categoryIndex.
					if (selectedToggle != null && selectedToggle != toggle) {
						selectedToggle.setChecked(false);
						selectedToggle = toggle;
						categoryIndex = index;
						venues.clear();
						animationAdapter.notifyDataSetChanged();
					} else {
						selectedToggle = toggle;
					}
					categoryNameView.setText(categoryNames[index]);
					loadVenues(index);
				}
			});
			if (i == categoryIndex) {
				toggle.setChecked(true);
			}
		}
	}

	private AsyncTask<Integer, Void, List<VenueShort>> venuesTask;
	private boolean isLoading = false;
	/**
	 * The task replaces this list and PlacesAdapter reads it, both on the UI thread.
	 */
	public ArrayList<VenueShort> venues = new ArrayList<VenueShort>();
	private int categoryIndex = 2;
	private ProgressBar indeterminanteProgress;

	/**
	 * When offline, only a toast appears; the current list and any running task are left alone.
	 */
	private void loadVenues(int i) {
		if (WebData.isNetworkAvailable()) {
			emptyView.setVisibility(View.GONE);
			// Cancelling the older task means only the latest request can update the list.
			if (venuesTask != null) {
				venuesTask.cancel(true);
			}
			venuesTask = new VenuesTask().execute(i);
		} else {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
		}
	}

	private class VenuesTask extends AsyncTask<Integer, Void, List<VenueShort>> {

		@Override
		protected List<VenueShort> doInBackground(Integer... params) {
			List<VenueShort> list = null;
			// params[0] is the category index chosen by the toggle.
			int i = params[0];
			try {
				list = WebDataFoursquare.getVenues(WebDataFoursquare.createFoursquarePlacesUrl(criteria,
						categoryIds[i]));
			} catch (JsonParseException e1) {
				L.logE(TAG, e1.getMessage(), e1);
			} catch (JsonMappingException e1) {
				L.logE(TAG, e1.getMessage(), e1);
			} catch (IllegalArgumentException e1) {
				L.logE(TAG, e1.getMessage(), e1);
			} catch (IOException e1) {
				L.logE(TAG, e1.getMessage(), e1);
				onError(FoursquareException.newNoNetEx());
			}
			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The fragment may already be detached when the task ends.
			if (getInnerActivity() != null) {
				getInnerActivity().stopLoadIndicator(AirportPlacesFragment.class);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getInnerActivity() != null) {
				getInnerActivity().startLoadIndicator(AirportPlacesFragment.class);
			}
		}

		@Override
		protected void onPostExecute(List<VenueShort> result) {
			// Null means the fetch failed. A non-null empty result clears the list but keeps the
			// empty view hidden.
			if (result == null) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				venues.clear();
				venues.addAll(result);
				animationAdapter.notifyDataSetChanged();
			}
			if (getInnerActivity() != null) {
				getInnerActivity().stopLoadIndicator(AirportPlacesFragment.class);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter positions index straight into venues, and each position doubles as the item id.
	 */
	private class PlacesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return venues.size();
		}

		@Override
		public Object getItem(int position) {
			return venues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only new ones are inflated.
			if (convertView == null) {
				convertView = View.inflate(getInnerActivity(), R.layout.item_info_airport_places_place, null);
			}

			VenueShort venue = (VenueShort) getItem(position);

			((TextView) convertView.findViewById(R.id.item_title)).setText(venue.getName());
			((TextView) convertView.findViewById(R.id.item_subtitle)).setText(venue.getCategories().size() > 0 ? venue
					.getCategories().get(0).getName() : getString(R.string.foursquare_empty_category));

			return convertView;
		}
	}
}
