/*
 * Lets the user build a flight search from a departure and an arrival airport, an airline, a
 * flight number and a date, then runs it and shows the results. Each criterion is a row in one of
 * two FlightSearchAdapter lists, and every row displays a field of the shared searchCommand.
 * Tapping a row opens a picker fragment over the form. The picker's bundle comes back through
 * onFragmentResult, which updates the command, rebinds the row and saves the value to a
 * preference. At startup SavedParamsLoader restores those preferences on a background thread and
 * rebinds rows through progress updates. The search button hands the command to searchHelper, and
 * its callback opens the result fragment. In trip mode, flights returned by fragments are merged
 * into selectedFlights and set as the activity result.
 */
package com.ik.flightherolib.flightsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.adapters.FlightSearchAdapter;
import com.ik.flightherolib.adapters.FlightSearchAdapter.ItemFlightSearch;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnTripInfoUpdateEvent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.trip.UseFlightSearchFragment;
import com.ik.flightherolib.interfaces.FlightCallback;
import com.ik.flightherolib.interfaces.FragmentActivityBinder;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightItem.DirectionMode;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.search.AirlineSearchFragment;
import com.ik.flightherolib.search.AirportSearchFragment;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.views.PulledView.RefreshListener;
import com.ik.flightherolib.views.draglist.DragProListView;
import com.ik.flightherolib.views.draglist.DragProListView.DropListener;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity for flightSearch management.
 * <br>Add new fragments.
 * <br>
 */

@SuppressLint("SimpleDateFormat")
public class FlightSearchActivity extends BaseFragmentActivity implements FragmentActivityBinder, AdapterView.OnItemClickListener, DropListener {
    /**
     * Row indexes in airportAdapter, matching the order initUI adds departure and arrival;
     * onFragmentResult reads rows at these fixed positions.
     */
    public static final int ITEM_DEPAIRPORT_POSITION = 0;
    public static final int ITEM_ARRAIRPORT_POSITION = 1;
    /**
     * Row indexes in detailAdapter, matching the order initUI adds airline, flight number and
     * date; they overlap the airport indexes because they refer to a different adapter.
     */
    public static final int ITEM_AIRLINE_POSITION = 0;
    public static final int ITEM_FLIGHTNUMBER_POSITION = 1;
    public static final int ITEM_DATE_POSITION = 2;
    /**
     * Keys handed to the picker fragments and compared with the bundle's "ADDITIONAL_KEY" in
     * onFragmentResult to decide which row a result belongs to.
     */
    public static final String ITEM_SEARCHRESULT_KEY = "ITEM_SEARCHRESULT_KEY";
    public static final String ITEM_AIRLINE_KEY = "ITEM_AIRLINE_KEY";
    public static final String ITEM_FLIGHTNUMBER_KEY = "ITEM_FLIGHTNUMBER_KEY";
    public static final String ITEM_DATE_KEY = "ITEM_DATE_KEY";
    /**
     * Intent extra that switches the activity into trip mode, read together with the "trip"
     * parcelable in onCreate.
     */
    public static final String FOR_TRIP = "for_trip";

    public Button searchButton;
    public DragProListView sortList;
    public String titleText;
    public FlightSearchAdapter airportAdapter;
    public ItemFlightSearch departureItem;
    public ItemFlightSearch arrivalItem;
    public FlightSearchAdapter detailAdapter;
    public ItemFlightSearch airlineItem;
    public ItemFlightSearch flightNumberItem;
    public ItemFlightSearch dateItem;
    public ListView filterList;
    public ProgressBar progressBar;
    /**
     * True between startLoadIndicator and stopLoadIndicator; it makes both methods run at most
     * once per search and makes the results menu item show a wait toast.
     */
    public boolean loading = false;
    /**
     * Used both to save the date preference and to parse it back, so the saved value keeps only
     * the day and restores as midnight of that day.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * The most recent SavedParamsLoader; a new loader cancels the previous one in its constructor,
     * and onDestroy and resetSearch cancel and clear it.
     */
    public AsyncTask<Void, LoadStep, Void> loadTask;
    /**
     * Single mutable search state shared by the UI rows, the background loader and searchHelper;
     * every bind method reads from it.
     */
    public final FlightSearchCommand searchCommand = new FlightSearchCommand();
    public View helpView;
    /**
     * Flights collected in trip mode, kept unique by getUniqueCode and returned to the caller as
     * the "search_result" extra.
     */
    public List<FlightItem> selectedFlights = new ArrayList<>();
    public FlightSearchHelper searchHelper = new FlightSearchHelper();
    public boolean forTrip;
    public TripItem trip;

    /**
     * Tells onProgressUpdate which field the loader has just restored, so only the matching row is
     * rebound.
     */
    public enum LoadStep {
        ARR, DEP, AIRLINE, NUMBER, DATE
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_flight_search);
        // Bus registration is paired with the unregister in onDestroy and lets update receive
        // OnTripInfoUpdateEvent.
        BusProvider.register(this);

        titleText = getString(R.string.fragment_flight_search);

        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("FlightSearchTask");

        // Without extras, forTrip stays false and trip stays null, so the plain results path is
        // used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            forTrip = extras.getBoolean(FOR_TRIP);
            trip = extras.getParcelable("trip");

            if (forTrip) {
                getToolbar().setNavigationIcon(R.drawable.icn_white_close);
            }
        }

        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);

        // Stops any running search and the preference loader so neither keeps working after the
        // activity is gone; cancel(true) may also interrupt the loader's thread.
        searchHelper.stopSearch();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result onto the bus so subscribers can react to it.
        BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);

        // The navigation button first hides the soft keyboard for the focused view and then acts
        // like Back, popping the top picker fragment or closing the activity.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = FlightSearchActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                onBackPressed();
            }
        });
    }

    @Override
    public void addFragment(Fragment fragment, boolean back) {
        // Fragments are added on top of the form rather than replacing it; with back set, Back
        // removes them and the back stack listener in initUI restores the title.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_info_content, fragment);
        if (back) {
            ft.addToBackStack(null);
        }
        // Allowing state loss lets the commit run even after the activity state is saved, for
        // example from the search callback; such a transaction can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void drop(int from, int to) {
        if (from != to && searchCommand != null) {
            AirportItem temp = searchCommand.getAirportDep();
            searchCommand.setAirportDep(searchCommand.getAirportArr());
            searchCommand.setAirportArr(temp);
            ItemFlightSearch his = (ItemFlightSearch) airportAdapter.getItem(from);
            ItemFlightSearch mine = (ItemFlightSearch) airportAdapter.getItem(to);
            String hisName = his.getText();
            String myName = mine.getText();
            String hisFlag = his.getImageAdditional();
            String myFlag = mine.getImageAdditional();
            his.setText(myName);
            mine.setText(hisName);
            his.setImageAdditional(myFlag);
            mine.setImageAdditional(hisFlag);
            airportAdapter.notifyDataSetChanged();

            // Both codes are saved after the swap so that SavedParamsLoader restores the swapped
            // order next time.
            UserPreferences.saveParamsData("flight_params_dep", searchCommand.getAirportDep().code);
            UserPreferences.saveParamsData("flight_params_arr", searchCommand.getAirportArr().code);
        }
    }

    /**
     * Top fragment in the content container, or null when only the search form is visible; menu
     * visibility and the search callback both branch on it.
     */
    public final BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_info_content);
    }

    /**
     * Returns the live list itself, so callers see and can change later merges.
     */
    public List<FlightItem> getSelected() {
        return selectedFlights;
    }

    public final void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);

        detailAdapter = new FlightSearchAdapter(this);
        airportAdapter = new FlightSearchAdapter(this);

        filterList = (ListView) findViewById(R.id.filter_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer holding the search button is inflated without a parent and added as
        // non-selectable, so taps on it never reach onItemClick.
        LinearLayout footerButton = (LinearLayout) inflater.inflate(R.layout.activity_flight_search_footer, null);
        filterList.addFooterView(footerButton, null, false);
        filterList.setOnItemClickListener(this);

        helpView = findViewById(R.id.search_help);
        searchButton = (Button) footerButton.findViewById(R.id.search_button);
        sortList = (DragProListView) findViewById(R.id.list_sort);
        sortList.setOnItemClickListener(this);
        sortList.setDropListener(this);

        // Each row's RefreshListener clears the matching command field and empties its preference,
        // so a cleared value is not restored on the next launch.
        departureItem = new ItemFlightSearch(R.string.departure, R.drawable.ic_departure_airport, true, new RefreshListener() {

            @Override
            public void needRefresh(View view) {
                searchCommand.getAirportDep().clear();
                UserPreferences.saveParamsData("flight_params_dep", "");
                showHelp();
            }
        });

        // Binds whatever the fresh command holds; SavedParamsLoader fills in saved values later.
        bindAirportTo(departureItem, searchCommand.getAirportDep());
        airportAdapter.addItem(departureItem);

        arrivalItem = new ItemFlightSearch(R.string.arrival, R.drawable.ic_arrival_airport, true, new RefreshListener() {
            @Override
            public void needRefresh(View view) {
                searchCommand.getAirportArr().clear();
                UserPreferences.saveParamsData("flight_params_arr", "");
                showHelp();
            }
        });

        bindAirportTo(arrivalItem, searchCommand.getAirportArr());
        airportAdapter.addItem(arrivalItem);

        airlineItem = new ItemFlightSearch(R.string.airline, R.drawable.ic_airline, false, new RefreshListener() {

            @Override
            public void needRefresh(View view) {
                searchCommand.getAirline().clear();
                UserPreferences.saveParamsData("flight_params_aircompany", "");
                showHelp();
            }
        });
        bindAirline(airlineItem);
        detailAdapter.addItem(airlineItem);

        flightNumberItem = new ItemFlightSearch(R.string.flightnumber, R.drawable.ic_flight, false, new RefreshListener() {

            @Override
            public void needRefresh(View view) {
                searchCommand.setFlightNumber("");
                UserPreferences.saveParamsData("fligth_params_flight", "");
                showHelp();
            }
        });
        bindFlightNumber(flightNumberItem);
        detailAdapter.addItem(flightNumberItem);

        // The date is never empty: clearing resets it to now and rebinds right away, while the
        // empty preference makes the loader use the current time next launch.
        dateItem = new ItemFlightSearch(R.string.date, R.drawable.ic_date, false, new RefreshListener() {

            @Override
            public void needRefresh(View view) {
                searchCommand.setActualDep(Calendar.getInstance().getTime());

                bindDate(dateItem);
                UserPreferences.saveParamsData("flight_params_date", "");
                showHelp();
            }
        });
        bindDate(dateItem);
        detailAdapter.addItem(dateItem);

        sortList.setAdapter(airportAdapter);
        filterList.setAdapter(detailAdapter);

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the search is refused with a toast before any state changes.
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    return;
                }

                // With a full template the date may be up to 13 months ahead; for example a date
                // 14 months away is rejected and falls through to the search_fail toast.
                Date flightSearchLimit;
                if (searchCommand.isSearchTemplateFull()) {
                    Calendar c = (Calendar) Calendar.getInstance().clone();
                    c.add(Calendar.MONTH, 13);
                    flightSearchLimit = c.getTime();
                } else {
                    Calendar c = (Calendar) Calendar.getInstance().clone();
                    c.add(Calendar.DAY_OF_MONTH, 2);
                    flightSearchLimit = c.getTime();
                }

                // Both checks must pass; otherwise, or when search returns false, execution
                // reaches the search_fail toast below.
                if (searchCommand.isSearchTemplateFull()
                        && !searchCommand.getActualDep().after(flightSearchLimit)) {
                    // Previous results and progress are cleared so the new search starts from an
                    // empty helper.
                    searchHelper.clearAll();
                    searchHelper.clearProgress();

                    // Keeps the chosen day but sets its hour to the current hour, minutes
                    // unchanged; for example a restored date at 00:00 searched at 15:40 becomes
                    // 15:00 on that day.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(searchCommand.getActualDep().getTime());
                    c.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    searchCommand.setActualDep(c.getTime());

                    // A true return means the search started; callback.onDownloadComplete later
                    // stops the indicator this starts.
                    if (searchHelper.search(searchCommand, callback)) {
                        startLoadIndicator();
                        return;
                    }
                }

                Toast.makeText(FlightSearchActivity.this, R.string.search_fail, Toast.LENGTH_SHORT).show();
            }
        });

        FlightHeroUtils.setListViewHeightBasedOnChildren(filterList);
        FlightHeroUtils.setListViewHeightBasedOnChildren(sortList);

        // When the last picker fragment is popped, the form title comes back and the menu is
        // rebuilt so the results and reset items reappear.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(titleText);
                    invalidateOptionsMenu();
                }
            }
        });

        // Saved criteria are restored on the thread pool executor so preference and database reads
        // stay off the main thread.
        new SavedParamsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        showHelp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from piling up when the menu is recreated by
        // invalidateOptionsMenu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_flightsearch, menu);
        updateMenuItems(menu);
        return true;
    }

    /**
     * On the bare form, reset is always shown and results only when searchHelper holds data; while
     * a picker or result fragment is on top, both are hidden.
     */
    public final void updateMenuItems(Menu menu) {
        final BaseFragment fragment = getCurrentFragment();

        if (fragment == null) {
            if (searchHelper.isEmpty()) {
                menu.findItem(R.id.menu_flightssearch_result).setVisible(false);
            } else {
                menu.findItem(R.id.menu_flightssearch_result).setVisible(true);
            }

            menu.findItem(R.id.menu_reset_to_default).setVisible(true);
        } else {
            menu.findItem(R.id.menu_flightssearch_result).setVisible(false);
            menu.findItem(R.id.menu_reset_to_default).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_reset_to_default) {
            resetSearch();
            showHelp();
        } else if (item.getItemId() == R.id.menu_flightssearch_result) {
            if (WebData.isNetworkAvailable()) {
                if (loading) {
                    Toast.makeText(this, R.string.waitLoad, Toast.LENGTH_SHORT).show();
                } else {
                    // Reopens the last results by calling the callback directly, which shows the
                    // result fragment or the search_fail toast depending on searchHelper.
                    callback.onDownloadComplete();
                }
            } else {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every menu preparation resets the toolbar title to the form title.
        setTitle(titleText);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only onDownloadComplete acts; onRawFlights and onCancel are empty.
     */
    public FlightCallback callback = new FlightCallback() {
        @Override
        public void onRawFlights() {
        }

        @Override
        public void onDownloadComplete() {
            // When a fragment is already on top, only an exact FlightSearchResultFragment (class
            // names are compared) is refreshed; otherwise the result screen is opened from the
            // form.
            BaseFragment fragment = getCurrentFragment();

            if (fragment != null) {
                if (FlightSearchResultFragment.class.getName().equals(fragment.getClass().getName())) {
                    fragment.onRefresh();
                }
            } else {
                if (!searchHelper.isEmpty()) {
                    // In trip mode the results are shown in UseFlightSearchFragment for the trip
                    // instead of the plain result fragment.
                    if (forTrip) {
                        BaseFragment info = UseFlightSearchFragment.newInstance(trip);
                        addFragment(info, true);
                    } else {
                        FlightSearchResultFragment info = FlightSearchResultFragment.newInstance(ITEM_SEARCHRESULT_KEY);
                        addFragment(info, true);
                    }
                } else {
                    Toast.makeText(FlightSearchActivity.this, R.string.search_fail, Toast.LENGTH_SHORT).show();
                }
            }

            // Reached on every branch, so the form is re-enabled whatever the outcome.
            stopLoadIndicator();
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by their label resource ID rather than position, so this handler
        // serves both lists and still works after drop swaps the airport rows' text.
        if (searchCommand != null) {
            ItemFlightSearch item = (ItemFlightSearch) parent.getItemAtPosition(position);

            if (item.getNameID() == R.string.departure) {
                BaseFragment depAirportFragment = AirportSearchFragment.newInstance(searchCommand.getAirportDep(), DirectionMode.DEPARTURE.name());
                addFragment(depAirportFragment, true);
            } else if (item.getNameID() == R.string.arrival) {
                BaseFragment arrAirportFragment = AirportSearchFragment.newInstance(searchCommand.getAirportArr(), DirectionMode.ARRIVAL.name());
                addFragment(arrAirportFragment, true);
            } else if (item.getNameID() == R.string.airline) {
                BaseFragment airlineFragment = AirlineSearchFragment.newInstance(searchCommand.getAirline(), ITEM_AIRLINE_KEY);
                addFragment(airlineFragment, true);
            } else if (item.getNameID() == R.string.flightnumber) {
                // An empty flight number is passed as "" to the number picker.
                BaseFragment fragmentFN = FlightSearchNumberFragment.newInstance(Validator.getDefaultIfEmpty(searchCommand.getFlightNumber(), ""), ITEM_FLIGHTNUMBER_KEY);
                addFragment(fragmentFN, true);
            } else if (item.getNameID() == R.string.date) {
                // The date picker gets the current date and the same 13-month upper bound that the
                // search button applies to a full template.
                Calendar c = (Calendar) Calendar.getInstance().clone();
                c.add(Calendar.MONTH, 13);
                Date flightSearchLimit = c.getTime();

                BaseFragment fragmentDate = FlightSearchDateFragment.newInstance(searchCommand.getActualDep(), flightSearchLimit, ITEM_DATE_KEY);
                addFragment(fragmentDate, true);
            }
        }
    }

    /**
     * Nothing in this activity hides the help view again; this only makes it visible.
     */
    public final void showHelp() {
        helpView.setVisibility(View.VISIBLE);
    }

    /**
     * An airport without a code blanks both text and flag. Otherwise the row shows name with code
     * and a country flag path when logoFilename is set. A null airport leaves the row untouched,
     * which happens when the database returns no airport for a saved code.
     */
    public final void bindAirportTo(ItemFlightSearch item, AirportItem airport) {
        if (searchCommand == null || airport == null) return;

        if (TextUtils.isEmpty(airport.code)) {
            item.setText("");
            item.setImageAdditional("");
        } else {
            item.setText(airport.getNameWithCode());

            if (TextUtils.isEmpty(airport.logoFilename)) {
                item.setImageAdditional("");
            } else {
                item.setImageAdditional(Router.getAssetsCountryFlagPath(airport.logoFilename));
            }
        }

        airportAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors bindAirportTo for the airline row, using the airline logo path instead of a country
     * flag, and refreshes detailAdapter.
     */
    public final void bindAirline(ItemFlightSearch item) {
        if (searchCommand == null) return;

        if (searchCommand.getAirline() != null && !TextUtils.isEmpty(searchCommand.getAirline().code)) {
            item.setText(searchCommand.getAirline().getNameWithCode());
            if (!TextUtils.isEmpty(searchCommand.getAirline().logoFilename)) {
                item.setImageAdditional(Router.getAssetsAirlinesLogoPath(searchCommand.getAirline().logoFilename));
            } else {
                item.setImageAdditional("");
            }
        } else {
            item.setText("");
            item.setImageAdditional("");
        }

        detailAdapter.notifyDataSetChanged();
    }

    /**
     * An empty or null flight number shows as a blank row.
     */
    public final void bindFlightNumber(ItemFlightSearch item) {
        if (searchCommand == null) return;

        if (TextUtils.isEmpty(searchCommand.getFlightNumber())) {
            item.setText("");
        } else {
            item.setText(searchCommand.getFlightNumber());
        }

        detailAdapter.notifyDataSetChanged();
    }

    /**
     * The year is shown only when the date is outside the current year; for example a date next
     * year uses DATE_LONG_FORMAT, while one this year uses the yearless long format.
     */
    public final void bindDate(ItemFlightSearch item) {
        if (searchCommand != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(searchCommand.getActualDep());
            String defFormatValue = LightConvertor.getDateLongInstanceWithoutYear().format(searchCommand.getActualDep());
            item.setText(c.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ? LightConvertor.DATE_LONG_FORMAT.format(searchCommand.getActualDep()) : defFormatValue);

            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disables both lists and the search button so no criterion can change while a search runs;
     * stopLoadIndicator undoes each call.
     */
    public void startLoadIndicator() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(ProgressBar.VISIBLE);

            // Disabled all
            filterList.setEnabled(false);
            sortList.setEnabled(false);
            searchButton.setEnabled(false);
            filterList.setClickable(false);
            sortList.setClickable(false);
            searchButton.setClickable(false);
        }
    }

    public void stopLoadIndicator() {
        if (loading) {
            loading = false;
            progressBar.setVisibility(ProgressBar.GONE);

            // Enabled all
            filterList.setEnabled(true);
            sortList.setEnabled(true);
            searchButton.setEnabled(true);
            filterList.setClickable(true);
            sortList.setClickable(true);
            searchButton.setClickable(true);
        }
    }

    @Override
    public void onFragmentResult(Bundle b) {
        setTitle(titleText);
        if (searchCommand != null && b != null) {
            ItemFlightSearch item;
            String initiator = b.getString("ADDITIONAL_KEY");

            if (DirectionMode.DEPARTURE.name().equals(initiator) && searchCommand.getAirportDep() != null) {
                item = airportAdapter.getItemAtPosition(ITEM_DEPAIRPORT_POSITION);
                AirportItem departureAirport = searchCommand.getAirportDep();
                departureAirport.setBundleShort(b);
                bindAirportTo(item, departureAirport);
                UserPreferences.saveParamsData("flight_params_dep", departureAirport.code);
            } else if (DirectionMode.ARRIVAL.name().equals(initiator) && searchCommand.getAirportArr() != null) {
                item = airportAdapter.getItemAtPosition(ITEM_ARRAIRPORT_POSITION);
                AirportItem arrivalAirport = searchCommand.getAirportArr();
                arrivalAirport.setBundleShort(b);
                bindAirportTo(item, arrivalAirport);
                UserPreferences.saveParamsData("flight_params_arr", arrivalAirport.code);
            } else if (ITEM_AIRLINE_KEY.equals(initiator)) {
                item = detailAdapter.getItemAtPosition(ITEM_AIRLINE_POSITION);
                searchCommand.getAirline().setBundleShort(b);
                bindAirline(item);
                UserPreferences.saveParamsData("flight_params_aircompany", searchCommand.getAirline().code);
            } else if (ITEM_FLIGHTNUMBER_KEY.equals(initiator)) {
                item = detailAdapter.getItemAtPosition(ITEM_FLIGHTNUMBER_POSITION);
                if (b != null) {
                    // Validator.getDefaultIfEmpty gets the current number as fallback for the
                    // bundle's "FLIGHT_NUMBER".
                    searchCommand.setFlightNumber(Validator.getDefaultIfEmpty(b.getString("FLIGHT_NUMBER"), searchCommand.getFlightNumber()));
                }
                bindFlightNumber(item);
                UserPreferences.saveParamsData("fligth_params_flight", searchCommand.getFlightNumber());
            } else if (ITEM_DATE_KEY.equals(initiator)) {
                item = detailAdapter.getItemAtPosition(ITEM_DATE_POSITION);
                if (b != null) {
                    // A missing "FLIGHT_DATE" falls back to the current departure time, leaving
                    // the date as it was.
                    searchCommand.setActualDep(new Date(b.getLong("FLIGHT_DATE", searchCommand.getActualDep().getTime())));
                }
                bindDate(item);
                // Saved through dateFormat, so only day, month and year survive into the
                // preference.
                UserPreferences.saveParamsData("flight_params_date", dateFormat.format(searchCommand.getActualDep()));
            }

            showHelp();
        }

        // Each returned flight is added unless one with the same unique code is already selected.
        // The result intent then carries the whole accumulated list, and it is set again on every
        // merge.
        if (forTrip && b != null) {
            List<FlightItem> uFlights = b.getParcelableArrayList("search_result");
            if (uFlights != null) {
                for (FlightItem flight : uFlights) {
                    boolean found = false;

                    for (FlightItem sFlight : selectedFlights) {
                        if (flight.getUniqueCode().equals(sFlight.getUniqueCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        selectedFlights.add(flight);
                    }
                }

                Intent intent = new Intent();
                // The cast holds because selectedFlights is created as an ArrayList.
                intent.putParcelableArrayListExtra("search_result", (ArrayList<? extends Parcelable>) selectedFlights);
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * Stops the indicator, the search and the loader before clearing, so a running loader cannot
     * refill fields afterwards. Each row, command field and preference is then emptied. The date
     * is reset to now and saved as today's formatted date rather than an empty string.
     */
    public final void resetSearch() {
        stopLoadIndicator();
        searchHelper.stopSearch();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        departureItem.setImageAdditional("");
        departureItem.setText("");
        if (searchCommand.getAirportDep() != null) {
            searchCommand.getAirportDep().clear();
        }
        UserPreferences.saveParamsData("flight_params_dep", "");

        arrivalItem.setImageAdditional("");
        arrivalItem.setText("");
        if (searchCommand.getAirportArr() != null) {
            searchCommand.getAirportArr().clear();
        }
        UserPreferences.saveParamsData("flight_params_arr", "");

        airlineItem.setImageAdditional("");
        airlineItem.setText("");
        if (searchCommand.getAirline() != null) {
            searchCommand.getAirline().clear();
        }
        UserPreferences.saveParamsData("flight_params_aircompany", "");

        flightNumberItem.setText("");
        searchCommand.setFlightNumber("");
        UserPreferences.saveParamsData("fligth_params_flight", "");

        searchCommand.setActualDep(Calendar.getInstance().getTime());
        bindDate(dateItem);
        UserPreferences.saveParamsData("flight_params_date", dateFormat.format(Calendar.getInstance().getTime()));

        airportAdapter.notifyDataSetChanged();
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the saved search criteria: doInBackground writes them into searchCommand and
     * onProgressUpdate rebinds the matching rows on the main thread.
     */
    public class SavedParamsLoader extends AsyncTask<Void, LoadStep, Void> {

        /**
         * Runs on the creating thread: cancels any earlier loader and registers itself as loadTask
         * so onDestroy and resetSearch can cancel it.
         */
        public SavedParamsLoader() {
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = this;
        }

        /**
         * Reads arrival, departure, airline, flight number and date in that order, checking
         * cancellation between groups, and publishes one LoadStep per restored field.
         */
        @Override
        public Void doInBackground(Void... params) {
            if (isCancelled()) return null;

            String arr = UserPreferences.getParamsData("flight_params_arr");

            if (!TextUtils.isEmpty(arr)) {
                // The database lookup result is stored as is; if it is null, the later bind
                // returns early and the row stays as it was.
                searchCommand.setAirportArr(DBConnector.getAirport(arr));
                publishProgress(LoadStep.ARR);
            }

            String dep = UserPreferences.getParamsData("flight_params_dep");
            if (!TextUtils.isEmpty(dep)) {
                searchCommand.setAirportDep(DBConnector.getAirport(dep));
                publishProgress(LoadStep.DEP);
            }

            if (isCancelled()) return null;

            String airline = UserPreferences.getParamsData("flight_params_aircompany");
            if (!TextUtils.isEmpty(airline)) {
                searchCommand.setAirline(DBConnector.getAirline(airline));
                publishProgress(LoadStep.AIRLINE);
            }

            if (isCancelled()) return null;

            String flightNumber = UserPreferences.getParamsData("fligth_params_flight");
            if (!TextUtils.isEmpty(flightNumber)) {
                searchCommand.setFlightNumber(flightNumber);
                publishProgress(LoadStep.NUMBER);
            }

            if (isCancelled()) return null;

            String date = UserPreferences.getParamsData("flight_params_date");
            // A missing or empty date means now. An unparsable one leaves the date unchanged and
            // publishes no DATE step.
            if (date != null && date.length() > 0) {
                try {
                    searchCommand.setActualDep(dateFormat.parse(date));
                    publishProgress(LoadStep.DATE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                searchCommand.setActualDep(Calendar.getInstance().getTime());
                publishProgress(LoadStep.DATE);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(LoadStep... values) {
            // Each publishProgress call carries exactly one step, so only the first value is read.
            LoadStep step = values[0];

            switch (step) {
                case DEP:
                    bindAirportTo(departureItem, searchCommand.getAirportDep());
                    break;
                case ARR:
                    bindAirportTo(arrivalItem, searchCommand.getAirportArr());
                    break;
                case AIRLINE:
                    bindAirline(airlineItem);
                    break;
                case NUMBER:
                    bindFlightNumber(flightNumberItem);
                    break;
                case DATE:
                    bindDate(dateItem);
                    break;
                default:
                    break;
            }

            // The help view is shown again after every restored field.
            showHelp();
        }
    }

    /**
     * Bus subscriber: when the event's trip has the same serverId as this activity's trip, its
     * name and places are copied into the held trip.
     */
    @Subscribe
    public void update(OnTripInfoUpdateEvent event) {
        // Only relevant when this search was opened for a trip
        if (event.getTrip() == null || trip == null || !event.getTrip().serverId.equals(trip.serverId)) return;

        trip.name = event.getTrip().name;
        trip.setPlaces(event.getTrip().getPlaces());
    }
}
