/*
 * Checks three server services against the local test server: profile statistics built from a
 * stored landed flight, the enhance-coverage instruction mail, and registering a flight for push.
 * Results come through callbacks, and await() or until() runs the main looper. Mail and push
 * registrations are read directly from the server's static OUTBOX and PUSH_FLIGHTS in the same
 * process.
 */
package com.ik.flightherolib.rest;

import static com.ik.flightherolib.rest.BackendTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserStatistic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Profile statistics, the enhance-coverage e-mail and registering a flight for push. */
@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {

    @Before
    public void setUp() {
        // No user is signed up here, because the mail and push tests run without one.
        standIn();
    }

    private static FlightItem landedFlight() {
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirline("LH");
        flight.flightNumber = "400";
        flight.code = "LH400";
        flight.airportDep = DBConnector.getAirport("FRA");
        flight.airportArr = DBConnector.getAirport("JFK");
        flight.status = "L";
        // Departure was 30 h ago and arrival 21 h ago. That is 9 h, matching totalTime of 540
        // minutes.
        flight.scheduledDep = new Date(System.currentTimeMillis() - 30 * 3600_000L);
        flight.scheduledArr = new Date(System.currentTimeMillis() - 21 * 3600_000L);
        flight.totalTime = 540;
        return flight;
    }

    @Test
    public void statisticsCountTheLandedFlightsKeptOnTheServer() {
        signUp("Hal", "Ford");
        List<FlightItem> flights = new ArrayList<>();
        flights.add(landedFlight());
        AtomicReference<Object> stored = new AtomicReference<>();
        DataLoader.insertFavFlight(flights, callback(stored));
        // The reference is typed Object, so assertEquals(true, …) is used. It also fails when
        // await() times out with null.
        assertEquals(true, await(stored));

        AtomicReference<UserStatistic> statistic = new AtomicReference<>();
        DataLoader.getStatistic(GlobalUser.getInstance().getUserItem(), callback(statistic));
        assertEquals(1, await(statistic).flightCount);
        // The single flight touches two airports, FRA and JFK, so airportsCount is 2.
        assertEquals(2, statistic.get().airportsCount);
    }

    @Test
    public void enhanceCoverageInstructionsAreMailed() {
        String email = newEmail();
        // The call takes no callback, so the test polls the outbox until a mail to this address
        // appears.
        FlightHeroRest.sendInstructionsToEmail(email);
        until(() -> mailedTo(email));
        assertTrue(mailedTo(email));
    }

    /**
     * Scans every mail sent in this process for one to this address.
     */
    private static boolean mailedTo(String email) {
        for (standin.BackendStandIn.Mail mail : standin.BackendStandIn.OUTBOX) {
            if (mail.to.equals(email)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void flightIsRegisteredForPushAndAnIncompleteOneIsRefused() {
        String rid = "rid-" + UUID.randomUUID();
        AtomicReference<Boolean> registered = new AtomicReference<>();
        GCMRest.registerFlight(rid, landedFlight(), into(registered));
        assertTrue(await(registered));
        // The expected code is taken from a newly built flight. The check holds only if
        // getUniqueCode depends on the same field values.
        assertTrue(standin.BackendStandIn.PUSH_FLIGHTS.get(rid).contains(landedFlight().getUniqueCode()));

        AtomicReference<Boolean> refused = new AtomicReference<>();
        // The same flight with an empty registration id has to come back false.
        // assertEquals(false, …) also catches a missing answer.
        GCMRest.registerFlight("", landedFlight(), into(refused));
        assertEquals(false, await(refused));
    }
}
