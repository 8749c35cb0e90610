/*
 * Covers two background effects of a favourite flight. One is the monitoring service posting a
 * notification when a flight's status has changed. The other is a calendar insert intent, started
 * only when calendar sync is on. setUp switches on push and status notifications and resets
 * GcmCachedFlights for the application before each test. todaysFlight fetches a FlightItem through
 * MultiRestStrategy, so both tests start from a flight as the data source returns it.
 */
package com.ik.flightherolib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.phantoms.GcmIntentPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;

/** The monitoring service's status refresh, and favourites written to the calendar when sync is on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WebTestSupport.standIn();
        SettingsDataHelper.saveSettingsData("Push Notification", 1);
        SettingsDataHelper.saveSettingsData(SettingsDataHelper.PH_STATUS, 1);
        GcmIntentPhantom.GcmCachedFlights.getInstance(app).reset();
    }

    /** Today's EK 201 as the flight data source knows it. */
    private static FlightItem todaysFlight() {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirline(DBConnector.getAirline("EK"));
        command.setFlightNumber("201");
        command.setActualDep(new Date());
        // Both airport lists are emptied, so the search goes by airline, number and date alone.
        // The get(0) call relies on the search returning at least one flight.
        command.getAirportDep().clear();
        command.getAirportArr().clear();
        return MultiRestStrategy.request().flightSearchSync(command).get(0);
    }

    @Test
    public void monitoredFlightWithANewStatusIsNotified() {
        SettingsDataHelper.saveSettingsData("Calendar Synchronisation", 0);
        FlightItem flight = todaysFlight();
        // The stored status U differs from what the source reports, so the service's check finds a
        // change to report.
        flight.status = "U";
        flight.isMonitored = true;
        DBActionsController.insertFavourite(flight);

        // Only create() is called, and the service's timer runs the check. The test polls for
        // notification 28693 and then cancels the timer, so it stops firing after the test.
        ServiceController<CheckCheckedFlightService> service = Robolectric.buildService(CheckCheckedFlightService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WebTestSupport.until(() -> shadowOf(manager).getNotification(28693) != null);
        service.get().timer.cancel();

        Notification shown = shadowOf(manager).getNotification(28693);
        assertNotNull(shown);
        assertTrue(shadowOf(shown).getContentText().toString().startsWith(flight.getCodeNumber()));
        FlightItem stored = DBActionsController.selectAllFlightsFromFavourites().get(0);
        // After the check, the stored copy no longer has status U and its changed field is 2.
        assertTrue(!"U".equals(stored.status));
        assertEquals(2, stored.changed.intValue());
    }

    @Test
    public void favouriteGoesToTheCalendarOnlyWithSyncOn() {
        FlightItem flight = todaysFlight();
        flight.status = "S";

        // With sync off, inserting a favourite starts no activity. With sync on, the same flight
        // yields an ACTION_INSERT calendar intent.
        SettingsDataHelper.saveSettingsData("Calendar Synchronisation", 0);
        DBActionsController.insertFavourite(flight);
        assertNull(shadowOf(app).getNextStartedActivity());

        SettingsDataHelper.saveSettingsData("Calendar Synchronisation", 1);
        DBActionsController.insertFavourite(flight);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertTrue(event.getStringExtra(CalendarContract.Events.TITLE).startsWith(flight.getCodeNumberPure()));
        // The event begins at the actual UTC departure when there is one, and at the scheduled UTC
        // departure otherwise.
        Date start = flight.actualDepUtc != null ? flight.actualDepUtc : flight.scheduledDepUtc;
        assertEquals(start.getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
