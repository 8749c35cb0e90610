/*
 * Shows one airport's departure or arrival board as a list. Flights for a time window (startDate
 * plus hours) are loaded in a background task, and a second task filters a copy of them before the
 * animated adapter gets them. Every load goes through refreshBoard, which is reached from the
 * direction toggles, the time-range arrows, the range picker result, pull-to-refresh, auto-refresh
 * and scrolling to the end of the list. Flight lists, filters and the last requested range are
 * kept per direction. The shared flags currentDirection, needsReload, isLoading and lastPageEmpty
 * decide whether a call fetches, reuses cached flights or appends a further page.
 */
package com.ik.flightherolib.information.airport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmetec.AnalyticsHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.adapters.AnimationAdapterCompat;
import com.ik.flightherolib.adapters.ExtendedScaleInAnimationAdapter;
import com.ik.flightherolib.adapters.FlightsBoardAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.InfoMsgEvent;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.filtermenu.FilterActivity;
import com.ik.flightherolib.filters.BoardFilter;
import com.ik.flightherolib.filters.FlightFilterController;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.interfaces.FlightCallback;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.phantoms.AutoRefreshPhantom;
import com.ik.flightherolib.phantoms.sort.SortBoardPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.basegroup.BaseGroupUtils;
import com.ik.flightherolib.views.ToggleButtonLight;
import com.ik.flightherolib.webdata.WebData;
import com.rey.material.widget.ImageButton;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment bound to AirportInformationActivity. It is also the pull-to-refresh listener, so a pull
 * lands in onRefreshStarted.
 */
@SuppressLint("ValidFragment")
public class AirportFlightBoardFragment extends BaseInformationFragment<AirportInformationActivity> implements PullToRefreshAttacher.OnRefreshListener {
    /**
     * Wait after the last arrow click before the shifted window is loaded. Clicks inside this wait
     * only move the window and the label.
     */
    public static final int TIME_RANGE_SHIFT_DELAY_MILLIS = 2000;

    /**
     * Upper bound on the window length in hours. refreshBoard clamps hours to it, and the arrow
     * listener uses it to limit how far ahead the start and end may go.
     */
    public static final int BOARD_MAX_HOURS = 24;
    /**
     * Request code for DateTimeRangeActivity, handled in onActivityResult; the next line is the
     * code for FilterActivity.
     */
    public static final int TIME_RANGE_CODE = 57;
    public static final int FILTER_REQUEST_CODE = 56;

    /**
     * Static, so the chosen direction is shared by every instance and outlives the fragment.
     * onViewCreated sets it again from the saved board_switch preference.
     */
    public static FlightItem.DirectionMode currentDirection = FlightItem.DirectionMode.DEPARTURE;

    /**
     * Start of the last requested window per direction. The load task writes it on its worker
     * thread, and refreshBoard compares it to decide whether cached flights can be reused.
     */
    public Date departureStartDate;
    public Date arrivalStartDate;

    public AppBarLayout appBarLayout;

    public ToggleButtonLight departureButton;
    public ToggleButtonLight arrivalButton;

    public ListView boardListView;

    public TextView timeRangeText;

    public SortBoardPhantom sortPhantom;
    public ExtendedScaleInAnimationAdapter<FlightItem> animationAdapter;

    public View emptyResultView;

    /**
     * Airport time zone used to format the label. onRefresh replaces it when the airport's zone
     * differs.
     */
    public TimeZone timeZone;

    /**
     * Delayed reload posted by each arrow click. Only the most recently posted instance equals
     * listener.resetRunnable, so earlier ones do nothing. A burst of clicks therefore gives a
     * single reload once the delay has passed after the last click, and that reload also zeroes
     * the click counter.
     */
    public static class ArrowResetRunnable implements Runnable {
        private final TimeRangeArrowListener listener;

        public ArrowResetRunnable(TimeRangeArrowListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (this == listener.resetRunnable) {
                listener.clickCount = 0;
                listener.fragment.refreshBoard(true, true);
            }
        }
    }

    /**
     * Shared by the left and right arrows. Each accepted click moves the window start by one hour,
     * clears the board and schedules a deferred forced reload.
     */
    public static class TimeRangeArrowListener implements View.OnClickListener {
        private final AirportFlightBoardFragment fragment;
        public Runnable resetRunnable;

        public int clickCount = 0;

        public TimeRangeArrowListener(AirportFlightBoardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Reset filter time range
            fragment.getActiveFilter().resetTimeRange();
            fragment.shouldApplyFilter(fragment.getActiveFilter());

            Calendar startDateCal = Calendar.getInstance();
            startDateCal.setTime(fragment.startDate);

            // The start may range from 24 hours before to 23 hours after the moment of the click.
            Calendar minCal = Calendar.getInstance();
            minCal.add(Calendar.HOUR_OF_DAY, -24);

            Calendar maxCal = Calendar.getInstance();
            maxCal.add(Calendar.HOUR_OF_DAY, BOARD_MAX_HOURS - 1);

            // Move start date range
            if (v.getId() == R.id.board_menu_bottom_arrow_left) {
                startDateCal.add(Calendar.HOUR_OF_DAY, -1);
            } else {
                startDateCal.add(Calendar.HOUR_OF_DAY, 1);
            }


            // A move outside those bounds is ignored completely: nothing is saved, reset or
            // reloaded. For example, a start already 23 hours ahead cannot move right.
            if (startDateCal.getTimeInMillis() >= minCal.getTimeInMillis() &&
                    startDateCal.getTimeInMillis() <= maxCal.getTimeInMillis()) {
                fragment.startDate = startDateCal.getTime(); // Save new start date
                // From here startDateCal holds the window end.
                startDateCal.add(Calendar.HOUR_OF_DAY, fragment.hours);
                // Adjust range if oversized
                Calendar overLimitCal = Calendar.getInstance();
                // If the end passes 25 hours from now, hours shrinks to the whole hours between
                // the start and that limit. Example: a start 22 hours ahead with hours 24 ends 46
                // hours ahead, so hours becomes 25 - 22 = 3.
                overLimitCal.add(Calendar.HOUR_OF_DAY, BOARD_MAX_HOURS + 1);
                if (startDateCal.getTimeInMillis() > overLimitCal.getTimeInMillis()) {
                    fragment.hours = (int) ((overLimitCal.getTimeInMillis() - fragment.startDate.getTime()) / DateUtils.HOUR_IN_MILLIS);
                }
                fragment.updateTimeRangeLabel();

                // Reload
                fragment.resetBoardData();
                fragment.needsReload = true;

                // Because of this delay, reloading of board will happen not immediately. So, users can click twice or more times
                v.postDelayed(resetRunnable = new ArrowResetRunnable(this), TIME_RANGE_SHIFT_DELAY_MILLIS);

                // Sends the click count of the current burst before incrementing it.
                // ArrowResetRunnable sets it back to zero.
                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("UI", "flight_board_footer", "arrow", (long) clickCount++);
            }
        }
    }

    /**
     * Filters a copy of the current direction's flights off the main thread and puts the result
     * into the adapter. Each use needs a new instance, because applyFilterAndLoad executes this
     * very task and an AsyncTask runs only once.
     */
    public class FlightBoardFilterTask extends AsyncTask<Void, Void, Void> {

        public boolean applyFilter;

        public FlightFilterController.FlightFilterObject filter = null;

        public List<FlightItem> items = new ArrayList<>();

        /**
         * Cancels any filter pass still running and copies the list for currentDirection. It
         * creates that direction's filter if missing, then either shows the empty state at once or
         * starts background filtering.
         */
        public void applyFilterAndLoad() {
            if (filterTask != null) {
                filterTask.cancel(true);
                filterTask = null;
            }

            switch (currentDirection) {
                case ARRIVAL:
                    if (arrivalFlights == null) {
                        return;
                    }
                    // A copy is filtered so the cached list keeps every loaded flight and can be
                    // filtered again with other settings.
                    items = new ArrayList<>(arrivalFlights);
                    if (arrivalFilter == null) {
                        // The filter key is the direction name, an underscore and the airport
                        // code, the same keys onViewCreated builds.
                        arrivalFilter = FlightFilterController.createFlightFilter(FlightItem.DirectionMode.ARRIVAL.toString() + "_" +
                                getInnerActivity().getInitObject().code);
                    }
                    filter = arrivalFilter;
                    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight board", "Flightboard filter",
                            "Arrival", null);
                    break;
                case DEPARTURE:
                    if (departureFlights == null) {
                        return;
                    }
                    items = new ArrayList<>(departureFlights);
                    if (departureFilter == null) {
                        departureFilter = FlightFilterController.createFlightFilter(FlightItem.DirectionMode.DEPARTURE.toString() + "_" +
                                getInnerActivity().getInitObject().code);
                    }
                    filter = departureFilter;
                    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight board", "Flightboard filter",
                            "Departure", null);
                    break;
                default:
                    break;
            }

            // With nothing to filter, onPostExecute is called directly on the current thread. It
            // shows the empty-result view and stops the load indicator without starting a task.
            if (items.isEmpty()) {
                onPostExecute(null);
            } else {
                // Decided on the calling thread; doInBackground only reads it.
                applyFilter = shouldApplyFilter(filter);
                filterTask = executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (applyFilter) {
                // When applyFilter is false, items stays the unfiltered copy.
                new BoardFilter(filter).filterOutBoard(items, currentDirection);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the main thread. The empty view follows the filtered list, and
            // sortPhantom.update runs after the adapter has the new items.
            if (items.isEmpty()) {
                emptyResultView.setVisibility(View.VISIBLE);
            } else {
                emptyResultView.setVisibility(View.GONE);
            }
            animationAdapter.setItemsList(items);
            sortPhantom.update();
            // Guarded because the activity may be gone by the time the task finishes.
            if (getInnerActivity() != null) {
                getInnerActivity().stopLoadIndicator(AirportFlightBoardFragment.class);
            }
        }
    }

    /**
     * Fetches one page of a direction's board for the airport passed to execute, on a pool thread.
     * It then merges the page into that direction's cached list and hands off to the callback.
     */
    public class FlightBoardLoadTask extends AsyncTask<AirportItem, Void, Void> {

        public List<FlightItem> flights = new ArrayList<>();

        public FlightItem.DirectionMode direction;

        public Date date;

        public int hours;

        /**
         * When true the request offset is zero. When false the offset is the size of the cached
         * list, which is how scroll paging asks for the next page.
         */
        public boolean append;

        public FlightCallback callback;


        public FlightBoardLoadTask(FlightCallback callback, FlightItem.DirectionMode direction, Date date, int hours, TimeZone timeZone, boolean append) {
            this.callback = callback;
            this.direction = direction;
            this.date = date;
            this.hours = hours;
            this.append = append;
        }

        @Override
        public Void doInBackground(AirportItem... airportItems) {
            // Only the first argument is used; refreshBoard passes the activity's init object.
            AirportItem item = airportItems[0];
            FlightSearchCommand command = new FlightSearchCommand();
            switch (direction) {
                case DEPARTURE:
                    // A departure search clears the arrival airport and sends the window start as
                    // the departure time. The arrival case mirrors this.
                    command.setAirportArr(null);
                    command.getAirportDep().codeICAO = item.codeICAO;
                    command.getAirportDep().code = item.code;
                    // Example: with 40 departures cached and append false, the request starts at
                    // offset 40. With append true it starts at 0.
                    command.offset = departureFlights == null || append ? 0 : departureFlights.size();
                    command.hours = hours;
                    command.setActualArr(null);
                    command.setActualDep(date);
                    // The range actually requested is recorded here, on the worker thread, for the
                    // reuse check in refreshBoard.
                    departureStartDate = date;
                    departureHours = hours;
                    break;
                case ARRIVAL:
                    command.setAirportDep(null);
                    command.getAirportArr().codeICAO = item.codeICAO;
                    command.getAirportArr().code = item.code;
                    command.offset = arrivalFlights == null || append ? 0 : arrivalFlights.size();
                    command.hours = hours;
                    command.setActualDep(null);
                    command.setActualArr(date);
                    arrivalStartDate = date;
                    arrivalHours = hours;
                    break;
                default:
                    return null;
            }

            flights = MultiRestStrategy.request().flightBoardSync(command);

            // A null response is treated as an empty page. It also clears needsReload, so
            // refreshBoard loads nothing until an arrow, the picker, a direction switch or a
            // refresh sets it again.
            if (flights == null) {
                needsReload = false;
                flights = new ArrayList<>();
            }

            // Favorite flags are set on the worker thread, before the flights reach the main
            // thread.
            if (!flights.isEmpty())
                StorageHelper.getInstance().getFlightsFavorites().markFavorite(flights);

            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            callback.onCancel();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getInnerActivity() != null) {
                getInnerActivity().startLoadIndicator(AirportFlightBoardFragment.class);
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The offline toast shows only when nothing came back.
            if (!WebData.isNetworkAvailable()) {
                if (flights.isEmpty()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                }
            }

            // A normal load replaces both cached lists. A scroll page (isLoading true) keeps them
            // and appends, and an empty page sets lastPageEmpty so the scroll listener stops
            // asking for more.
            if (!isLoading) {
                resetBoardData();
            } else if (flights.isEmpty()) {
                lastPageEmpty = true;
            }

            // The list is chosen by the task's own direction, not by currentDirection, so a load
            // that finishes after a switch still lands in the list it was fetched for.
            if (direction == FlightItem.DirectionMode.DEPARTURE) {
                departureFlights.addAll(flights);
            } else {
                arrivalFlights.addAll(flights);
            }

            // Runs the filter pass, which shows currentDirection's list.
            callback.onDownloadComplete();

            // Cleared only after merging, so the scroll listener cannot request the next page
            // while this one is still being added.
            isLoading = false;

            // Tips start shortly after the board settles. The filter tip starts at most once per
            // fragment and only when flights were returned.
            bottomMenuView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TipsHelper.start("tip_time_range"); // Show tip of nav menu
                }
            }, 150);

            if (!filterTipShown && filterMenuView != null && !flights.isEmpty()) {
                filterMenuView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.start("tip_board_filter"); // Show tip of filter menu
                        filterTipShown = true;
                    }
                }, 150);
            }
        }
    }

    /**
     * Set once the filter tip has been started, so later loads do not start it again.
     */
    public boolean filterTipShown = false;

    /**
     * Window start, null until updateTimeRangeLabel picks a default. hours is the window length,
     * clamped to BOARD_MAX_HOURS before loading.
     */
    public Date startDate = null;
    public int hours = BOARD_MAX_HOURS;

    /**
     * True while a scroll-triggered page is loading. It blocks further page requests and tells the
     * load task to append rather than replace.
     */
    public boolean isLoading = false;

    /**
     * It is true once a scroll-triggered page came back empty. No further page is requested until
     * the board data is reset or the direction changes.
     */
    public boolean lastPageEmpty = false;

    /**
     * Cached unfiltered flights per direction; the adapter only ever gets a filtered copy.
     */
    public List<FlightItem> departureFlights = new ArrayList<>();
    public List<FlightItem> arrivalFlights = new ArrayList<>();

    /**
     * Created in onViewCreated, re-created by the filter task if missing, and saved in onDestroy.
     */
    public FlightFilterController.FlightFilterObject departureFilter;
    public FlightFilterController.FlightFilterObject arrivalFilter;

    /**
     * Gate for refreshBoard: while false, calls after the skipNextLoad check return without
     * loading.
     */
    public boolean needsReload = true;

    /**
     * Auto-refresh acts exactly like a pull. It starts in onCreate, follows pause and resume, and
     * stops in onDestroyView.
     */
    public AutoRefreshPhantom autoRefresh = new AutoRefreshPhantom(new AutoRefreshPhantom.AutoRefreshable() {
        @Override
        public void onAutoRefreshed() {
            onRefreshStarted(null);
        }
    });

    /**
     * Shared completion hook. A finished load, a cache hit and a skipped load all end in a new
     * filter pass, and a cancelled load stops the indicator.
     */
    public FlightCallback loadCallback = new FlightCallback() {
        @Override
        public void onRawFlights() {

        }

        @Override
        public void onDownloadComplete() {
            new FlightBoardFilterTask().applyFilterAndLoad();
        }

        @Override
        public void onCancel() {
            if (getInnerActivity() != null) {
                getInnerActivity().stopLoadIndicator(AirportFlightBoardFragment.class);
            }
        }
    };

    /**
     * At most one load task and one filter task are tracked; starting a new one cancels the
     * tracked one.
     */
    public AsyncTask loadTask;

    public AsyncTask filterTask;

    public View bottomMenuView;

    /**
     * When set, the next refreshBoard call clears it and only re-filters the cached list, with no
     * request.
     */
    public boolean skipNextLoad;

    /**
     * Hours of the last request per direction, compared with hours in refreshBoard's reuse check.
     */
    public int departureHours = BOARD_MAX_HOURS;

    public int arrivalHours = BOARD_MAX_HOURS;

    public View filterMenuView;

    public AirportFlightBoardFragment() {

    }

    public static AirportFlightBoardFragment newInstance() {
        AirportFlightBoardFragment fragment = new AirportFlightBoardFragment();
        fragment.setArguments(R.layout.fragment_information_airport_flightboard);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from FilterActivity re-runs filtering on the cached flights; no new request is
        // made.
        if (requestCode == FILTER_REQUEST_CODE) {
            new FlightBoardFilterTask().applyFilterAndLoad();
        }

        if (requestCode == TIME_RANGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    // END_SELECTION is the new length in hours and START_SELECTION the start in
                    // milliseconds. A length under 2 hours is ignored and the board keeps its
                    // window.
                    int range = extras.getInt("END_SELECTION");
                    Date date = new Date(extras.getLong("START_SELECTION"));

                    if (range < 2) {
                        return;
                    }

                    // The active filter's time range is reset before the new window applies, as
                    // the arrow listener also does.
                    getActiveFilter().resetTimeRange();
                    shouldApplyFilter(getActiveFilter());

                    startDate = date;
                    hours = range;
                    updateTimeRangeLabel();
                    resetBoardData();
                    needsReload = true;
                    // Forced, appending reload. After the reset it starts from an empty board at
                    // offset zero.
                    refreshBoard(true, true);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for settings, info-message and favorite-update events; onDestroy unregisters.
        BusProvider.register(this);
        setHasOptionsMenu(true); // Show menu
        autoRefresh.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_board, menu);
        sortPhantom.inflateSortMenu(getActivity(), menu, currentDirection);

        // The filter item gets a custom action view. Android does not send clicks on such a view
        // to onOptionsItemSelected, so its listener forwards them by hand.
        if (getContext() != null) {
            ImageButton imgbutton = new ImageButton(getContext());
            imgbutton.setImageResource(R.drawable.icn_white_filter);
            imgbutton.setBackgroundColor(Color.TRANSPARENT);
            final int padding = getResources().getDimensionPixelOffset(R.dimen.padding_12);
            imgbutton.setPadding(padding, padding, padding, padding);
            menu.findItem(R.id.menu_flights_filter_list).setActionView(imgbutton);
            imgbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipsHelper.onActionDone("tip_board_filter");
                    onOptionsItemSelected(menu.findItem(R.id.menu_flights_filter_list));
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);

        if (getInnerActivity() != null) {
            getInnerActivity().stopLoadIndicator(AirportFlightBoardFragment.class);
            getInnerActivity().showInterstitial();
        }

        // Both filters are saved on a pool thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                arrivalFilter.save();
                departureFilter.save();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Both tasks are cancelled so that neither result callback updates this fragment after it
        // is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        autoRefresh.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens FilterActivity with the airport code and direction name; the result returns as
        // FILTER_REQUEST_CODE.
        if (item.getItemId() == R.id.menu_flights_filter_list) {
            AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight board", "Flightboard filter",
                    "Filters", null);
            Intent intent = new Intent(getInnerActivity(), FilterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("code", getInnerActivity().getInitObject().code);
            bundle.putString(FlightItem.DirectionMode.class.getName(), currentDirection.name());
            intent.putExtras(bundle);
            startActivityForResult(intent, FILTER_REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        autoRefresh.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        sortPhantom.onPrepareOptionsMenu(menu);

        // The action view is kept as the anchor for the filter tip, which the load task starts
        // later.
        filterMenuView = menu.findItem(R.id.menu_flights_filter_list).getActionView();
        TipsHelper.addIntro(getActivity(), filterMenuView, "tip_board_filter", R.string.tip_board_filter);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onRefresh() {
        if (getInnerActivity() != null) {
            // The label is redrawn only when the airport's time zone differs from the one in use.
            TimeZone airportTimeZone = TimeZone.getTimeZone(getInnerActivity().getInitObject().timeZone);
            if (!airportTimeZone.equals(timeZone)) {
                timeZone = airportTimeZone;
                updateTimeRangeLabel();
            }
        }
        return super.onRefresh();
    }

    @Override
    public void onRefreshStarted(View view) {
        // Pull-to-refresh and auto-refresh land here. Cached flights are dropped and a forced load
        // runs whose offset is the list size, zero after the reset. Since isLoading is false, the
        // result replaces the lists.
        resetBoardData();
        needsReload = true;
        refreshBoard(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows, picking up favorite changes that update applied while the fragment was not
        // resumed.
        refreshAdapter();
        autoRefresh.onResume();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        switch (event.settingChanged) {
            // Toggling animation runs a filter pass, so the adapter is given its items again.
            case "Displaying Data animation":
                AnimationAdapterCompat.setShouldAnimate(animationAdapter);
                new FlightBoardFilterTask().applyFilterAndLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment",
                "Flightboard", null);

        // Both lists are emptied each time the view is created.
        resetBoardData();

        sortPhantom = new SortBoardPhantom(currentDirection);

        // Initial values
        timeZone = TimeZone.getTimeZone(getInnerActivity().getInitObject().timeZone);
        arrivalFilter = FlightFilterController.createFlightFilter(FlightItem.DirectionMode.ARRIVAL.toString() + "_" +
                getInnerActivity().getInitObject().code);

        departureFilter = FlightFilterController.createFlightFilter(FlightItem.DirectionMode.DEPARTURE.toString() + "_" +
                getInnerActivity().getInitObject().code);
        switch (currentDirection) {
            case ARRIVAL:
                shouldApplyFilter(arrivalFilter);
                break;
            case DEPARTURE:
                shouldApplyFilter(departureFilter);
                break;
            default:
                break;
        }


        appBarLayout = (AppBarLayout) view.findViewById(R.id.id_appbar);

        initPtr(view); // Init our pull-to-refresh

        // Scroll paging. When the last row is visible and the list is not empty, the next page is
        // requested. Example: 20 rows with 8 visible from row 12 gives 12 + 8 = 20, so a page is
        // requested.
        boardListView = (ListView) view.findViewById(R.id.board_listview);
        boardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                    if (!isLoading && !lastPageEmpty) {
                        // Set before the call so the load task appends. With append false the
                        // offset is the cached list size.
                        isLoading = true;
                        refreshBoard(true, false);
                    }
                }
            }
        });
        emptyResultView = view.findViewById(R.id.empty_result);
        emptyResultView.setVisibility(View.GONE);
        // Starts with an empty list; the filter pass fills it.
        FlightsBoardAdapter adapter = new FlightsBoardAdapter(boardListView.getContext(), new ArrayList<FlightItem>(),
                getInnerActivity().getLoadReady());
        animationAdapter = new ExtendedScaleInAnimationAdapter<>(adapter, boardListView);
        sortPhantom.setAdapter(animationAdapter);

        setupBottomMenu(view);

        departureButton = (ToggleButtonLight) view.findViewById(R.id.board_navbutton_dep);
        arrivalButton = (ToggleButtonLight) view.findViewById(R.id.board_navbutton_arr);

        // Shared by both direction buttons, which act as a pair with only one checked.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking the other button below fires this listener again with isChecked false.
                // Returning here keeps that from switching the direction back.
                if (!isChecked) return;

                // Switching direction sets needsReload and tells the adapter and sort menu the new
                // direction. It also re-enables paging, saves the choice and loads.
                if (compoundButton.getId() == R.id.board_navbutton_dep) {
                    currentDirection = FlightItem.DirectionMode.DEPARTURE;
                    shouldApplyFilter(departureFilter);
                    arrivalButton.setChecked(false);
                    needsReload = true;
                } else {
                    currentDirection = FlightItem.DirectionMode.ARRIVAL;
                    shouldApplyFilter(arrivalFilter);
                    departureButton.setChecked(false);
                    needsReload = true;
                }

                ((FlightsBoardAdapter) animationAdapter.getRootAdapter()).setDirectionMode(currentDirection);
                sortPhantom.updateDirection(currentDirection);
                lastPageEmpty = false;
                // Saved as 0 for departures and 1 for arrivals; read back below.
                UserPreferences.saveUiData("board_switch", currentDirection == FlightItem.DirectionMode.DEPARTURE ? 0 : 1);
                // Not forced, so a non-empty cached list with the same start and hours is shown
                // again without a request.
                refreshBoard(false, true);
            }
        };

        departureButton.setOnCheckedChangeListener(listener);
        arrivalButton.setOnCheckedChangeListener(listener);

        // Checking a button runs the listener above when its state changes, which sets the
        // direction and starts the first load.
        if (UserPreferences.getUiData("board_switch") == 1) {
            arrivalButton.setChecked(true);
        } else {
            departureButton.setChecked(true);
        }

        bottomMenuView = view.findViewById(R.id.board_menu_bottom);
        TipsHelper.addIntro(getActivity(), bottomMenuView, "tip_time_range", R.string.tip_time_range);
    }

    /**
     * ARRIVAL and any other direction both use arrivalHours.
     */
    public int getLastBoardHours(FlightItem.DirectionMode direction) {
        switch (direction) {
            case DEPARTURE:
                return departureHours;
            case ARRIVAL:
            default:
                return arrivalHours;
        }
    }

    public Date getLastBoardStartDate(FlightItem.DirectionMode direction) {
        Date date;
        switch (direction) {
            case DEPARTURE:
                date = departureStartDate;
                break;
            case ARRIVAL:
                date = arrivalStartDate;
                break;
            default:
                date = arrivalStartDate;
                break;
        }
        // Before any load for the direction there is no recorded start, so the current moment is
        // used instead of null.
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    /**
     * Also clears lastPageEmpty, which re-enables scroll paging.
     */
    public void resetBoardData() {
        lastPageEmpty = false;
        if (departureFlights != null)
            departureFlights.clear();

        if (arrivalFlights != null)
            arrivalFlights.clear();
    }

    public List<FlightItem> getSelectedDirectionList() {
        if (currentDirection == FlightItem.DirectionMode.DEPARTURE) {
            return departureFlights;
        } else {
            return arrivalFlights;
        }
    }

    @Subscribe
    public void info(final InfoMsgEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(getActivity()).title(R.string.info)
                            .content(event.msg).positiveText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                }
                            }).show();
                }
            });
        }
    }

    @Subscribe
    public void update(OnFavoriteFlightsUpdateEvent event) {
        // Favorite changes go into both cached lists only while the fragment is not resumed;
        // onResume then redraws them through refreshAdapter.
        if (isResumed()) return;

        if (departureFlights != null) {
            BaseGroupUtils.updateOnFavoriteAction(event.getEventObj(), departureFlights);
        }
        if (arrivalFlights != null) {
            BaseGroupUtils.updateOnFavoriteAction(event.getEventObj(), arrivalFlights);
        }
        refreshAdapter();
    }

    /**
     * Setup custom PTR effect
     */
    @SuppressWarnings("unchecked")
    public void initPtr(View view) {
        final PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_info_airport_board_layout);
        final com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher pullToRefreshAttacher =
                getInnerActivity().getPullToRefreshAttacher();
        ptrLayout.setPullToRefreshAttacher(getInnerActivity().getPullToRefreshAttacher(), this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is enabled only while the app bar offset is 0, that is, fully
                // expanded.
                pullToRefreshAttacher.setEnabled(verticalOffset == 0);
            }
        });
    }

    /**
     * Returns null for any direction other than ARRIVAL or DEPARTURE.
     */
    public final FlightFilterController.FlightFilterObject getActiveFilter() {
        switch (currentDirection) {
            case ARRIVAL:
                return arrivalFilter;
            case DEPARTURE:
                return departureFilter;
            default:
                break;
        }
        return null;
    }

    public final String formatTimeRange() {
        // The end is startDate plus hours. For example, 12:00 with hours 24 ends at 12:00 the next
        // day; both times are formatted in the airport time zone.
        Calendar endCalendar = (Calendar) Calendar.getInstance().clone();
        endCalendar.setTime(startDate);
        endCalendar.add(Calendar.HOUR_OF_DAY, hours);
        return LightConvertor.formatTime(startDate, timeZone) + " - " + LightConvertor.formatTime(endCalendar.getTime(), timeZone);
    }

    @SuppressLint("SimpleDateFormat")
    public final String formatDateRange() {
        // Uses the same end as formatTimeRange, printed as a medium date without year in the
        // airport zone, so a 24-hour window shows two dates.
        Calendar endCalendar = (Calendar) Calendar.getInstance().clone();
        endCalendar.setTime(startDate);
        endCalendar.add(Calendar.HOUR_OF_DAY, hours);
        DateFormat format = LightConvertor.getDateMediumInstanceWithoutYear();
        format.setTimeZone(timeZone);
        return format.format(startDate) + " - " + format.format(endCalendar.getTime());
    }

    public final void refreshAdapter() {
        if (animationAdapter != null) {
            animationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order: the skipNextLoad shortcut, the needsReload gate, the request allowance, clamping, the
     * reuse check, then a new load task. Example: hours 30 is clamped to 24 before anything is
     * compared or requested.
     */
    public final void refreshBoard(boolean forceReload, boolean append) {
        if (skipNextLoad) {
            skipNextLoad = false;
            loadCallback.onDownloadComplete();
            return;
        }

        if (!needsReload) return;

        emptyResultView.setVisibility(View.GONE);

        // When the version helper does not allow flight requests, nothing further happens.
        if (VersionDependency.getInstance().getVersionHelper().isRequestsAllowed(VersionDependency.VersionHelper.LimitedRequestType.FLIGHT_STAT)) {

            // Adjust hours boundaries
            if (hours > BOARD_MAX_HOURS) {
                hours = BOARD_MAX_HOURS;
            }

            // Without forceReload, a non-empty cached list whose recorded start and hours match
            // the current window is only re-filtered.
            if (!forceReload && getSelectedDirectionList() != null
                    && !getSelectedDirectionList().isEmpty()
                    && getLastBoardStartDate(currentDirection).compareTo(startDate) == 0
                    && getLastBoardHours(currentDirection) == hours) {
                loadCallback.onDownloadComplete();
                return;
            }

            if (getInnerActivity() != null) {
                // The previous load is cancelled so only the newest window's result is merged.
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                loadTask = new FlightBoardLoadTask(loadCallback, currentDirection, startDate,
                        hours, timeZone, append)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getInnerActivity().getInitObject());
            }
        }
    }

    /**
     * True when the filter is enabled or codeshares are hidden.
     */
    public final boolean shouldApplyFilter(FlightFilterController.FlightFilterObject filter) {
        boolean applyFilter = (filter != null && filter.isEnabled());
        return applyFilter || !filter.isShowCodeshares();
    }

    // Update BottomMenu
    public final void updateTimeRangeLabel() {
        // Default start: the current hour with minutes cleared, minus two hours, in the device
        // time zone. For example, at 14:37 it becomes 12:00.
        if (startDate == null) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            now.add(Calendar.HOUR_OF_DAY, -2);
            startDate = now.getTime();
        }
        timeRangeText.setText(formatTimeRange() + ", " + formatDateRange());
    }

    /**
     * onViewCreated calls this before checking a direction button; its final updateTimeRangeLabel
     * call sets the default start that the first load uses.
     */
    public final void setupBottomMenu(View baseView) {
        timeRangeText = (TextView) baseView.findViewById(R.id.board_bottom_curr_data);

        TimeRangeArrowListener timeRangeArrowListener = new TimeRangeArrowListener(this);
        baseView.findViewById(R.id.board_menu_bottom_arrow_left).setOnClickListener(timeRangeArrowListener);
        baseView.findViewById(R.id.board_menu_bottom_arrow_right).setOnClickListener(timeRangeArrowListener);

        timeRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_time_range"); // tutorial action done

                Intent intent = new Intent(getContext(), DateTimeRangeActivity.class);

                // The picker gets the current window and the airport's offset. Its choice comes
                // back through onActivityResult with TIME_RANGE_CODE.
                intent.putExtra("START_DATE_TIME_MILLIS", startDate.getTime());
                intent.putExtra("HOURS", hours);
                intent.putExtra("TIMEZONE_OFFSET", getInnerActivity().getInitObject().timeZoneOffset);

                startActivityForResult(intent, TIME_RANGE_CODE);

                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("UI", "flight_board_footer", "time_range_popup", 0L);
            }
        });

        updateTimeRangeLabel();
    }
}
