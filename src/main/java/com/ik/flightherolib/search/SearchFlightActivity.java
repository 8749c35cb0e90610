/*
 * Runs a flight search screen with two pages: one searches by airline and flight number, the other
 * by departure and arrival airports, and each page has a date. The query lives in the shared
 * searchCommand and in three date fields. LoadPreferencesTask fills them from saved preferences on
 * create and on every resume. Each edit, whether from a page's picker, a reset or
 * onFragmentResult, updates that state, saves it to preferences and redraws the page item. The
 * search button checks the fields and the date window, then hands the command to searchHelper,
 * whose completion reaches flightCallback; it opens a result fragment, a single flight's info or,
 * in trip mode, a trip picker whose choices become the activity result.
 */
package com.ik.flightherolib.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.FlightSearchResultClosed;
import com.ik.flightherolib.bus.OnTripInfoUpdateEvent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.flightsearch.FlightSearchNumberFragment;
import com.ik.flightherolib.information.trip.UseFlightSearchFragment;
import com.ik.flightherolib.interfaces.FlightCallback;
import com.ik.flightherolib.interfaces.FragmentActivityBinder;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UiUtils;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Hosts the two search pages and stacks the airline, airport and result fragments over them in
 * fragment_info_content through addFragment. onFragmentResult dispatches on the same keys that are
 * handed to those fragments when they are opened.
 */
public class SearchFlightActivity extends BaseFragmentActivity implements FragmentActivityBinder {

    /**
     * Search-date window in days and months around today, shared by the date pickers and the
     * search button's check. Example for a number search on 10 March: the earliest day is 3 March
     * and the latest is 18 March plus 11 months, that is 18 February of the next year. The route
     * window also takes its months from ALLOWED_MONTHS_FUTURE_BY_NUMBER.
     */
    public static final int ALLOWED_DAYS_PAST_BY_NUMBER = 7;
    public static final int ALLOWED_DAYS_FUTURE_BY_NUMBER = 8;
    public static final int ALLOWED_MONTHS_FUTURE_BY_NUMBER = 11;
    public static final int ALLOWED_DAYS_PAST_BY_ROUTE = 5;
    public static final int ALLOWED_DAYS_FUTURE_BY_ROUTE = 1;

    /**
     * Boolean intent extra that switches the screen into trip mode, read in onCreate together with
     * the "trip" parcelable.
     */
    public static final String FOR_TRIP = "for_trip";
    public static final String ITEM_AIRLINE_KEY = "ITEM_AIRLINE_KEY";
    public static final String ITEM_FLIGHTNUMBER_KEY = "ITEM_FLIGHTNUMBER_KEY";

    /**
     * These keys travel as the "ADDITIONAL_KEY" string of a result bundle, and onFragmentResult
     * uses them to decide which field to update, save and redraw.
     */
    public static final String ITEM_DATE_BY_ROUTE_KEY = "ITEM_DATE_BY_ROUTE_KEY";
    public static final String ITEM_DATE_BY_ROUTE_RETURN_KEY = "ITEM_DATE_BY_ROUTE_RETURN_KEY";
    public static final String ITEM_DATE_BY_NUMBER_KEY = "ITEM_DATE_BY_NUMBER_KEY";
    public static final String ITEM_SEARCHRESULT_KEY = "ITEM_SEARCHRESULT_KEY";

    /**
     * Most recent preference loader. Each new LoadPreferencesTask cancels the one stored here and
     * takes its place, and onDestroy cancels it.
     */
    public AsyncTask<Void, SearchField, Void> loadTask;
    /**
     * Day-precision format used to save the three dates in preferences, so a saved date reloads at
     * midnight. Its time zone is also handed to every date picker, and onResume replaces it with a
     * fresh instance.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * The single query that both pages edit: airports, airline, flight number, search dates and
     * the planned flag. Its context is set in onCreate before any search can start.
     */
    public final FlightSearchCommand searchCommand = new FlightSearchCommand();
    /**
     * Runs the search and keeps its results. Whether it is empty decides if the result menu item
     * shows and if a finished search opens anything.
     */
    public SearchHelper searchHelper = new SearchHelper();
    /**
     * Screen title, set again when the back stack empties, when the menu is prepared and on each
     * fragment result.
     */
    public String title;
    /**
     * True between startLoadIndicator and stopLoadIndicator. While it is set, the result menu item
     * only shows a wait message.
     */
    public boolean loading;
    /**
     * Set from the FOR_TRIP extra. Trip mode uses a close icon, sends results to
     * UseFlightSearchFragment, changes which fragment the back guard checks and returns the chosen
     * flights as the activity result.
     */
    public boolean forTrip = false;
    public TripItem trip;
    /**
     * Flights gathered from trip-mode results, with no two sharing a unique code. The whole list
     * is returned each time new ones arrive.
     */
    public List<FlightItem> selectedFlights = new ArrayList<>();

    public TabLayout tabLayout;
    public HorizontalScrollView scrollView;
    public ImageView backgroundImage;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    public SearchFrightViewPagerAdapter pagerAdapter;

    /**
     * Chosen date for each page. They start as the current moment until LoadPreferencesTask
     * replaces them; dateByRouteReturn may become null, meaning no return date.
     */
    public Date dateByNumber = new Date();
    public Date dateByRoute = new Date();
    public Date dateByRouteReturn = new Date();

    /**
     * Returns the fragment most recently added to fragment_info_content, or null while only the
     * search pages show. onBackPressed, prepareMenu and onDownloadComplete use it to tell which
     * screen is on top.
     */
    public final BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_info_content);
    }

    public List<FlightItem> getSelected() {
        return selectedFlights;
    }

    /**
     * Must run after the content view is set, because it looks up views, and onCreate calls it in
     * that order. It wires the pager to the tabs, makes the background image scroll with the
     * pages, handles tips and the keyboard on page change, restores the title when the back stack
     * empties, and starts the first preference load.
     */
    public final void initUI() {
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        backgroundImage = (ImageView) findViewById(R.id.background);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);

        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter = new SearchFrightViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            // Background pixels to scroll per pixel of page scroll, which spreads the image's
            // extra width over the pager's whole scroll range. With a 1600 px image, a 1000 px
            // pager and two pages: (1600 − 1000) / (1000 × 1) = 0.6.
            public float scrollRatio() {
                return ((float) (backgroundImage.getWidth() - viewPager.getWidth()))
                        / (viewPager.getWidth()
                        * (viewPager.getAdapter()
                        .getCount() - 1));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);

                // The page offset in pixels times the ratio gives the background offset. In the
                // example above, halfway to page 1 is 500 × 0.6 = 300 px, and page 1 fully shown
                // is 1000 × 0.6 = 600 px, the image's right edge.
                int scrollXA = (int) ((viewPager.getWidth() * position + positionOffsetPixels) * scrollRatio());
                scrollView.scrollTo(scrollXA, 0);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reaching the route page shows the swap-airports tip, posted on the button with a
                // 200 ms delay. swapAirports stays null until the route page has been
                // instantiated, hence the check.
                if (position == SearchFrightViewPagerAdapter.SEARCH_BY_ROUTE && pagerAdapter.swapAirports != null) {
                    pagerAdapter.swapAirports.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TipsHelper.start("tip_swap_airports");
                        }
                    }, 200);
                }
                // Moving to the route page hides the soft keyboard and drops focus, for example
                // when the flight number field on the number page was still being edited.
                if (position == SearchFrightViewPagerAdapter.SEARCH_BY_ROUTE && getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Once the last added fragment is popped, the search pages are on top again, so
                // the title and the menu (which prepareMenu hides while a fragment shows) are
                // restored.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {//Fragment removed.
                    setTitle(title);
                    invalidateOptionsMenu();
                }
            }
        });

        // Loads the saved search fields off the main thread. onResume starts another load right
        // after, and creating that one cancels this one through the task's constructor.
        new LoadPreferencesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Names of the search fields. setAirport uses ARR and DEP to choose which page item to update.
     */
    public enum SearchField {
        ARR, DEP, AIRLINE, NUMBER, DATE
    }

    /**
     * Reads the saved search fields on a pool thread, turns saved codes into airport and airline
     * objects through DBConnector, and writes them into searchCommand and the date fields;
     * onPostExecute then redraws the page items. An empty saved airport, airline or number leaves
     * the current value as it is. Empty dates fall back to now, and an empty return date becomes
     * null.
     */
    public class LoadPreferencesTask extends AsyncTask<Void, SearchField, Void> {

        public LoadPreferencesTask() {
            // Keeps one loader running at a time. The previous one is cancelled with interruption,
            // its isCancelled checks stop it early, and AsyncTask calls onCancelled rather than
            // onPostExecute for it, so it never redraws the pages.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = this;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Cancellation is checked between the database lookups, so a loader that was
            // superseded or stopped by onDestroy stops before writing more shared state.
            if (isCancelled()) return null;

            String airport = UserPreferences.getParamsData("flight_params_arr");
            if (!TextUtils.isEmpty(airport)) {
                searchCommand.setAirportArr(DBConnector.getAirport(airport));
            }

            airport = UserPreferences.getParamsData("flight_params_dep");
            if (!TextUtils.isEmpty(airport)) {
                searchCommand.setAirportDep(DBConnector.getAirport(airport));
            }

            if (isCancelled()) return null;

            String airline = UserPreferences.getParamsData("flight_params_aircompany");
            if (!TextUtils.isEmpty(airline)) {
                searchCommand.setAirline(DBConnector.getAirline(airline));
            }

            if (isCancelled()) return null;

            // This preference key is spelled the same way in onFragmentResult and in the flight
            // number reset listener. All three places must keep the same spelling, or the saved
            // number is lost on reload.
            String flightNumber = UserPreferences.getParamsData("fligth_params_flight");
            if (!TextUtils.isEmpty(flightNumber)) {
                searchCommand.setFlightNumber(flightNumber);
            }

            // Parsed with dateFormat, so a saved value holds only the day and comes back at
            // midnight. If the value cannot be parsed, the previous date is kept; if it is empty,
            // the date becomes the current moment.
            String dateByNumber = UserPreferences.getParamsData("flight_params_date_by_number");
            if (dateByNumber != null && dateByNumber.length() > 0) {
                try {
                    SearchFlightActivity.this.dateByNumber = dateFormat.parse(dateByNumber);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                SearchFlightActivity.this.dateByNumber = Calendar.getInstance().getTime();
            }

            String dateByRoute = UserPreferences.getParamsData("flight_params_date_by_route");
            if (dateByRoute != null && dateByRoute.length() > 0) {
                try {
                    SearchFlightActivity.this.dateByRoute = dateFormat.parse(dateByRoute);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                SearchFlightActivity.this.dateByRoute = Calendar.getInstance().getTime();
            }
            // The return date is optional: an empty value means no return and is held as null. A
            // saved return before the departure is moved up to it, so a departure of 12/05 with a
            // return of 10/05 loads as 12/05 for both.
            String dateByRouteReturn = UserPreferences.getParamsData("flight_params_date_by_route_return");
            if (dateByRouteReturn != null && dateByRouteReturn.length() > 0) {
                try {
                    SearchFlightActivity.this.dateByRouteReturn = dateFormat.parse(dateByRouteReturn);
                    if (SearchFlightActivity.this.dateByRouteReturn.getTime() < SearchFlightActivity.this.dateByRoute.getTime()) {
                        SearchFlightActivity.this.dateByRouteReturn.setTime(SearchFlightActivity.this.dateByRoute.getTime());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                SearchFlightActivity.this.dateByRouteReturn = null;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the main thread after loading and pushes every field into the pages. Each
            // setter does nothing for a page not yet instantiated, because that page's item fields
            // are still null.
            super.onPostExecute(aVoid);

            pagerAdapter.setAirport(SearchField.ARR, searchCommand.getAirportArr());
            pagerAdapter.setAirport(SearchField.DEP, searchCommand.getAirportDep());

            pagerAdapter.setAirline();

            pagerAdapter.setFlightNumber();
            pagerAdapter.refreshDateByNumber();
            pagerAdapter.refreshDateByRoute();
            pagerAdapter.refreshDateByRouteReturn();
            // If the route page is already showing when loading ends, the swap tip is shown here,
            // since onPageSelected will not fire for it.
            if (viewPager.getCurrentItem() == SearchFrightViewPagerAdapter.SEARCH_BY_ROUTE && pagerAdapter.swapAirports != null) {
                pagerAdapter.swapAirports.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.start("tip_swap_airports");
                    }
                }, 200);
            }
        }
    }


    /**
     * Adds rather than replaces, so the search pages stay underneath and come back on pop.
     * commitAllowingStateLoss lets this run from search callbacks even after the activity's state
     * has been saved, though such a transaction is lost if the activity is later restored.
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.fragment_info_content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Blocks leaving while the top fragment is still loading: a UseFlightSearchFragment in trip
     * mode, or a SearchFlightResultFragment otherwise. A toast explains the wait. The class names
     * are compared exactly, so subclasses do not trigger the guard.
     */
    @Override
    public void onBackPressed() {
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null && forTrip && UseFlightSearchFragment.class.getName().equals(baseFragment.getClass().getName())
                && ((UseFlightSearchFragment) baseFragment).isLoading()) {
            Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.loading_message), Toast.LENGTH_LONG).show();
            return;
        } else if (baseFragment != null && !forTrip && SearchFlightResultFragment.class.getName().equals(baseFragment.getClass().getName())
                && ((SearchFlightResultFragment) baseFragment).getLoadListener().isLoading()) {
            Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.loading_message), Toast.LENGTH_LONG).show();
            return;
        }
        super.onBackPressed();

    }

    /**
     * Passes rotation and other configuration changes on to the tips overlays.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TipsHelper.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. The extras set forTrip before the toolbar icon is chosen, and
     * setContentView must come before initUI, whose view lookups and preference load need the
     * layout. The activity stays registered on the event bus until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        title = getString(R.string.fragment_flight_search);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("FlightSearchTask");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            forTrip = bundle.getBoolean(FOR_TRIP);
            trip = bundle.getParcelable("trip");
        }

        setContentView(R.layout.activity_search_flight, false, true);
        if (forTrip) {
            getToolbar().setNavigationIcon(R.drawable.icn_white_close);
        }
        searchCommand.context = this;
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each call, and prepareMenu then sets visibility from
        // the fragment on top and the current search results.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_flightsearch, menu);
        prepareMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus, stops any running search and marks flightCallback cancelled so
        // a late completion does nothing. It then cancels and drops the preference loader.
        super.onDestroy();
        BusProvider.unregister(this);
        searchHelper.stopSearch();
        flightCallback.onCancel();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Applies the one field change named by the bundle's "ADDITIONAL_KEY", saves it to preferences
     * and redraws the matching page item. fillFlightNumber also routes typed numbers through here.
     * In trip mode the same call may also carry found flights to merge.
     */
    @Override
    public void onFragmentResult(Bundle bundle) {
        setTitle(title);
        if (searchCommand != null && bundle != null) {
            String additionalKey = bundle.getString("ADDITIONAL_KEY");
            // An airport result updates the existing airport object in place through
            // setBundleShort and then saves its unique code. Nothing happens if no airport object
            // exists yet for that direction.
            if (FlightItem.DirectionMode.DEPARTURE.name().equals(additionalKey) && searchCommand.getAirportDep() != null) {
                searchCommand.getAirportDep().setBundleShort(bundle);
                UserPreferences.saveParamsData("flight_params_dep", searchCommand.getAirportDep().getUniqueCode());
                pagerAdapter.setAirport(SearchField.DEP, searchCommand.getAirportDep());
            } else if (FlightItem.DirectionMode.ARRIVAL.name().equals(additionalKey) && searchCommand.getAirportArr() != null) {
                searchCommand.getAirportArr().setBundleShort(bundle);
                UserPreferences.saveParamsData("flight_params_arr", searchCommand.getAirportArr().getUniqueCode());
                pagerAdapter.setAirport(SearchField.ARR, searchCommand.getAirportArr());
            } else if (ITEM_AIRLINE_KEY.equals(additionalKey)) {
                // Unlike an airport, a missing airline is created before it is filled from the
                // bundle. Its code, not a unique code, is what gets saved.
                if (searchCommand.getAirline() == null) {
                    searchCommand.setAirline(new AirlineItem());
                }
                searchCommand.getAirline().setBundleShort(bundle);
                UserPreferences.saveParamsData("flight_params_aircompany", searchCommand.getAirline().code);
                pagerAdapter.setAirline();
            } else if (ITEM_FLIGHTNUMBER_KEY.equals(additionalKey)) {
                if (bundle != null) {
                    // The bundle's number and the current number both go to
                    // Validator.getDefaultIfEmpty, and the result becomes the command's number,
                    // which is then saved and redrawn.
                    searchCommand.setFlightNumber(Validator.getDefaultIfEmpty(bundle.getString("FLIGHT_NUMBER"), searchCommand.getFlightNumber()));
                }
                UserPreferences.saveParamsData("fligth_params_flight", searchCommand.getFlightNumber());
                pagerAdapter.setFlightNumber();
            } else if (ITEM_DATE_BY_NUMBER_KEY.equals(additionalKey)) {
                if (bundle != null) {
                    // FLIGHT_DATE is in epoch milliseconds, and the current date is kept when it
                    // is absent. The saved dd/MM/yyyy form drops the time of day.
                    dateByNumber = new Date(bundle.getLong("FLIGHT_DATE", dateByNumber.getTime()));
                }
                UserPreferences.saveParamsData("flight_params_date_by_number", dateFormat.format(dateByNumber));
                pagerAdapter.refreshDateByNumber();
            } else if (ITEM_DATE_BY_ROUTE_KEY.equals(additionalKey)) {
                if (bundle != null) {
                    dateByRoute = new Date(bundle.getLong("FLIGHT_DATE", dateByRoute.getTime()));
                }
                UserPreferences.saveParamsData("flight_params_date_by_route", dateFormat.format(dateByRoute));
                pagerAdapter.refreshDateByRoute();
            } else if (ITEM_DATE_BY_ROUTE_RETURN_KEY.equals(additionalKey)) {
                if (bundle != null) {
                    dateByRouteReturn = new Date(bundle.getLong("FLIGHT_DATE", dateByRouteReturn.getTime()));
                }
                UserPreferences.saveParamsData("flight_params_date_by_route_return", dateFormat.format(dateByRouteReturn));
                pagerAdapter.refreshDateByRouteReturn();
            }
        }

        // In trip mode, a "search_result" list in the bundle is merged into selectedFlights, and
        // the whole list is set as the activity's OK result, replacing any earlier one.
        if (forTrip && bundle != null) {
            List<FlightItem> flightItems;
            flightItems = bundle.getParcelableArrayList("search_result");
            if (flightItems != null) {
                for (FlightItem flightItem : flightItems) {
                    boolean found = false;
                    if (!FlightHeroUtils.isFlightFull(flightItem)) {
                        // A flight that is not complete gets a code built by joining, with no
                        // separators, the flight number, the airline's ICAO code ("_" for a custom
                        // airline), the formatted departure date and the departure airport code.
                        // For example: 123, then the ICAO code, then the date text, then the
                        // airport code.
                        flightItem.code = "" + flightItem.flightNumber + (flightItem.airline.isCustom ? "_" : flightItem.airline.carrierIcaoCode) + flightItem.formatDateDep + flightItem.airportDep.code;
                    }
                    // Linear duplicate check by unique code. A flight already in the list keeps
                    // its first copy and the new one is dropped.
                    for (FlightItem flightItemS : selectedFlights) {
                        if (flightItem.getUniqueCode().equals(flightItemS.getUniqueCode())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        selectedFlights.add(flightItem);
                    }
                }

                Intent data = new Intent();
                // The full accumulated list is returned each time, not just the flights from this
                // result.
                data.putParcelableArrayListExtra("search_result", (ArrayList<FlightItem>) selectedFlights);
                setResult(Activity.RESULT_OK, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result item reopens the last search's results through
        // flightCallback.onDownloadComplete without searching again. It needs a network connection
        // and is refused with a toast while a search is loading.
        if (item.getItemId() == R.id.menu_flightssearch_result) {
            if (WebData.isNetworkAvailable()) {
                if (loading) {
                    Toast.makeText(this, R.string.waitLoad, Toast.LENGTH_SHORT).show();
                } else {
                    flightCallback.onDownloadComplete();
                }
            } else {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sets the title again each time the menu is prepared, which includes after each
        // invalidateOptionsMenu.
        setTitle(title);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        // Toolbar navigation (the close icon in trip mode) hides the keyboard and then goes
        // through onBackPressed, so the loading guard applies to it too.
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focus = getCurrentFocus();
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //Always load preferences onResume.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        new LoadPreferencesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void showInterstitial(FlightSearchResultClosed event) {
        int interstitialCounter;
        if (VersionDependency.getInstance() == VersionDependency.FREE_360 || VersionDependency.getInstance() == VersionDependency.FREE) {
            interstitialCounter = SharedPreferencesHelper.getInt(MainActivity.FLIGHT_SEARCH_INTERSTITIAL, 0);
            if ((!SharedPreferencesHelper.getBoolean(MainActivity.FLIGHT_SEARCH_INTERSTITIAL_FIRST) && interstitialCounter == 1) || interstitialCounter == 9) {
                advertiseHelper.displayInterstitial(this);
                SharedPreferencesHelper.edit().putBoolean(MainActivity.FLIGHT_SEARCH_INTERSTITIAL_FIRST, true).apply();
                interstitialCounter = 0;
            } else {
                interstitialCounter++;
            }
            SharedPreferencesHelper.edit().putInt(MainActivity.FLIGHT_SEARCH_INTERSTITIAL, interstitialCounter).apply();
        }
    }

    /**
     * Idempotent: only the first call shows the progress bar and disables every page control
     * through the adapter's enabled flag. stopLoadIndicator undoes both.
     */
    public void startLoadIndicator() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            pagerAdapter.setEnabled(false);
        }
    }

    public void stopLoadIndicator() {
        if (loading) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            pagerAdapter.setEnabled(true);
        }
    }

    @Subscribe
    public void update(OnTripInfoUpdateEvent event) {
        if (event.getTrip() != null && trip != null && event.getTrip().serverId.equals(trip.serverId)) {
            trip.name = event.getTrip().name;
            trip.setPlaces(event.getTrip().getPlaces());
        }
    }

    /**
     * With no fragment on top, the result item shows only if searchHelper holds results for the
     * current mode; with a fragment on top, both items are hidden. The reset item is then hidden
     * by the last statement whichever branch ran.
     */
    public final void prepareMenu(Menu menu) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            if (searchHelper.isEmpty(forTrip)) {
                menu.findItem(R.id.menu_flightssearch_result).setVisible(false);
            } else {
                menu.findItem(R.id.menu_flightssearch_result).setVisible(true);
            }
            menu.findItem(R.id.menu_reset_to_default).setVisible(true);
        } else {
            menu.findItem(R.id.menu_flightssearch_result).setVisible(false);
            menu.findItem(R.id.menu_reset_to_default).setVisible(false);
        }
        menu.findItem(R.id.menu_reset_to_default).setVisible(false);
    }

    /**
     * Commits the typed flight number by passing it through onFragmentResult as if a fragment had
     * returned it, so it is saved and redrawn the same way. A non-empty number is then added to
     * the recent numbers offered as suggestions. It runs when input finishes and again before each
     * number search.
     */
    public final void fillFlightNumber(ItemSearchFlight item, FlightSearchNumberFragment.Numbers numbers) {
        if (item.getEditText() != null) {
            UiUtils.hideSoftInput(item.getEditText());
            Bundle bundle = new Bundle();
            bundle.putString("ADDITIONAL_KEY", ITEM_FLIGHTNUMBER_KEY);
            bundle.putString("FLIGHT_NUMBER", item.getEditText().getText().toString());
            onFragmentResult(bundle);

            if (!TextUtils.isEmpty(item.getText())) {
                numbers.add(item.getText());
                item.setRecentItems(numbers.numbers);
            }
        }
    }

    /**
     * Builds both search pages from one layout and hides the views a page does not use. A page's
     * ItemSearchFlight fields exist only after instantiateItem has run for that position, so every
     * setter checks for null. Every control listener returns early while enabled is false.
     */
    public class SearchFrightViewPagerAdapter extends PagerAdapter {

        /**
         * Cleared by startLoadIndicator and set again by stopLoadIndicator, so taps during a
         * search are ignored.
         */
        private boolean enabled = true;

        public static final int SEARCH_BY_NUMBER = 0;
        public static final int SEARCH_BY_ROUTE = 1;

        public static final int TUBS_COUNT = 2;

        /**
         * flightNumber, airline and dateByNumber belong to the number page; the airport and route
         * date items belong to the route page. search and imgSearchType hold the views of
         * whichever page was instantiated last.
         */
        public ItemSearchFlight flightNumber, airline, airportDep, airportArr, dateByNumber, dateByRoute, dateByRouteReturn;
        public Button search;
        public ImageButton swapAirports;

        public ImageView imgSearchType;

        @Override
        public int getCount() {
            return TUBS_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == SEARCH_BY_NUMBER) {
                return SearchFlightActivity.this.getResources().getString(R.string.by_number);
            }
            return SearchFlightActivity.this.getResources().getString(R.string.by_route);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            LayoutInflater inflater = LayoutInflater.from(collection.getContext());
            View layout = inflater.inflate(R.layout.adapter_item_flight_search, null);
            collection.addView(layout);

            search = (Button) layout.findViewById(R.id.search);
            imgSearchType = (ImageView) layout.findViewById(R.id.img_search_type);

            final FlightSearchNumberFragment.Numbers numbers = new FlightSearchNumberFragment.Numbers(SearchFlightActivity.this);

            switch (position) {
                case SEARCH_BY_NUMBER:
                    dateByNumber = new ItemSearchFlight(R.string.date, layout.findViewById(R.id.date_number));
                    imgSearchType.setImageResource(R.drawable.search_img_by_number);

                    // Resetting clears the airline object in place and saves an empty preference,
                    // so the next load leaves the airline unset.
                    airline = new ItemSearchFlight(R.string.airline, layout.findViewById(R.id.airline), new ItemSearchFlight.OnResetListener() {
                        @Override
                        public void onReset(ItemSearchFlight item) {
                            if (!enabled) {
                                return;
                            }
                            searchCommand.getAirline().clear();
                            setAirline();
                            UserPreferences.saveParamsData("flight_params_aircompany", "");
                        }
                    });
                    // Resetting blanks the command's number and saves an empty preference, so the
                    // next load keeps it blank.
                    flightNumber = new ItemSearchFlight(R.string.flightnumber, layout.findViewById(R.id.flight_number), new ItemSearchFlight.OnResetListener() {
                        @Override
                        public void onReset(ItemSearchFlight item) {
                            if (!enabled) {
                                return;
                            }
                            searchCommand.setFlightNumber("");
                            setFlightNumber();
                            UserPreferences.saveParamsData("fligth_params_flight", "");
                        }
                    });
                    // Digits only, at most four, such as 1234.
                    flightNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    flightNumber.setMaxLength(4);
                    // Finishing input commits the number at once through fillFlightNumber, rather
                    // than waiting for the search button.
                    flightNumber.setOnFinishInputListener(new ItemSearchFlight.OnFinishInputListener() {
                        @Override
                        public void onFinishInput() {
                            fillFlightNumber(SearchFrightViewPagerAdapter.this.flightNumber, numbers);
                        }
                    });
                    flightNumber.setRecentItems(numbers.numbers);

                    airline.setVisibility(View.VISIBLE);
                    flightNumber.setVisibility(View.VISIBLE);
                    dateByNumber.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.swap).setVisibility(View.GONE);
                    layout.findViewById(R.id.airport_dep).setVisibility(View.GONE);
                    layout.findViewById(R.id.airport_arr).setVisibility(View.GONE);
                    layout.findViewById(R.id.date_route).setVisibility(View.GONE);
                    layout.findViewById(R.id.date_route_return).setVisibility(View.GONE);

                    // Opens the airline picker on the back stack and passes ITEM_AIRLINE_KEY,
                    // which onFragmentResult matches to update the airline.
                    airline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            AirlineSearchFragment f = AirlineSearchFragment.newInstance(searchCommand.getAirline(), ITEM_AIRLINE_KEY);
                            addFragment(f, true);
                        }
                    });

                    dateByNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            // The picker range is the window the search checks: today minus 7
                            // days to today plus 8 days plus 11 months.
                            Calendar minCal = (Calendar) Calendar.getInstance().clone();
                            Calendar maxCal = (Calendar) Calendar.getInstance().clone();
                            minCal.add(Calendar.DAY_OF_MONTH, -ALLOWED_DAYS_PAST_BY_NUMBER);
                            maxCal.add(Calendar.DAY_OF_MONTH, ALLOWED_DAYS_FUTURE_BY_NUMBER);
                            maxCal.add(Calendar.MONTH, ALLOWED_MONTHS_FUTURE_BY_NUMBER); // a choose a search month ahead (+11 - maximum year).


                            // The picker opens on the currently chosen number-search date.
                            Calendar now = Calendar.getInstance();
                            now.setTimeInMillis(SearchFlightActivity.this.dateByNumber.getTime());

                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            // The picked day is set on a Calendar of the current
                                            // moment, so it keeps the current time of day; the
                                            // saved string keeps only the day.
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.YEAR, year);
                                            cal.set(Calendar.MONTH, monthOfYear);
                                            cal.set(Calendar.DATE, dayOfMonth);
                                            SearchFlightActivity.this.dateByNumber = cal.getTime();
                                            SearchFrightViewPagerAdapter.this.refreshDateByNumber();
                                            UserPreferences.saveParamsData("flight_params_date_by_number", dateFormat.format(SearchFlightActivity.this.dateByNumber));
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );

                            // Uses dateFormat's time zone, so the picker's days line up with the
                            // saved dd/MM/yyyy values.
                            dpd.setTimeZone(dateFormat.getTimeZone());
                            dpd.setVersion(DatePickerDialog.Version.VERSION_1);
                            dpd.setMinDate(minCal);
                            dpd.setMaxDate(maxCal);
                            dpd.setAccentColor(ContextCompat.getColor(SearchFlightActivity.this, R.color.deep_sky_blue));
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                    refreshDateByNumber();

                    setAirline();
                    setFlightNumber();
                    break;
                case SEARCH_BY_ROUTE:
                    dateByRoute = new ItemSearchFlight(R.string.date, layout.findViewById(R.id.date_route));
                    // Only the return date item is given a reset listener and a color. Resetting
                    // it makes the return null and saves an empty string, which the next load
                    // reads as no return date.
                    dateByRouteReturn = new ItemSearchFlight(R.string.return_date, layout.findViewById(R.id.date_route_return), new ItemSearchFlight.OnResetListener() {
                        @Override
                        public void onReset(ItemSearchFlight item) {
                            if (!enabled) {
                                return;
                            }
                            SearchFlightActivity.this.dateByRouteReturn = null;
                            SearchFrightViewPagerAdapter.this.refreshDateByRouteReturn();
                            UserPreferences.saveParamsData("flight_params_date_by_route_return", "");
                        }
                    }, R.color.settings_btn);
                    imgSearchType.setImageResource(R.drawable.search_img_by_route);

                    // Resetting an airport clears the object in place and redraws the item blank
                    // through setAirport's empty-code case. The empty preference stops the next
                    // load from restoring it.
                    airportDep = new ItemSearchFlight(R.string.dep, layout.findViewById(R.id.airport_dep), new ItemSearchFlight.OnResetListener() {
                        @Override
                        public void onReset(ItemSearchFlight item) {
                            if (!enabled) {
                                return;
                            }
                            searchCommand.getAirportDep().clear();
                            SearchFrightViewPagerAdapter.this.setAirport(SearchField.DEP, searchCommand.getAirportDep());
                            UserPreferences.saveParamsData("flight_params_dep", "");
                        }
                    });

                    airportArr = new ItemSearchFlight(R.string.arr, layout.findViewById(R.id.airport_arr), new ItemSearchFlight.OnResetListener() {
                        @Override
                        public void onReset(ItemSearchFlight item) {
                            if (!enabled) {
                                return;
                            }
                            searchCommand.getAirportArr().clear();
                            SearchFrightViewPagerAdapter.this.setAirport(SearchField.ARR, searchCommand.getAirportArr());
                            UserPreferences.saveParamsData("flight_params_arr", "");
                        }
                    });
                    swapAirports = (ImageButton) layout.findViewById(R.id.swap);


                    airportDep.setVisibility(View.VISIBLE);
                    airportArr.setVisibility(View.VISIBLE);
                    swapAirports.setVisibility(View.VISIBLE);
                    dateByRoute.setVisibility(View.VISIBLE);
                    dateByRouteReturn.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.airline).setVisibility(View.GONE);
                    layout.findViewById(R.id.flight_number).setVisibility(View.GONE);
                    layout.findViewById(R.id.date_number).setVisibility(View.GONE);


                    // Registers the swap button as the target of the "tip_swap_airports" intro,
                    // which the page-change and load handlers later start.
                    TipsHelper.addIntro(SearchFlightActivity.this, swapAirports, "tip_swap_airports", R.string.tip_swap_airports);
                    swapAirports.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            TipsHelper.onActionDone("tip_swap_airports");
                            // Swaps both the command's airport objects and the displayed texts,
                            // then saves both unique codes, so a reload keeps the swapped order.
                            AirportItem tmp = searchCommand.getAirportDep();
                            searchCommand.setAirportDep(searchCommand.getAirportArr());
                            searchCommand.setAirportArr(tmp);
                            String dep = airportDep.getText();
                            String arr = airportArr.getText();
                            airportDep.setText(arr);
                            airportArr.setText(dep);
                            UserPreferences.saveParamsData("flight_params_dep", searchCommand.getAirportDep().getUniqueCode());
                            UserPreferences.saveParamsData("flight_params_arr", searchCommand.getAirportArr().getUniqueCode());
                        }
                    });

                    airportDep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            // The direction's name is the result key, which matches the DEPARTURE
                            // and ARRIVAL branches in onFragmentResult.
                            AirportSearchFragment f = AirportSearchFragment.newInstance(searchCommand.getAirportDep(), FlightItem.DirectionMode.DEPARTURE.name());
                            addFragment(f, true);
                        }
                    });

                    airportArr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            AirportSearchFragment f = AirportSearchFragment.newInstance(searchCommand.getAirportArr(), FlightItem.DirectionMode.ARRIVAL.name());
                            addFragment(f, true);
                        }
                    });

                    dateByRoute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            // The picker range is the route window the search checks: today
                            // minus 5 days to today plus 1 day plus 11 months.
                            Calendar minCal = (Calendar) Calendar.getInstance().clone();
                            Calendar maxCal = (Calendar) Calendar.getInstance().clone();
                            minCal.add(Calendar.DAY_OF_MONTH, -ALLOWED_DAYS_PAST_BY_ROUTE);
                            maxCal.add(Calendar.DAY_OF_MONTH, ALLOWED_DAYS_FUTURE_BY_ROUTE); // tomorrow (+1)
                            maxCal.add(Calendar.MONTH, ALLOWED_MONTHS_FUTURE_BY_NUMBER); // a choose a search month ahead (+11 - maximum year).

                            Calendar now = Calendar.getInstance();
                            // The picker opens on the currently chosen departure date.
                            now.setTimeInMillis(SearchFlightActivity.this.dateByRoute.getTime());

                            final DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.YEAR, year);
                                            cal.set(Calendar.MONTH, monthOfYear);
                                            cal.set(Calendar.DATE, dayOfMonth);
                                            SearchFlightActivity.this.dateByRoute = cal.getTime();
                                            SearchFrightViewPagerAdapter.this.refreshDateByRoute();
                                            UserPreferences.saveParamsData("flight_params_date_by_route", dateFormat.format(SearchFlightActivity.this.dateByRoute));

                                            // Keeps the return date from falling before the
                                            // departure. If the new departure passes it, the
                                            // return moves to the same day: changing the departure
                                            // to 20/06 with a return of 18/06 makes the return
                                            // 20/06.
                                            if (SearchFlightActivity.this.dateByRouteReturn != null && SearchFlightActivity.this.dateByRouteReturn.before(SearchFlightActivity.this.dateByRoute)) {
                                                SearchFlightActivity.this.dateByRouteReturn = cal.getTime();
                                                SearchFrightViewPagerAdapter.this.refreshDateByRouteReturn();
                                                UserPreferences.saveParamsData("flight_params_date_by_route_return", dateFormat.format(SearchFlightActivity.this.dateByRouteReturn));
                                            }
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );

                            dpd.setTimeZone(dateFormat.getTimeZone());
                            dpd.setVersion(DatePickerDialog.Version.VERSION_1);
                            dpd.setMinDate(minCal);
                            dpd.setMaxDate(maxCal);
                            dpd.setAccentColor(ContextCompat.getColor(SearchFlightActivity.this, R.color.deep_sky_blue));
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                    refreshDateByRoute();

                    dateByRouteReturn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!enabled) {
                                return;
                            }
                            // The earliest return is the chosen departure date itself. The latest
                            // is today plus one day plus 11 months, the end of the route window.
                            Calendar minCal = (Calendar) Calendar.getInstance().clone();
                            Calendar maxCal = (Calendar) Calendar.getInstance().clone();
                            // The return date cannot be before the departure date
                            minCal.setTime(SearchFlightActivity.this.dateByRoute);
                            maxCal.add(Calendar.DAY_OF_MONTH, 1); // tomorrow (+1)
                            maxCal.add(Calendar.MONTH, 11);

                            Calendar now = Calendar.getInstance();
                            // With no return date yet, the picker opens on today.
                            if (SearchFlightActivity.this.dateByRouteReturn != null)
                                now.setTimeInMillis(SearchFlightActivity.this.dateByRouteReturn.getTime());

                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.YEAR, year);
                                            cal.set(Calendar.MONTH, monthOfYear);
                                            cal.set(Calendar.DATE, dayOfMonth);
                                            SearchFlightActivity.this.dateByRouteReturn = cal.getTime();
                                            SearchFrightViewPagerAdapter.this.refreshDateByRouteReturn();
                                            UserPreferences.saveParamsData("flight_params_date_by_route_return", dateFormat.format(SearchFlightActivity.this.dateByRouteReturn));
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );

                            dpd.setTimeZone(dateFormat.getTimeZone());
                            dpd.setVersion(DatePickerDialog.Version.VERSION_1);
                            dpd.setMinDate(minCal);
                            dpd.setMaxDate(maxCal);
                            dpd.setAccentColor(ContextCompat.getColor(SearchFlightActivity.this, R.color.deep_sky_blue));
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                    refreshDateByRouteReturn();

                    setAirport(SearchField.DEP, searchCommand.getAirportDep());
                    setAirport(SearchField.ARR, searchCommand.getAirportArr());
                    break;
            }

            // Checks the page's required fields and the chosen departure against the page's
            // window, fills the command's dates and planned flag, then starts the search. Any
            // failure returns early, and when the search starts, the loading indicator disables
            // the pages.
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!enabled) {
                        return;
                    }
                    if (!WebData.isNetworkAvailable()) {
                        Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Upper bound of the allowed departure date, starting at the end of today
                    Calendar maxCal = (Calendar) Calendar.getInstance().clone();
                    // maxCal starts at 23:59:59.000 today and minCal at 00:00:00.000 today; each
                    // branch then widens them by the page's window.
                    maxCal.set(Calendar.HOUR_OF_DAY, 23);
                    maxCal.set(Calendar.MINUTE, 59);
                    maxCal.set(Calendar.SECOND, 59);
                    maxCal.set(Calendar.MILLISECOND, 0);

                    // Lower bound of the allowed departure date, starting at the beginning of today
                    Calendar minCal = (Calendar) Calendar.getInstance().clone();
                    minCal.set(Calendar.HOUR_OF_DAY, 0);
                    minCal.set(Calendar.MINUTE, 0);
                    minCal.set(Calendar.SECOND, 0);
                    minCal.set(Calendar.MILLISECOND, 0);
                    switch (position) {
                        case SEARCH_BY_NUMBER:
                            // The typed number is committed first, so the checks and the command
                            // see it. Both checks run before either failure returns.
                            fillFlightNumber(SearchFrightViewPagerAdapter.this.flightNumber, numbers);
                            boolean airlineResult = SearchFrightViewPagerAdapter.this.airline.check();
                            boolean numberResult = SearchFrightViewPagerAdapter.this.flightNumber.check();
                            if (!airlineResult || !numberResult) {
                                return;
                            }
                            //Search by number max possible flight date is 8 days forward
                            maxCal.add(Calendar.DAY_OF_MONTH, ALLOWED_DAYS_FUTURE_BY_NUMBER);
                            //Max date is available range till 11 months forward from now
                            maxCal.add(Calendar.MONTH, ALLOWED_MONTHS_FUTURE_BY_NUMBER);
                            minCal.add(Calendar.DAY_OF_MONTH, -ALLOWED_DAYS_PAST_BY_NUMBER);
                            // A number search has no return date, so any earlier route return on
                            // the command is cleared.
                            searchCommand.setActualDep(SearchFlightActivity.this.dateByNumber);
                            searchCommand.setActualArr(null);
                            break;
                        case SEARCH_BY_ROUTE:
                            // Both airports are checked before either failure returns. The route
                            // return date may be null and is passed to the command as it is.
                            boolean arrivalResult = SearchFrightViewPagerAdapter.this.airportArr.check();
                            boolean departureResult = SearchFrightViewPagerAdapter.this.airportDep.check();
                            if (!arrivalResult || !departureResult) {
                                return;
                            }
                            maxCal.add(Calendar.DAY_OF_MONTH, ALLOWED_DAYS_FUTURE_BY_ROUTE);
                            maxCal.add(Calendar.MONTH, ALLOWED_MONTHS_FUTURE_BY_NUMBER);
                            minCal.add(Calendar.DAY_OF_MONTH, -ALLOWED_DAYS_PAST_BY_ROUTE);
                            searchCommand.setActualDep(SearchFlightActivity.this.dateByRoute);
                            searchCommand.setActualArr(SearchFlightActivity.this.dateByRouteReturn);
                            break;
                    }

                    // Example for 10 March: a number search allows 3 March 00:00 through 18
                    // February of the next year at 23:59:59, and a route search allows 5 March
                    // 00:00 through 11 February at 23:59:59. A departure outside the window shows
                    // the failure toast and searches nothing.
                    if (searchCommand.getActualDep().getTime() > maxCal.getTimeInMillis() || searchCommand.getActualDep().getTime() < minCal.getTimeInMillis()) {
                        Toast.makeText(SearchFlightActivity.this, R.string.search_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Taking back the 11 months leaves the short-range end: 18 March at 23:59:59
                    // for a number search on 10 March, 11 March for a route search. A departure
                    // after that, such as 25 March, is marked planned.
                    maxCal.add(Calendar.MONTH, -11);
                    searchCommand.planned = !(searchCommand.getActualDep().getTime() <= maxCal.getTimeInMillis());

                    // Old results are cleared first, and the current pager page is passed as the
                    // search type. A false return means nothing started, so the indicator stays
                    // off and the failure toast shows.
                    searchHelper.clearAll();
                    if (searchHelper.search(searchCommand, viewPager.getCurrentItem(), flightCallback)) {
                        startLoadIndicator();
                    } else {
                        Toast.makeText(SearchFlightActivity.this, R.string.search_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // The tab titles are set again after every data change.
            super.notifyDataSetChanged();
            tabLayout.getTabAt(SEARCH_BY_NUMBER).setText(R.string.by_number);
            tabLayout.getTabAt(SEARCH_BY_ROUTE).setText(R.string.by_route);
        }

        /**
         * Shows the command's number, or a blank when it is empty. It does nothing until the
         * number page exists.
         */
        public void setFlightNumber() {
            if (searchCommand != null && flightNumber != null)
                flightNumber.setText(TextUtils.isEmpty(searchCommand.getFlightNumber()) ? "" : searchCommand.getFlightNumber());
        }

        /**
         * A null airport leaves the item unchanged, while an airport with an empty code blanks it,
         * which is how a reset clears the display. Otherwise the item shows the name with its
         * code.
         */
        public void setAirport(SearchField type, AirportItem airport) {
            if (searchCommand != null && airport != null) {
                if (type == SearchField.DEP && airportDep != null)
                    airportDep.setText(TextUtils.isEmpty(airport.code) ? "" : airport.getNameWithCode());
                if (type == SearchField.ARR && airportArr != null)
                    airportArr.setText(TextUtils.isEmpty(airport.code) ? "" : airport.getNameWithCode());
            }
        }

        /**
         * Shows the airline's name with its code, or a blank when there is no airline or its code
         * is empty.
         */
        public void setAirline() {
            if (searchCommand != null && airline != null)
                airline.setText((searchCommand.getAirline() != null && !TextUtils.isEmpty(searchCommand.getAirline().code)) ? searchCommand.getAirline().getNameWithCode() : "");
        }


        /**
         * Dates are shown in the device locale's long date style but saved as dd/MM/yyyy. A null
         * return date shows as a blank.
         */
        public final void refreshDateByRouteReturn() {
            if (searchCommand != null && dateByRouteReturn != null) {
                if (SearchFlightActivity.this.dateByRouteReturn != null)
                    dateByRouteReturn.setText(DateFormat.getDateInstance(DateFormat.LONG).format(SearchFlightActivity.this.dateByRouteReturn));
                else
                    dateByRouteReturn.setText("");
            }
        }

        public final void refreshDateByRoute() {
            if (searchCommand != null && dateByRoute != null)
                dateByRoute.setText(DateFormat.getDateInstance(DateFormat.LONG).format(SearchFlightActivity.this.dateByRoute));
        }

        public final void refreshDateByNumber() {
            if (searchCommand != null && dateByNumber != null)
                dateByNumber.setText(DateFormat.getDateInstance(DateFormat.LONG).format(SearchFlightActivity.this.dateByNumber));
        }

        /**
         * Called only by the load indicator methods; every listener on both pages reads this flag.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * A single callback for the activity's whole lifetime. Once onCancel has run, which onDestroy
     * triggers, it ignores completions, so no fragment is added to a destroyed activity.
     */
    public FlightCallback flightCallback = new FlightCallback() {

        boolean cancelled = false;

        @Override
        public void onRawFlights() {
        }

        @Override
        public void onDownloadComplete() {
            if (!cancelled) {
                BaseFragment baseFragment = getCurrentFragment();
                // With results in trip mode, it opens the trip flight picker. Otherwise it
                // refreshes an open result fragment, then either jumps straight to the info screen
                // (a number search with exactly one flight) or adds a new result fragment. With no
                // results it shows the failure toast.
                if (!searchHelper.isEmpty(forTrip)) {
                    if (forTrip) {
                        UseFlightSearchFragment flightSearchFragment = UseFlightSearchFragment.newInstance(trip);
                        addFragment(flightSearchFragment, true);
                    } else {
                        if (baseFragment != null && SearchFlightResultFragment.class.getName().equals(baseFragment.getClass().getName())) {
                            baseFragment.onRefresh();
                        }
                        if (searchHelper.searchType == SearchFrightViewPagerAdapter.SEARCH_BY_NUMBER && searchHelper.flightsListOrigin.size() == 1) {
                            ActionsController.startUniversalFlightInfo(SearchFlightActivity.this, searchHelper.flightsListOrigin.get(0));
                        } else {
                            SearchFlightResultFragment f = SearchFlightResultFragment.newInstance(ITEM_SEARCHRESULT_KEY);
                            addFragment(f, true);
                        }
                    }
                } else {
                    Toast.makeText(SearchFlightActivity.this, R.string.search_fail, Toast.LENGTH_SHORT).show();
                }

                // The indicator stops after every completion that is not cancelled, whether
                // results were found or not, which re-enables the pages.
                stopLoadIndicator();
            }
        }

        @Override
        public void onCancel() {
            // Only set, never cleared, so the callback stays inert for the rest of the activity.
            cancelled = true;
        }
    };
}
