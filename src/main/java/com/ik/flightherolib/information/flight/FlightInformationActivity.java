/*
 * Shows one flight's details in a tabbed screen and keeps that flight up to date as loads finish.
 * The constructor installs FlightLoaderCreator, whose preLoad runs first and may search by
 * callsign (FlightSearchLoadListener, then FlightSearchTask) or fetch the full record
 * (FlightFullLoadListener). FlightDataLoader then fills the shared item from the local database
 * and then from the network, and refreshes tabs and subtitle as progress is reported. The nested
 * classes all read and write the activity's item, flightItem, photoList, searchInProgress and
 * dataTask fields. Bus events for GCM updates and comment changes trigger a reload or a fresh
 * comment fetch.
 */
package com.ik.flightherolib.information.flight;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.GcmUpdateChangedEvent;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CommentsListUpdateEvent;
import com.ik.flightherolib.bus.FlightSearchResultClosed;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.info.flights.FlightNotesFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.rest.VirtualRadarRest;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.ik.flightherolib.views.MenuItemCompat;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the base information screen to FlightItem and exposes the seat-map photo list to gallery
 * views through ActivityGalleryBinder.
 */
public class FlightInformationActivity extends AbstactInformationActivity<FlightItem> implements ActivityGalleryBinder {
    /**
     * Intent extra key for a FlightPosition parcelable whose flight record seeds the item's
     * position and status.
     */
    public static final String FLIGHT_POSITION = "FLIGHT_POSITION";
    /**
     * Intent extra key for the callsign; a non-empty callsign makes preLoad search by callsign
     * instead of loading by flight code.
     */
    public static final String CALLSIGN = "CALLSIGN";

    /**
     * Code from the FLIGHT_CODE extra, used to look the flight up locally when no item exists yet.
     */
    public String flightCode;
    public String callsign;
    /**
     * Last result accepted from a callsign search; preLoad reuses it instead of searching again
     * when its callsign matches.
     */
    public FlightItem flightItem;
    /**
     * Seat-map image URLs built in doInBackgroundLocal; a non-empty list is what keeps the seat
     * map tab present in refreshFragments.
     */
    public List<PhotoItem> photoList;
    public FlightPosition flightPosition;
    /**
     * Stays null until the first comment fetch returns, then is replaced as a whole on each fetch.
     */
    public List<CommentWrapper> allComments = null;
    /**
     * The running FlightSearchTask, kept so cancelDataTask can stop it on destroy or before a new
     * search.
     */
    public AsyncTask dataTask;
    /**
     * Set when a callsign search is sent and cleared in FlightSearchTask.onPostExecute, so preLoad
     * does not start a second search meanwhile.
     */
    public boolean searchInProgress = false;

    public FlightInformationActivity() {
        // The loader creator must be set in the constructor, before the base onCreate can use it;
        // it holds this activity for all later loads.
        setDataLoaderCreator(new FlightLoaderCreator(this));
    }

    @Override
    public List<PhotoItem> getPhotoList() {
        return photoList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the code, callsign and position are set before
        // the base class setup runs. Without extras, callsign stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            flightCode = b.getString("FLIGHT_CODE", "");
            callsign = b.getString(CALLSIGN, "");
            flightPosition = b.getParcelable(FLIGHT_POSITION);
        }
        super.onCreate(savedInstanceState);
        BusProvider.register(this);

        // Makes the tab strip span the full width with side margins and equal fixed-width tabs.
        if (tabs != null) {
            int margin = getResources().getDimensionPixelOffset(R.dimen.info_margin);
            // The cast assumes the tab strip sits in an AppBarLayout; AppBarLayout.LayoutParams is
            // a LinearLayout.LayoutParams subtype, so margins can be set on it.
            LinearLayout.LayoutParams lLayoutParams = (AppBarLayout.LayoutParams) tabs.getLayoutParams();
            lLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lLayoutParams.setMargins(margin, 0, margin, 0);
            tabs.setLayoutParams(lLayoutParams);
            tabs.setTabMode(TabLayout.MODE_FIXED);
            tabs.setTabGravity(TabLayout.GRAVITY_FILL);
            tabs.setPadding(0, 0, 0, 0);
            tabs.requestLayout();
        }
        // When the launch targets the comment screen, that screen is opened straight away on top
        // of this one, with the current item as its extra.
        if (!TextUtils.isEmpty(screenName) && screenName.equals(FlightCommentActivity.class.getName())) {
            Intent intent = new Intent(this, FlightCommentActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites_monitore, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Announces that the search result screen closed before unregistering, so this activity
        // gets no more bus events once it is gone.
        BusProvider.post(new FlightSearchResultClosed());
        BusProvider.unregister(this);
        cancelDataTask();

        // Sends a post-load for a command carrying only this screen's callsign, with no listener,
        // so the request strategy can finish its handling of that search after the screen closes.
        FlightSearchCommand searchCommand = new FlightSearchCommand();
        searchCommand.context = FlightInformationActivity.this;
        searchCommand.callsign = callsign;
        MultiRestStrategy.request().postLoad(searchCommand, null);
        super.onDestroy();
    }

    @Subscribe
    public void onFlightsChanged(GcmUpdateChangedEvent event) {
        // A push update starts a full refresh, as if the user had pulled to refresh.
        onRefreshStarted(null);
    }

    @Override
    public void setupTabs() {
        // Builds the first set of tabs. The information tab is always added; map needs Play
        // Services, and notes need a logged-in user. refreshFragments later adds or removes the
        // map, seat map and photo tabs as the data changes.
        addFragment(FlightInformationFragment.newInstance(), R.drawable.tab_icn_info,
                FlightInformationFragment.class.getName(), R.string.flight_info_fragment_information_title);

        if (FlightHeroUtils.checkPlayServices(this)) {
            // The Maps SDK is initialized before the map fragment is created, and only when Play
            // Services is available.
            MapsInitializer.initialize(this);
            addFragment(FlightMapFragment.newInstance(), R.drawable.tab_icn_map, FlightMapFragment.class.getName(),
                    R.string.airport_info_fragment_map_title);
        }
        addFragment(FlightSeatMapFragment.newInstance(0, R.string.flight_info_fragment_seat_map_title, -1), R
                        .drawable.tab_icn_seatmap,
                FlightSeatMapFragment.class.getName(), R.string.flight_info_fragment_seat_map_title);
        addFragment(FlightTicketsPhotosFragment.newInstance(), R.drawable.tab_icn_ticket_photo,
                FlightTicketsPhotosFragment.class.getName(), R.string.flight_info_fragment_photos_title);
        if (GlobalUser.getInstance().isLoggedIn()) {
            addFragment(FlightNotesFragment.newInstance(), R.drawable.tab_icn_notes,
                    FlightNotesFragment.class.getName(), R.string.info_fragment_notes_title);
        }
    }

    @Override
    public void addToFavorites() {
        // Adding and removing run the same FAVOURITE-mode database action on the current item; the
        // menu is rebuilt when it finishes so the icons show the new state.
        DBConcurrent concurrent = new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE);
        concurrent.execute(FlightInformationActivity.this, item, new DBConcurrent.Callback() {
            @Override
            public void onPostExecute() {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void removeFromFavorites() {
        DBConcurrent concurrent = new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE);
        concurrent.execute(FlightInformationActivity.this, item, new DBConcurrent.Callback() {
            @Override
            public void onPostExecute() {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_favorite) {
            // The checked state is set to the opposite of the item's current favourite flag, so it
            // shows the state after the toggle.
            item.setChecked(!this.item.isFav);

            // Adding a flight whose age is at or over the "delete old flights" setting shows a
            // toast naming that setting. Example: with a setting of 3 and a flight aged 5, the
            // toast appears. Any toast already on screen is cancelled first so messages do not
            // queue up.
            if (!this.item.isFav && SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight
                    (this.item) >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
                if (toast != null) {
                    toast.cancel();
                }
                String text = getString(R.string.flight_not_added) + " \"" + getString(R.string
                        .displaying_data_setting_title) + "\"";
                toast = Toast.makeText(FlightHero.getInstance(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (item.getItemId() == R.id.menu_item_monitore) {
            // Monitoring is saved off the main thread; the menu still passes to super for any
            // shared handling.
            item.setChecked(!this.item.isMonitored);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    DBActionsController.setMonitored(FlightInformationActivity.this.item);
                    return null;
                }
            }.execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        // Favourite and monitor actions are only offered for a fully loaded flight. The monitor
        // group shows only for favourites, and the track icon reflects whether the item is
        // monitored.
        if (item != null && FlightHeroUtils.isFlightFull(item)) {
            menu.setGroupVisible(R.id.menu_item_monitore_group, item.isFav);
            MenuItemCompat.setTrackAction(menu, item.isMonitored);
        } else {
            menu.setGroupVisible(R.id.menu_item_favorite_group, false);
            menu.setGroupVisible(R.id.menu_item_monitore_group, false);
        }

        return result;
    }

    public void setComments() {
        CommentItem commentItem = new CommentItem();
        commentItem.objType = CommentItem.FLIGHT;
        commentItem.baseObjCode = item.getFlightName();
        commentItem.lang = "";

        // Comments are fetched under every name the flight is known by: the flight name plus the
        // callsign when they differ, or only the callsign when the name is empty. Example: name
        // "XY12" and callsign "ABC34" give two names; equal values give one.
        List<String> flightNames = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getFlightName())) {
            flightNames.add(item.getFlightName());
            if (!item.getFlightName().equals(callsign)) {
                flightNames.add(callsign);
            }
        } else {
            flightNames.add(callsign);
        }

        com.ik.flightherolib.rest.DataLoader.getCommentsForFlight(flightNames, "",
                new com.ik.flightherolib.rest.DataLoader.AsyncCallback<List<CommentWrapper>>() {
            @Override
            public void onResult(List<CommentWrapper> result) {
                {
                    // The list is rebuilt from scratch on each result, so a later fetch fully
                    // replaces earlier comments. The information tab is then refreshed to show
                    // them if it has been added.
                    allComments = new ArrayList<>();
                    allComments.addAll(result);

                    if (fragmentHelper != null && fragmentHelper.added(FlightInformationFragment.class.getName())) {
                        fragmentHelper.getFragment(FlightInformationFragment.class.getName()).onRefresh();
                    }
                }
            }
        });
    }


    @Subscribe
    public void updateComments(CommentsListUpdateEvent event) {
        // Only comment updates for this flight's code trigger a refetch. The check uses item.code,
        // so item must already be loaded when such an event arrives.
        if (event.code.equals(item.code))
            setComments();
    }

    /**
     * Brings the tab set in line with the current item and photo list: it refreshes the
     * information tab, then adds or removes the map, seat map and photo tabs. It does nothing
     * until the fragment helper exists and holds at least one tab.
     */
    public final void refreshFragments() {
        if (fragmentHelper == null) {
            return;
        }
        if (fragmentHelper.getCount() > 0) {
            if (fragmentHelper.added(FlightInformationFragment.class.getName())) {
                fragmentHelper.getFragment(FlightInformationFragment.class.getName()).onRefresh();
            }
            // The map tab needs at least one point: the flight's own position, or the departure or
            // arrival airport.
            if (item.point == null && item.airportArr.point == null && item.airportDep.point == null) {
                if (fragmentHelper.added(FlightMapFragment.class.getName())) {
                    fragmentHelper.removeFragment(FlightMapFragment.class.getName());
                }
            } else if (!fragmentHelper.added(FlightMapFragment.class.getName())) {
                addFragment(FlightMapFragment.newInstance(), R.drawable.tab_icn_map, FlightMapFragment.class.getName
                        (), R.string.flight_info_fragment_map_title);
            }
            // The seat map tab follows photoList: it is refreshed if present, added if missing, or
            // removed when the list is null or empty.
            if (photoList != null && !photoList.isEmpty()) {
                if (fragmentHelper.added(FlightSeatMapFragment.class.getName())) {
                    fragmentHelper.getFragment(FlightSeatMapFragment.class.getName()).onRefresh();
                } else {
                    addFragment(FlightSeatMapFragment.newInstance(0, R.string
                                    .flight_info_fragment_seat_map_title, -1),
                            R.drawable.tab_icn_seatmap, FlightSeatMapFragment.class.getName(),
                            R.string.flight_info_fragment_seat_map_title);
                }
            } else if (fragmentHelper.added(FlightSeatMapFragment.class.getName())) {
                fragmentHelper.removeFragment(FlightSeatMapFragment.class.getName());
            }
            // The photos tab depends on the flight having a code.
            if (!TextUtils.isEmpty(item.code)) {
                if (!fragmentHelper.added(FlightTicketsPhotosFragment.class.getName())) {
                    addFragment(FlightTicketsPhotosFragment.newInstance(), R.drawable.tab_icn_ticket_photo,
                            FlightTicketsPhotosFragment.class.getName(), R.string
                                    .flight_info_fragment_photos_title);
                }
            } else if (fragmentHelper.added(FlightTicketsPhotosFragment.class.getName())) {
                fragmentHelper.removeFragment(FlightTicketsPhotosFragment.class.getName());
            }
        }
    }

    public final void cancelDataTask() {
        if (dataTask != null) {
            // Cancels with interruption and clears the reference, so a later call is a no-op until
            // a new task is stored.
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    /**
     * Runs a callsign search on a background thread and, on the main thread, either adopts the
     * result as the screen's item or shows an "incomplete flight info" toast. The callback passed
     * in runs on every path except when the activity is finishing, so the waiting load can go on
     * whether or not a flight was found.
     */
    public class FlightSearchTask extends AsyncTask<Void, FlightItem, FlightItem> {
        public Runnable callback;
        public FlightSearchCommand searchCommand;

        public FlightSearchTask(Runnable callback, FlightSearchCommand searchCommand) {
            this.searchCommand = searchCommand;
            this.callback = callback;
        }

        @Override
        public FlightItem doInBackground(Void... v) {
            // Blocking request; it runs only on the AsyncTask worker thread.
            return MultiRestStrategy.request().flightSync(searchCommand);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(FlightItem flightItem) {
            super.onPostExecute(flightItem);

            // The load indicator stops and the in-progress flag clears before the finishing check,
            // so both are reset even when the screen is closing.
            stopLoadIndicator(this);
            searchInProgress = false;

            if (isFinishing()) {
                return;
            }
            if (flightItem != null) {
                // A result is rejected when the current item already has both airport codes and
                // the result's departure or arrival code differs from them. Example: a current
                // route A to B and a result A to C gives a toast, and the item is left unchanged.
                if (!TextUtils.isEmpty(item.airportDep.code) && !TextUtils.isEmpty(item.airportArr.code) && (!flightItem.airportDep.code
                        .equals(item.airportDep.code) || !flightItem.airportArr.code.equals(item.airportArr.code))) {
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources()
                            .getString(R.string.incomplete_flight_info), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();

                    if (callback != null) {
                        callback.run();
                    }
                    return;
                }
                // Both item and flightItem now point at the result, so a later preLoad with the
                // same callsign can reuse it without a new search.
                item = flightItem;
                FlightInformationActivity.this.flightItem = flightItem;
                setSubTitle(item.getCodeNumberPure());

                if (callback != null) {
                    callback.run();
                }
            } else {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString
                        (R.string.incomplete_flight_info), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 150);
                toast.show();

                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Creates the loaders for this screen and runs the pre-load step that decides, before local
     * and network loading, whether to search by callsign, fetch the full record, or go straight
     * on. Every branch must end by running the runnable, either directly or through a listener, so
     * loading can continue.
     */
    public static class FlightLoaderCreator extends AbstactInformationActivity<FlightItem>.DataLoaderCreator {

        public final FlightInformationActivity activity;

        public FlightLoaderCreator(FlightInformationActivity activity) {
            // The qualified super call binds the inner DataLoaderCreator superclass to the given
            // activity, since this static nested class has no enclosing instance of its own.
            activity.super();
            this.activity = activity;
        }

        @Override
        public AbstactInformationActivity<FlightItem>.DataLoader create() {
            return new FlightDataLoader(this);
        }

        @Override
        public void preLoad(final Runnable runnable) {
            if (activity.item != null) {
                // A copy of the item taken before any network load; FlightFullLoadListener puts it
                // back if the item has become null by the time the load ends.
                final FlightItem itemCopy = new FlightItem();
                itemCopy.clone(activity.item);

                if (!TextUtils.isEmpty(activity.callsign)) {
                    if (!activity.searchInProgress) {
                        // Reuses the last search result when its callsign matches,
                        // case-insensitively, and skips the network.
                        if (activity.flightItem != null && activity.flightItem.callsign.equalsIgnoreCase(activity.callsign)) {
                            activity.item = activity.flightItem;
                            activity.setSubTitle(activity.item.getCodeNumberPure());
                            if (runnable != null) {
                                runnable.run();
                            }
                            return;
                        }
                        // Any running search task is cancelled and the old result dropped before a
                        // new search is started.
                        activity.cancelDataTask();
                        activity.flightItem = null;
                        FlightSearchCommand searchCommand = new FlightSearchCommand();
                        searchCommand.context = activity;
                        searchCommand.callsign = activity.callsign;

                        if (!TextUtils.isEmpty(activity.screenName) && activity.screenName.equals
                                (FlightCommentActivity.class.getName())) {
                            // When launched for the comment screen, the search is not limited to
                            // one day.
                            searchCommand.anyDay = true;
                        }
                        // The flag is set before the request so any preLoad that arrives meanwhile
                        // takes no new search.
                        activity.searchInProgress = true;
                        MultiRestStrategy.request().preLoad(searchCommand, new FlightSearchLoadListener(this,
                                searchCommand, runnable));
                    } else if (!activity.searchInProgress && !activity.isFinishing()) {
                        if (activity.toast != null) {
                            activity.toast.cancel();
                            activity.toast = null;
                        }
                        activity.toast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance()
                                .getResources().getString(R.string.incomplete_flight_info), Toast
                                .LENGTH_SHORT);
                        activity.toast.setGravity(Gravity.TOP, 0, 150);
                        activity.toast.show();

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                } else if ((activity.item.status.toLowerCase().startsWith("l") || TextUtils.isEmpty(activity.item.searchUrl)) &&
                        TextUtils.isEmpty(activity.item.infoUrl) && TextUtils.isEmpty(activity.callsign)) {
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    FlightSearchCommand loadFullCommand = new FlightSearchCommand(activity.item);
                    loadFullCommand.context = activity;

                    // Every branch runs the runnable in the end, either here or from
                    // FlightFullLoadListener once the full record is ready.
                    if (TextUtils.isEmpty(activity.item.infoUrl) && TextUtils.isEmpty(activity.callsign) && TextUtils
                            .isEmpty(activity.item.searchUrl)) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    } else {
                        MultiRestStrategy.request().preLoad(loadFullCommand, new FlightFullLoadListener(this,
                                loadFullCommand, itemCopy, runnable));
                    }
                }
            } else {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Fills the shared item in two background steps: first from local storage, then from the
     * network. It then saves the result, refreshes the UI on progress and loads comments at the
     * end.
     */
    public static class FlightDataLoader extends AbstactInformationActivity<FlightItem>.DataLoader {

        public final FlightLoaderCreator creator;

        public FlightDataLoader(FlightLoaderCreator creator) {
            creator.activity.super();
            this.creator = creator;
        }

        @Override
        public void doInBackgroundLocal() {
            // When no item was passed in, the flight is taken from the flight cache by code.
            // Failing that, a new item is made with just the code and filled from the stored
            // flight table, and its favourite flag is set from the database.
            if (creator.activity.item == null && !TextUtils.isEmpty(creator.activity.flightCode)) {
                creator.activity.item = DbFlightCache.select(creator.activity.flightCode);
                if (creator.activity.item == null) {
                    creator.activity.item = new FlightItem();
                    creator.activity.item.code = creator.activity.flightCode;

                    FlightItem oldFlight = StorageHelper.getInstance().getFlightTable().selectFlight(creator.activity.flightCode);
                    if (oldFlight != null) {
                        creator.activity.item.update(oldFlight);
                    }
                }
                DBActionsController.checkIsFavourite(creator.activity.item);
            }
            if (creator.activity.item != null) {
                // When the airline is unknown, the first three callsign characters are used as its
                // ICAO code. If that airline is found and is not custom, the rest becomes the
                // flight number. Example: "ABC123" gives prefix "ABC" and number "123". The length
                // check ensures the three-character substring exists.
                if (TextUtils.isEmpty(creator.activity.item.airline.carrierIcaoCode) && !TextUtils.isEmpty(creator.activity
                        .callsign) && creator.activity.callsign.length() > 2) {
                    creator.activity.item.callsign = creator.activity.callsign;
                    creator.activity.item.airline = DBConnector.getAirlineICAO(creator.activity.callsign.substring(0, 3));
                    if (creator.activity.item.airline != null && !creator.activity.item.airline.isCustom) {
                        creator.activity.item.flightNumber = creator.activity.callsign
                                .substring(3);
                    }
                }
                if (creator.activity.flightPosition != null) {
                    // The passed position's record is copied into a new Position, and any speed
                    // above zero marks the flight as status "E".
                    creator.activity.item.flightRecord = new Position();
                    creator.activity.item.flightRecord.clone(creator.activity.flightPosition.flightRecord);
                    if (creator.activity.item.flightRecord.speedMph > 0) {
                        creator.activity.item.status = "E";
                        FlightItemLocalizator.localizeStatus(creator.activity.item);
                    }
                }
                creator.activity.item.flightStatistic = StorageHelper.getInstance().getFlightStatistic().select
                        (creator.activity.item.code);
                ModelsUtils.updateFlightItemDb(creator.activity.item);
                // Seat-map photos need an aircraft and an airline. For a codeshare with an
                // operator, the operator's code is used instead of the marketing airline's.
                if (creator.activity.item.aircraft != null && (creator.activity.item.airline != null ||
                        (creator.activity.item.isCodeshare && creator.activity.item.operator != null))) {
                    String airlineCode;
                    if (creator.activity.item.isCodeshare && creator.activity.item.operator != null) {
                        airlineCode = creator.activity.item.operator.fCode;
                    } else {
                        airlineCode = creator.activity.item.airline.code;
                    }
                    creator.activity.photoList = Router.getImageAircraftSeatMapUrlList(airlineCode,
                            creator.activity.item.aircraft.code);
                }
            }
        }

        @Override
        public void doInBackgroundNetwork() {
            if (creator.activity.item != null) {
                // A full flight request is made when the item has no info URL, or when it has no
                // search URL and its status does not start with "l". The result is merged only if
                // it is complete, so a partial response does not overwrite stored data.
                if (TextUtils.isEmpty(creator.activity.item.infoUrl) ||
                        (!creator.activity.item.status.toLowerCase().startsWith("l") && TextUtils
                                .isEmpty(creator.activity.item.searchUrl))) {
                    FlightSearchCommand loadFullCommand = new FlightSearchCommand(creator.activity.item);
                    loadFullCommand.context = creator.activity;
                    FlightItem flightItem = MultiRestStrategy.request().flightSync(loadFullCommand);
                    if (FlightHeroUtils.isFlightFull(flightItem)) {
                        creator.activity.item.clone(flightItem);
                    }
                } else {
                    // Otherwise, for any status other than "P", and when a position with a record
                    // was passed in, a fresh position is fetched by callsign and aircraft ICAO.
                    // The trails and thumbnails of the passed position are then carried over to
                    // it.
                    if (!creator.activity.item.status.equalsIgnoreCase("P") && creator.activity.flightPosition != null &&
                            creator.activity.flightPosition.flightRecord != null) {
                        VirtualRadarRest virtualRadarRest = new VirtualRadarRest();
                        creator.activity.item.flightRecord = virtualRadarRest.flightPositionSync(creator.activity.item.getCallsign(), creator.activity.flightPosition.flightRecord
                                .ICAO);
                        if (creator.activity.flightPosition != null) {
                            creator.activity.item.flightRecord.fullTrails = creator.activity.flightPosition.flightRecord.fullTrails;
                            creator.activity.item.flightRecord.thumbNails = creator.activity.flightPosition.flightRecord.thumbNails;
                        }
                    }
                }
                // The update log, flight cache and flight table are written before the status
                // check below, so that status change is not part of these writes.
                StorageHelper.getInstance().getUpdatedLogTable().fillList(creator.activity.item);

                DbFlightCache.insert(creator.activity.item);
                StorageHelper.getInstance().getFlightTable().insert(creator.activity.item);
                // An unknown or empty status is changed to "E" when the position record shows
                // movement: positive speed, positive altitude or non-zero vertical speed.
                if ((creator.activity.item.status.startsWith("U") || TextUtils.isEmpty(creator.activity.item.status))
                        && creator.activity.item.flightRecord != null &&
                        (creator.activity.item.flightRecord.speedMph > 0 || creator.activity.item.flightRecord.altitudeFt > 0 ||
                                creator.activity.item.flightRecord.verVel != 0)) {
                    creator.activity.item.status = "E";
                    FlightItemLocalizator.localizeStatus(creator.activity.item);
                }
                DBActionsController.checkIsFavourite(creator.activity.item);

                // Favourites are also sent to the remote favourites list, and listeners are told
                // the favourites changed.
                if (creator.activity.item.isFav) {
                    com.ik.flightherolib.rest.DataLoader.insertFavFlight(creator.activity.item);
                    BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
                }
                // Records the flight in the recent list.
                DBConcurrent concurrent = new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT);
                concurrent.execute(creator.activity.item);
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (creator.activity.item != null) {
                // Comments are fetched only after both load steps have finished, so they use the
                // final flight name.
                creator.activity.setComments();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // The tabs are rebuilt first, then the subtitle is set. Without a callsign it is
            // always the flight code number. With one, it changes only while it still shows the
            // callsign and a real, non-custom airline has been resolved.
            creator.activity.refreshFragments();
            if (creator.activity.callsign.isEmpty()) {
                creator.activity.setSubTitle(creator.activity.item.getCodeNumberPure());
            } else {
                if (creator.activity.item.airline != null && !creator.activity.item.airline.isEmpty() && !creator.activity.item.airline.isCustom &&
                        creator.activity.getSubTitle().equals(creator.activity.callsign) && !creator.activity.callsign
                        .isEmpty()) {
                    creator.activity.setSubTitle(creator.activity.item.getCodeNumberPure());
                }
            }
        }
    }

    /**
     * Handles the response to a callsign search sent in preLoad. It goes on when the data is
     * valid, or when the request strategy says an empty result should not be repeated; otherwise
     * it does nothing here.
     */
    public static class FlightSearchLoadListener implements MultiRestStrategy.OnLoadListener {

        public final FlightLoaderCreator creator;
        public final FlightSearchCommand command;
        public final Runnable runnable;

        public FlightSearchLoadListener(FlightLoaderCreator creator, FlightSearchCommand command, Runnable runnable) {
            this.creator = creator;
            this.command = command;
            this.runnable = runnable;
        }

        @Override
        public void onLoad(boolean dataIsValid) {
            if (dataIsValid || !MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
                // Finishes the request, then starts FlightSearchTask to read the result, unless
                // the screen is closing. The task is stored in dataTask so it can be cancelled.
                MultiRestStrategy.request().postLoad(command, null);

                if (!creator.activity.isFinishing()) {
                    creator.activity.dataTask = creator.activity.new FlightSearchTask(runnable, command).execute();
                }
            }
        }
    }

    /**
     * Handles the response to a full-record request sent in preLoad. It merges a complete result
     * into the item, restores the pre-load copy if the item is null, finishes the request and runs
     * the runnable.
     */
    public static class FlightFullLoadListener implements MultiRestStrategy.OnLoadListener {

        public final FlightLoaderCreator creator;
        public final FlightSearchCommand command;
        public final FlightItem itemCopy;
        public final Runnable runnable;

        public FlightFullLoadListener(FlightLoaderCreator creator, FlightSearchCommand command, FlightItem itemCopy,
                                      Runnable runnable) {
            this.creator = creator;
            this.command = command;
            this.itemCopy = itemCopy;
            this.runnable = runnable;
        }

        @Override
        public void onLoad(boolean dataIsValid) {
            // The synchronous read runs before the check, because a complete result is enough to
            // continue even when the load reports the data as not valid.
            FlightItem flightItem = MultiRestStrategy.request().flightSync(command);
            // if data is full show it
            if (dataIsValid || FlightHeroUtils.isFlightFull(flightItem) || !MultiRestStrategy.request()
                    .shouldOnEmptyRepeatRequest(command)) {
                if (FlightHeroUtils.isFlightFull(flightItem)) {
                    // cloneAll is used here, while the network loader uses clone, to take in a
                    // complete result.
                    creator.activity.item.cloneAll(flightItem);
                }
                if (creator.activity.item == null) {
                    creator.activity.item = itemCopy;
                }
                // The runnable runs only when this branch is taken, so a response that is not
                // valid, not complete and due to be repeated leaves loading waiting.
                MultiRestStrategy.request().postLoad(command, null);

                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }
}
