/*
 * Shows flight search results in two ViewPager tabs, direct flights and connections, each backed
 * by a FlightsAdapterNew over a list held by the host activity's SearchHelper. It listens on the
 * event bus for settings changes, favourite updates and forwarded activity results. It also drives
 * a one-at-a-time refresh of flights that the direct adapter reports. onStartLoad queues a flight,
 * loadData issues a preload with a PreLoadCallback, and that callback posts NextLoadRunnable for
 * the next index until the list is exhausted. The host must be a SearchFlightActivity, because the
 * code casts getActivity() to it.
 */
package com.ik.flightherolib.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FlightsAdapterNew;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.FlightSearchResultClosed;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.DividerItemDecoration;
import com.ik.flightherolib.views.EmptyRecyclerView;
import com.ik.flightherolib.views.ViewPagerExt;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.SectioningAdapter;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

@SuppressLint("ValidFragment")
public class SearchFlightResultFragment extends BaseFragment {

	public PagerAdapterImpl pagerAdapter;
	public ViewPagerExt pager;
	public TabLayout tabLayout;
	/**
	 * Keys match the pager positions, so instantiateItem picks the adapter for a page by its
	 * position.
	 */
	public Map<Integer, FlightsAdapterNew> flightAdapters = new HashMap<>();
	public final static int ADAPTER_FLIGHT = 0;
	public final static int ADAPTER_CONNECTION = 1;

	public ProgressBar progressBar;

	public FlightSearchCommand searchCommand;
	/**
	 * This is read once when the fragment is constructed. Because isCodeshareActive ORs it with
	 * the live setting, codeshare stays active if it was on at creation time.
	 */
	public boolean codeshareEnabled = SettingsDataHelper.isCodeshareEnable();

	// Flights queued for loading, processed in order by loadData
	public List<FlightItem> flightItems = new ArrayList<>();

	public static SearchFlightResultFragment newInstance() {
		return newInstance(null);
	}

	/**
	 * A null key is stored when called through the no-argument overload; this class never reads
	 * the argument back.
	 */
	public static SearchFlightResultFragment newInstance(String additionalKey) {
		SearchFlightResultFragment fragment = new SearchFlightResultFragment();

		Bundle bundle = new Bundle();
		bundle.putString("ADDITIONAL_KEY", additionalKey);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AnalyticsHelper.getAnalyticsEngine().sendViewName("FlightSearchTask");
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Paired with unregister in onDestroy; the @Subscribe methods receive events only between
		// the two.
		BusProvider.register(this);

		setHasOptionsMenu(true);

		searchCommand = new FlightSearchCommand();
		// Works on its own copy of the activity's command, so changes here do not touch the
		// activity's command.
		searchCommand.clone(((SearchFlightActivity) getActivity()).searchCommand);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.search_res);

		return inflater.inflate(R.layout.fragment_flight_search_result,
				container, false);
	}

	@Override
	public void onDestroy() {
		// Posted before unregistering, so the fragment is still registered while the event goes
		// out.
		BusProvider.post(new FlightSearchResultClosed());
		BusProvider.unregister(this);

		super.onDestroy();
	}

	@Subscribe
	public void onSettingsChanged(SettingsEvent settingsEvent) {
		// Only this one setting key is handled; every other SettingsEvent is ignored.
		if (settingsEvent.settingChanged.equals("Displaying Data animation")) {
			// Because getItemPosition returns POSITION_NONE, this rebuilds both pages.
			pagerAdapter.notifyDataSetChanged();
			if (SettingsDataHelper.isCodeshareEnable()) {
				FlightItem.filterByCodeshare(((SearchFlightActivity) getActivity()).searchHelper,
						isCodeshareActive());
				flightAdapters.get(ADAPTER_FLIGHT).notifyAllSectionsDataSetChanged();
				flightAdapters.get(ADAPTER_CONNECTION).notifyAllSectionsDataSetChanged();
			}
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);

		// Initialize the ViewPager and set an adapter
		pager = (ViewPagerExt) view.findViewById(R.id.view_pager);
		// Swiping is disabled, so pages change only through the tabs or setCurrentItem.
		pager.setSwipeEnabled(false);
		pagerAdapter = new PagerAdapterImpl();
		pager.setAdapter(pagerAdapter);

		// Bind the tabs to the ViewPager
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);
		pager.addOnPageChangeListener(
				new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		if (pagerAdapter.getCount() == 1) {
			tabLayout.setVisibility(View.GONE);
		}

		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case ADAPTER_FLIGHT:
						AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from search result", "inner transition", "Flight", null);
						break;
					case ADAPTER_CONNECTION:
						AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from search result", "inner transition", "Schedule", null);
						break;
					default:
						AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from search result", "inner transition", "All", null);
				}
				UserPreferences.saveUiData("flight_result_tab", position);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};

		SearchHelper searchHelper = ((SearchFlightActivity) getActivity()).searchHelper;

		// The saved tab is read before the onPageSelected call below, because that call overwrites
		// the stored value.
		int savedTab = UserPreferences.getUiData("flight_result_tab");
		pager.addOnPageChangeListener(pageListener);
		// Selects connections only when there are no direct flights but some connections. For
		// example, 0 direct and 3 connections gives page 1. This call also saves that page as the
		// tab.
		pageListener.onPageSelected(
				searchHelper.flightsList.isEmpty() && !searchHelper.flightConnectionsList.isEmpty() ? ADAPTER_CONNECTION : ADAPTER_FLIGHT);

		// Lists are filtered before the adapters wrap them.
		FlightItem.filterByCodeshare(searchHelper, isCodeshareActive());
		final FlightsAdapterNew directFlightsAdapter = new FlightsAdapterNew(getActivity(), BaseListMode.SEARCH_ALL, searchHelper.flightsList) {

			@Override
			public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder itemViewHolder, int section, int position, int itemType) {
				super.onBindItemViewHolder(itemViewHolder, section, position, itemType);

				// The favourites tip is attached only to the first row of the first section, and
				// only when that row's user type is not 1.
				if (section == 0 && position == 0) {

					if (getSectionItemUserType(section, position) != 1) {
						TipsHelper.addIntro(
								SearchFlightResultFragment.this.getActivity(),
								((FlightsAdapterNew.FlightsViewHolder) itemViewHolder).getForeground(),
								"tip_fav_flights",
								R.string.tip_add_fav,
								TourGuide.Technique.HORIZONTAL_LEFT,
								Overlay.Style.RECTANGLE,
								5);
						TipsHelper.start("tip_fav_flights");
					}
				}
			}
		};
		// Only the direct adapter gets the load listener, so connection rows never start the
		// refresh chain.
		directFlightsAdapter.setOnFlightLoadListener(loadListener);
		flightAdapters.put(ADAPTER_FLIGHT, directFlightsAdapter);

		FlightsAdapterNew connectionsAdapter = new FlightsAdapterNew(getActivity(), BaseListMode.SEARCH_FLIGHT, searchHelper.flightConnectionsList);
		flightAdapters.put(ADAPTER_CONNECTION, connectionsAdapter);

		// With nothing saved (-1), this re-reads the value just stored by the initial
		// onPageSelected. For example, an empty direct list with connections yields tab 1.
		int tab = savedTab != -1 ? savedTab : UserPreferences.getUiData("flight_result_tab");
		if (tab != -1) {
			pager.setCurrentItem(tab);
			// setCurrentItem may not fire the listener if the pager is already on that page. This
			// one-shot layout listener reports the real current page after the first layout and
			// then removes itself.
			pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					pager.removeOnLayoutChangeListener(this);
					pageListener.onPageSelected(pager.getCurrentItem());
				}
			});
		}
	}

	@Subscribe
	public void onActivityResultReceived(ActivityResultEvent activityResultEvent) {
		onActivityResult(activityResultEvent.getRequestCode(), activityResultEvent.getResultCode(), activityResultEvent.getData());
	}

	@Subscribe
	public void update(OnFavoriteFlightsUpdateEvent favoriteFlightsUpdateEvent) {

		// A null list of favourites leaves every flag and time untouched.
		if (favoriteFlightsUpdateEvent.getEventObj() != null) {

			for (FlightItem planeItem : flightAdapters.get(ADAPTER_FLIGHT).getItemsList()) {

				// Every row is first marked not favourite. Only a row equal to a favourite gets
				// the favourite's code and times and is set back to true. The first match wins.
				planeItem.isFav = false;
				for (FlightItem favorItem : favoriteFlightsUpdateEvent.getEventObj()) {

					if (planeItem.equals(favorItem)) {

						planeItem.code = favorItem.code;

						planeItem.actualArr = favorItem.actualArr;
						planeItem.actualArrUtc = favorItem.actualArrUtc;
						planeItem.actualDep = favorItem.actualDep;
						planeItem.actualDepUtc = favorItem.actualDepUtc;

						planeItem.isActualArr = favorItem.isActualArr;
						planeItem.isActualDep = favorItem.isActualDep;
						planeItem.isEstimatedArr = favorItem.isEstimatedArr;
						planeItem.isEstimatedDep = favorItem.isEstimatedDep;

						planeItem.scheduledArr = favorItem.scheduledArr;
						planeItem.scheduledArrUtc = favorItem.scheduledArrUtc;
						planeItem.scheduledDep = favorItem.scheduledDep;
						planeItem.scheduledDepUtc = favorItem.scheduledDepUtc;

						planeItem.isFav = true;
						break;
					}
				}
			}

			// Only the direct adapter is refreshed; connection rows are not compared with
			// favourites.
			flightAdapters.get(ADAPTER_FLIGHT).notifyAllSectionsDataSetChanged();
		}
	}


	private boolean isCodeshareActive() {
		return codeshareEnabled || SettingsDataHelper.isCodeshareEnable();
	}

	public FlightsAdapterNew.OnFlightLoadListener loadListener = new FlightsAdapterNew.OnFlightLoadListener() {
		// Counts loads started minus loads ended. It is raised in onStartLoad and lowered by
		// DbLoadEndCallback once the database save finishes.
		public int loadingCount = 0;

		@Override
		public boolean isLoading() {
			return loadingCount > 0;
		}

		@Override
		public void onStartLoad(FlightItem item) {
			flightItems.add(item);
			// The chain starts only when idle. Otherwise the item is just appended, and the
			// running chain reaches it as it walks forward by index.
			if (loadingCount == 0) {
				loadData(0);
			}
			// Incremented after loadData, so during that first call isLoading still reports false.
			loadingCount++;
		}

		@Override
		public void onEndLoad() {
			loadingCount--;
		}
	};

	public FlightsAdapterNew.OnFlightLoadListener getLoadListener() {
		return loadListener;
	}

	public void loadData(final int index) {
		// An index at or past the end of the queue ends the chain and hides the progress bar.
		if (index < flightItems.size()) {
			final FlightItem item = flightItems.get(index);

			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

			// Each load builds a fresh command from the queued item, allowing any day and carrying
			// the activity as context.
			final FlightSearchCommand command = new FlightSearchCommand(item);
			command.anyDay = true;
			command.context = getActivity();

			// The callback carries the index so that, when it finishes, it can schedule index plus
			// one.
			MultiRestStrategy.request().preLoad(command, new PreLoadCallback(this, command, item, index));

		} else {
			progressBar.setVisibility(View.GONE);
		}
	}


	public class PagerAdapterImpl extends PagerAdapter {

		@Override
		public int getCount() {
			// There are always two pages, ADAPTER_FLIGHT and ADAPTER_CONNECTION.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
			// keeping them.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case ADAPTER_FLIGHT:
					return getString(R.string.direct);
				case ADAPTER_CONNECTION:
					return getString(R.string.indirect);
				default:
					return "";
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page is inflated without a parent and added to the container by hand below. The
			// view itself is the key object, which matches the identity check in isViewFromObject.
			final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_flight_search_result_page, null);

			EmptyRecyclerView listView = (EmptyRecyclerView) view.findViewById(R.id.list);
			listView.setFitsSystemWindows(true);

			listView.setLayoutManager(new StickyHeaderLayoutManager());
			listView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(container.getContext(), R.drawable.list_devider_set)));

			View emptyView = view.findViewById(R.id.empty);

			// Position 0 shows direct flights and position 1 shows connections; the empty view
			// appears when the list has no items.
			listView.setAdapter(flightAdapters.get(position));
			listView.setEmptyView(emptyView);

			view.findViewById(R.id.go_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Pops the back stack to return to the previous screen so the user can search
					// again.
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});

			container.addView(view);
			return view;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
