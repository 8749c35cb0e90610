/*
 * Keeps one SQLite database per signed-in user and hands out wrapper objects for its tables. The
 * constructor picks the file name from user preferences, getInstance lazily builds one shared
 * StorageHelper and opens it, and openDatabase takes a writable handle from the nested
 * DatabaseHelper, which creates or upgrades the schema. initTables then wraps that handle in
 * thirty-six table objects that the getters return. Two event-bus handlers retire the shared
 * instance: logout on a LogoutEvent, and update when an authorization finds the open file's name
 * differs from the one built from the stored user id, carrying Wi-Fi points across. Both, like
 * getInstance, hold LOCK.
 */
package com.ik.flightherolib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.OnRecentAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnRecentAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnRecentFlightsUpdateEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.bus.OnTripsUpdateEvent;
import com.ik.flightherolib.database.tables.AirlinesFavoritesTable;
import com.ik.flightherolib.database.tables.AirlinesRecentTable;
import com.ik.flightherolib.database.tables.AirportFavoritesTable;
import com.ik.flightherolib.database.tables.AirportNearestTable;
import com.ik.flightherolib.database.tables.AirportRecentTable;
import com.ik.flightherolib.database.tables.BoardArrivalTable;
import com.ik.flightherolib.database.tables.BoardDepartureTable;
import com.ik.flightherolib.database.tables.BoardFilterTable;
import com.ik.flightherolib.database.tables.BookingTable;
import com.ik.flightherolib.database.tables.CodeshareTable;
import com.ik.flightherolib.database.tables.CommentTable;
import com.ik.flightherolib.database.tables.CurrencyTable;
import com.ik.flightherolib.database.tables.DurationTable;
import com.ik.flightherolib.database.tables.FlightItemCacheTable;
import com.ik.flightherolib.database.tables.FlightItemFavoritesTable;
import com.ik.flightherolib.database.tables.FlightItemRecentTable;
import com.ik.flightherolib.database.tables.FlightItemTable;
import com.ik.flightherolib.database.tables.FlightStatisticTable;
import com.ik.flightherolib.database.tables.FlightTicketTable;
import com.ik.flightherolib.database.tables.FlightTicketsCacheTable;
import com.ik.flightherolib.database.tables.FoursquareCheckinTable;
import com.ik.flightherolib.database.tables.NotesTable;
import com.ik.flightherolib.database.tables.PlaceRecentTable;
import com.ik.flightherolib.database.tables.PlaceTable;
import com.ik.flightherolib.database.tables.RentalCarsSearchParamsTable;
import com.ik.flightherolib.database.tables.SearchCacheTable;
import com.ik.flightherolib.database.tables.ThumbNailsTable;
import com.ik.flightherolib.database.tables.TripItemHolderTable;
import com.ik.flightherolib.database.tables.TripTable;
import com.ik.flightherolib.database.tables.TripitTable;
import com.ik.flightherolib.database.tables.UpdatedLogTable;
import com.ik.flightherolib.database.tables.WeatherCacheTable;
import com.ik.flightherolib.database.tables.WeatherDayTable;
import com.ik.flightherolib.database.tables.WeatherTable;
import com.ik.flightherolib.database.tables.WiFiPasswordTable;
import com.ik.flightherolib.database.tables.WifiPointTable;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.UserPreferences;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The class is final, and every table wrapper and the database handle are public mutable fields.
 * So any code holding the instance can read or replace them directly, besides going through the
 * getters below.
 */
public final class StorageHelper {

    /**
     * Log tag for the SQLiteException handlers in openDatabase and closeDatabase. getName gives
     * the fully qualified class name rather than the simple one.
     */
    public static final String    TAG           = StorageHelper.class.getName();

    /**
     * The shared instance. getInstance creates it, and logout and update set it back to null. In
     * this class every read and write of it happens while holding LOCK.
     */
    public static StorageHelper instance;

    /**
     * Chosen once in the constructor. Its file name fixes which database file this object will
     * ever open, so moving to another user's file takes a new StorageHelper, which is what logout
     * and update arrange by clearing instance.
     */
    public final DatabaseHelper   databaseHelper;
    /**
     * Null until getWritableDatabase succeeds in openDatabase. Every table wrapper captures the
     * handle it was built with, so whenever this field gets a new handle, initTables must run
     * again, and openDatabase does that in the same step.
     */
    public SQLiteDatabase         database;

    /**
     * Base file name. The shared file uses it as is; a per-user file appends an underscore and the
     * tmp_id preference, so with tmp_id "42" the file is "flighthero.db_42". update rebuilds that
     * same string to decide whether a switch is needed.
     */
    public static final String    DATABASE_NAME = "flighthero.db";

    /**
     * The wrapper fields stay null until the first successful openDatabase. Each one is rebuilt
     * over the new handle on every reopen. After closeDatabase they still point at wrappers whose
     * destroy has already run.
     */
    public AirlinesFavoritesTable airlinesFavoritesTable;
    public AirportFavoritesTable  airportsFavoritesTable;
    public FlightItemFavoritesTable   flightsFavoritesTable;
    public AirlinesRecentTable    airlinesRecentTable;
    public AirportRecentTable     airportsRecentTable;
    public AirportNearestTable   airportsNearestTable;
    public FlightItemRecentTable      flightsRecentTable;
    public FlightItemCacheTable       flightCachesTable;
    public FlightItemTable            flightTable;
    public FlightStatisticTable    flightStatisticTable;
    public FlightTicketTable      flightTicketTable;
    public BoardFilterTable       boardFilterTable;
    public BookingTable           bookingTable;
    public FoursquareCheckinTable checkinTable;
    public TripitTable            tripitTable;
    public SearchCacheTable       searchCacheTable;
    public CodeshareTable         codeshareTable;
    public BoardDepartureTable    boardDepartureTable;
    public BoardArrivalTable      boardArrivalTable;
    public WeatherTable           weatherTable;
    public WeatherDayTable        weatherDayTable;
    public WeatherCacheTable      weatherCacheTable;
    public FlightTicketsCacheTable    flightTicketsCacheTable;
    public RentalCarsSearchParamsTable rentalCarsSearchParamsTable;
    public NotesTable notesTable;
    public CommentTable commentTable;
    public TripTable tripTable;
    public TripItemHolderTable tripItemHolderTable;
    public PlaceTable placeTable;
    public UpdatedLogTable updatedLogTable;
    public DurationTable durationTable;
    public PlaceRecentTable placeRecentTable;
    public WifiPointTable wifiPointTable;
    public WiFiPasswordTable wifiPasswordTable;
    public ThumbNailsTable thumbNailsTable;
    public CurrencyTable currencyTable;

    /**
     * Guards creation and teardown of the shared instance: getInstance, closeDatabase, logout and
     * update all synchronize on it. Java monitors are reentrant, so update can call closeDatabase
     * and getInstance while already holding it without blocking itself.
     */
    public static final Object    LOCK          = new Object();

    /**
     * Registers with the bus before anything else, so this object receives LogoutEvent and
     * AuthorizationEvent. It does not open the database; getInstance calls openDatabase right
     * after construction.
     */
    public StorageHelper(final Context context) {
        BusProvider.register(this);
        // TextUtils.isEmpty is true for both null and "", so a missing token and an empty token
        // both fall through to the shared file. Only a non-empty token selects a per-user file.
        if (!TextUtils.isEmpty(UserPreferences.getParamsData("tmp_token"))) {
            // The tmp_id value is appended as it stands, without checking it. If the token is set
            // but tmp_id is empty, the name ends in a bare underscore.
            databaseHelper = new DatabaseHelper(context, DATABASE_NAME+"_"+UserPreferences.getParamsData("tmp_id"));
        } else {
            databaseHelper = new DatabaseHelper(context, DATABASE_NAME);
        }
    }

    /**
     * Double-checked creation is avoided: the null test and the assignment happen under the same
     * lock, so concurrent first calls build exactly one helper. The Context passed in is whatever
     * FlightHero.getInstance() returns.
     */
    public static StorageHelper getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new StorageHelper(FlightHero.getInstance());
                // The database is opened only at creation time. Later calls return the same object
                // without reopening, so code that has closed the database must call openDatabase
                // itself. If opening fails, the instance is still stored and returned, with its
                // table fields left null.
                instance.openDatabase();
            }
            return instance;
        }
    }

    /**
     * Builds one fresh wrapper per table over the current database field. The order here carries
     * no dependency among the wrappers that the shown code reveals. openDatabase calls it only
     * after getWritableDatabase has returned a handle. Wrappers made on an earlier open are
     * replaced here, not destroyed; releaseTables is where destroy runs.
     */
    public final void initTables() {
        airlinesFavoritesTable = new AirlinesFavoritesTable(database);
        airlinesRecentTable = new AirlinesRecentTable(database);
        airportsFavoritesTable = new AirportFavoritesTable(database);
        airportsRecentTable = new AirportRecentTable(database);
        airportsNearestTable = new AirportNearestTable(database);
        flightsFavoritesTable = new FlightItemFavoritesTable(database);
        flightTable = new FlightItemTable(database);
        flightsRecentTable = new FlightItemRecentTable(database);
        flightStatisticTable = new FlightStatisticTable(database);
        flightTicketTable = new FlightTicketTable(database);
        boardFilterTable = new BoardFilterTable(database);
        bookingTable = new BookingTable(database);
        checkinTable = new FoursquareCheckinTable(database);
        tripitTable = new TripitTable(database);
        flightCachesTable = new FlightItemCacheTable(database);
        searchCacheTable = new SearchCacheTable(database);
        codeshareTable = new CodeshareTable(database);
        boardDepartureTable = new BoardDepartureTable(database);
        boardArrivalTable = new BoardArrivalTable(database);
        weatherTable = new WeatherTable(database);
        weatherDayTable = new WeatherDayTable(database);
        weatherCacheTable = new WeatherCacheTable(database);
        flightTicketsCacheTable = new FlightTicketsCacheTable(database);
        rentalCarsSearchParamsTable = new RentalCarsSearchParamsTable(database);
        notesTable = new NotesTable(database);
        commentTable = new CommentTable(database);
        tripTable = new TripTable(database);
        tripItemHolderTable = new TripItemHolderTable(database);
        placeTable = new PlaceTable(database);
        updatedLogTable = new UpdatedLogTable(database);
        durationTable = new DurationTable(database);
        placeRecentTable = new PlaceRecentTable(database);
        wifiPointTable = new WifiPointTable(database);
        wifiPasswordTable = new WiFiPasswordTable(database);
        thumbNailsTable = new ThumbNailsTable(database);
        currencyTable = new CurrencyTable(database);
    }

    /**
     * Calls destroy on every wrapper built by initTables. A null field would throw
     * NullPointerException here. closeDatabase reaches this only when database is open, which in
     * this class happens only in openDatabase just before initTables runs.
     */
    public final void releaseTables() {
        airlinesFavoritesTable.destroy();
        airlinesRecentTable.destroy();
        airportsFavoritesTable.destroy();
        airportsRecentTable.destroy();
        airportsNearestTable.destroy();
        flightsFavoritesTable.destroy();
        flightTable.destroy();
        flightsRecentTable.destroy();
        flightStatisticTable.destroy();
        flightTicketTable.destroy();
        boardFilterTable.destroy();
        bookingTable.destroy();
        checkinTable.destroy();
        tripitTable.destroy();
        flightCachesTable.destroy();
        searchCacheTable.destroy();
        codeshareTable.destroy();
        boardDepartureTable.destroy();
        boardArrivalTable.destroy();
        weatherTable.destroy();
        weatherDayTable.destroy();
        weatherCacheTable.destroy();
        flightTicketsCacheTable.destroy();
        rentalCarsSearchParamsTable.destroy();
        notesTable.destroy();
        commentTable.destroy();
        tripTable.destroy();
        tripItemHolderTable.destroy();
        placeTable.destroy();
        updatedLogTable.destroy();
        durationTable.destroy();
        placeRecentTable.destroy();
        wifiPointTable.destroy();
        wifiPasswordTable.destroy();
        thumbNailsTable.destroy();
        currencyTable.destroy();
    }

    /**
     * Does nothing when a handle is already open, so it builds neither a new handle nor new
     * wrappers. getWritableDatabase is where DatabaseHelper's onCreate, onUpgrade and onOpen run.
     * A SQLiteException is logged and swallowed rather than rethrown, so callers learn of failure
     * only through isDataBaseOpened or null wrappers. The method does not take LOCK itself;
     * getInstance and update call it while holding it.
     */
    public final void openDatabase() {
        try {
            // The second condition lets the same StorageHelper reopen after closeDatabase. The
            // field is not nulled on close, but isOpen turns false, so a new handle and new
            // wrappers are made.
            if (database == null || !database.isOpen()) {
                database = databaseHelper.getWritableDatabase();
                initTables();
            }
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage(), e);
            // The exception may come from initTables after a handle was already obtained. Closing
            // it here avoids leaving an open handle behind only partly wrapped.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Closes the SQLiteOpenHelper, which also closes the database it cached. The teardown paths
     * call it after closeDatabase, so both the wrapper cleanup and the helper cleanup run.
     */
    public void close() {
        databaseHelper.close();
    }

    /**
     * Destroys the wrappers before closing the handle, so they release their resources while the
     * database they were built on is still open. The database field keeps its closed handle, so
     * isDataBaseOpened reports false and a later openDatabase reopens.
     */
    public void closeDatabase() {
        synchronized (LOCK) {
            try {
                if (database != null && database.isOpen()) {
                    releaseTables();
                    database.close();
                }
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage(), e);
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * Each getter returns the field as it is at the time of the call. That is null before the
     * first successful open and a destroyed wrapper after closeDatabase. A caller that keeps a
     * wrapper across a user switch keeps using the old file's handle.
     */
    public AirlinesFavoritesTable getAirlinesFavorites() {
        return airlinesFavoritesTable;
    }

    public AirlinesRecentTable getAirlinesRecent() {
        return airlinesRecentTable;
    }

    public AirportFavoritesTable getAirportsFavorites() {
        return airportsFavoritesTable;
    }

    public AirportNearestTable getAirportsNearest() {
        return airportsNearestTable;
    }

    public AirportRecentTable getAirportsRecent() {
        return airportsRecentTable;
    }

    public BoardArrivalTable getBoardArrivalTable() {
        return boardArrivalTable;
    }

    public BoardDepartureTable getBoardDepartureTable() {
        return boardDepartureTable;
    }

    public BoardFilterTable getBoardFilter() {
        return boardFilterTable;
    }

    public BookingTable getBooking() {
        return bookingTable;
    }

    public FoursquareCheckinTable getCheckinTable() {
        return checkinTable;
    }

    public CodeshareTable getCodeshareTable() {
        return codeshareTable;
    }

    public CommentTable getCommentTable() {
        return commentTable;
    }

    public CurrencyTable getCurrencyTable() {
        return currencyTable;
    }

    public DurationTable getDurationTable() {
        return durationTable;
    }

    public FlightItemCacheTable getFlightCaches() {
        return flightCachesTable;
    }

    public FlightStatisticTable getFlightStatistic () {
        return flightStatisticTable;
    }

    public FlightItemTable getFlightTable() {
        return flightTable;
    }

    public FlightTicketTable getFlightTicket() {
        return flightTicketTable;
    }

    public FlightTicketsCacheTable getFlightTicketsCacheTable() {
        return flightTicketsCacheTable;
    }

    public FlightItemFavoritesTable getFlightsFavorites() {
        return flightsFavoritesTable;
    }

    /**
     * Unlike the other getters, this one builds the wrapper on demand when the field is null, over
     * whatever database currently holds. That can be a null handle when no open has succeeded.
     */
    public FlightItemRecentTable getFlightsRecent() {
        if (flightsRecentTable == null) {
            flightsRecentTable = new FlightItemRecentTable(database);
        }
        return flightsRecentTable;
    }

    public NotesTable getNotesTable() {
        return notesTable;
    }

    public PlaceRecentTable getPlaceRecentTable() {
        return placeRecentTable;
    }

    public PlaceTable getPlaceTable() {
        return placeTable;
    }

    public RentalCarsSearchParamsTable getRentalCarsSearchParamsTable() {
        return rentalCarsSearchParamsTable;
    }

    public SearchCacheTable getSearchCache() {
        return searchCacheTable;
    }

    public ThumbNailsTable getThumbNailsTable() {
        return thumbNailsTable;
    }

    public TripItemHolderTable getTripItemHolderTable() {
        return tripItemHolderTable;
    }

    public TripTable getTripTable() {
        return tripTable;
    }

    public TripitTable getTripitTable() {
        return tripitTable;
    }

    public UpdatedLogTable getUpdatedLogTable() {
        return updatedLogTable;
    }

    public WeatherCacheTable getWeatherCacheTable() {
        return weatherCacheTable;
    }

    public WeatherDayTable getWeatherDayTable() {
        return weatherDayTable;
    }

    public WeatherTable getWeatherTable() {
        return weatherTable;
    }

    public WiFiPasswordTable getWifiPasswordTable() {
        return wifiPasswordTable;
    }

    public WifiPointTable getWifiPointTable() {
        return wifiPointTable;
    }

    /**
     * False before the first open, after a failed open, and after closeDatabase. It is the only
     * way this class reports whether openDatabase worked.
     */
    public boolean isDataBaseOpened () {
        return database != null && database.isOpen();
    }

    @Subscribe
    public void logout(final LogoutEvent event) {
        synchronized (LOCK) {
            // The instance is cleared first, inside the lock. A getInstance call blocked on LOCK
            // then builds a new helper instead of receiving this one while it is being closed.
            instance = null;
            try {
                // Any exception from unregistering is printed and ignored, so the database is
                // still closed and the events still posted.
                BusProvider.unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // closeDatabase re-enters LOCK, which is allowed because the monitor is reentrant. Its
            // wrapper cleanup must come before close, which shuts the helper and its cached
            // handle.
            closeDatabase();
            close();
            BusProvider.loadAndPost(new OnFavoriteAirlinesUpdateEvent());
            BusProvider.loadAndPost(new OnFavoriteAirportsUpdateEvent());
            BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
            BusProvider.loadAndPost(new OnRecentAirlinesUpdateEvent());
            BusProvider.loadAndPost(new OnRecentAirportsUpdateEvent());
            BusProvider.loadAndPost(new OnRecentFlightsUpdateEvent());
            BusProvider.loadAndPost(new OnTicketsUpdateEvent());
            BusProvider.loadAndPost(new OnTripsUpdateEvent());
            UserPreferences.clearLastJoinedUpdate();
        }
    }

    /**
     * Unauthorized events return at once. For an authorized one, the name of the file the shared
     * instance has open is compared with the per-user name built from the current tmp_id. On a
     * mismatch the instance is torn down and rebuilt over the new file. Apart from the Wi-Fi
     * points, the old file's rows are left where they are.
     */
    @Subscribe
    public void update(final AuthorizationEvent event) {
        if (!event.isAuthorized) {
            return;
        }
        synchronized (LOCK) {
            StorageHelper helper = instance;
            if (helper != null) {
                // A null handle means no open has succeeded yet, so one is attempted before the
                // path is read. If that attempt fails, database is still null on the next line.
                if (helper.database == null) {
                    openDatabase();
                }
                // Keeps only the last path segment. For ".../databases/flighthero.db_42" that
                // gives "flighthero.db_42". With no slash, lastIndexOf gives -1, the substring
                // starts at 0, and the whole path is kept.
                String dbName = instance.database.getPath().substring(instance.database.getPath().lastIndexOf("/")+1);
                // The expected name is always built with tmp_id, whether or not tmp_token is set.
                // For example, with the shared "flighthero.db" open and tmp_id "42", it is
                // compared with "flighthero.db_42", they differ, and the switch runs.
                if (!dbName.equals(DATABASE_NAME + "_" + UserPreferences.getParamsData("tmp_id"))) {
                    // Wi-Fi points are read before the singleton is cleared and this object is
                    // unregistered. After the update events are posted, they are written back
                    // through the current helper's wifiPointTable.
                    List<WiFiPoint> wifiPoints = getWifiPointTable().selectAll();
                    // From here on the teardown follows the same steps as logout. The difference
                    // is that the unregister call has no catch, so an exception there stops the
                    // switch before the database closes.
                    instance = null;
                    BusProvider.unregister(this);
                    closeDatabase();
                    close();
                    BusProvider.loadAndPost(new OnFavoriteAirlinesUpdateEvent());
                    BusProvider.loadAndPost(new OnFavoriteAirportsUpdateEvent());
                    BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
                    BusProvider.loadAndPost(new OnRecentAirlinesUpdateEvent());
                    BusProvider.loadAndPost(new OnRecentAirportsUpdateEvent());
                    BusProvider.loadAndPost(new OnRecentFlightsUpdateEvent());
                    BusProvider.loadAndPost(new OnTicketsUpdateEvent());
                    BusProvider.loadAndPost(new OnTripsUpdateEvent());
                    // instance is null at this point, so getInstance constructs and opens a new
                    // helper for the current preferences, and the saved points go into that file's
                    // table. In this method they are the only rows copied from the old file to the
                    // new one.
                    getInstance().getWifiPointTable().insertAll(wifiPoints);
                }
            }
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to the StorageHelper that made it. One
     * instance serves one file name. The stored schema version decides whether SQLiteOpenHelper
     * calls onCreate or onUpgrade.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of every existing
         * file. A new change needs both a new "oldVersion <" block at the end of onUpgrade and the
         * same change in onCreate, so that new and upgraded files end up with the same tables.
         */
        private static final int DATABASE_VERSION = 34;

        /**
         * The null factory selects the default cursor factory. A plain dbName such as
         * "flighthero.db_42" names a file in the app's database directory.
         */
        public DatabaseHelper(final Context context, final String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        /**
         * Runs when a file has no stored version yet, and is also called from onUpgrade for files
         * below version 7. Each limit-trigger statement comes right after the table it belongs to,
         * because a trigger can only be created on a table that already exists.
         */
        @Override
        public void onCreate(final SQLiteDatabase dataBase) {
            // UNIQUE ON CONFLICT REPLACE makes inserting an existing code delete the old row and
            // insert the new one. So saving the same airline again refreshes its time and id
            // instead of failing.
            dataBase.execSQL("CREATE TABLE airline_favorite (code TEXT UNIQUE ON CONFLICT REPLACE, airline_id TEXT, time INTEGER NOT NULL)");
            dataBase.execSQL("CREATE TABLE airline_recent (code TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL, IS_CUSTOM BOOLEAN)");
            dataBase.execSQL(AirlinesRecentTable.CREATE_LIMIT_TRIGGER_SQL);
            dataBase.execSQL("CREATE TABLE airport_favorite (code TEXT UNIQUE ON CONFLICT REPLACE, airport_id TEXT, time INTEGER NOT NULL)");
            dataBase.execSQL("CREATE TABLE airport_recent (code TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL, IS_CUSTOM BOOLEAN)");
            dataBase.execSQL(AirportRecentTable.CREATE_LIMIT_TRIGGER_SQL);
            // Here the conflict clause is IGNORE: the first row for an airport_code stays, and a
            // later insert with the same code is silently dropped. A plain insert therefore never
            // updates stored coordinates.
            dataBase.execSQL("CREATE TABLE airport_nearest (airport_code TEXT UNIQUE ON CONFLICT IGNORE, latitude REAL, longitude REAL)");
            dataBase.execSQL("CREATE TABLE airport_weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "airportCode TEXT, date INTEGER NOT NULL DEFAULT 0, " +
                    "maxtempF INTEGER NOT NULL DEFAULT 0,  " +
                    "mintempF INTEGER NOT NULL DEFAULT 0, " +
                    "sunrise TEXT, " +
                    "sunset TEXT," +
                    "moonrise TEXT, " +
                    "moonset TEXT)");
            dataBase.execSQL("CREATE TABLE airport_day_weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "wi_id INTEGER DEFAULT 0, " +
                    "airportCode TEXT, " +
                    "period INTEGER NOT NULL DEFAULT 0, " +
                    "tempF INTEGER NOT NULL DEFAULT 0, " +
                    "windspeedKmph INTEGER NOT NULL DEFAULT 0, " +
                    "winddir16Point TEXT, " +
                    "weatherCode INTEGER NOT NULL DEFAULT 0, " +
                    "weatherDesc TEXT, " +
                    "precipMM REAL NOT NULL DEFAULT 0, " +
                    "humidity TEXT, " +
                    "visibility INTEGER NOT NULL DEFAULT 0,  " +
                    "pressure INTEGER NOT NULL DEFAULT 0, " +
                    "cloudcover INTEGER DEFAULT 0, " +
                    "feelsLikeC INTEGER DEFAULT 0, " +
                    "feelsLikeF INTEGER DEFAULT 0)");

            // The four-column UNIQUE with IGNORE drops exact duplicate codeshare rows without
            // error. fNumber defaults to 0 when an insert leaves it out.
            dataBase.execSQL("CREATE TABLE flight_codeshares (fhid TEXT, fCode TEXT, fNumber TEXT NOT NULL DEFAULT 0, isOperator INTEGER DEFAULT 0, UNIQUE (fhid,fCode,fNumber,isOperator) ON CONFLICT IGNORE)");
            dataBase.execSQL("CREATE TABLE flight_record (fhid INTEGER UNIQUE ON CONFLICT REPLACE, latitude REAL NOT NULL DEFAULT 0, longitude REAL NOT NULL DEFAULT 0, altitudeFt REAL NOT NULL DEFAULT 0, speedMph REAL NOT NULL DEFAULT 0, date INTEGER NOT NULL DEFAULT 0)");
            dataBase.execSQL("CREATE TABLE flight_statistic (fhid TEXT UNIQUE ON CONFLICT REPLACE, observations INTEGER NOT NULL DEFAULT 0, " +
                    "ontime INTEGER NOT NULL DEFAULT 0, " +
                    "late15 INTEGER NOT NULL DEFAULT 0, " +
                    "late30 INTEGER NOT NULL DEFAULT 0, " +
                    "late45 INTEGER NOT NULL DEFAULT 0, " +
                    "cancelled INTEGER NOT NULL DEFAULT 0, " +
                    "diverted INTEGER NOT NULL DEFAULT 0, " +
                    "ontimePercent REAL NOT NULL DEFAULT 0," +
                    "allStars REAL NOT NULL DEFAULT 0, " +
                    "allDelayCumulative REAL NOT NULL DEFAULT 0," +
                    "allOntimeCumulative REAL NOT NULL DEFAULT 0, " +
                    "delayMin INTEGER NOT NULL DEFAULT 0," +
                    "delayMax INTEGER NOT NULL DEFAULT 0, " +
                    "delayMean  REAL  NOT NULL DEFAULT 0) ");
            // The fhid primary key uses REPLACE, so saving a flight again overwrites its whole
            // row. The many TEXT columns marked NOT NULL have no default, so every insert must
            // supply each of them or it fails.
            dataBase.execSQL("CREATE TABLE flight_item (fhid TEXT primary key ON CONFLICT REPLACE, " +
                    "fhidOrigin TEXT NOT NULL, " +
                    "airportArrCode TEXT NOT NULL, " +
                    "airportDepCode TEXT NOT NULL, " +
                    "airportDivertedCode TEXT NOT NULL, " +
                    "airlineCode TEXT NOT NULL, " +
                    "status TEXT NOT NULL, " +
                    "flightNumber TEXT NOT NULL, " +
                    "aircraft TEXT NOT NULL, " +
                    "termDep TEXT NOT NULL, " +
                    "termArr TEXT NOT NULL, " +
                    "gateDep TEXT NOT NULL, " +
                    "gateArr TEXT NOT NULL, " +
                    "baggageClaim TEXT NOT NULL, " +
                    "scheduledDep INTEGER NOT NULL DEFAULT 0, " +
                    "actualDep INTEGER NOT NULL DEFAULT 0, " +
                    "scheduledArr INTEGER NOT NULL DEFAULT 0, " +
                    "actualArr INTEGER NOT NULL DEFAULT 0, " +
                    "totalTime INTEGER NOT NULL DEFAULT 0, " +
                    "isEstimatedDep INTEGER NOT NULL DEFAULT 0, " +
                    "isEstimatedArr INTEGER NOT NULL DEFAULT 0, " +
                    "isActualDep INTEGER NOT NULL DEFAULT 1, " +
                    "isActualArr INTEGER NOT NULL DEFAULT 1, " +
                    "posFRS INTEGER NOT NULL DEFAULT 0, " +
                    "changed INTEGER NOT NULL DEFAULT 0, " +
                    "isCodeshare INTEGER NOT NULL DEFAULT 0, " +
                    "isShort INTEGER NOT NULL DEFAULT 0, " +
                    "isPushSubscribed INTEGER NOT NULL DEFAULT 0, " +
                    "tripit TEXT, " +
                    "actualDepUtc INTEGER DEFAULT 0, " +
                    "actualArrUtc INTEGER DEFAULT 0, " +
                    "tailNumber TEXT, " +
                    "infoUrl TEXT, searchUrl TEXT, carrierIcao TEXT, scheduleDepUtc INTEGER DEFAULT 0, scheduleArrUtc INTEGER DEFAULT 0,  isDelFav INTEGER NOT NULL DEFAULT 0)");
            // Keyed by code with REPLACE, so re-caching a flight only moves its time. The trigger
            // that follows comes from FlightItemCacheTable.
            dataBase.execSQL("CREATE TABLE flight_item_cache (code TEXT primary key ON CONFLICT REPLACE, time INTEGER NOT NULL)");
            dataBase.execSQL(FlightItemCacheTable.CREATE_LIMIT_TRIGGER_SQL);
            // confirmed, totalDistance, isMonitored and isDone were added by later ALTER
            // statements in onUpgrade. Upgraded files get the same columns, but in a different
            // column order, so code should read these columns by name rather than by position.
            dataBase.execSQL("CREATE TABLE flight_item_favorite (code TEXT primary key ON CONFLICT REPLACE, flight_id TEXT, time INTEGER NOT NULL, " +
                    "isMonitored INTEGER DEFAULT 0, totalDistance INTEGER DEFAULT 0, isDone INTEGER DEFAULT 0,confirmed INTEGER DEFAULT 0)");
            dataBase.execSQL("CREATE TABLE flight_item_recent (code TEXT primary key ON CONFLICT REPLACE, time INTEGER NOT NULL)");
            dataBase.execSQL(FlightItemRecentTable.CREATE_LIMIT_TRIGGER_SQL);
            // DEFAULT (STRFTIME('%s', 'NOW')) stores the current Unix time in seconds when an
            // insert omits time. SQLite requires the parentheses around a non-constant default.
            // With no unique constraint, the same signature and fhid pair can be stored more than
            // once.
            dataBase.execSQL("CREATE TABLE board_arrival (signature INTEGER NOT NULL, fhid TEXT NOT NULL, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL(BoardArrivalTable.CREATE_LIMIT_TRIGGER_SQL);
            dataBase.execSQL("CREATE TABLE board_departure (signature INTEGER NOT NULL, fhid TEXT NOT NULL, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL(BoardDepartureTable.CREATE_LIMIT_TRIGGER_SQL);
            dataBase.execSQL("CREATE TABLE flight_ticket (code TEXT UNIQUE ON CONFLICT REPLACE)");
            // Keyed by _id with REPLACE, so each _id holds one saved filter and saving again
            // overwrites it.
            dataBase.execSQL("CREATE TABLE board_filter (_id TEXT primary key ON CONFLICT REPLACE, airline TEXT, status TEXT, airport TEXT,timeAgo INTEGER, timeAfter INTEGER, codeshare BOOLEAN)");
            dataBase.execSQL("CREATE TABLE booking (_id TEXT primary key ON CONFLICT REPLACE, checkin TEXT, checkout TEXT, radius INTEGER,stars INTEGER, sortby INTEGER, currency INTEGER)");
            dataBase.execSQL("CREATE TABLE foursquare_checkin (_id TEXT primary key ON CONFLICT REPLACE, venueId TEXT)");
            // isEmptyTrip defaults to 1 in a freshly created file.
            dataBase.execSQL("CREATE TABLE tripit (externalCode TEXT UNIQUE ON CONFLICT REPLACE, delWithTrip INTEGER, " +
                    "objId TEXT, objName TEXT, type INTEGER, isEmptyTrip INTEGER DEFAULT 1)");
            dataBase.execSQL("CREATE TABLE search_cache (signature INTEGER NOT NULL, fhid TEXT NOT NULL, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL(SearchCacheTable.CREATE_LIMIT_TRIGGER_SQL);
            dataBase.execSQL("CREATE TABLE weather_cache (airportCode TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL)");
            dataBase.execSQL(WeatherCacheTable.CREATE_LIMIT_TRIGGER_SQL);
            // The cache tables keyed by signature share this column layout and the STRFTIME
            // default. Each one has its own trigger, taken from the matching table class.
            dataBase.execSQL("CREATE TABLE tickets_details (signature INTEGER NOT NULL, fhid TEXT NOT NULL, data TEXT, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL(FlightTicketsCacheTable.CREATE_LIMIT_TRIGGER_SQL);
            dataBase.execSQL("CREATE TABLE rental_cars_search (signature INTEGER NOT NULL, fhid TEXT NOT NULL, pu_city TEXT, pu_country TEXT, pu_location TEXT, do_city TEXT, do_country TEXT, do_location TEXT, same_location INT, drivers_age INT, drivers_age_same INT, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL(RentalCarsSearchParamsTable.CREATE_LIMIT_TRIGGER_SQL);
            // note_id comes from AUTOINCREMENT, so ids are never reused after deletes. server_id
            // may be null.
            dataBase.execSQL("CREATE TABLE notes (note_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, base_obj_code TEXT NOT NULL, obj_type INTEGER NOT NULL, text_note TEXT, created_date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL("CREATE TABLE comments (comment_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, base_obj_code TEXT NOT NULL, obj_type INTEGER NOT NULL, lang TEXT NOT NULL, rating INTEGER NOT NULL, text_comment TEXT, user_id TEXT, user_name TEXT, is_deleted INTEGER, created_date INTEGER DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL("CREATE TABLE trips (server_id  TEXT primary key ON CONFLICT REPLACE, trip_name TEXT NOT NULL, trip_type INT NOT NULL, date_start INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),date_end INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),confirmed INTEGER DEFAULT 0)");
            dataBase.execSQL("CREATE TABLE trip_item_holder (server_id  TEXT primary key ON CONFLICT REPLACE, parent_trip_id TEXT NOT NULL, serial_number INT NOT NULL, type INT NOT NULL, custom_name TEXT, notes TEXT, trip_item_type INT NOT NULL, trip_item_type_id TEXT NOT NULL, is_optimized INT, date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL("CREATE TABLE places (server_id TEXT primary key ON CONFLICT REPLACE, google_id TEXT, trip_types TEXT NOT NULL, place_name TEXT, icon TEXT, ratings TEXT, address TEXT, city TEXT, types TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL)");
            // Has no key at all, so each status update adds a row. Rows are never replaced by a
            // repeated fhid.
            dataBase.execSQL("CREATE TABLE flight_update_log (fhid TEXT, status_update TEXT, updated_at INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL("CREATE TABLE durations (code TEXT primary key ON CONFLICT REPLACE, driving_time REAL, walking_time REAL, bicycling_time REAL, transit_time REAL)");
            dataBase.execSQL("CREATE TABLE place_recent (code TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL)");
            dataBase.execSQL(PlaceRecentTable.CREATE_LIMIT_TRIGGER_SQL);
            // wifi_points and wifi_password are keyed by server_id and unique_id, both with
            // REPLACE. The Wi-Fi points copied over in update are re-inserted here; a point whose
            // server_id already exists in the new file is overwritten.
            dataBase.execSQL("CREATE TABLE wifi_points (server_id TEXT primary key ON CONFLICT REPLACE, ssid TEXT NOT NULL, airport_code TEXT NOT NULL, mac_address TEXT NOT NULL, created_date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            dataBase.execSQL("CREATE TABLE wifi_password (unique_id  TEXT primary key ON CONFLICT REPLACE, wifi_point_id  TEXT, password TEXT, actual_index INT NOT NULL, user_id TEXT NOT NULL, cipher_type INTEGER) ");
            dataBase.execSQL("CREATE TABLE  thumbnails (id INTEGER PRIMARY KEY AUTOINCREMENT, hex_index TEXT NOT NULL,url TEXT NOT NULL,author TEXT NOT NULL)");
            // price defaults to -1 when an insert omits it, and from_to is unique with REPLACE, so
            // each from_to key keeps one row.
            dataBase.execSQL("CREATE TABLE currency (from_to TEXT UNIQUE ON CONFLICT REPLACE, price REAL REAL NOT NULL DEFAULT -1, time INTEGER NOT NULL DEFAULT 0)");
        }

        /**
         * Runs on every open, after onCreate or onUpgrade. SQLite leaves foreign-key enforcement
         * off for each new connection, so it has to be switched on again each time the file is
         * opened.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        /**
         * Upgrade blocks are cumulative and run in ascending order. Each one is guarded by
         * oldVersion < N, so a file at version v runs every block whose N is above v, except that
         * a file below 7 stops after the block for 7, which rebuilds the whole schema. A file at
         * 30, for example, runs the blocks for 31, 32, 33 and 34. SQLiteOpenHelper runs this
         * inside a transaction: an exception that escapes rolls back the whole upgrade and leaves
         * the stored version unchanged, so the same upgrade is attempted on the next open.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase dataBase, final int oldVersion, final int newVersion) {
            // Each block below runs only for files older than its number. The ALTER statements add
            // columns that keep their defaults for existing rows.
            if (oldVersion < 4) {
                dataBase.execSQL("ALTER TABLE flight_item_favorite ADD COLUMN isMonitored INTEGER DEFAULT 0");
                dataBase.execSQL("ALTER TABLE flight_item_favorite ADD COLUMN isDone INTEGER DEFAULT 0");
            }
            // The tables dropped here are recreated empty, so any cached rows they held are lost.
            // The tables created without a DROP first assume they do not exist at this version.
            if (oldVersion < 5) {
                dataBase.execSQL("DROP TABLE IF EXISTS flight_codeshares");
                dataBase.execSQL("CREATE TABLE flight_codeshares (fhid TEXT, fCode TEXT, fNumber TEXT NOT NULL DEFAULT 0, isOperator INTEGER DEFAULT 0, UNIQUE (fhid,fCode,fNumber,isOperator) ON CONFLICT IGNORE)");
                dataBase.execSQL("CREATE TABLE flight_item_cache (code TEXT primary key ON CONFLICT REPLACE, time INTEGER NOT NULL)");
                dataBase.execSQL(FlightItemCacheTable.CREATE_LIMIT_TRIGGER_SQL);
                dataBase.execSQL("DROP TABLE IF EXISTS board_arrival");
                dataBase.execSQL("CREATE TABLE board_arrival (signature INTEGER NOT NULL, fhid TEXT NOT NULL, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL(BoardArrivalTable.CREATE_LIMIT_TRIGGER_SQL);
                dataBase.execSQL("DROP TABLE IF EXISTS board_departure");
                dataBase.execSQL("CREATE TABLE board_departure (signature INTEGER NOT NULL, fhid TEXT NOT NULL, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL(BoardDepartureTable.CREATE_LIMIT_TRIGGER_SQL);
                dataBase.execSQL("CREATE TABLE search_cache (signature INTEGER NOT NULL, fhid TEXT NOT NULL, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL(SearchCacheTable.CREATE_LIMIT_TRIGGER_SQL);
                dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN actualDepUtc INTEGER DEFAULT 0");
                dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN actualArrUtc INTEGER DEFAULT 0");
                dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN tailNumber TEXT");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_day_weather");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_weather");
                dataBase.execSQL("CREATE TABLE airport_weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "airportCode TEXT, date INTEGER NOT NULL DEFAULT 0, " +
                        "maxtempF INTEGER NOT NULL DEFAULT 0,  " +
                        "mintempF INTEGER NOT NULL DEFAULT 0, " +
                        "sunrise TEXT, " +
                        "sunset TEXT," +
                        "moonrise TEXT, " +
                        "moonset TEXT)");
                dataBase.execSQL("CREATE TABLE airport_day_weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "wi_id INTEGER DEFAULT 0, " +
                        "airportCode TEXT, " +
                        "period INTEGER NOT NULL DEFAULT 0, " +
                        "tempF INTEGER NOT NULL DEFAULT 0, " +
                        "windspeedKmph INTEGER NOT NULL DEFAULT 0, " +
                        "winddir16Point TEXT, " +
                        "weatherCode INTEGER NOT NULL DEFAULT 0, " +
                        "weatherDesc TEXT, " +
                        "precipMM REAL NOT NULL DEFAULT 0, " +
                        "humidity TEXT, " +
                        "visibility INTEGER NOT NULL DEFAULT 0,  " +
                        "pressure INTEGER NOT NULL DEFAULT 0, " +
                        "cloudcover INTEGER DEFAULT 0, " +
                        "feelsLikeC INTEGER DEFAULT 0, " +
                        "feelsLikeF INTEGER DEFAULT 0)");
                dataBase.execSQL("CREATE TABLE weather_cache (airportCode TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL)");
                dataBase.execSQL(WeatherCacheTable.CREATE_LIMIT_TRIGGER_SQL);
            }
            // Below 7 every listed table is dropped and onCreate builds the full current schema.
            // The later blocks are then skipped, because onCreate already made what they add.
            if (oldVersion < 7) {
                // In SQLite, DROP TABLE also removes that table's triggers. So the limit triggers
                // that onCreate adds next do not clash with old ones.
                dataBase.execSQL("DROP TABLE IF EXISTS airline_favorite");
                dataBase.execSQL("DROP TABLE IF EXISTS airline_recent");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_favorite");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_recent");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_weather");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_day_weather");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_codeshares");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_record");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_statistic");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_item");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_item_cache");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_item_cache");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_item_favorite");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_item_recent");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_item_recent");
                dataBase.execSQL("DROP TABLE IF EXISTS board_arrival");
                dataBase.execSQL("DROP TABLE IF EXISTS board_arrival");
                dataBase.execSQL("DROP TABLE IF EXISTS board_departure");
                dataBase.execSQL("DROP TABLE IF EXISTS board_departure");
                dataBase.execSQL("DROP TABLE IF EXISTS flight_ticket");
                dataBase.execSQL("DROP TABLE IF EXISTS board_filter");
                dataBase.execSQL("DROP TABLE IF EXISTS booking");
                dataBase.execSQL("DROP TABLE IF EXISTS foursquare_checkin");
                dataBase.execSQL("DROP TABLE IF EXISTS tripit");
                dataBase.execSQL("DROP TABLE IF EXISTS search_cache");
                dataBase.execSQL("DROP TABLE IF EXISTS search_cache");
                dataBase.execSQL("DROP TABLE IF EXISTS weather_cache");
                dataBase.execSQL("DROP TABLE IF EXISTS weather_cache");
                // onCreate runs inside the same upgrade transaction, and the return below keeps
                // the later blocks from running their statements against tables onCreate just
                // built.
                onCreate(dataBase);
                return;
            }
            // Files at 7 or 8 reach this block, since files below 7 have already returned.
            // Dropping both recent tables discards their rows. The limit triggers for these two
            // tables are not made here; the block for 32 adds them.
            if (oldVersion < 9) {
                dataBase.execSQL("DROP TABLE IF EXISTS airline_recent");
                dataBase.execSQL("DROP TABLE IF EXISTS airport_recent");
                dataBase.execSQL("CREATE TABLE airline_recent (code TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL, IS_CUSTOM BOOLEAN)");
                dataBase.execSQL("CREATE TABLE airport_recent (code TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL, IS_CUSTOM BOOLEAN)");
            }
            if (oldVersion < 10) {
                dataBase.execSQL("ALTER TABLE flight_item_favorite ADD COLUMN isDone INTEGER DEFAULT 0");
                dataBase.execSQL("ALTER TABLE tripit ADD COLUMN isEmptyTrip INTEGER DEFAULT 0");
            }
            // Creates the table without IF NOT EXISTS, which is fine because only files from 7 to
            // 10 reach this line and they lack it.
            if (oldVersion < 11) {
                dataBase.execSQL("CREATE TABLE airport_nearest (airport_code TEXT UNIQUE ON CONFLICT IGNORE, latitude REAL, longitude REAL)");
            }
            if (oldVersion < 12) {
                dataBase.execSQL("DROP TABLE IF EXISTS tickets_details");
                dataBase.execSQL("CREATE TABLE tickets_details (signature INTEGER NOT NULL, fhid TEXT NOT NULL, data TEXT, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL(FlightTicketsCacheTable.CREATE_LIMIT_TRIGGER_SQL);
            }
            if (oldVersion < 13) {
                dataBase.execSQL("DROP TABLE IF EXISTS rental_cars_search");
                dataBase.execSQL("CREATE TABLE rental_cars_search (signature INTEGER NOT NULL, fhid TEXT NOT NULL, pu_city TEXT, pu_country TEXT, pu_location TEXT, do_city TEXT, do_country TEXT, do_location TEXT, same_location INT, drivers_age INT, drivers_age_same INT, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL(RentalCarsSearchParamsTable.CREATE_LIMIT_TRIGGER_SQL);
            }
            // Adds the server-side id columns to the three favorite tables. notes is rebuilt
            // empty, dropping any existing notes.
            if (oldVersion < 14) {
                dataBase.execSQL("ALTER TABLE airline_favorite ADD COLUMN airline_id TEXT");
                dataBase.execSQL("ALTER TABLE airport_favorite ADD COLUMN airport_id TEXT");
                dataBase.execSQL("ALTER TABLE flight_item_favorite ADD COLUMN flight_id TEXT");
                dataBase.execSQL("DROP TABLE IF EXISTS notes");
                dataBase.execSQL("CREATE TABLE notes (note_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, base_obj_code TEXT NOT NULL, obj_type INTEGER NOT NULL, text_note TEXT, created_date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            }
            if (oldVersion < 15) {
                dataBase.execSQL("DROP TABLE IF EXISTS comments");
                dataBase.execSQL("CREATE TABLE comments (comment_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, base_obj_code TEXT NOT NULL, obj_type INTEGER NOT NULL, lang TEXT NOT NULL, rating INTEGER NOT NULL, text_comment TEXT, user_id TEXT, user_name TEXT, is_deleted INTEGER, created_date INTEGER DEFAULT (STRFTIME('%s', 'NOW')))");
            }
            // flight_statistic, comments and notes are dropped and rebuilt here, so a file from 7
            // to 15 loses their rows even though earlier blocks may have just made them.
            if (oldVersion < 16) {
                dataBase.execSQL("DROP TABLE IF EXISTS flight_statistic");
                dataBase.execSQL("CREATE TABLE flight_statistic (fhid TEXT UNIQUE ON CONFLICT REPLACE, observations INTEGER NOT NULL DEFAULT 0, " +
                        "ontime INTEGER NOT NULL DEFAULT 0, " +
                        "late15 INTEGER NOT NULL DEFAULT 0, " +
                        "late30 INTEGER NOT NULL DEFAULT 0, " +
                        "late45 INTEGER NOT NULL DEFAULT 0, " +
                        "cancelled INTEGER NOT NULL DEFAULT 0, " +
                        "diverted INTEGER NOT NULL DEFAULT 0, " +
                        "ontimePercent REAL NOT NULL DEFAULT 0," +
                        "allStars REAL NOT NULL DEFAULT 0, " +
                        "allDelayCumulative REAL NOT NULL DEFAULT 0," +
                        "allOntimeCumulative REAL NOT NULL DEFAULT 0, " +
                        "delayMin INTEGER NOT NULL DEFAULT 0," +
                        "delayMax INTEGER NOT NULL DEFAULT 0, " +
                        "delayMean  REAL  NOT NULL DEFAULT 0) ");
                dataBase.execSQL("DROP TABLE IF EXISTS comments");
                dataBase.execSQL("CREATE TABLE comments (comment_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, base_obj_code TEXT NOT NULL, obj_type INTEGER NOT NULL, lang TEXT NOT NULL, rating INTEGER NOT NULL, text_comment TEXT, user_id TEXT, user_name TEXT, is_deleted INTEGER, created_date INTEGER DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL("DROP TABLE IF EXISTS notes");
                dataBase.execSQL("CREATE TABLE notes (note_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, base_obj_code TEXT NOT NULL, obj_type INTEGER NOT NULL, text_note TEXT, created_date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL("ALTER TABLE flight_item_favorite ADD COLUMN totalDistance INTEGER DEFAULT 0");
            }
            // Files at 16 get trips with its confirmed column already in place. The block for 31
            // then tries to add that column again and relies on its catch.
            if (oldVersion < 17) {
                dataBase.execSQL("CREATE TABLE trips (server_id  TEXT primary key ON CONFLICT REPLACE, trip_name TEXT NOT NULL, trip_type INT NOT NULL, date_start INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),date_end INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),confirmed INTEGER DEFAULT 0)");
                dataBase.execSQL("CREATE TABLE trip_item_holder (server_id  TEXT primary key ON CONFLICT REPLACE, parent_trip_id TEXT NOT NULL, serial_number INT NOT NULL, type INT NOT NULL, custom_name TEXT, notes TEXT, trip_item_type INT NOT NULL, trip_item_type_id TEXT NOT NULL, is_optimized INT, date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL("CREATE TABLE places (server_id TEXT primary key ON CONFLICT REPLACE, google_id TEXT, trip_types TEXT NOT NULL, place_name TEXT, icon TEXT, ratings TEXT, address TEXT, city TEXT, types TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL)");
            }
            if (oldVersion < 18) {
                dataBase.execSQL("DROP TABLE IF EXISTS trip_item_holder");
                dataBase.execSQL("CREATE TABLE trip_item_holder (server_id  TEXT primary key ON CONFLICT REPLACE, parent_trip_id TEXT NOT NULL, serial_number INT NOT NULL, type INT NOT NULL, custom_name TEXT, notes TEXT, trip_item_type INT NOT NULL, trip_item_type_id TEXT NOT NULL, is_optimized INT, date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL("DROP TABLE IF EXISTS places");
                dataBase.execSQL("CREATE TABLE places (server_id TEXT primary key ON CONFLICT REPLACE, google_id TEXT, trip_types TEXT NOT NULL, place_name TEXT, icon TEXT, ratings TEXT, address TEXT, city TEXT, types TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL)");
            }
            // The ALTER is wrapped because trip_item_holder, as made by the blocks for 17 and 18,
            // already has is_optimized. For a file at 16, adding it again throws a
            // duplicate-column SQLiteException, and the catch lets the upgrade continue instead of
            // unwinding.
            if (oldVersion < 19) {
                dataBase.execSQL("CREATE TABLE durations (code TEXT primary key ON CONFLICT REPLACE, driving_time REAL, walking_time REAL, bicycling_time REAL, transit_time REAL)");
                try {
                    dataBase.execSQL("ALTER TABLE trip_item_holder ADD COLUMN is_optimized INTEGER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Wrapped so a file that already has flight_update_log does not abort the upgrade. The
            // next block drops and recreates the table anyway for any file below 21.
            if (oldVersion < 20) {
                try {
                    dataBase.execSQL("CREATE TABLE flight_update_log (fhid TEXT, status_update TEXT, updated_at INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // durations, trip_item_holder and flight_update_log are rebuilt empty here, so any
            // rows the earlier blocks left in them are discarded.
            if (oldVersion < 21) {
                dataBase.execSQL("DROP TABLE IF EXISTS flight_update_log");
                dataBase.execSQL("CREATE TABLE flight_update_log (fhid TEXT, status_update TEXT, updated_at INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                dataBase.execSQL("DROP TABLE IF EXISTS durations");
                dataBase.execSQL("CREATE TABLE durations (code TEXT primary key ON CONFLICT REPLACE, driving_time REAL, walking_time REAL, bicycling_time REAL, transit_time REAL)");
                dataBase.execSQL("DROP TABLE IF EXISTS trip_item_holder");
                dataBase.execSQL("CREATE TABLE trip_item_holder (server_id  TEXT primary key ON CONFLICT REPLACE, parent_trip_id TEXT NOT NULL, serial_number INT NOT NULL, type INT NOT NULL, custom_name TEXT, notes TEXT, trip_item_type INT NOT NULL, trip_item_type_id TEXT NOT NULL, is_optimized INT, date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
            }
            if (oldVersion < 22) {
                dataBase.execSQL("CREATE TABLE place_recent (code TEXT UNIQUE ON CONFLICT REPLACE, time INTEGER NOT NULL)");
                dataBase.execSQL(PlaceRecentTable.CREATE_LIMIT_TRIGGER_SQL);
            }
            // places already has types when the blocks for 17 or 18 made it, so this ALTER throws
            // for those files and the catch skips it.
            if (oldVersion < 23) {
                try {
                    dataBase.execSQL("ALTER TABLE places ADD COLUMN types TEXT");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 25) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN infoUrl TEXT");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 26) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN carrierIcao TEXT");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            // The three statements share one try. If the first throws because scheduleDepUtc
            // already exists, scheduleArrUtc and tripit's deleted column are not attempted.
            if (oldVersion < 27) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN scheduleDepUtc INTEGER DEFAULT 0");
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN scheduleArrUtc INTEGER DEFAULT 0");
                    dataBase.execSQL("ALTER TABLE tripit ADD COLUMN deleted INTEGER DEFAULT 0");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 28) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN isDelFav  INTEGER NOT NULL DEFAULT 0");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            // Repeats the statement of the block above. For a file below 28 that block already
            // added the column, so this one throws and is caught; a file at 28 reaches only this
            // block.
            if (oldVersion < 29) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN isDelFav  INTEGER NOT NULL DEFAULT 0");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 30) {
                try {
                    dataBase.execSQL("CREATE TABLE wifi_points (server_id TEXT primary key ON CONFLICT REPLACE, ssid TEXT NOT NULL, airport_code TEXT NOT NULL, mac_address TEXT NOT NULL, created_date INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))");
                    dataBase.execSQL("CREATE TABLE wifi_password (unique_id  TEXT primary key ON CONFLICT REPLACE, wifi_point_id  TEXT, password TEXT, actual_index INT NOT NULL, user_id TEXT NOT NULL, cipher_type INTEGER) ");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            // Both ALTERs share one try. If flight_item_favorite already has confirmed, the trips
            // column is not attempted either; if only trips has it, the favorite column is still
            // added first.
            if (oldVersion < 31) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item_favorite ADD COLUMN confirmed INTEGER DEFAULT 0");
                    dataBase.execSQL("ALTER TABLE trips ADD COLUMN confirmed INTEGER DEFAULT 0");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            // Unlike its neighbours, this block has no catch, so any SQLiteException from these
            // trigger statements escapes onUpgrade.
            if (oldVersion < 32) {
                dataBase.execSQL(AirportRecentTable.CREATE_LIMIT_TRIGGER_SQL);
                dataBase.execSQL(AirlinesRecentTable.CREATE_LIMIT_TRIGGER_SQL);
            }
            // The two statements sit in separate try blocks, so thumbnails is still created when
            // searchUrl already exists. This differs from the shared try in the block for 27.
            if (oldVersion < 33) {
                try {
                    dataBase.execSQL("ALTER TABLE flight_item ADD COLUMN searchUrl TEXT");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    dataBase.execSQL("CREATE TABLE  thumbnails (id INTEGER PRIMARY KEY AUTOINCREMENT, hex_index TEXT NOT NULL,url TEXT NOT NULL,author TEXT NOT NULL)");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            // The last block; it must match DATABASE_VERSION, so a file at 33 runs only this. Its
            // CREATE is identical to the one in onCreate, so upgraded and fresh files get the same
            // currency table.
            if (oldVersion < 34) {
                try {
                    dataBase.execSQL("CREATE TABLE currency (from_to TEXT UNIQUE ON CONFLICT REPLACE, price REAL REAL NOT NULL DEFAULT -1, time INTEGER NOT NULL DEFAULT 0)");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
