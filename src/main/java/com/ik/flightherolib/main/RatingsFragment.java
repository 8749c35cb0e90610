/*
 * Shows ratings in three swipeable tabs (flights, airlines, airports) and opens an info screen
 * when a row is tapped. onViewCreated builds one RatingsAdapter per tab in a SparseArray keyed by
 * the ViewPagerAdapter constants, restores the last tab and calls onRefreshStarted to load. That
 * load fills the three lists, sorts them, hands them to the adapters and notifies the pager, which
 * rebuilds every page because getItemPosition returns POSITION_NONE. A flight tap can start a
 * FlightSearchTask; the fields searching, flightItem, toast and searchTask are shared between the
 * click handler and that task, all on the main thread.
 */
package com.ik.flightherolib.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavo.PullToRefreshAttacher;
import com.apihelper.Request;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.RatingsAdapter;
import com.ik.flightherolib.information.airline.AirlineCommentActivity;
import com.ik.flightherolib.information.airport.AirportCommentActivity;
import com.ik.flightherolib.information.flight.FlightCommentActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.RatingItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RatingsFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener {

    /**
     * Refilled by each successful refresh and passed to the matching adapter through setItems; the
     * adapters, not these lists, are what the pages read.
     */
    public List<RatingItem> airportRatings = new ArrayList<RatingItem>();
    public List<RatingItem> airlineRatings = new ArrayList<RatingItem>();
    public List<RatingItem> flightRatings = new ArrayList<RatingItem>();

    /**
     * Set to true just before a flight search starts and cleared only at the end of
     * FlightSearchTask.onPostExecute; while true, any row tap only shows a loading toast.
     */
    public boolean searching = false;
    /**
     * Last flight returned by a search, or null after a failed one; a tap whose callsign matches
     * it case-insensitively reuses it instead of searching again.
     */
    public FlightItem flightItem = null;
    /**
     * The toast currently shown; each new message cancels it first so messages replace each other
     * rather than queue.
     */
    public Toast toast;
    /**
     * Keyed by ViewPagerAdapter.FLIGHTS, AIRLINES and AIRPORTS; instantiateItem looks adapters up
     * by page position, so those constants must equal the page positions 0 to 2.
     */
    public SparseArray<RatingsAdapter> adapters = new SparseArray<RatingsAdapter>();

    /*holder*/

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ProgressBar progressBar;
    public ViewPagerAdapter pagerAdapter;
    /**
     * True between onResume and onPause; the flight click path checks it before starting an
     * activity.
     */
    public boolean resumed = false;
    /*components*/

    public AsyncTask searchTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menu_item_ratings);
        return inflater.inflate(R.layout.fragment_ratings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running flight search so it does not finish after the fragment is gone; a
        // cancelled AsyncTask ends in onCancelled, not onPostExecute.
        cancelSearchTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Also called directly with null from onViewCreated for the first load, which works because
     * the view argument is never used.
     */
    @Override
    public void onRefreshStarted(View view) {
        progressBar.setVisibility(View.VISIBLE);
        if (WebData.isNetworkAvailable()) {
            // The response map must contain the keys "airports", "airlines" and "flights"; each
            // value is copied into the matching field list.
            AppRest.requestRatings(new Request.Listener<Map<String, List<RatingItem>>>() {
                @Override
                public void onResponse(Map<String, java.util.List<RatingItem>> result) {
                    progressBar.setVisibility(View.INVISIBLE);

                    // Clearing first makes a refresh replace the old rows instead of appending
                    // duplicates.
                    airportRatings.clear();
                    airlineRatings.clear();
                    flightRatings.clear();

                    airportRatings.addAll(result.get("airports"));
                    airlineRatings.addAll(result.get("airlines"));
                    flightRatings.addAll(result.get("flights"));

                    sortRatings(airportRatings);
                    sortRatings(airlineRatings);
                    sortRatings(flightRatings);

                    // Adapters are looked up by the tab constants, so airport data goes to
                    // position 2, airline data to position 1 and flight data to position 0.
                    adapters.get(ViewPagerAdapter.AIRPORTS).setItems(airportRatings);
                    adapters.get(ViewPagerAdapter.AIRLINES).setItems(airlineRatings);
                    adapters.get(ViewPagerAdapter.FLIGHTS).setItems(flightRatings);

                    // Skipped once the fragment is detached, because rebuilding pages calls
                    // getActivity().getLayoutInflater().
                    if (getActivity() != null)
                        pagerAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Offline: pages are still rebuilt so they show whatever data the adapters already
            // hold, and a toast reports no connection.
            progressBar.setVisibility(View.INVISIBLE);
            pagerAdapter.notifyDataSetChanged();
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.tabanim_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabanim_tabs);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);

        // The adapters must exist before setAdapter below, since the pager asks instantiateItem
        // for pages, and that reads adapters.get(position).
        adapters.append(ViewPagerAdapter.AIRPORTS, new RatingsAdapter(getContext()));
        adapters.append(ViewPagerAdapter.AIRLINES, new RatingsAdapter(getContext()));
        adapters.append(ViewPagerAdapter.FLIGHTS, new RatingsAdapter(getContext()));

        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // A negative stored tab index falls back to 0, the flights tab.
        int settingItem = UserPreferences.getUiData("rating_tab");

        if (settingItem < 0) settingItem = 0;
        // The tab is restored before the page listener is added, so restoring it does not save the
        // same value again.
        viewPager.setCurrentItem(settingItem);

        onRefreshStarted(null);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saves the selected tab so the next onViewCreated opens on it.
                UserPreferences.saveUiData("rating_tab", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sorts in place, so the field list passed to setItems is already ordered by RatingItem's
     * comparator.
     */
    public final void sortRatings(List<RatingItem> list) {
        Collections.sort(list, RatingItem.getRatingComparator());
    }

    /**
     * Pages are plain views rather than fragments; the constants below are both page positions and
     * keys into adapters.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public static final int FLIGHTS = 0;
        public static final int AIRLINES = 1;
        public static final int AIRPORTS = 2;

        @Override
        public int getCount() {
            // Must stay equal to the number of tab constants, since every position is used as a
            // key into adapters.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the page key.
            return view == ((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An unknown position gives an empty title.
            switch (position) {

                case FLIGHTS:
                    return getResources().getString(R.string.menu_item_flights).toUpperCase();
                case AIRLINES:
                    return getResources().getString(R.string.menu_item_airlines).toUpperCase();
                case AIRPORTS:
                    return getResources().getString(R.string.menu_item_airports).toUpperCase();
            }
            return "";
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View layout;
            // Inflated without a parent and then attached with addView, so the layout is not
            // attached twice.
            layout = getActivity().getLayoutInflater().inflate(R.layout.adapter_item_pager_ratings, null);
            final ListView listView = (ListView) layout.findViewById(R.id.list);

            final View emptyView = layout.findViewById(R.id.empty);
            TextView emptyTextView = (TextView) layout.findViewById(R.id.empty_text);

            container.addView(layout);
            final View loadMore = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more, null);

            // The same adapter object is reused every time this page is rebuilt.
            final RatingsAdapter adapter = adapters.get(position);

            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);

            // The load-more footer is added only while the adapter reports more rows to show.
            if (adapter.canLoadMore()) listView.addFooterView(loadMore);

            View loadMoreBtn = loadMore.findViewById(R.id.load_more);

            loadMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When addVisibleCount returns true the footer is removed; in both cases the
                    // list is redrawn with the new visible count.
                    if (adapter.addVisibleCount()) listView.removeFooterView(loadMore);
                    adapter.notifyDataSetChanged();
                }
            });

            switch (position) {
                case RatingsFragment.ViewPagerAdapter.FLIGHTS:
                    emptyTextView.setText(getResources().getString(R.string.empty_rating_flights));
                    break;
                case RatingsFragment.ViewPagerAdapter.AIRLINES:
                    emptyTextView.setText(getResources().getString(R.string.empty_rating_airlines));
                    break;
                case RatingsFragment.ViewPagerAdapter.AIRPORTS:
                    emptyTextView.setText(getResources().getString(R.string.empty_rating_airports));
                    break;
            }

            // position is the page this listener was built for and chooses the branch; the row
            // itself is read from the adapter of the pager's current item.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
                    if (searching) {
                        if (toast != null) {
                            toast.cancel();
                            toast = null;
                        }
                        toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.loading_message), Toast.LENGTH_SHORT);
                        // Centered with a 150-pixel vertical offset; every toast in this class
                        // uses the same placement.
                        toast.setGravity(Gravity.CENTER, 0, 150);
                        toast.show();

                    } else {
                        switch (position) {
                            case ViewPagerAdapter.FLIGHTS:
                                // When the activity is attached and the fragment is resumed,
                                // flight info opens at once with a new FlightItem carrying only
                                // the callsign; the search below runs only otherwise, and only
                                // with network.
                                if (getActivity() != null && resumed) {
                                    FlightItem flight = new FlightItem();
                                    flight.callsign = ((FlightItem) adapters.get(viewPager.getCurrentItem()).list.get(itemPosition).object).callsign;
                                    ActionsController.startFlightInfo(getActivity(), flight, FlightCommentActivity.class.getName());
                                } else if (WebData.isNetworkAvailable() && !searching) {
                                    // A cached flight with the same callsign is opened, if
                                    // resumed, without a new search; break leaves the switch
                                    // either way.
                                    if (flightItem != null && flightItem.callsign.equalsIgnoreCase(((FlightItem) adapters.get(viewPager.getCurrentItem()).list.get(itemPosition).object).callsign)) {
                                        if (getActivity() != null && resumed) {
                                            ActionsController.startFlightInfo(getActivity(), flightItem, FlightCommentActivity.class.getName());
                                        }
                                        break;
                                    }
                                    // Any earlier search is cancelled so only one task can set
                                    // flightItem.
                                    cancelSearchTask();

                                    progressBar.setVisibility(View.VISIBLE);
                                    // Cleared before the task is built, because the
                                    // FlightSearchTask constructor cancels itself when flightItem
                                    // already matches the callsign.
                                    flightItem = null;

                                    final FlightSearchCommand command = new FlightSearchCommand();
                                    command.context = getActivity();
                                    command.callsign = ((FlightItem) adapters.get(viewPager.getCurrentItem()).list.get(itemPosition).object).callsign;
                                    command.anyDay = true;
                                    // Set before the asynchronous preLoad, so taps made while it
                                    // runs already get the loading toast.
                                    searching = true;

                                    MultiRestStrategy.request().preLoad(command, new MultiRestStrategy.OnLoadListener() {
                                        @Override
                                        public void onLoad(boolean cache) {
                                            // The task starts only when onLoad reports cache or
                                            // the strategy says an empty result should not be
                                            // repeated; otherwise no task is created here and
                                            // searching stays true.
                                            if (cache || !MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
                                                searchTask = new FlightSearchTask(command).execute();
                                                MultiRestStrategy.request().postLoad(command, null);
                                            }
                                        }
                                    });

                                } else if (!searching) {
                                    if (toast != null) {
                                        toast.cancel();
                                        toast = null;
                                    }
                                    toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.no_flight_info), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 150);
                                    toast.show();

                                }

                                break;
                            case ViewPagerAdapter.AIRLINES:
                                // Airline and airport rows open their info screens directly from
                                // the row's object, with no search and no resumed check.
                                ActionsController.startAirlineInfo(getContext(), (AirlineItem) adapters.get(viewPager.getCurrentItem()).list.get(itemPosition).object, AirlineCommentActivity.class.getName());
                                break;
                            case ViewPagerAdapter.AIRPORTS:
                                ActionsController.startAirportInfo(getContext(), (AirportItem) adapters.get(viewPager.getCurrentItem()).list.get(itemPosition).object, AirportCommentActivity.class.getName());
                                break;
                        }
                    }
                }
            });

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed by view identity, matching isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all
            // pages, which is how refreshed data and footer state reach new list views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * cancel(true) may interrupt a running doInBackground; nulling the field makes repeated calls
     * do nothing.
     */
    public final void cancelSearchTask() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Runs the synchronous flight lookup off the main thread and delivers the result to the UI on
     * it.
     */
    public class FlightSearchTask extends AsyncTask<Void, FlightItem, FlightItem> {
        public FlightSearchCommand command;

        public FlightSearchTask(FlightSearchCommand command) {
            this.command = command;

            // A task built for the flight already held in flightItem cancels itself at once, so it
            // ends in onCancelled instead of opening a screen.
            if (flightItem != null && flightItem.callsign.equalsIgnoreCase(command.callsign))
                cancel(true);
        }

        @Override
        public FlightItem doInBackground(Void... params) {
            // Returns the found flight, or null when none is found, and onPostExecute handles
            // both.
            return MultiRestStrategy.request().flightSync(command);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Only hides the progress bar; searching is not reset here.
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(FlightItem result) {
            super.onPostExecute(result);

            // The progress bar is touched only while an activity is attached.
            if (getActivity() != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (result != null) {
                // Cached for the callsign check in the click handler, so tapping the same flight
                // again skips the search.
                flightItem = result;
                if (getActivity() != null) {
                    ActionsController.startFlightInfo(getActivity(), result, FlightCommentActivity.class.getName());
                }
            } else {
                // Storing null means the next tap on that flight searches again instead of reusing
                // a result.
                flightItem = result;
                if (toast != null) {
                    toast.cancel();
                    toast = null;

                }
                if (getActivity() != null) {
                    toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.no_flight_info), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 150);
                    toast.show();
                }
            }
            // Runs on both the found and the not-found paths, so rows accept taps again.
            searching = false;
        }
    }
}
