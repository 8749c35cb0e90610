/*
 * Checks DirectionRest against the web layer that WebTestSupport sets up. getDirectionSinc gives a
 * travel duration between two places for a travel mode, and optimizeRoute gives the visiting order
 * of a trip's middle places. Each place is built by place() as a custom-place ItemHolder that
 * wraps a PlaceItem holding only coordinates. setUp switches the web layer on before every test,
 * and the last test switches it off.
 */
package com.ik.flightherolib.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Travel durations between trip places and route optimisation, as the trip screens ask for them. */
@RunWith(RobolectricTestRunner.class)
public class DirectionRestTest {

    /**
     * Wraps bare coordinates the way a trip stores a custom place; the tests pass a position equal
     * to the place's index in the trip list.
     */
    private static ItemHolder<PlaceItem> place(int position, double lat, double lng) {
        PlaceItem item = new PlaceItem();
        item.latitude = lat;
        item.longitude = lng;
        ItemHolder<PlaceItem> holder = new ItemHolder<>();
        holder.type = ItemHolder.CUSTOM_PLACE_TYPE;
        holder.position = position;
        holder.setObject(item);
        return holder;
    }

    @Before
    public void setUp() {
        WebTestSupport.standIn();
    }

    @Test
    public void durationsGrowWithDistanceAndShrinkWithSpeed() {
        ItemHolder<PlaceItem> hotel = place(0, 40.75, -73.98);
        ItemHolder<PlaceItem> near = place(1, 40.76, -73.97);
        ItemHolder<PlaceItem> airport = place(2, 40.64, -73.78);

        // The origin is the same for all three calls, so walking near versus far isolates
        // distance, and walking versus driving to the airport isolates speed.
        int walkNear = DirectionRest.getDirectionSinc(hotel, near, "walking");
        int walkFar = DirectionRest.getDirectionSinc(hotel, airport, "walking");
        int driveFar = DirectionRest.getDirectionSinc(hotel, airport, "driving");
        assertTrue(walkNear > 0);
        assertTrue(walkFar > walkNear);
        assertTrue(driveFar < walkFar);
    }

    @Test
    public void optimisedOrderVisitsTheNearerWaypointFirst() {
        List<ItemHolder> trip = new ArrayList<>(Arrays.<ItemHolder>asList(
                place(0, 40.64, -73.78),     // start
                place(1, 40.80, -73.95),     // far from the start
                place(2, 40.66, -73.80),     // next to the start
                place(3, 40.85, -73.96)));   // end, beyond the far one
        // The result indexes only the two middle waypoints, in list order, so 0 is the far place
        // and 1 is the one next to the start; [1, 0] means the near one is visited first.
        assertEquals(Arrays.asList(1, 0), DirectionRest.optimizeRoute(trip));
    }

    @Test
    public void failedRequestGivesNoDurationAndKeepsTheOrder() {
        // With the web layer off, both calls fail: the duration falls back to 0, and the route
        // optimisation returns an empty list rather than any order.
        WebTestSupport.noStandIn();
        assertEquals(0, DirectionRest.getDirectionSinc(place(0, 1, 1), place(1, 1.1, 1.1), "driving"));
        assertTrue(DirectionRest.optimizeRoute(new ArrayList<>(Arrays.<ItemHolder>asList(
                place(0, 1, 1), place(1, 1.2, 1.2), place(2, 1.1, 1.1)))).isEmpty());
    }
}
