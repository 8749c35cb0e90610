/*
 * Checks reads from the bundled reference data through DBConnector, the two search phantoms and
 * NearestStorage under Robolectric, asserting concrete codes, names, coordinates and counts. The
 * tests share no state with each other. The codes() helper flattens any result list to its code
 * strings, so list checks can print the whole list when they fail.
 */
package com.ik.flightherolib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.RentalcarsItem;
import com.ik.flightherolib.phantoms.search.AirlinesSearchPhantom;
import com.ik.flightherolib.phantoms.search.AirportsHubsSearchPhantom;
import com.ik.flightherolib.utils.NearestStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference database the application unpacks from assets/fly.zip at start, asked the way
 * the pickers, the airport screens and the nearest list ask it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDatabaseTest {

    /**
     * Collects each item's code in list order. Its toString is passed as the assertion message, so
     * a failed containment check prints every code that was found.
     */
    private static List<String> codes(List<? extends BaseObject> items) {
        List<String> result = new ArrayList<>();
        for (BaseObject item : items) {
            result.add(item.code);
        }
        return result;
    }

    @Test
    public void airportPickerFindsAirportByCodeFirst() {
        // The search below depends on the reference database being open. Asserting readiness first
        // makes an unopened database fail here rather than show up as an odd search result.
        assertTrue(DBConnector.isDbReady());
        // A three-letter query that is an exact airport code must put that airport first, with
        // type MATCHED and its city and country filled.
        List<AirportItem> found = new AirportsHubsSearchPhantom(null, null).search("JFK");

        assertEquals("JFK", found.get(0).code);
        assertEquals(BaseObject.SearchType.MATCHED, found.get(0).itemType);
        assertEquals("New York", found.get(0).city);
        assertEquals("United States", found.get(0).country);
    }

    @Test
    public void airportPickerFindsCityHubAndItsAirportsByName() {
        // A partial name returns both the city hub (code LON with isHub set) and its member
        // airports. The hub is found by scanning every result, since its position is not asserted.
        List<AirportItem> found = new AirportsHubsSearchPhantom(null, null).search("lon");

        List<String> codes = codes(found);
        assertTrue(codes.toString(), codes.contains("LHR"));
        assertTrue(codes.toString(), codes.contains("LGW"));
        boolean hub = false;
        for (AirportItem item : found) {
            hub |= item.isHub && "LON".equals(item.code);
        }
        assertTrue(codes.toString(), hub);
        // Matching is by name, so an airport in an unrelated city must not appear.
        assertFalse(codes.contains("JFK"));
    }

    @Test
    public void airportPickerShowsUnknownCodeWhenNothingMatches() {
        // With no match, the picker still returns exactly one entry, typed UNKNOWN_CODE and
        // carrying the query as its code, rather than an empty list.
        List<AirportItem> found = new AirportsHubsSearchPhantom(null, null).search("ZZQ");

        assertEquals(1, found.size());
        assertEquals(BaseObject.SearchType.UNKNOWN_CODE, found.get(0).itemType);
        assertEquals("ZZQ", found.get(0).code);
    }

    @Test
    public void airportDetailsCarryTimeZoneCountryAndFlag() {
        AirportItem lhr = DBConnector.getAirport("LHR");

        assertEquals("EGLL", lhr.codeICAO);
        assertEquals("Europe/London", lhr.timeZone);
        assertEquals("United Kingdom", lhr.country);
        // The latitude is a double, so it is compared with a 1e-6 tolerance.
        assertEquals(51.4706, lhr.point.latitude, 1e-6);
        assertTrue(Router.assetExists(FlightHero.getInstance().getAssets(),
                Router.getAssetsCountryFlagPath(lhr.logoFilename).substring(9)));

        // The hub record is fetched with a trailing underscore on the city code (NYC_).
        // getAirportsByCityCode below takes the bare code and fills the list passed in, here with
        // exactly three entries.
        AirportItem hub = DBConnector.getAirport("NYC_");
        assertTrue(hub.isHub);
        assertEquals("New York", hub.city);

        List<AirportItem> nyc = new ArrayList<>();
        DBConnector.getAirportsByCityCode("NYC", nyc);
        assertEquals(3, nyc.size());
    }

    @Test
    public void airlineLookupByCodeIcaoAndName() {
        // A known code gives a record with isCustom false. An unknown code such as ZZ still
        // returns an item, marked isCustom, rather than null.
        AirlineItem ba = DBConnector.getAirline("BA");
        assertEquals("British Airways", ba.name);
        assertEquals("BAW", ba.carrierIcaoCode);
        assertFalse(ba.isCustom);

        // getAirlineICAO maps a three-letter ICAO code back to the record whose code is the
        // two-letter one.
        assertEquals("LH", DBConnector.getAirlineICAO("DLH").code);
        assertTrue(DBConnector.getAirline("ZZ").isCustom);

        // Search accepts a lower-case name prefix, and the best match comes first.
        List<AirlineItem> found = new AirlinesSearchPhantom(null, null).search("lufth");
        assertEquals("LH", found.get(0).code);
    }

    @Test
    public void nearestAirportsFollowLocationAndSizeClass() {
        Location nearJfk = new Location("test");
        nearJfk.setLatitude(40.70);
        nearJfk.setLongitude(-73.90);

        // getAirportByClass takes a location, a radius of 60000 and a class limit. At 5.0 the
        // three large airports are in and TEB is out; raising the limit to 7.0 admits TEB, so a
        // higher limit lets in smaller airports.
        List<String> big = codes(NearestStorage.getAirportByClass(nearJfk, 60000, 5.0f));
        assertTrue(big.toString(), big.containsAll(java.util.Arrays.asList("JFK", "LGA", "EWR")));
        assertFalse(big.contains("TEB"));
        // An airport on another continent must fall outside the radius whatever the class.
        assertFalse(big.contains("LHR"));

        List<String> all = codes(NearestStorage.getAirportByClass(nearJfk, 60000, 7.0f));
        assertTrue(all.toString(), all.contains("TEB"));
    }

    @Test
    public void aircraftSeatMapsAndRentalPlacesAreRead() {
        // loadAircraft looks up by type code and fills the name, the wide-body flag and the
        // passenger count.
        Aircraft aircraft = DBConnector.loadAircraft("77W");
        assertEquals("Boeing 777-300ER", aircraft.name);
        assertTrue(aircraft.isWideBody);
        assertEquals(396, aircraft.passengers);

        // Seat maps are keyed by airline and aircraft type together; one map is expected for this
        // pair.
        assertEquals(1, DBConnector.getAircraftSeatMaps("BA", "77W").length);

        assertNotNull(DBConnector.getRentalcarsTable());
        assertTrue(DBConnector.getRentalcarsTable().selectCities("United States").contains("New York"));
        // SelectDataMapper pairs a column name with a value, so selectAll returns only the rows
        // whose city column equals London. Two places are expected.
        List<RentalcarsItem> places = DBConnector.getRentalcarsTable().selectAll(
                new com.ik.flightherolib.database.tables.AbstractTable.SelectDataMapper("city", "London"));
        assertEquals(2, places.size());
    }
}
