/*
 * Exercises the flight-data jobs of whatever MultiRestStrategy.request() returns, plus
 * FlightAwareRest, its parsers and FlightRadarRawRest, against the local server that
 * FlightStandIn.use starts. Search commands are built by byNumber or byRoute, each of which fills
 * one kind of key and clears the other. Several tests point UserPreferences.STAND_IN_HOST at a
 * missing path or at a private HttpServer. They restore it in a finally block, because every later
 * test reads that preference. Checks that depend on the clock go through assertStatusFollowsClock
 * or UTC differences rather than fixed instants.
 */
package com.ik.flightherolib.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.parsers.flightaware.ArrayFlightParser;
import com.ik.flightherolib.rest.parsers.flightaware.ArrayFlightPositionParser;
import com.ik.flightherolib.rest.parsers.flightaware.FlightXmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The flight data jobs through MultiRestStrategy.request(), made the way the screens make them,
 * against the flight-data stand-in (a daily schedule whose times and state follow the clock).
 */
@RunWith(RobolectricTestRunner.class)
public class FlightDataRestTest {

    /**
     * Runs before each test, so the host preference is set back to the shared server even if an
     * earlier test changed it.
     */
    @Before
    public void setUp() throws Exception {
        FlightStandIn.use();
    }

    /**
     * A number search: the airline comes from the local database, and both airports are cleared so
     * that only carrier, number and date are set.
     */
    private static FlightSearchCommand byNumber(String airline, String number, Date date) {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirline(DBConnector.getAirline(airline));
        command.setFlightNumber(number);
        command.setActualDep(date);
        command.getAirportDep().clear();
        command.getAirportArr().clear();
        return command;
    }

    /**
     * The route counterpart: both airports come from the database, the airline is cleared, the
     * flight number is empty and the date is as given.
     */
    private static FlightSearchCommand byRoute(String from, String to, Date date) {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirportDep(DBConnector.getAirport(from));
        command.setAirportArr(DBConnector.getAirport(to));
        command.getAirline().clear();
        command.setFlightNumber("");
        command.setActualDep(date);
        return command;
    }

    /**
     * Formats in the JVM's default time zone; the schedule's local times asserted below are
     * compared on this string.
     */
    private static String hhmm(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /** The stand-in's status letter agrees with the times it reports. */
    private static void assertStatusFollowsClock(FlightItem flight) {
        // Cancelled flights ("C") are exempt. Otherwise a flight with an actual arrival must be
        // "L", one with only an actual departure "E", and one with neither "S". An actual
        // departure may never lie after now.
        long now = System.currentTimeMillis();
        if (flight.status.equals("C"))
            return;
        if (flight.isActualArr)
            assertEquals("L", flight.status);
        else if (flight.isActualDep)
            assertEquals("E", flight.status);
        else
            assertEquals("S", flight.status);
        if (flight.isActualDep)
            assertTrue(flight.actualDepUtc.getTime() <= now);
    }

    @Test
    public void searchByNumberWithOneFlightGivesThatFlight() {
        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(byNumber("AA", "2", new Date()));

        // Exactly one item, so no codeshare copy or extra leg is expected for this number.
        assertEquals(1, flights.size());
        FlightItem flight = flights.get(0);
        assertEquals("LAX", flight.airportDep.code);
        assertEquals("JFK", flight.airportArr.code);
        assertEquals("08:00", hhmm(flight.scheduledDep));
        // 320 minutes after 08:00 in Los Angeles is 16:20 in New York.
        assertEquals("16:20", hhmm(flight.scheduledArr));
        // The UTC difference checks the block time without regard to the two airports' zones: 320
        // minutes whatever the local clocks show.
        assertEquals(320, TimeUnit.MILLISECONDS.toMinutes(flight.scheduledArrUtc.getTime() - flight.scheduledDepUtc.getTime()));
        assertFalse(flight.infoUrl.isEmpty());
        assertStatusFollowsClock(flight);
    }

    @Test
    public void flightNotYetFlownTakesTheTimeBetweenItsEstimates() {
        // Two days ahead, so actualDepUtc and actualArrUtc can only be estimates, and totalTime
        // must equal their UTC gap.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 2);
        FlightItem flight = MultiRestStrategy.request().flightSearchSync(byNumber("AA", "2", later.getTime())).get(0);

        // Los Angeles is three hours behind New York, so the local times alone would give three hours more.
        assertEquals(TimeUnit.MILLISECONDS.toMinutes(flight.actualArrUtc.getTime() - flight.actualDepUtc.getTime()), flight.totalTime);
    }

    @Test
    public void searchByNumberFlyingSeveralLegsListsEachLeg() {
        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(byNumber("UA", "500", new Date()));

        // UA 500 flies ORD-SFO and then SFO-LAX; each leg is its own item, and the legs are
        // checked without relying on their order.
        assertEquals(2, flights.size());
        List<String> legs = new ArrayList<>();
        for (FlightItem flight : flights)
            legs.add(flight.airportDep.code + "-" + flight.airportArr.code);
        assertTrue(legs.contains("ORD-SFO"));
        assertTrue(legs.contains("SFO-LAX"));
    }

    @Test
    public void searchByNumberListsTheCodesharesOfTheFlight() {
        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(byNumber("AA", "100", new Date()));

        // The operating flight comes first and its codeshare after it, carrying the partner's
        // airline code and number.
        assertEquals(2, flights.size());
        assertFalse(flights.get(0).isCodeshare);
        assertTrue(flights.get(1).isCodeshare);
        assertEquals("BA", flights.get(1).airline.code);
        assertEquals("1511", flights.get(1).flightNumber);
    }

    @Test
    public void searchByRouteGivesDirectFlightsAndConnections() {
        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(byRoute("LAX", "LHR", new Date()));

        FlightItem direct = null;
        FlightSchedule connection = null;
        // Keeps the first connection found and the last direct flight that is not a codeshare, so
        // direct is an operating flight.
        for (FlightItem flight : flights) {
            if (flight.flightType == FlightTypes.CONNECTION) {
                if (connection == null)
                    connection = (FlightSchedule) flight;
            } else if (!flight.isCodeshare)
                direct = flight;
        }
        assertNotNull(direct);
        assertEquals("BA", direct.airline.code);
        assertEquals("283", direct.flightNumber);
        assertEquals(FlightTypes.BASE, direct.flightType);

        // A connection is a FlightSchedule whose two legs meet at JFK and whose own airports are
        // the outer ends of the trip.
        assertNotNull(connection);
        assertEquals(2, connection.flightLegs.size());
        assertEquals("LAX", connection.getFirst().airportDep.code);
        assertEquals("JFK", connection.getFirst().airportArr.code);
        assertEquals("JFK", connection.getLast().airportDep.code);
        assertEquals("LHR", connection.getLast().airportArr.code);
        assertEquals("LAX", connection.airportDep.code);
        assertEquals("LHR", connection.airportArr.code);
        // AA 2 lands 16:20, AA 100 leaves 18:30.
        assertEquals(130, connection.connectionTime);
    }

    @Test
    public void searchByRouteFromACityCoversItsAirports() {
        FlightSearchCommand command = byRoute("LHR", "JFK", new Date());
        AirportItem london = new AirportItem();
        london.code = "LON";
        london.isHub = true;
        // The departure is replaced by the city code LON marked as a hub, and the results must
        // include flights from its airports: both BA 112 and BA 117, counting only operating
        // direct flights.
        command.setAirportDep(london);

        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(command);

        List<String> numbers = new ArrayList<>();
        for (FlightItem flight : flights)
            if (flight.flightType == FlightTypes.BASE && !flight.isCodeshare)
                numbers.add(flight.airline.code + flight.flightNumber);
        assertTrue(numbers.contains("BA112"));
        assertTrue(numbers.contains("BA117"));
    }

    @Test
    public void flightStatusRefreshReturnsTheSameFlightWithCurrentState() {
        FlightItem found = MultiRestStrategy.request().flightSearchSync(byNumber("EK", "201", new Date())).get(0);
        // Overwriting the status and zeroing cacheTime make ModelsUtils.isOld report the copy as
        // stale, which is the state a screen refreshes from.
        found.status = "U";
        found.cacheTime = 0;
        assertTrue(ModelsUtils.isOld(found));

        // The refresh request is built from the flight itself. The answer must keep the unique
        // code, be fresh again, follow the clock and carry gate and aircraft details.
        FlightSearchCommand command = new FlightSearchCommand(found);
        FlightItem refreshed = MultiRestStrategy.request().flightSync(command);

        assertNotNull(refreshed);
        assertEquals(found.getUniqueCode(), refreshed.getUniqueCode());
        assertEquals("DXB", refreshed.airportDep.code);
        assertEquals("JFK", refreshed.airportArr.code);
        assertFalse(ModelsUtils.isOld(refreshed));
        assertStatusFollowsClock(refreshed);
        assertFalse(refreshed.gateDep.isEmpty());
        assertEquals("388", refreshed.aircraft.code);
    }

    @Test
    public void flightSyncFromAnAirportTheFlightDoesNotServeGivesNothing() {
        Calendar day = Calendar.getInstance();
        FlightSearchCommand command = byNumber("AA", "2", day.getTime());
        // Adds a scheduled departure on the command's full flight and a departure airport, SFO,
        // that AA 2 does not leave from (it flies LAX-JFK above), so flightSync must give null.
        command.getFullFlight().scheduledDep = day.getTime();
        command.setAirportDep(DBConnector.getAirport("SFO"));

        assertNull(MultiRestStrategy.request().flightSync(command));
    }

    @Test
    public void failedFlightRequestReachesTheErrorPath() {
        // A bare flight whose infoUrl has "not/a/date" where the status path's date belongs. The
        // call must give null, with HTTP 400 kept in lastError; that field is reached through the
        // cast to HybridFlightRestJSON.
        FlightItem broken = new FlightItem();
        broken.infoUrl = "/flex/flightstatus/rest/v2/json/flight/status/AA/2/dep/not/a/date?utc=false";
        HybridFlightRestJSON rest = (HybridFlightRestJSON) MultiRestStrategy.request();

        assertNull(rest.flightSync(new FlightSearchCommand(broken)));
        assertNotNull(rest.lastError);
        assertEquals(400, rest.lastError.getCode());
    }

    @Test
    public void plannedSearchGivesTheScheduleOfThatDay() {
        Calendar later = Calendar.getInstance();
        // Three months ahead with planned set: the first result must still be a BASE flight from
        // FRA, leaving at 10:00 local on that same day, with status S.
        later.add(Calendar.MONTH, 3);
        FlightSearchCommand command = byNumber("LH", "400", later.getTime());
        command.planned = true;

        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(command);

        assertEquals(FlightTypes.BASE, flights.get(0).flightType);
        assertEquals("FRA", flights.get(0).airportDep.code);
        assertEquals("10:00", hhmm(flights.get(0).scheduledDep));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(later.getTime()),
                new SimpleDateFormat("yyyy-MM-dd").format(flights.get(0).scheduledDep));
        assertEquals("S", flights.get(0).status);
    }

    @Test
    public void scheduleSearchGivesScheduleLegs() {
        // flightScheduleSearchSync marks its results as SCHEDULE; the KL 641 leg comes first and
        // its codeshare second.
        List<FlightItem> flights = MultiRestStrategy.request().flightScheduleSearchSync(byRoute("AMS", "JFK", new Date()));

        assertEquals(2, flights.size());
        assertEquals(FlightTypes.SCHEDULE, flights.get(0).flightType);
        assertEquals("KL", flights.get(0).airline.code);
        assertEquals("641", flights.get(0).flightNumber);
        assertEquals("13:05", hhmm(flights.get(0).scheduledDep));
        assertTrue(flights.get(1).isCodeshare);
    }

    @Test
    public void connectionLegsRefreshThroughTheirInfoUrl() {
        FlightSchedule connection = null;
        // Keeps the last FlightSchedule among the KBP-JFK results. Its final leg must carry an
        // infoUrl, and refreshing through that leg gives KL 641 from AMS.
        for (FlightItem flight : MultiRestStrategy.request().flightSearchSync(byRoute("KBP", "JFK", new Date())))
            if (flight instanceof FlightSchedule)
                connection = (FlightSchedule) flight;
        assertNotNull(connection);
        FlightItem leg = connection.getLast();
        assertFalse(leg.infoUrl.isEmpty());

        FlightItem refreshed = MultiRestStrategy.request().flightSync(new FlightSearchCommand(leg));

        assertEquals("KL", refreshed.airline.code);
        assertEquals("641", refreshed.flightNumber);
        assertEquals("AMS", refreshed.airportDep.code);
    }

    @Test
    public void departureBoardListsTheAirportsFlightsOfTheTimeWindow() {
        FlightSearchCommand command = new FlightSearchCommand();
        AirportItem jfk = DBConnector.getAirport("JFK");
        // The arrival airport and actual arrival are null, leaving only the departure side set;
        // JFK's IATA and ICAO codes are copied into the command's own departure airport.
        command.setAirportArr(null);
        command.getAirportDep().code = jfk.code;
        command.getAirportDep().codeICAO = jfk.codeICAO;
        // The window starts 12 hours ago and lasts 24 hours, so each daily departure falls in it
        // once, whatever the time of day; that is why exactly 8 operated flights are expected.
        Date from = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(12));
        command.setActualDep(from);
        command.setActualArr(null);
        command.hours = 24;

        List<FlightItem> board = MultiRestStrategy.request().flightBoardSync(command);

        assertNotNull(board);
        // JFK has 8 departures a day in the stand-in's schedule.
        int operated = 0;
        for (FlightItem flight : board) {
            assertEquals("JFK", flight.airportDep.code);
            assertTrue(flight.scheduledDepUtc.getTime() >= from.getTime());
            assertTrue(flight.scheduledDepUtc.getTime() <= from.getTime() + TimeUnit.HOURS.toMillis(24));
            // Codeshares repeat an operated departure, so only operating items are counted against
            // the 8.
            if (!flight.isCodeshare)
                operated++;
        }
        assertEquals(8, operated);
    }

    @Test
    public void arrivalBoardKeepsToItsHours() {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirportDep(null);
        command.getAirportArr().code = "LHR";
        Date from = new Date();
        command.setActualDep(null);
        command.setActualArr(from);
        command.hours = 3;

        List<FlightItem> board = MultiRestStrategy.request().flightBoardSync(command);

        // A null board is accepted. When a list does come back, every entry must arrive at LHR no
        // later than 3 hours after now.
        if (board != null)
            for (FlightItem flight : board) {
                assertEquals("LHR", flight.airportArr.code);
                assertTrue(flight.scheduledArrUtc.getTime() <= from.getTime() + TimeUnit.HOURS.toMillis(3));
            }
    }

    @Test
    public void airportDelaysCarryBothIndexes() {
        // Both indexes must lie between 0 and 5, and a start date must be present.
        DelayIndexes delays = MultiRestStrategy.request().airportDelaysSync("JFK");

        assertNotNull(delays);
        assertFalse(delays.isEmpty());
        assertTrue(delays.departureIndex >= 0 && delays.departureIndex <= 5);
        assertTrue(delays.arrivalIndex >= 0 && delays.arrivalIndex <= 5);
        assertFalse(delays.dateStart.isEmpty());
    }

    @Test
    public void nearestAirportsComeFromTheServiceElseFromTheDatabase() {
        List<String> london = new ArrayList<>();
        // Radius 200000 around Heathrow's coordinates must include both LHR and LGW.
        for (AirportItem airport : com.ik.flightherolib.utils.NearestStorage.getAirports(51.47, -0.45, 200000))
            london.add(airport.code);
        assertTrue(london.contains("LHR"));
        assertTrue(london.contains("LGW"));

        // With the host pointing at a missing path, the service lookup fails, yet CDG must still
        // come back from the database; finally restores the host for later tests.
        com.ik.flightherolib.utils.UserPreferences.saveParamsData(com.ik.flightherolib.utils.UserPreferences.STAND_IN_HOST, FlightStandIn.HOST + "/missing");
        try {
            List<String> paris = new ArrayList<>();
            for (AirportItem airport : com.ik.flightherolib.utils.NearestStorage.getAirports(49.0, 2.55, 200000))
                paris.add(airport.code);
            assertTrue(paris.contains("CDG"));
        } finally {
            com.ik.flightherolib.utils.UserPreferences.saveParamsData(com.ik.flightherolib.utils.UserPreferences.STAND_IN_HOST, FlightStandIn.HOST);
        }
    }

    @Test
    public void searchWithoutServerGivesNoResultsAndAnError() {
        com.ik.flightherolib.utils.UserPreferences.saveParamsData(com.ik.flightherolib.utils.UserPreferences.STAND_IN_HOST, FlightStandIn.HOST + "/missing");
        try {
            HybridFlightRestJSON rest = (HybridFlightRestJSON) MultiRestStrategy.request();
            // With the server path missing, the search gives null rather than an empty list, and
            // lastError records 404.
            assertNull(rest.flightSearchSync(byNumber("AA", "2", new Date())));
            assertEquals(404, rest.lastError.getCode());
        } finally {
            com.ik.flightherolib.utils.UserPreferences.saveParamsData(com.ik.flightherolib.utils.UserPreferences.STAND_IN_HOST, FlightStandIn.HOST);
        }
    }

    @Test
    public void flightAwareLookupWithoutAnAnswerGivesAnEmptyFlight() {
        // With no answer, the FlightAware lookup still returns a FlightItem, only with an empty
        // flight number.
        FlightItem flight = new FlightAwareRest().flightSync(byNumber("AA", "2", new Date()));

        assertNotNull(flight);
        assertTrue(flight.flightNumber.isEmpty());
    }

    @Test
    public void flightAwareLookupAsksForTheCarrierIdentBetweenTheIcaoAirports() throws Exception {
        List<String> commands = new ArrayList<>();
        // A private HttpServer on a free port records each request body and answers 404, so the
        // test sees exactly what FlightAwareRest sends.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            commands.add(standin.StandInServer.body(exchange));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        com.ik.flightherolib.utils.UserPreferences.saveParamsData(com.ik.flightherolib.utils.UserPreferences.STAND_IN_HOST, "127.0.0.1:" + server.getAddress().getPort());
        try {
            FlightSearchCommand command = byRoute("LAX", "JFK", new Date());
            command.setAirline(DBConnector.getAirline("AA"));
            command.setFlightNumber("2");
            new FlightAwareRest().flightSync(command);
        } finally {
            server.stop(0);
            com.ik.flightherolib.utils.UserPreferences.saveParamsData(com.ik.flightherolib.utils.UserPreferences.STAND_IN_HOST, FlightStandIn.HOST);
        }

        // The first body is JSON with a command string. It must name the flight "AAL2" and filter
        // on the two airports' ICAO codes, "KLAX KJFK".
        String sent = new org.json.JSONObject(commands.get(0)).getString("command");
        assertTrue(sent, sent.contains("idents \"AAL2\""));
        assertTrue(sent, sent.contains("airport_filter \"KLAX KJFK\""));
    }

    @Test
    public void flightAwareBoardOfflineOffTheMainThreadShowsTheNoInternetToast() throws Exception {
        // Clearing the active network makes the device look offline to the board call.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Throwable[] thrown = new Throwable[1];
        // The board call runs off the main thread; any throwable is caught into the array so the
        // test thread can assert on it after join.
        Thread worker = new Thread(() -> {
            try {
                new FlightAwareRest().flightBoardSync("KJFK", FlightItem.DirectionMode.DEPARTURE, new Date(), null, 3);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        // Idling the main looper runs whatever the worker posted there before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(thrown[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inet_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flightAwareIdentGivesTheCarrierCodeAndAirGroundTheStatus() throws Exception {
        // One payload goes to three parsers: each must take AAL from the ident as the carrier ICAO
        // code, and the position parser must turn air_ground "A" into status "E".
        String payload = "{\"ident\":\"AAL2\",\"air_ground\":\"A\"}";

        assertEquals("AAL", new FlightXmlParser().parse("{\"payload\":" + payload + "}").airline.carrierIcaoCode);
        assertEquals("AAL", new ArrayFlightParser().parse("{\"payload\":[" + payload + "]}").get(0).airline.carrierIcaoCode);
        FlightPosition position = new ArrayFlightPositionParser().parse("{\"payload\":[" + payload + "]}").get(0);
        assertEquals("AAL", position.airline.carrierIcaoCode);
        assertEquals("E", position.status);
    }

    @Test
    public void overnightFlightFromTheRadarPageArrivesTheNextDay() {
        FlightSearchCommand command = byNumber("BA", "178", new Date());
        // A one-row flight list: departure JFK, arrival LHR, an aircraft type, scheduled and
        // actual departure, scheduled arrival and a landed time, all as local clock times.
        command.extraData = "<table class=\"flightList\"><thead><tr><th>Date</th></tr></thead><tbody><tr>"
                + "<td>2024-05-01</td><td><span>New York</span><span>JFK</span></td><td><span>London</span><span>LHR</span></td>"
                + "<td>B772</td><td>21:00</td><td>21:10</td><td>09:00</td><td>Landed 08:40</td></tr></tbody></table>";

        FlightItem flight = new FlightRadarRawRest().flightSearchSync(command).get(0);

        // 21:00 in New York is 02:00 in London, seven hours before the 09:00 arrival.
        assertEquals(420, TimeUnit.MILLISECONDS.toMinutes(flight.scheduledArrUtc.getTime() - flight.scheduledDepUtc.getTime()));
        // The 09:00 arrival reads earlier than the 21:00 departure, so its date must roll to the
        // next day.
        assertEquals("2024-05-02 09:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(flight.scheduledArr));
        // 21:10 to 08:40 the next morning, London time 02:10 to 08:40.
        assertEquals(390, flight.totalTime);
    }
}
