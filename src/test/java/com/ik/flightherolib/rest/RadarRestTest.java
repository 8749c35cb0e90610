/*
 * Tests the radar against the server that FlightStandIn.use starts. airborne() asks
 * VirtualRadarRest for every flight within 20000000 of 0, 0 and sorts the list by altitude. Most
 * tests take its first entry so that they work on a flight the server reports at that moment. That
 * flight's callsign and ICAO address then drive a radius search, a position lookup with trails,
 * and a flight info lookup. A separate test refreshes a planned favourite through FlightRadarRest.
 */
package com.ik.flightherolib.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.Trail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * The radar (VirtualRadarRest, as RadarFragment, NearestStorage and the flight screens call it)
 * and FlightRadarRest's flight lookup (as FlightHeroUtils.updatePlannedFlights calls it).
 */
@RunWith(RobolectricTestRunner.class)
public class RadarRestTest {

    @Before
    public void setUp() throws Exception {
        FlightStandIn.use();
    }

    /**
     * Location.distanceBetween writes the distance in metres into the first element of the array.
     */
    private static float metres(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /** Every flight in the air somewhere in the world, the highest (the farthest from landing) first. */
    private static List<FlightPosition> airborne() {
        List<FlightPosition> all = new VirtualRadarRest().flightsNearestSync(0, 0, 20000000);
        // Descending by altitudeFt: b minus a puts the highest flight first.
        all.sort((a, b) -> b.flightRecord.altitudeFt - a.flightRecord.altitudeFt);
        return all;
    }

    @Test
    public void radarListsOnlyFlightsWithinTheRadius() {
        List<FlightPosition> all = airborne();
        assertFalse("some scheduled flight is always in the air", all.isEmpty());
        FlightPosition some = all.get(0);
        double lat = some.flightRecord.lat, lon = some.flightRecord.lon;

        // The radius 300000, widened by a fifth, is 360000; the extra 1000 in the check is a
        // margin on top of that.
        List<FlightPosition> near = MultiRestStrategy.request().flightsNearestSync(lat, lon, 300000);

        assertTrue(near.size() >= 1);
        for (FlightPosition flight : near) {
            // The radius is widened by a fifth before it is sent.
            assertTrue(metres(lat, lon, flight.flightRecord.lat, flight.flightRecord.lon) <= 360000 + 1000);
            assertFalse(flight.callsign.isEmpty());
            assertFalse(flight.airportDep.code.isEmpty());
            assertTrue(flight.flightRecord.altitudeFt > 0);
        }
    }

    @Test
    public void flightPositionComesWithTrailsAndThumbnails() {
        FlightPosition some = airborne().get(0);

        // The last argument is false here and true in the unknown-aircraft test. The result must
        // lie within 50000 m of where the radar list placed the flight.
        Position position = new VirtualRadarRest().flightPositionSync(some.callsign, some.flightRecord.ICAO, false);

        assertEquals(some.flightRecord.ICAO, position.ICAO);
        assertTrue(metres(some.flightRecord.lat, some.flightRecord.lon, position.lat, position.lon) < 50000);
        assertFalse(position.fullTrails.isEmpty());
        Trail first = position.fullTrails.get(0);
        Trail last = position.fullTrails.get(position.fullTrails.size() - 1);
        // The trail starts on the ground at the departure airport and ends where the aircraft is.
        assertTrue(metres(some.airportDep.point.latitude, some.airportDep.point.longitude, first.latLng.latitude, first.latLng.longitude) < 5000);
        assertTrue(metres(position.lat, position.lon, last.latLng.latitude, last.latLng.longitude) < 50000);
        assertEquals(0, first.altitude);
        // Thumbnails must be present alongside the trails.
        assertFalse(position.thumbNails.isEmpty());
    }

    @Test
    public void flightInfoOpenedFromTheRadarFindsTheFlightInTheAir() {
        FlightPosition some = airborne().get(0);
        FlightSearchCommand command = new FlightSearchCommand();
        // Only the callsign is set, as when flight info is opened from the radar. The result must
        // be in the air (E), and its carrier ICAO code plus flight number must rebuild the
        // callsign.
        command.callsign = some.callsign;

        FlightItem flight = MultiRestStrategy.request().flightSync(command);

        assertNotNull(flight);
        assertEquals("E", flight.status);
        assertEquals(some.callsign, flight.airline.carrierIcaoCode + flight.flightNumber);
        assertEquals(some.airportDep.code, flight.airportDep.code);
        assertEquals(some.airportArr.code, flight.airportArr.code);
    }

    @Test
    public void positionOfAnUnknownAircraftIsEmpty() {
        // An aircraft the radar does not know gives a Position left at 0, 0 rather than null.
        Position position = new VirtualRadarRest().flightPositionSync("XXX999", "000000", true);

        assertEquals(0.0, position.lat, 0);
        assertEquals(0.0, position.lon, 0);
    }

    @Test
    public void plannedFavouriteIsFoundByFlightRadar() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        FlightSearchCommand search = new FlightSearchCommand();
        search.setAirline(DBConnector.getAirline("LH"));
        search.setFlightNumber("401");
        search.setActualDep(tomorrow.getTime());
        search.planned = true;
        // The favourite is first found by the planned search for tomorrow and then marked P with
        // gate "-". The FlightRadarRest lookup must replace both: the status must end as S or C,
        // and the gate must change.
        FlightItem favourite = MultiRestStrategy.request().flightSearchSync(search).get(0);
        favourite.status = "P";
        favourite.gateDep = "-";

        FlightItem flight = new FlightRadarRest().flightSync(new FlightSearchCommand(favourite));

        assertNotNull(flight);
        assertEquals("JFK", flight.airportDep.code);
        assertEquals("FRA", flight.airportArr.code);
        assertTrue(flight.status.equals("S") || flight.status.equals("C"));
        assertFalse(flight.gateDep.equals("-"));
    }
}
