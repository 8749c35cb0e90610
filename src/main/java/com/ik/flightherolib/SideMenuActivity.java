/*
 * Runs the main screen: a left sliding menu picks which content fragment fills the screen, and a
 * right (secondary) menu lists recent flights, airports or airlines under three toggle tabs.
 * onCreate sets the content view, and the overridden setContentView then attaches the left menu
 * and calls configureSlidingMenu, which looks up the menu items and builds the secondary adapters
 * and tab listeners. Because of that, setContentView has to run before any show method,
 * updateMenuCounts or refreshSecondaryContent, since they use fields filled in there. The chosen
 * left section is stored under "side_menu_left" and the chosen right tab under "side_menu_right",
 * and both are restored on the next start. Checking a tab cancels every running loader and starts
 * the one for that tab, and results arrive through onFlightsLoaded and the progress methods.
 */
package com.ik.flightherolib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher;
import com.google.android.gms.maps.MapsInitializer;
import com.ik.flightherolib.externalservices.tripit.TripitHttpService;
import com.ik.flightherolib.views.SideMenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRegistry;
import unnamed.AirlinesFragment;
import unnamed.AirlinesLoadTask;
import unnamed.AirportsFragment;
import unnamed.AirportsLoadTask;
import unnamed.AirportsMenuAdapter;
import unnamed.AnimatedAdapter;
import unnamed.BackPressHandler;
import unnamed.ColorRes;
import unnamed.ComponentFactory;
import unnamed.ContentChangeObserver;
import unnamed.ContentObserverRegistry;
import unnamed.CounterChangedEvent;
import unnamed.CurrencyFragment;
import unnamed.DataUpdater;
import unnamed.DeviceUtils;
import unnamed.Dimen;
import unnamed.Drawable;
import unnamed.EventDispatcher;
import unnamed.EventHandler;
import unnamed.FavoritesDatabase;
import unnamed.FlightDetailsFragment;
import unnamed.FlightListProvider;
import unnamed.FlightsChangeListener;
import unnamed.FlightsFragment;
import unnamed.FlightsLoadListener;
import unnamed.FlightsMenuAdapter;
import unnamed.FlightsNearFragment;
import unnamed.Id;
import unnamed.Layout;
import unnamed.ListType;
import unnamed.MenuHelper;
import unnamed.MenuSection;
import unnamed.Navigator;
import unnamed.RecentFlightsAdapter;
import unnamed.RecentFlightsManager;
import unnamed.SavedStateHandler;
import unnamed.SessionTracker;
import unnamed.StartupDialog;
import unnamed.StartupTasks;
import unnamed.StateManager;
import unnamed.StringRes;
import unnamed.TicketsDatabase;
import unnamed.TicketsFragment;
import unnamed.Preferences;

/**
 * Main activity of application. It display sliding menu and button that allow to open it.
 * Also allow to show different fragments
 */

public class SideMenuActivity extends SlidingFragmentActivity implements FlightListProvider, SavedStateHandler, FlightsLoadListener {
    public static final String TAG = SideMenuActivity.class.getName();
    /**
     * Set by showFlightInfo and handed out through getFlightList, so it holds the list that the
     * last details screen was opened with. It is null until then.
     */
    private List flightList;

    // UI related stuff
    private SideMenuItem flightsItem, flightsNearItem, airportsItem, airlineItem, ticketsItem, currencyItem;
    /**
     * Looked up in setupSecondaryMenu. The loading flag makes repeated show or hide calls do
     * nothing after the first.
     */
    private ProgressBar progressBar;
    private boolean loading = false;

    // Adapters
    private AirportsMenuAdapter airportsAdapter;
    private RecentFlightsAdapter recentAdapter;
    private FlightsMenuAdapter flightsAdapter;

    // List views
    private ListView secondaryList;

    // Fragments
    final Fragment flightsFragment = new FlightsFragment();
    final Fragment airportsFragment = new AirportsFragment();
    final Fragment airlineFragment = new AirlinesFragment();
    private final Fragment flightsNearFragment = new FlightsNearFragment();
    private final Fragment ticketsFragment = new TicketsFragment();
    private final Fragment currencyFragment = new CurrencyFragment();

    /**
     * The last fragment shown without the back stack. It gets the first chance to handle Back. The
     * cast in showFragment requires such fragments to implement BackPressHandler.
     */
    private BackPressHandler currentFragment;

    /**
     * Defaults to FLIGHTS and is replaced in onCreate by the saved section, if one was stored.
     */
    MenuSection selectedMenu = MenuSection.FLIGHTS;
    // Loaders
    private AsyncTask airportLoader;
    /**
     * Kept so that cancelLoaders can stop a running load before another one starts.
     */
    private AsyncTask airlineLoader;
    // Wrappers
    private AnimatedAdapter flightsWrapper;
    private AnimatedAdapter airportsWrapper;
    /**
     * Created on the first onFlightsLoaded, so it stays null until recent flights have loaded
     * once. The change listener in onCreate checks for that.
     */
    AnimatedAdapter recentWrapper;

    // Menu buttons
    ToggleButton airlinesTab, flightsTab, airportsTab;

    /**
     * Driven through init, resume, pause and destroy from the matching lifecycle methods below.
     */
    private MenuHelper menuHelper;

    /**
     * Static accessors expose the private secondary-menu adapters and list of a given activity.
     * They return null until setupSecondaryMenu has run.
     */
    public static FlightsMenuAdapter getFlightsAdapter(SideMenuActivity activity) {
        return activity.flightsAdapter;
    }

    public static AnimatedAdapter getFlightsWrapper(SideMenuActivity activity) {
        return activity.flightsWrapper;
    }

    public static ListView getSecondaryList(SideMenuActivity activity) {
        return activity.secondaryList;
    }

    public static AirportsMenuAdapter getAirportsAdapter(SideMenuActivity activity) {
        return activity.airportsAdapter;
    }

    public static AnimatedAdapter getAirportsWrapper(SideMenuActivity activity) {
        return activity.airportsWrapper;
    }

    /**
     * Read in onCreate before setContentView, because the adapters built during that call use it.
     */
    private int menuBackgroundColor;

    // Pull to refresh support
    public PullToRefreshAttacher pullToRefreshAttacher;
    private StateManager stateManager;
    private TextView titleView;

    @Override
    public List getFlightList() {
        return flightList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView: configureSlidingMenu, reached from there, passes
        // this color to the adapters.
        menuBackgroundColor = getResources().getColor(ColorRes.side_menu_bg);
        FlightHero.setActive(true);
        stateManager = new StateManager(this);
        menuHelper = ComponentFactory.getInstance().getViewFactory().createMenuHelper();
        menuHelper.init(this);

        // Goes through the overridden setContentView below, which also attaches the left menu and
        // configures both menus.
        setContentView(menuHelper.createContentView(this, Layout.activity_side_menu));
        ViewGroup deviceSpecificView = menuHelper.getContainer(this);
        menuHelper.populate(deviceSpecificView);
        if (FlightHero.isFreeVersion()) {
            menuHelper.populate(deviceSpecificView);
            menuHelper.populate(deviceSpecificView);
        }
        ImageButton menuButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(Id.menu);
        menuButton.setBackgroundResource(Drawable.btn_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setMinimumWidth(getResources().getDimensionPixelSize(Dimen.action_button_width));

        titleView = (TextView) getSupportActionBar().getCustomView().findViewById(Id.title_main);
        SessionTracker.getInstance().start(this);
        DataUpdater.getInstance().update();
        pullToRefreshAttacher = PullToRefreshAttacher.get(this);
        // The stored value is the ordinal written by setSelectedMenu, used here as an index into
        // MenuSection.all(). A value of -1 is treated as nothing saved, which keeps FLIGHTS.
        int menuId = Preferences.getInt("side_menu_left");
        if (menuId != -1) {
            selectedMenu = MenuSection.all()[menuId];
        }
        // The nearby-flights screen is only reachable with Google Maps. Without it a saved
        // FLIGHTSNEAR falls back to FLIGHTS, and its menu item is hidden further down.
        if (selectedMenu == MenuSection.FLIGHTSNEAR && !DeviceUtils.hasGoogleMaps(this)) {
            selectedMenu = MenuSection.FLIGHTS;
        }
        // Each show method gets a null view and stores the section again through setSelectedMenu.
        switch (selectedMenu) {
            case AIRPORTS:
                showAirports(null);
                break;
            case AIRLINES:
                showAirline(null);
                break;
            case FLIGHTSNEAR:
                showFlightsNear(null);
                break;
            case TICKETS:
                showTickets(null);
                break;
            case CURRENCY:
                showCurrency(null);
                break;
            case FLIGHTS:
            default:
                showFlights(null);
        }

        if (StartupDialog.shouldShow(this)) {
            StartupDialog.show(this);
        }
        // This needs the menu items that configureSlidingMenu looked up during setContentView.
        updateMenuCounts();
        if (DeviceUtils.hasGoogleMaps(this)) {
            MapsInitializer.initialize(this);
        } else {
            // Disable nearby flights ...
            findViewById(Id.item_flights_near).setVisibility(View.GONE);
        }

        // If any registration throws, the error is logged and onCreate carries on. The rest of
        // this block is skipped, but the activity is still attached to ActivityRegistry below.
        try {
            ContentObserverRegistry.register(this, new ContentChangeObserver(this, new Handler()));
            StartupTasks.run(this);
            // Redraws the recent-flights list when the manager reports a change. Before the first
            // load there is no wrapper, so nothing happens.
            RecentFlightsManager.getInstance().addChangeListener(new FlightsChangeListener() {
                @Override
                public void onChanged() {
                    if (recentWrapper != null) {
                        recentWrapper.notifyDataSetChanged();
                    }
                }
            });
            // Once recent flights have loaded, TripitHttpService.startIfConnected is called with
            // this activity.
            RecentFlightsManager.getInstance().addLoadListener(new FlightsLoadListener() {
                @Override
                public void onFlightsLoaded() {
                    TripitHttpService.startIfConnected(SideMenuActivity.this);
                }

                @Override
                public void onFlightsLoadFailed() {

                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        ActivityRegistry.getInstance().attach(this);
    }


    /**
     * Reloads the list of whichever right tab is checked and registers for events. The
     * registration is undone in onPause, so counter events only arrive while the activity is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        StartupDialog.shouldShow(this);
        stateManager.update();
        refreshSecondaryContent();
        menuHelper.resume();
        EventDispatcher.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        // The helper is paused and events unregistered before super.onPause, mirroring the order
        // in onResume.
        menuHelper.pause();
        EventDispatcher.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Updates one section's counter from the event, using setMenuValue.
     */
    @EventHandler
    public void onCounterChanged(CounterChangedEvent data) {
        setMenuValue(data.section, data.value);
    }

    /**
     * The indeterminate bar is turned on only on the false-to-true change of loading, so nested
     * calls don't restart it.
     */
    public void showProgress() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    public void hideProgress() {
        if (loading) {
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the sliding menu and restores the checked tab.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The tab states are read before the rebuild, because configureSlidingMenu reassigns the
        // tab fields and their listeners.
        boolean isAirportChecked = airportsTab.isChecked();
        boolean isFlighttChecked = flightsTab.isChecked();
        boolean isAirlineChecked = airlinesTab.isChecked();

        super.onConfigurationChanged(newConfig);
        // Clears StateManager's static state before the menus are configured again.
        StateManager.reset();
        configureSlidingMenu();

        // Restoring a tab with setChecked(true) fires its listener, which saves the tab and starts
        // its load. Only the first checked tab, in the order airports, flights, airlines, is
        // restored.
        if (isAirportChecked) {
            airportsTab.setChecked(true);
        } else if (isFlighttChecked) {
            flightsTab.setChecked(true);
        } else if (isAirlineChecked) {
            airlinesTab.setChecked(true);
        }
    }

    @Override
    public void handleSavedState(Bundle savedInstanceState) {
    }

    /**
     * Both setTitle overloads write to the action bar's custom title view, which onCreate looks
     * up.
     */
    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Opens or closes the sliding menu.
     */
    public void onMenuPressed(View v) {
        this.toggle();
    }

    /**
     * Marks exactly one left-menu item as selected and clears the other five. It then saves the
     * section's ordinal under "side_menu_left", which onCreate reads back as an index.
     */
    private void setSelectedMenu(MenuSection menu) {
        boolean flightSelected = false, flightNearSeleced = false, airportSelected = false, airlineSelected = false, ticketSelected = false, currencySelected = false;
        switch (menu) {
            case FLIGHTS:
                flightSelected = true;
                break;
            case FLIGHTSNEAR:
                flightNearSeleced = true;
                break;
            case AIRPORTS:
                airportSelected = true;
                break;
            case AIRLINES:
                airlineSelected = true;
                break;
            case TICKETS:
                ticketSelected = true;
                break;
            case CURRENCY:
                currencySelected = true;
                break;
        }
        airlineItem.setViewSelected(airlineSelected);
        airportsItem.setViewSelected(airportSelected);
        flightsItem.setViewSelected(flightSelected);
        flightsNearItem.setViewSelected(flightNearSeleced);
        ticketsItem.setViewSelected(ticketSelected);
        currencyItem.setViewSelected(currencySelected);
        selectedMenu = menu;
        Preferences.putInt("side_menu_left", menu.ordinal());
    }

    /**
     * Each section follows the same order. It marks the item, closes the menu, clears the back
     * stack so no details screen stays above, enables sliding and replaces the root fragment.
     */
    public void showFlights(View v) {
        setSelectedMenu(MenuSection.FLIGHTS);
        showContent();
        popBackStack();
        flightsFragment.setHasOptionsMenu(true);
        getSlidingMenu().setSlidingEnabled(true);
        showFragment(flightsFragment, false);
    }

    public void showAirports(View v) {
        setSelectedMenu(MenuSection.AIRPORTS);
        showContent();
        popBackStack();
        airportsFragment.setHasOptionsMenu(true);
        getSlidingMenu().setSlidingEnabled(true);
        showFragment(airportsFragment, false);
    }

    public void showAirline(View v) {
        setSelectedMenu(MenuSection.AIRLINES);
        showContent();
        popBackStack();
        airlineFragment.setHasOptionsMenu(true);
        getSlidingMenu().setSlidingEnabled(true);
        showFragment(airlineFragment, false);
    }

    /**
     * Sliding is switched off here, unlike the other sections, so swipe gestures reach this
     * fragment instead of opening the menu.
     */
    public void showFlightsNear(View v) {
        setSelectedMenu(MenuSection.FLIGHTSNEAR);
        showContent();
        popBackStack();
        flightsNearFragment.setHasOptionsMenu(true);
        getSlidingMenu().setSlidingEnabled(false);
        showFragment(flightsNearFragment, false);
    }

    public void showTickets(View v) {
        setSelectedMenu(MenuSection.TICKETS);
        showContent();
        popBackStack();
        ticketsFragment.setHasOptionsMenu(true);
        getSlidingMenu().setSlidingEnabled(true);
        showFragment(ticketsFragment, false);
    }

    public void showCurrency(View v) {
        setSelectedMenu(MenuSection.CURRENCY);
        showContent();
        popBackStack();
        currencyFragment.setHasOptionsMenu(true);
        getSlidingMenu().setSlidingEnabled(true);
        showFragment(currencyFragment, false);
    }

    /**
     * Stores the list for getFlightList and disables sliding. The details fragment is pushed onto
     * the back stack, so Back returns to the section, and currentFragment keeps pointing at the
     * section fragment.
     */
    public void showFlightInfo(List flightList, int position, int flightsFilterType) {
        this.flightList = flightList;
        showContent();
        getSlidingMenu().setSlidingEnabled(false);
        showFragment(FlightDetailsFragment.newInstance(position, StringRes.flight_info_fragment_photos_title, Integer.MIN_VALUE), true);
    }

    public void showSettings(View v) {
        Navigator.showSettings(this);
    }
    /**
     * Starts AdditionalContentActivity on top of this one.
     */
    public void showAdditionalContent(View view){
        Intent intent = new Intent(this, AdditionalContentActivity.class);
        startActivity(intent);
    }

    public void showDevRoom(View v) {
        Navigator.showDevRoom(this);
    }

    /**
     * Starts TipsActivity on top of this one.
     */
    public void showInfo(View v) {
        Intent intent = new Intent(this, TipsActivity.class);
        startActivity(intent);
    }

    /**
     * Both setContentView overloads attach menu_main as the left menu and configure the menus
     * again. So every content change rebuilds the item and adapter fields.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        setBehindContentView(Layout.menu_main);
        configureSlidingMenu();
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        setBehindContentView(Layout.menu_main);
        configureSlidingMenu();
    }

    /**
     * LEFT_RIGHT mode gives the main menu on the left and the secondary menu on the right, each
     * with its own shadow.
     */
    private void configureSlidingMenu() {
        SlidingMenu menu = getSlidingMenu();
        // Shadows
        menu.setShadowWidthRes(Dimen.shadow_width);
        menu.setShadowDrawable(Drawable.menu_main_shadow);
        menu.setSecondaryMenu(Layout.menu_secondary);
        menu.setSecondaryShadowDrawable(Drawable.menu_secondary_shadow);
        // A scroll scale of 0 keeps the menu still while the content slides over it. The fade
        // degree of 0.55 dims the menu partway as it opens.
        menu.setBehindScrollScale(0);
        menu.setFadeEnabled(true);
        menu.setFadeDegree(0.55f);
        menu.setFadingEdgeLength(40);
        // Fullscreen touch mode lets a swipe anywhere on the content open a menu.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setMode(SlidingMenu.LEFT_RIGHT);

        menu.setBehindOffsetRes(Dimen.menu_offset);
        // These six items are used by setSelectedMenu and setMenuValue.
        flightsItem = (SideMenuItem) menu.findViewById(Id.item_flights);
        flightsNearItem = (SideMenuItem) menu.findViewById(Id.item_flights_near);
        airportsItem = (SideMenuItem) menu.findViewById(Id.item_airports);
        airlineItem = (SideMenuItem) menu.findViewById(Id.item_airline);
        ticketsItem = (SideMenuItem) menu.findViewById(Id.item_tickets);
        currencyItem = (SideMenuItem) menu.findViewById(Id.item_currency);

        setupSecondaryMenu();
    }

    /**
     * Builds the flights and airports adapters, each wrapped in an AnimatedAdapter tied to the one
     * shared secondary list. It also finds the three tabs and wires their listeners along with the
     * right menu's open listener and the menus' close listener.
     */
    private void setupSecondaryMenu() {
        SlidingMenu menu = getSlidingMenu();
        secondaryList = (ListView) menu.findViewById(Id.secondary_list);
        // Flights
        flightsAdapter = new FlightsMenuAdapter(menu.getContext(), new ArrayList(), menuBackgroundColor);
        flightsWrapper = new AnimatedAdapter(flightsAdapter);
        flightsWrapper.setAnimationDelay(DeviceUtils.ANIMATION_DELAY);
        flightsWrapper.setListView(secondaryList);
        // Looked up in the activity's own views, not the menu, unlike the tabs.
        progressBar = (ProgressBar) findViewById(Id.progress_indeterminante);
        flightsTab = (ToggleButton) menu.findViewById(Id.tab_flight);
        airportsTab = (ToggleButton) menu.findViewById(Id.tab_airport);
        // Clears the text for every toggle state, so the tab button shows no label.
        flightsTab.setText(null);
        flightsTab.setTextOff(null);
        flightsTab.setTextOn(null);
        airportsTab.setText(null);
        airportsTab.setTextOff(null);
        airportsTab.setTextOn(null);
        // Airports

        airportsAdapter = new AirportsMenuAdapter(menu.getContext(), new ArrayList(), menuBackgroundColor);
        airportsWrapper = new AnimatedAdapter(airportsAdapter);
        airportsWrapper.setAnimationDelay(DeviceUtils.ANIMATION_DELAY);
        airportsWrapper.setListView(secondaryList);

        airlinesTab = (ToggleButton) menu.findViewById(Id.tab_airlines);
        airlinesTab.setText(null);
        airlinesTab.setTextOff(null);
        airlinesTab.setTextOn(null);

        // Listeners
        flightsTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    Preferences.putInt("side_menu_right", 0);
                    airportsTab.setChecked(false);
                    airlinesTab.setChecked(false);
                    loadFlightsList();
                }
            }
        });
        airportsTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    Preferences.putInt("side_menu_right", 1);
                    flightsTab.setChecked(false);
                    airlinesTab.setChecked(false);
                    loadAirportsList();
                }
            }
        });
        airlinesTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferences.putInt("side_menu_right", 2);
                    flightsTab.setChecked(false);
                    airportsTab.setChecked(false);
                    loadAirlinesList();
                }
            }
        });
        // If no tab is checked when the right menu opens, the saved tab is toggled on, which fires
        // its listener and loads it. A saved 1 or -1 (nothing stored) picks airports. If a tab is
        // already checked, its list is reloaded instead.
        menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                if (!airportsTab.isChecked() && !flightsTab.isChecked() && !airlinesTab.isChecked()) {
                    switch (Preferences.getInt("side_menu_right")) {
                        case 0:
                            flightsTab.toggle();
                            break;
                        case 2:
                            airlinesTab.toggle();
                            break;
                        case -1:
                        case 1:
                            airportsTab.toggle();
                            break;
                        default:
                            break;
                    }
                } else {
                    refreshSecondaryContent();
                }
            }
        });
        // On close, the fragment of the current section is told, but only for airports, flights
        // and airlines. The other sections get no call.
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                switch (selectedMenu) {
                    case AIRPORTS:
                        ((AirportsFragment) airportsFragment).onMenuClosed();
                        break;
                    case FLIGHTS:
                        ((FlightsFragment) flightsFragment).onMenuClosed();
                        break;
                    case AIRLINES:
                        ((AirlinesFragment) airlineFragment).onMenuClosed();
                }
            }
        });
    }

    /**
     * Shows progress, then loads the first checked tab in the order airlines, airports, flights.
     * With no tab checked, the progress is hidden again straight away. For flights, the progress
     * is hidden in onFlightsLoaded.
     */
    final void refreshSecondaryContent() {
        showProgress();
        if (airlinesTab.isChecked()) {
            loadAirlinesList();
        } else if (airportsTab.isChecked()) {
            loadAirportsList();
        } else if (flightsTab.isChecked()) {
            loadFlightsList();
        } else {
            hideProgress();
        }
    }

    /**
     * Cancels all three sources before a new load. AsyncTask.cancel(true) also keeps a cancelled
     * task's onPostExecute from running, so an earlier load cannot deliver a stale list.
     */
    private void cancelLoaders() {
        if (airlineLoader != null) airlineLoader.cancel(true);
        if (airportLoader != null) airportLoader.cancel(true);
        RecentFlightsManager.getInstance().cancel();
    }

    final void loadFlightsList() {
        cancelLoaders();
        // The activity is passed as the FlightsLoadListener, so completion arrives in
        // onFlightsLoaded.
        RecentFlightsManager.getInstance().load(this);
    }

    final void loadAirlinesList() {
        cancelLoaders();
        // execute returns the task itself, which is kept so that it can be cancelled later.
        airlineLoader = (new AirlinesLoadTask(this)).execute();
    }

    final void loadAirportsList() {
        cancelLoaders();
        airportLoader = (new AirportsLoadTask(this)).execute();
    }

    private void popBackStack() {
        // Pops the whole back stack at once, including any details fragment, before the caller
        // replaces the root fragment.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * An already added fragment is left alone, so choosing the current section again changes
     * nothing. Only fragments not put on the back stack become currentFragment, so a details
     * screen never takes over Back handling.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (!fragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(Id.fragment_main_content, fragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            } else {
                currentFragment = (BackPressHandler) fragment;
            }
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default Back behavior when there is no root fragment or it returns
        // false.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The recent-flights wrapper is built once over the manager's flights list and only notified
     * after that. It is set as the secondary list's adapter each time, replacing the airports or
     * airlines adapter.
     */
    @Override
    public void onFlightsLoaded() {
        hideProgress();
        if (recentWrapper == null) {
            recentAdapter = new RecentFlightsAdapter(this, ListType.RECENT, RecentFlightsManager.getInstance().flights, null, menuBackgroundColor);
            recentWrapper = new AnimatedAdapter(recentAdapter);
            recentWrapper.setAnimationDelay(DeviceUtils.ANIMATION_DELAY);
            recentWrapper.setListView(secondaryList);
        } else {
            recentWrapper.notifyDataSetChanged();
        }
        secondaryList.setAdapter(recentWrapper);
    }

    @Override
    public void onFlightsLoadFailed() {

    }

    /**
     * Refreshes four counters from the databases. FLIGHTSNEAR is not counted here and only changes
     * through setMenuValue.
     */
    public void updateMenuCounts() {
        setMenuValue(MenuSection.FLIGHTS, FavoritesDatabase.getFlightsCount());
        setMenuValue(MenuSection.AIRPORTS, FavoritesDatabase.getAirportsCount());
        setMenuValue(MenuSection.AIRLINES, FavoritesDatabase.getAirlinesCount());
        setMenuValue(MenuSection.TICKETS, TicketsDatabase.getCount());
    }

    /**
     * Turns the count into text (3 becomes "3") and writes it into the item_value view of the
     * matching menu item.
     */
    public void setMenuValue(MenuSection menu, int value) {
        String menuValue = value + "";
        switch (menu) {
            case TICKETS:
                ((TextView) ticketsItem.findViewById(Id.item_value)).setText(menuValue);
                break;
            case AIRPORTS:
                ((TextView) airportsItem.findViewById(Id.item_value)).setText(menuValue);
                break;
            case AIRLINES:
                ((TextView) airlineItem.findViewById(Id.item_value)).setText(menuValue);
                break;
            case FLIGHTS:
                ((TextView) flightsItem.findViewById(Id.item_value)).setText(menuValue);
                break;
            case FLIGHTSNEAR:
                ((TextView) flightsNearItem.findViewById(Id.item_value)).setText(menuValue);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls SessionTracker.stop for this activity. Its start is called in onCreate.
        SessionTracker.getInstance().stop(this);
    }

    @Override
    public void onDestroy() {
        // Requests a backup and releases what onCreate registered before the activity is torn down
        // by super.onDestroy.
        FlightHeroBackup.requestBackup(FlightHero.getAppContext());
        ContentObserverRegistry.unregister();
        menuHelper.destroy();
        ActivityRegistry.getInstance().detach();
        StartupDialog.dismiss();
        super.onDestroy();
    }

}
