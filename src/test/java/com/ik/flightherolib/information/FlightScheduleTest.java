/*
 * Robolectric tests of the connection detail screen. Each test searches today's LAX to LHR flights
 * against the local server that setUp points the app at. It takes the first connection result and
 * starts its screen through ActionsController.startFlightScheduleInfo from a bare host activity;
 * open builds the queued intent, and waitFor runs the looper until loading ends. Tabs are switched
 * with selectTab and read back through the activity's fragmentHelper. The last test skips the
 * screen and hands a schedule with no legs straight to the localizer.
 */
package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.flightschedule.FlightScheduleInformationActivity;
import com.ik.flightherolib.information.flightschedule.FlightScheduleInformationFragment;
import com.ik.flightherolib.information.flightschedule.FlightScheduleMapFragment;
import com.ik.flightherolib.information.flightschedule.FlightScheduleSeatMapFragment;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.LightConvertor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import gmsstandin.StandInMap;

/** A connection's screen, started the way the route search starts it (startFlightScheduleInfo). */
@RunWith(RobolectricTestRunner.class)
public class FlightScheduleTest {

    @Before
    public void setUp() {
        // Starts the local server, or reuses one already bound to the port, and saves its address
        // in preferences; it must run before connection() searches.
        standIn();
    }

    /**
     * Runs the route screen's synchronous search with both airports set, the airline list and
     * flight number emptied, and today's date. It returns the first result typed CONNECTION, cast
     * to FlightSchedule; if none comes back, the test fails with the route in the message.
     */
    private static FlightSchedule connection(String from, String to) {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirportDep(DBConnector.getAirport(from));
        command.setAirportArr(DBConnector.getAirport(to));
        command.getAirline().clear();
        command.setFlightNumber("");
        command.setActualDep(new Date());
        for (FlightItem flight : MultiRestStrategy.request().flightSearchSync(command)) {
            if (flight.flightType == FlightTypes.CONNECTION) {
                return (FlightSchedule) flight;
            }
        }
        throw new AssertionError("no connection " + from + "-" + to);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void legsMapSeatMapsAndShare() {
        com.ik.flightherolib.utils.SettingsDataHelper.saveSettingsData("Theme", 1);
        com.ik.flightherolib.utils.SettingsDataHelper.saveSettingsData(com.ik.flightherolib.utils.SettingsDataHelper.TIPS, 0); // no tip dims the map
        FlightSchedule schedule = connection("LAX", "LHR");
        ActionsController.startFlightScheduleInfo(host(), schedule);
        final FlightScheduleInformationActivity activity = open(nextStarted());
        waitFor("legs loaded", () -> !activity.isLoading());

        View legs = activity.fragmentHelper.getFragment(FlightScheduleInformationFragment.class.getName()).getView();
        // The leg rows are children of the first child of the content container, not of content
        // itself.
        ViewGroup list = (ViewGroup) ((ViewGroup) legs.findViewById(R.id.content)).getChildAt(0);
        // One row per leg departure plus the final arrival.
        assertEquals(3, list.getChildCount());
        assertTrue(text(list.getChildAt(0), R.id.airport_name).length() > 0);
        assertTrue(text(legs, R.id.dep_scheduled).length() > 0);

        // The map tab draws each leg between its airports, marked; the route is wider than the
        // view at the least zoom, so the camera shows where it starts.
        selectTab(activity, FlightScheduleMapFragment.class);
        final FlightScheduleMapFragment mapTab = (FlightScheduleMapFragment) activity.fragmentHelper.getFragment(FlightScheduleMapFragment.class.getName());
        final StandInMap map = StandInMap.of(mapTab.getView());
        // Polylines appear only once the tab has drawn its route, so the test polls for at least
        // one and then idles once more.
        waitFor("legs drawn", () -> !map.polylines().isEmpty());
        idle();
        // Each leg adds its departure and arrival in order, so index 0 is the first departure; a
        // transfer airport appears twice, which containsAll accepts.
        List<LatLng> airports = new ArrayList<>();
        for (FlightItem leg : schedule.flightLegs) {
            airports.addAll(Arrays.asList(leg.airportDep.point, leg.airportArr.point));
        }
        assertTrue(MainTestSupport.ends(map).containsAll(airports));
        assertTrue(MainTestSupport.marked(map).containsAll(airports));
        assertTrue(MainTestSupport.inView(map, mapTab.mapPhantom.getMapInflater().getGoogleMap(), airports.subList(0, 1)));
        assertTrue(text(mapTab.getView(), R.id.map_flightinfo_totaltime).contains(" / "));
        mapHeaderReads(activity, mapTab.getView(), "schedule map, light theme");

        assertTrue(activity.fragmentHelper.added(FlightScheduleSeatMapFragment.class.getName()));
        selectTab(activity, FlightScheduleSeatMapFragment.class);
        View seats = activity.fragmentHelper.getFragment(FlightScheduleSeatMapFragment.class.getName()).getView();
        assertTrue(((ViewGroup) seats.findViewById(R.id.left_block)).getChildCount() > 0);

        selectTab(activity, FlightScheduleInformationFragment.class);
        legs = activity.fragmentHelper.getFragment(FlightScheduleInformationFragment.class.getName()).getView();
        legs.findViewById(R.id.share_view).performClick();
        idle();
        // idle() runs first so the sheet's committed fragment transaction executes before the
        // lookup by BaseShareBottomSheet.TAG.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseShareBottomSheet.TAG);
        assertNotNull(sheet);
        ListView options = sheet.getDialog().findViewById(R.id.socSharedList);
        // Row position 4 of the sheet's list is expected to start a chooser wrapping a share
        // intent whose text names the departure airport.
        options.performItemClick(null, 4, 4);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("LAX"));
    }

    @Test
    public void transferStopSitsWhereTheFirstLegLands() {
        FlightSchedule schedule = connection("LAX", "LHR");
        FlightItem first = schedule.getFirst();
        // The expected share is the first leg's flight time over the whole trip, from first
        // departure to last arrival, in UTC milliseconds: a 10-hour first leg in a 16-hour trip
        // gives 0.625.
        double share = (double) (first.scheduledArrUtc.getTime() - first.scheduledDepUtc.getTime())
                / (schedule.getLast().scheduledArrUtc.getTime() - first.scheduledDepUtc.getTime());
        ActionsController.startFlightScheduleInfo(host(), schedule);
        final FlightScheduleInformationActivity activity = open(nextStarted());
        waitFor("legs loaded", () -> !activity.isLoading());

        View legs = activity.fragmentHelper.getFragment(FlightScheduleInformationFragment.class.getName()).getView();
        // The transfer stop is the second child of progressLayout, and its left padding is its
        // place along the bar.
        View stop = ((ViewGroup) legs.findViewById(R.id.progressLayout)).getChildAt(1);
        // The bar spans the screen width less 30dp: on a 1080-pixel screen at 3 pixels per dp it
        // is 990, so a 0.625 share expects padding near 619, within 3% of the bar (about 30
        // pixels).
        int bar = activity.getResources().getDisplayMetrics().widthPixels - LightConvertor.dpToPixels(activity, 30);
        assertEquals(share * bar, stop.getPaddingLeft(), bar * 0.03);
    }

    @Test
    public void scheduleWithoutLegsIsLocalized() {
        FlightSchedule schedule = connection("LAX", "LHR");
        // With the legs emptied, the test passes if localizeData returns without throwing and the
        // departure code is still LAX.
        schedule.flightLegs.clear();
        com.ik.flightherolib.utils.localize.FlightScheduleItemLocalizator.localizeData(
                new ArrayList<FlightItem>(Arrays.asList(schedule)), FlightItem.DirectionMode.DEPARTURE);
        assertEquals("LAX", schedule.airportDep.code);
    }
}
