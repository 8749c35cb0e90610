/*
 * Calls WebDataFoursquare the way the airport screens do: a search for venues of a category near a
 * point, the details of a venue, and a private check-in, followed by the error cases. places
 * builds browse criteria for 15 results within 1000 metres. The first test checks that a venue's
 * details place it inside that radius. The check-in test makes its token unique with
 * System.nanoTime, so the first check-in earns one badge and the repeat earns none. The last test
 * shows that a revoked token throws, while an unknown venue, and any call after
 * WebTestSupport.noStandIn(), returns null.
 */
package com.ik.flightherolib.webdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.ik.flightherolib.externalservices.foursquare.criterias.BroadCastType;
import com.ik.flightherolib.externalservices.foursquare.criterias.CheckInCriteria;
import com.ik.flightherolib.externalservices.foursquare.criterias.VenuesCriteria;
import com.ik.flightherolib.externalservices.foursquare.models.Checkin;
import com.ik.flightherolib.externalservices.foursquare.models.Venue;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Places near an airport by category, a place's details and a check-in, as the airport screens ask. */
@RunWith(RobolectricTestRunner.class)
public class FoursquareTest {

    /**
     * Category ids passed to the URL builders. FOOD goes to the places URL, and AIRPORT goes into
     * the check-in search criteria.
     */
    private static final String FOOD = "4d4b7105d754a06374d81259";
    private static final String AIRPORT = "4bf58dd8d48988d1ed931735";

    private static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The criteria AirportPlacesFragment builds. */
    private static VenuesCriteria places(Location location) {
        VenuesCriteria criteria = new VenuesCriteria();
        criteria.setLocation(location);
        criteria.setQuantity(15);
        criteria.setRadius(1000);
        criteria.setIntent(VenuesCriteria.VenuesCriteriaIntent.BROWSE);
        return criteria;
    }

    @Before
    public void setUp() {
        WebTestSupport.standIn();
    }

    @Test
    public void placesOfACategoryLieNearTheAirportAndOpenWithDetails() throws Exception {
        Location jfk = at(40.64, -73.78);
        List<VenueShort> venues = WebDataFoursquare.getVenues(WebDataFoursquare.createFoursquarePlacesUrl(places(jfk), FOOD));

        assertFalse(venues.isEmpty());
        for (VenueShort venue : venues) {
            assertEquals("Food", venue.getCategories().get(0).getName());
        }

        // Details are fetched for the venue at index 1, so the search must return at least two
        // venues.
        Venue details = WebDataFoursquare.getVenueDetails(venues.get(1).getId());
        assertEquals(venues.get(1).getName(), details.getName());
        float[] meters = new float[1];
        // distanceBetween writes the distance in metres into the array's first element. That
        // distance must not exceed the 1000-metre radius set in places.
        Location.distanceBetween(40.64, -73.78, details.getPoint().latitude, details.getPoint().longitude, meters);
        assertTrue("distance " + meters[0], meters[0] <= 1000);
        assertFalse(details.getContact().getPhone().isEmpty());
        assertTrue(details.isHours());
        assertNotNull(details.getPhotos().getGroups());
    }

    @Test
    public void checkInAtTheAirportVenueUnlocksABadgeOnlyTheFirstTime() throws Exception {
        Location lhr = at(51.47, -0.45);
        VenuesCriteria criteria = new VenuesCriteria();
        criteria.setLocation(lhr);
        criteria.setQuery("Heathrow&nbsp;(LHR)");
        criteria.setQuantity(1);
        criteria.setRadius(1000);
        criteria.getCategories().add(AIRPORT);
        // A token unique to this run, so the first check-in below counts as new for that user.
        String token = "fsq-user-" + System.nanoTime();

        List<VenueShort> found = WebDataFoursquare.getVenues(WebDataFoursquare.createFoursquareAirportCheckinUrl(criteria, token));
        assertEquals("Airport", found.get(0).getCategories().get(0).getName());

        CheckInCriteria checkin = new CheckInCriteria();
        checkin.setBroadcast(BroadCastType.PRIVATE);
        checkin.setLocation(lhr);
        checkin.setShout("Boarding soon");
        checkin.setVenueId(found.get(0).getId());

        Checkin first = WebDataFoursquare.checkin(checkin, token);
        assertEquals(1, first.getBadges().getCount());
        assertTrue(first.isPrivate());
        assertEquals("Boarding soon", first.getShout());
        // A second check-in with the same criteria and token earns no badge.
        assertEquals(0, WebDataFoursquare.checkin(checkin, token).getBadges().getCount());
    }

    @Test
    public void rejectedTokenAndBadVenueReachTheErrorPaths() throws Exception {
        CheckInCriteria checkin = new CheckInCriteria();
        checkin.setLocation(at(1, 2));
        // The venue id comes from a successful search at (1, 2), so only the token can make the
        // check-in fail.
        checkin.setVenueId(WebDataFoursquare.getVenues(WebDataFoursquare.createFoursquarePlacesUrl(places(at(1, 2)), FOOD)).get(0).getId());
        try {
            WebDataFoursquare.checkin(checkin, "revoked");
            fail("a revoked token must be reported");
        } catch (IllegalArgumentException expected) {
            assertEquals("bad token", expected.getMessage());
        }
        // An unknown venue id returns null instead of throwing.
        assertNull(WebDataFoursquare.getVenueDetails("nonsense"));

        // After this call, the same details and search requests both return null.
        WebTestSupport.noStandIn();
        assertNull(WebDataFoursquare.getVenueDetails(checkin.getVenueId()));
        assertNull(WebDataFoursquare.getVenues(WebDataFoursquare.createFoursquarePlacesUrl(places(at(1, 2)), FOOD)));
    }
}
