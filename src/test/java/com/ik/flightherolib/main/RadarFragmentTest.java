package com.ik.flightherolib.main;

import android.content.Intent;
import android.location.Location;

import com.ik.flightherolib.R;
import com.ik.flightherolib.googlemaps.AirportMapObject;
import com.ik.flightherolib.googlemaps.FlightPositionMapObject;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RadarFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
        // the area the radar last looked at: the North Atlantic between New York and Europe, where
        // some flight of the stand-in's timetable is in the air at any hour
        UserPreferences.saveParamsData("radar_lat", "50.0");
        UserPreferences.saveParamsData("radar_lng", "-35.0");
        UserPreferences.saveParamsData("radar_dist", "4000000");
    }

    @Test
    public void flightsAndAirportsNearbyAreLoadedRefreshedAndOpen() {
        MainActivity main = MainTestSupport.openMain();
        // the drawer adds the radar only where Play services are installed; added here the same way
        main.addFragment(new RadarFragment(), false);
        idle();
        final RadarFragment radar = (RadarFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(radar.renderHelper.hasStartPoint());
        waitFor("nearby flights listed", () -> radar.mapFragment.getListViewAdapter().getCount() > 0);
        assertNotNull("refresh timer running", radar.renderHelper.timer);

        // the map settings item opens the settings sheet
        shadowOf(main).clickMenuItem(R.id.menu_map_settings);
        idle();
        assertTrue(radar.mapFragment.settingsSheet.isAdded());
        radar.mapFragment.settingsSheet.dismiss();
        idle();

        // a pan reloads around the new centre and keeps it for the next start
        Location atlantic = new Location("");
        atlantic.setLatitude(48.0);
        atlantic.setLongitude(-30.0);
        radar.renderHelper.setLocation(atlantic, 4000000);
        assertEquals("48.0", UserPreferences.getParamsData("radar_lat"));

        List<MapObject> objects = radar.renderHelper.new FlightLoadTask(atlantic, 4000000, 7f, true).doInBackground();
        FlightPositionMapObject flight = null;
        boolean airport = false;
        for (MapObject o : objects) {
            if (o instanceof FlightPositionMapObject && flight == null) flight = (FlightPositionMapObject) o;
            if (o instanceof AirportMapObject) airport = true;
        }
        assertTrue("an airport in the area", airport);
        assertNotNull("a flight in the area", flight);
        // tapping the flight's info window opens it
        flight.onInfoWindowClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightInformationActivity.class.getName(), info.getComponent().getClassName());
    }
}
