package com.ik.flightherolib.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ik.flightherolib.R;
import com.ik.flightherolib.googlemaps.AirportMapObject;
import com.ik.flightherolib.googlemaps.FlightPositionMapObject;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import gmsstandin.StandInMap;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RadarFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the device is at London Heathrow
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.47);
        here.setLongitude(-0.45);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    static MapObject first(RadarFragment radar, Class<?> type) {
        for (MapObject o : radar.mapFragment.getMapInflater().getMapObjects().values()) {
            if (type.isInstance(o) && o.marker != null) return o;
        }
        return null;
    }

    @Test
    public void radarFromTheDrawerShowsWhatIsNearTheDeviceReloadsAfterAPanAndOpensAFlight() throws Exception {
        MainActivity main = MainTestSupport.openMain();
        final RadarFragment radar = MainTestSupport.openSection(main, R.id.item_flights_near);
        final StandInMap map = StandInMap.of(radar.getView());
        // no saved area: the first fix of the device's location is loaded within 200 km
        waitFor("airports near the device", () -> first(radar, AirportMapObject.class) != null);
        assertEquals("51.47", UserPreferences.getParamsData("radar_lat"));
        assertEquals("200000", UserPreferences.getParamsData("radar_dist"));
        // the camera is on the device: centred on it, or fitting the objects loaded around it when
        // more than four (flights among them, as many as the clock puts there)
        LatLngBounds shown = radar.mapFragment.getMapInflater().getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
        assertTrue(shown + " " + map.camera().zoom, shown.contains(new LatLng(51.47, -0.45)) && map.camera().zoom > 4);
        assertTrue(map.markers().contains(first(radar, AirportMapObject.class).marker));

        // a pan to a flight the stand-in has in the air now (where, depends on the clock) reloads
        // there once the camera has settled for 2 s
        FlightPosition aloft = null;
        for (FlightPosition f : MultiRestStrategy.request().flightsNearestSync(50, -35, 4000000)) {
            if (aloft == null || f.flightRecord.altitudeFt > aloft.flightRecord.altitudeFt) aloft = f;
        }
        assertNotNull("a flight in the air", aloft);
        map.pan(new LatLng(aloft.flightRecord.lat, aloft.flightRecord.lon), 4f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(String.valueOf(aloft.flightRecord.lat), UserPreferences.getParamsData("radar_lat"));
        final String icao = aloft.flightRecord.ICAO;
        waitFor("the flight listed and on the map", () -> {
            for (int i = 0; i < radar.mapFragment.getListViewAdapter().getCount(); i++) {
                if (icao.equals(((NearFlight) radar.mapFragment.getListViewAdapter().getItem(i)).ICAO)) return first(radar, FlightPositionMapObject.class) != null;
            }
            return false;
        });

        // a row of the list shows its flight on the map
        ListView list = radar.getView().findViewById(R.id.list);
        NearFlight row = (NearFlight) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        FlightPositionMapObject flight = (FlightPositionMapObject) radar.mapFragment.getMapInflater().clickedMark;
        assertEquals(row.ICAO, flight.nearFlight.ICAO);
        assertEquals(flight.getPosition(), map.camera().target);

        // the flight's info window opens the flight
        map.clickInfoWindow(flight.marker);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightInformationActivity.class.getName(), info.getComponent().getClassName());
    }

    @Test
    public void aSavedAreaIsLoadedAtOnceAndTheCameraFitsItsObjects() throws Exception {
        // the area the radar last looked at: the North Atlantic between New York and Europe, where
        // some flight of the stand-in's timetable is in the air at any hour
        UserPreferences.saveParamsData("radar_lat", "50.0");
        UserPreferences.saveParamsData("radar_lng", "-35.0");
        UserPreferences.saveParamsData("radar_dist", "4000000");
        MainActivity main = MainTestSupport.openMain();
        final RadarFragment radar = MainTestSupport.openSection(main, R.id.item_flights_near);
        final StandInMap map = StandInMap.of(radar.getView());
        waitFor("flights in the saved area", () -> first(radar, FlightPositionMapObject.class) != null);
        assertEquals("50.0", UserPreferences.getParamsData("radar_lat"));
        assertNotNull("refresh timer running", radar.renderHelper.timer);
        idle();
        // more than four objects: the camera centres on them all
        LatLngBounds.Builder all = new LatLngBounds.Builder();
        for (MapObject o : radar.mapFragment.getMapInflater().getMapObjects().values()) {
            all.include(o.getPosition());
        }
        assertTrue(radar.mapFragment.getMapInflater().getMapObjects().size() > 4);
        LatLng centre = all.build().getCenter(), target = map.camera().target;
        assertTrue(centre + " " + target, Math.abs(centre.latitude - target.latitude) < 1 && Math.abs(centre.longitude - target.longitude) < 1);

        // a pan and then another section before the 2 s are up: the radar, gone, reloads nothing
        // and leaves no refresh timer running
        map.pan(new LatLng(40.0, -30.0), 4f);
        MainTestSupport.openSection(main, R.id.item_currency);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("50.0", UserPreferences.getParamsData("radar_lat"));
        assertNull("refresh timer stopped", radar.renderHelper.timer);
    }

    /** The map's buttons show a shape each and stand above the collapsed sheet. */
    static void buttonsShowAboveTheSheet(View window, View screen) {
        com.ik.flightherolib.information.settings.ThemesTest.layOut(window);
        for (int id : new int[]{R.id.object_location, R.id.my_location, R.id.display_list, R.id.display_map}) {
            assertNotNull(screen.getResources().getResourceEntryName(id), ((ImageView) screen.findViewById(id)).getDrawable());
        }
        assertTrue(MainTestSupport.bounds(screen.findViewById(R.id.display_list)).bottom <= MainTestSupport.bounds(screen.findViewById(R.id.bottom_sheet)).top);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonsAndAltitudeLegendShowInBothThemes() {
        SettingsDataHelper.saveSettingsData(SettingsDataHelper.TIPS, 0);
        for (int theme = 0; theme < 2; theme++) {
            SettingsDataHelper.saveSettingsData("Theme", theme);
            MainActivity main = MainTestSupport.openMain();
            RadarFragment radar = MainTestSupport.openSection(main, R.id.item_flights_near);
            assertEquals(View.VISIBLE, radar.getView().findViewById(R.id.altitude_view).getVisibility());
            buttonsShowAboveTheSheet(main.getWindow().getDecorView(), radar.getView());
            MainTestSupport.drawnReadable(main.getWindow().getDecorView(), "radar, theme " + theme);
        }
    }
}
