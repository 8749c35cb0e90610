/*
 * Robolectric tests that send pushes shaped like the server's through the app's broadcast path and
 * check the resulting notification, looked up by id, and the screen intent it carries. setUp turns
 * the push settings on and empties the GcmIntentPhantom caches so that each test starts without
 * earlier flights. deliver sends the broadcast, runs the main looper, finds the GcmIntentService
 * start among the started services, runs it by hand and then waits for the notification. The
 * flight tests first store BA 178 as a favourite and build the push from its callsign and
 * scheduled times.
 */
package com.ik.flightherofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.phantoms.GcmIntentPhantom;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Pushes: the receiver hands them to GcmIntentService, which shows the notification that opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SettingsDataHelper.saveSettingsData("Push Notification", 1);
        SettingsDataHelper.saveSettingsData("Push Notification review", 1);
        SettingsDataHelper.saveSettingsData(SettingsDataHelper.PH_STATUS, 1);
        GcmIntentPhantom.cacheMap.clear();
        GcmIntentPhantom.GcmCachedFlights.getInstance(app).reset();
    }

    /** What GCM delivers: the broadcast reaches the receiver, which starts the service; it runs. */
    private Notification deliver(Intent push, int notificationId) {
        // The GCM receive action and this package address the broadcast to the app's own receiver,
        // as a real delivery would.
        push.setAction("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper; idling it runs the receiver now.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The application has started its monitoring service first.
        Intent started = shadowOf(app).getNextStartedService();
        // Started services are taken from a queue in order, so other services are skipped until
        // the GcmIntentService intent is found; null means it was never started.
        while (started != null && (started.getComponent() == null
                || !GcmIntentService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // Robolectric does not run a started service by itself, so it is created here and given
        // the captured intent, with start id 1.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Polls until a notification with this id exists, so a slower post does not fail the test.
        WebTestSupport.until(() -> shadowOf(notifications).getNotification(notificationId) != null);
        return shadowOf(notifications).getNotification(notificationId);
    }

    /** BA 178 from New York to London, departing this many minutes from now, kept as a favourite. */
    private static FlightItem favouriteBaw178(int minutesFromNow) {
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirlineICAO("BAW");
        flight.flightNumber = "178";
        flight.airportDep = DBConnector.getAirport("JFK");
        flight.airportArr = DBConnector.getAirport("LHR");
        // Rounded down to a whole minute before the offset is added: 125,000 ms is 2 minutes, and
        // with 120 added the result is 122 minutes, or 7,320,000 ms.
        flight.scheduledDepUtc = new Date((System.currentTimeMillis() / 60000 + minutesFromNow) * 60000);
        flight.scheduledArrUtc = new Date(flight.scheduledDepUtc.getTime() + 7 * 3600000L);
        flight.scheduledDep = flight.scheduledDepUtc;
        flight.scheduledArr = flight.scheduledArrUtc;
        flight.status = "S";
        // Called after the fields are set; the status test compares flight.code with the
        // FLIGHT_CODE extra.
        flight.generateCode();
        DBActionsController.insertFavourite(flight);
        return flight;
    }

    /** A push of this type about the flight, as the server sends it. */
    private static Intent flightPush(String type, FlightItem flight) {
        Intent push = new Intent();
        push.putExtra("type", type);
        push.putExtra("callsign", "BAW178");
        push.putExtra("departure_date", GcmIntentPhantom.SDF_PARSE_GCM.format(flight.scheduledDepUtc));
        push.putExtra("arrival_date", GcmIntentPhantom.SDF_PARSE_GCM.format(flight.scheduledArrUtc));
        return push;
    }

    @Test
    public void commentOnAnAirportOpensItsCommentScreen() {
        AirportItem jfk = DBConnector.getAirport("JFK");
        Intent push = new Intent();
        push.putExtra("type", "airport_commented");
        push.putExtra("comment", "{\"comment_id\":\"77\",\"text\":\"Fast security\",\"type\":2,\"type_id\":\"JFK\",\"rating\":5}");

        // The expected id is 28693 plus the hash of the airport code; the flight status tests use
        // 28693 alone.
        Notification shown = deliver(push, 28693 + jfk.code.hashCode());

        assertTrue(shadowOf(shown).getContentText().toString().contains("Fast security"));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(com.ik.flightherolib.main.MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(4, opens.getIntExtra("FROM_NOTIFICATION", 0));
        assertEquals("JFK", opens.getStringExtra("code"));
    }

    @Test
    public void commentOnAFlightWithATwoLetterCodeOpensThatFlight() {
        Intent push = new Intent();
        push.putExtra("type", "flight_commented");
        // type_id runs a two-letter airline code and a number together, and the test expects it
        // split into airline AAL and flight 2.
        push.putExtra("comment", "{\"comment_id\":\"78\",\"text\":\"Smooth landing\",\"type\":3,\"type_id\":\"AA2\",\"rating\":4}");

        Notification shown = deliver(push, 28693 + "AA2".hashCode());

        FlightItem item = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("ITEM");
        assertEquals("AAL", item.airline.carrierIcaoCode);
        assertEquals("2", item.flightNumber);
    }

    @Test
    public void statusChangeOfAFavouriteFlightIsNotifiedWithTheFlight() {
        // Departs in two hours, so the flight has not left when the status push arrives.
        FlightItem flight = favouriteBaw178(120);
        Intent push = flightPush("flight_status_changed", flight);
        // The push carries status A, and the item the notification opens must show it.
        push.putExtra("status", "A");

        Notification shown = deliver(push, 28693);

        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(2, opens.getIntExtra("FROM_NOTIFICATION", 0));
        assertEquals(flight.code, opens.getStringExtra("FLIGHT_CODE"));
        FlightItem item = opens.getParcelableExtra("ITEM");
        assertNotNull(item);
        assertEquals("A", item.status);
    }

    @Test
    public void departureOfAFavouriteFlightIsNotifiedAsEnRoute() {
        // Departed 30 minutes ago; the push carries no status, yet the item must come out as E.
        Intent push = flightPush("flight_departure", favouriteBaw178(-30));

        Notification shown = deliver(push, 28693);

        FlightItem item = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("ITEM");
        assertNotNull(item);
        assertEquals("E", item.status);
    }
}
