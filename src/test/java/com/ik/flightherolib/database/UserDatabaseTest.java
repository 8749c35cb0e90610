/*
 * Exercises the user SQLite database behind StorageHelper and the preference stores
 * SettingsDataHelper and UserPreferences. Favourites and recents of airports, airlines and flights
 * go through DBConcurrent and DBActionsController, and comments go through CommentTable. Items are
 * fetched from the reference data with DBConnector, written to the user database, then read back
 * through the list queries. The WiFi test switches the open database by posting AuthorizationEvent
 * after storing a token and id. It posts LogoutEvent at its start and end, which returns to the
 * flighthero.db file that the version test expects.
 */
package com.ik.flightherolib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.database.tables.CommentTable;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The user database (favourites, recents) and the stored settings, through the calls the
 * favourite buttons, the lists and the settings screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * Collects each item's code in list order, so results can be compared as strings and printed
     * in assertion messages.
     */
    private static List<String> codes(List<? extends com.ik.flightherolib.objects.BaseObject> items) {
        List<String> result = new ArrayList<>();
        for (com.ik.flightherolib.objects.BaseObject item : items) {
            result.add(item.code);
        }
        return result;
    }

    @Test
    public void userDatabaseIsCreatedAtCurrentVersion() {
        // StorageHelper is a singleton, and its database field is the open user database. The test
        // reads that field directly to inspect the schema.
        StorageHelper storage = StorageHelper.getInstance();

        assertTrue(storage.isDataBaseOpened());
        // The user database must open at schema version 34 under a file name ending in
        // flighthero.db, the signed-out file.
        assertEquals(34, storage.database.getVersion());
        assertTrue(storage.database.getPath().endsWith("flighthero.db"));
        // sqlite_master has one row per table, so a count of three proves that each of the three
        // named tables exists.
        Cursor cursor = storage.database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?, ?)",
                new String[]{"flight_item_favorite", "airport_favorite", "airline_recent"});
        assertEquals(3, cursor.getCount());
        // rawQuery hands back an open cursor, so it is closed here once the count has been read.
        cursor.close();
    }

    @Test
    public void favouriteAirportIsListedUntilToggledOff() {
        // In FAVOURITE mode, toggleFavourite adds an absent item and removes a present one; here
        // it is called with null as its first argument.
        DBConcurrent favourite = new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE);
        AirportItem lhr = DBConnector.getAirport("LHR");
        // The toggle also sets isFav on the very object passed, as checked next.
        favourite.toggleFavourite(null, lhr);

        assertTrue(lhr.isFav);
        // isFavourite is asked about an item fetched again, so its answer cannot come from the
        // flag just set on lhr.
        assertTrue(DBActionsController.isFavourite(DBConnector.getAirport("LHR")));
        List<AirportItem> favourites = DBActionsController.selectAllAirportsFromFavourites();
        assertEquals(codes(favourites).toString(), 1, favourites.size());
        // Favourite rows read back with reference fields such as city filled, and the count query
        // agrees with the list size.
        assertEquals("London", favourites.get(0).city);
        assertEquals(1, DBActionsController.getFavAirportCount());

        // A second toggle on the same object removes it and clears isFav, leaving the list empty.
        favourite.toggleFavourite(null, lhr);
        assertFalse(lhr.isFav);
        assertTrue(DBActionsController.selectAllAirportsFromFavourites().isEmpty());
    }

    @Test
    public void favouriteAirlineMarksSearchResults() {
        // insertFavourite stores the airline directly, without the add-or-remove logic of a
        // toggle.
        DBActionsController.insertFavourite(DBConnector.getAirline("KL"));

        List<AirlineItem> found = new ArrayList<>();
        // findAirlines fills the given list. The result for KL comes back with isFav set, so a
        // stored favourite shows up marked in search results.
        DBConnector.findAirlines(found, 0, "KL");
        assertEquals("KL", found.get(0).code);
        assertTrue(found.get(0).isFav);
        assertEquals("KLM Royal Dutch Airlines", DBActionsController.selectAllAirlinesFromFavourites().get(0).name);
    }

    @Test
    public void recentAirportsAndAirlinesAreListed() {
        DBConcurrent recent = new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT);
        // The hub PAR_ is added to recents like any airport, yet the recent airports list must not
        // contain PAR, while CDG and FRA are listed.
        recent.addToRecent(DBConnector.getAirport("CDG"));
        recent.addToRecent(DBConnector.getAirport("FRA"));
        recent.addToRecent(DBConnector.getAirport("PAR_"));
        // Airlines go through the same RECENT mode but are read back from their own list.
        recent.addToRecent(DBConnector.getAirline("AF"));

        List<String> airports = codes(DBActionsController.selectAllAirportsFromRecent());
        assertTrue(airports.toString(), airports.containsAll(java.util.Arrays.asList("CDG", "FRA")));
        assertFalse(airports.toString(), airports.contains("PAR"));
        // The index is looked up by code because the order of the recent list is not asserted.
        assertEquals("Paris", DBActionsController.selectAllAirportsFromRecent().get(codesIndex(airports, "CDG")).city);
        assertEquals("AF", DBActionsController.selectAllAirlinesFromRecent().get(0).code);

        // deleteRecent removes just the matching airport, given an item fetched again.
        DBActionsController.deleteRecent(DBConnector.getAirport("CDG"));
        assertFalse(codes(DBActionsController.selectAllAirportsFromRecent()).contains("CDG"));
    }

    /**
     * Plain indexOf: it returns -1 for an absent code, and get then throws.
     */
    private static int codesIndex(List<String> codes, String code) {
        return codes.indexOf(code);
    }

    /**
     * Builds a flight that leaves one hour from now and arrives eight hours from now (3600000 ms
     * is one hour), with the UTC times equal to the local ones. generateCode is called last, once
     * the airline, number and airports are set.
     */
    private static FlightItem flight(String airline, String number, String from, String to) {
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirline(airline);
        flight.flightNumber = number;
        flight.airportDep = DBConnector.getAirport(from);
        flight.airportArr = DBConnector.getAirport(to);
        flight.scheduledDep = new Date(System.currentTimeMillis() + 3600000L);
        flight.scheduledArr = new Date(System.currentTimeMillis() + 8 * 3600000L);
        flight.scheduledDepUtc = flight.scheduledDep;
        flight.scheduledArrUtc = flight.scheduledArr;
        flight.status = "S";
        flight.code = flight.generateCode();
        return flight;
    }

    @Test
    public void favouriteAndRecentFlightsAreListed() {
        FlightItem ba = flight("BA", "117", "LHR", "JFK");
        // One flight is made a favourite and a different one is added to recents, so each list
        // should hold exactly its own flight.
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).toggleFavourite(null, ba);
        new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).addToRecent(flight("LH", "400", "FRA", "JFK"));

        // checkIsFavourite finds the stored flight, and the row reads back with both airports
        // resolved to full records, as the city of the arrival airport shows.
        assertTrue(DBActionsController.checkIsFavourite(ba));
        List<FlightItem> favourites = DBActionsController.selectAllFlightsFromFavourites();
        assertEquals(1, favourites.size());
        assertEquals("117", favourites.get(0).flightNumber);
        assertEquals("LHR", favourites.get(0).airportDep.code);
        assertEquals("New York", favourites.get(0).airportArr.city);

        List<FlightItem> recent = DBActionsController.selectAllFlightsFromRecent();
        assertEquals(1, recent.size());
        assertEquals("400", recent.get(0).flightNumber);

        // deleteFavourite takes a Context and the item read back from the list, and afterwards the
        // favourites list must be empty.
        DBActionsController.deleteFavourite(FlightHero.getInstance(), favourites.get(0));
        assertTrue(DBActionsController.selectAllFlightsFromFavourites().isEmpty());
    }

    /**
     * Builds an airport comment on LHR with the given creation time in milliseconds, wrapped with
     * an empty UserItem.
     */
    private static CommentWrapper comment(String text, long created) {
        CommentItem item = new CommentItem();
        item.baseObjCode = "LHR";
        item.objType = CommentItem.AIRPORT;
        item.textComment = text;
        item.createdDate = new Date(created);
        return new CommentWrapper(item, new UserItem());
    }

    @Test
    public void lastCommentIsTheNewest() {
        CommentTable comments = StorageHelper.getInstance().getCommentTable();
        // Both comments share the object code and type. The one with the later creation time, 2000
        // against 1000, is the one expected back as the last comment.
        comments.insert(comment("first", 1000L));
        comments.insert(comment("second", 2000L));

        assertEquals("second", comments.selectLastComment("LHR", CommentItem.AIRPORT).item.textComment);
    }

    @Test
    public void savedWiFiPointsMoveToTheSignedInUsersDatabase() {
        // Starting signed out means the point is saved into the signed-out database first.
        BusProvider.post(new LogoutEvent());
        WiFiPoint point = new WiFiPoint();
        point.serverId = "wifi-lhr";
        point.SSID = "Heathrow Wi-Fi";
        point.airportCode = "LHR";
        point.macAddress = "00:11:22:33:44:55";
        point.createdDate = new Date();
        // insertOrUpdateWiFi takes a list, so the single point is wrapped with singletonList.
        DBActionsController.insertOrUpdateWiFi(Collections.singletonList(point));

        // With a token and the id 42 stored, posting AuthorizationEvent(true) must open a file
        // named flighthero.db_42. The point saved before sign-in is then expected there, so
        // sign-in carries it over.
        UserPreferences.saveParamsData("tmp_token", "token");
        UserPreferences.saveParamsData("tmp_id", "42");
        BusProvider.post(new AuthorizationEvent(true));

        assertTrue(StorageHelper.getInstance().database.getPath().endsWith("flighthero.db_42"));
        assertEquals(1, DBActionsController.getWiFiPointByAirport("LHR").size());

        // Clearing the token and logging out again puts the plain flighthero.db back for the tests
        // that follow.
        UserPreferences.saveParamsData("tmp_token", "");
        BusProvider.post(new LogoutEvent());
    }

    @Test
    public void settingsAndPreferencesSurviveReload() {
        // Each of the three stores is written once, then initData runs on both helpers; the values
        // must still read back after they are initialised again.
        SettingsDataHelper.saveSettingsData("Language", 1);
        UserPreferences.saveParamsData(UserPreferences.SEARCH_TEXT, "Heathrow");
        UserPreferences.saveUiData("currency_from", 3);

        SettingsDataHelper.initData(FlightHero.getInstance());
        UserPreferences.initData(FlightHero.getInstance());

        assertEquals(1, SettingsDataHelper.getData("Language"));
        assertEquals("Heathrow", UserPreferences.getParamsData(UserPreferences.SEARCH_TEXT));
        assertEquals(3, UserPreferences.getUiData("currency_from"));

        // A setting new to an updated app reads as its default, not -1.
        SettingsDataHelper.getSharedSettings().edit().remove(SettingsDataHelper.PH_TIME).commit();
        // With the PH_TIME key removed from the shared preferences, initData runs again and must
        // fill it with 1.
        SettingsDataHelper.initData(FlightHero.getInstance());
        assertEquals(1, SettingsDataHelper.getData(SettingsDataHelper.PH_TIME));
    }

    @Test
    public void soundAndTripItDefaultsAreSeparateSettings() {
        // SC_DEFAULT starts at 1. Writing TP_DEFAULT and then SC_DEFAULT must leave TP_DEFAULT at
        // 1, which shows the two keys are stored apart.
        assertEquals(1, SettingsDataHelper.getData(SettingsDataHelper.SC_DEFAULT));
        SettingsDataHelper.saveSettingsData(SettingsDataHelper.TP_DEFAULT, 1);
        SettingsDataHelper.saveSettingsData(SettingsDataHelper.SC_DEFAULT, 0);
        assertEquals(1, SettingsDataHelper.getData(SettingsDataHelper.TP_DEFAULT));
    }
}
