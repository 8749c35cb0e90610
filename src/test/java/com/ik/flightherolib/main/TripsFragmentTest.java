/*
 * Robolectric tests of the trips section. Signed out, pressing the add button starts sign-in and
 * no trips are listed. Signed in, a trip created on the backend through DataLoader is listed, and
 * clicking its row opens the trip screen with the trip parcelled in the intent.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.widget.ListView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.information.account.AuthorizeActivity;
import com.ik.flightherolib.information.trip.TripInfoActivity;
import com.ik.flightherolib.objects.server.TripItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TripsFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
    }

    @Test
    public void signedOutTheAddButtonAsksToSignIn() {
        MainActivity main = MainTestSupport.openMain();
        final TripsFragment fragment = MainTestSupport.openSection(main, R.id.item_trips);
        assertNotNull("the add button shows a shape", fragment.addTripButton.getDrawable());
        // The button is pressed on every poll until a start is recorded, since its listener may
        // not be attached at once. peek leaves the intent queued, so the next line reads the first
        // recorded start.
        waitFor("add button set up", () -> {
            fragment.addTripButton.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        assertEquals(AuthorizeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment.tripsAdapter.getItemsList().isEmpty());
    }

    @Test
    public void signedInTripsAreListedAndOpenTheirScreen() {
        MainTestSupport.signIn("traveller@example.com", "Traveller");
        TripItem trip = new TripItem();
        trip.name = "Summer in London";
        trip.dateStart = new Date();
        // 86400000 ms is one day, so the trip ends a day after it starts.
        trip.dateEnd = new Date(System.currentTimeMillis() + 86400000L);
        trip.places = new ArrayList<>();
        // A one-element array lets the callback hand the created trip to waitFor's condition.
        final Object[] created = new Object[1];
        DataLoader.createTrip(trip, t -> created[0] = t);
        waitFor("trip created on the server", () -> created[0] != null);

        MainActivity main = MainTestSupport.openMain();
        final TripsFragment fragment = MainTestSupport.openSection(main, R.id.item_trips);
        // Exactly one trip must be listed, the one just created for this user.
        waitFor("trip listed", () -> fragment.tripsAdapter.getItemsList().size() == 1);
        ListView list = fragment.tripList;
        // The click goes to the row view itself rather than through the list's item listener, and
        // the looper is idled before the started intent is read.
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(TripInfoActivity.class.getName(), info.getComponent().getClassName());
        // The trip screen receives the trip as the "trip" parcelable extra, carrying the name it
        // was created with.
        assertEquals("Summer in London", ((TripItem) info.getParcelableExtra("trip")).name);
    }
}
