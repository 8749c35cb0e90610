package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.InfoAirplaneActivity;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.objects.FlightItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flight screen, started the way the app starts it (ActionsController.startFlightInfo). */
@RunWith(RobolectricTestRunner.class)
public class FlightInformationTest {

    @Before
    public void setUp() {
        standIn();
    }

    private FlightInformationActivity openFlight(FlightItem flight) {
        ActionsController.startFlightInfo(host(), flight, "");
        final FlightInformationActivity activity = open(nextStarted());
        waitFor("flight loaded", () -> !activity.isLoading());
        return activity;
    }

    @Test
    public void showsStatusTimesRouteAndAirline() {
        FlightInformationActivity activity = openFlight(flight("AA", "2"));
        View tab = activity.fragmentHelper.getItem(0).getView();
        assertNotNull(tab);

        assertEquals("LAX", text(tab, R.id.flightInfoLayoutFrom));
        assertEquals("JFK", text(tab, R.id.flightInfoLayoutTo));
        assertTrue(text(tab, R.id.flightInfoLayout1AirlineText).length() > 3);
        assertTrue(text(tab, R.id.flightInfoLayout1Status).length() > 0);
        assertTrue(text(tab, R.id.dep_scheduled).contains("08:00"));
    }

    @Test
    public void aircraftRowOpensTheAircraftDetails() {
        FlightInformationActivity activity = openFlight(flight("AA", "2"));
        View tab = activity.fragmentHelper.getItem(0).getView();
        View row = tab.findViewById(R.id.aircraft_view);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        Intent intent = nextStarted();
        assertEquals(InfoAirplaneActivity.class.getName(), intent.getComponent().getClassName());
        final InfoAirplaneActivity aircraft = open(intent);
        waitFor("aircraft read", () -> aircraft.aircraft != null);

        assertEquals(View.VISIBLE, aircraft.findViewById(R.id.aircraft_details).getVisibility());
        assertEquals(aircraft.aircraft.name, text(aircraft.findViewById(android.R.id.content), R.id.aircraft_name));
        assertTrue(text(aircraft.findViewById(android.R.id.content), R.id.aircraft_passengers).matches("\\d+"));
    }
}
