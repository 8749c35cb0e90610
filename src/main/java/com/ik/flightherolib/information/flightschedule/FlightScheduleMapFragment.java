/*
 * Shows one flight schedule on a map, with total time and distance, a progress bar and a status
 * worked out from elapsed time. onViewCreated binds the views and sets up the map helper. Once the
 * map is ready it calls refreshData, which builds a fresh map object from the activity's init
 * object and either places it on the map or only updates its weather. refreshData then fills the
 * text, progress and status views and draws the route. Bus events turn on the my-location layer or
 * trigger a weather-only refresh. mapObject is replaced on each refresh and cleared in onDestroy,
 * so listeners check it for null.
 */
package com.ik.flightherolib.information.flightschedule;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talmetec.AnalyticsHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.googlemaps.FlightScheduleMapObject;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.FlightProgress;
import com.squareup.otto.Subscribe;

import java.text.ParseException;

public class FlightScheduleMapFragment extends BaseInformationFragment<FlightScheduleInformationActivity> {
    /**
     * Holds the map view and its inflater, and is torn down in onDestroy together with the
     * fragment.
     */
    public MapFragmentPhantom mapPhantom = new MapFragmentPhantom(false, false, true);

    public TextView totalTimeView;
    public TextView statusView;
    public FlightProgress progressView;
    /**
     * Null until the first refreshData and again after onDestroy; every refresh replaces it with a
     * new instance.
     */
    public FlightScheduleMapObject mapObject;

    public static FlightScheduleMapFragment newInstance() {
        FlightScheduleMapFragment fragment = new FlightScheduleMapFragment();
        fragment.setArguments(R.layout.fragment_info_flight_map);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so bus events stop reaching the fragment once it
        // is destroyed.
        BusProvider.register(this);
        setHasOptionsMenu(true);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment", "Map", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        mapObject = null;
        mapPhantom.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_settings) {
            mapPhantom.openSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onRefresh() {
        // refreshData dereferences getInnerActivity().getInitObject(), so a refresh without an
        // attached activity is skipped.
        if (getInnerActivity() != null) {
            refreshData(false);
        }
        return super.onRefresh();
    }

    @Subscribe
    public void onRequestPermissionResult(AccessFineLocationEvent event) {
        // Waits for the map asynchronously before enabling the my-location layer, since the event
        // can arrive before the map is ready.
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.setMyLocationEnabled(true);
            }
        });
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only temperature and distance setting changes matter. The getView check keeps
        // refreshData from writing into views that do not exist, and the weather-only path skips
        // re-inflating the map.
        if ((event.settingChanged.equals("Temperature") || event.settingChanged.equals("Distance")) && getView() != null) {
            refreshData(true);
        }
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        totalTimeView = (TextView) rootView.findViewById(R.id.map_flightinfo_totaltime);
        statusView = (TextView) rootView.findViewById(R.id.map_flightinfo_status);
        progressView = (FlightProgress) rootView.findViewById(R.id.flightLayout1_rl_centerP);

        mapPhantom.initUI(getInnerActivity(), rootView, savedInstanceState);
        mapPhantom.setActionListener(new MapFragmentPhantom.ActionListener() {
            @Override
            public void onDisplayList() {
            }

            @Override
            public void onMyLocationChanged(Location location) {
            }

            @Override
            public void onObjectLocationClick(GoogleMap map) {
                // Recentres on the current flight object; if no refresh has happened yet, the
                // click does nothing.
                if (mapObject != null) mapObject.focus();
            }
        });

        // The first data load runs only once the map is ready; after it, the freshly built
        // mapObject is focused.
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                refreshData(false);
                if (mapObject != null) {
                    mapObject.focus();
                }
            }
        });

        View altitudeView = rootView.findViewById(R.id.altitude_view);
        if (altitudeView != null) {
            // The altitude panel is not used for schedules; the null check lets layouts without it
            // pass.
            altitudeView.setVisibility(View.GONE);
        }

        // Asks for fine location; the result is what would let the my-location layer be enabled.
        PermissionsHelper.requestPermissionsIfNeed(getInnerActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
    }


    /**
     * With weatherOnly true the new object only updates its weather; with false it is inflated
     * onto the map and listeners are attached, provided an inflater exists. If timing data cannot
     * be parsed, the method returns before touching the views, so mapObject is already replaced
     * but text, progress and status keep their old values. The route is drawn last, and only when
     * an inflater exists.
     */
    public final void refreshData(boolean weatherOnly) {
        mapObject = new FlightScheduleMapObject(getInnerActivity().getInitObject());
        // Clustering is turned off so the single flight is not grouped into a cluster marker.
        mapObject.setShouldBeClustered(false);

        if (weatherOnly) {
            mapObject.updateWeather();
        } else {
            if (mapPhantom.getMapInflater() != null) {
                mapPhantom.getMapInflater().inflate(mapObject);
                mapPhantom.getMapInflater().setUpListeners();
            }
        }

        FlightData data = null;
        try {
            data = LightConvertor.getTimeFromTotal(getInnerActivity().getInitObject());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException is logged and then handled the same way as a null result, by an early
        // return.
        if (data == null) {
            return;
        }

        // The distance is truncated to an int before formatting, so 850.9 becomes 850.
        totalTimeView.setText(LightConvertor.getTimeInHoursMinutesShort(data.timeTotal) + " / " + LocaleController.getLocaleDistance((int) data.distance));

        // The label shows total time when the status is "L" and elapsed time otherwise. This reads
        // the status the new object arrived with, before the recomputation below overwrites it, so
        // moving this line after that block would change the label.
        progressView.setProgress(data.percentageTraversedPath, LightConvertor.getTimeInHoursMinutesShort(mapObject.mFlight.status.equals("L") ? data.timeTotal : data.timeElapsed));

        // Derive the status from elapsed time: scheduled, landed or en route
        mapObject.mFlight.status = "S";
        // For a total of 120: elapsed 0 gives "S"; elapsed 120 gives "L"; negative elapsed, or
        // zero remaining, gives "S"; elapsed 60 with 60 remaining gives "E".
        if (data.timeElapsed == 0) {
            mapObject.mFlight.status = "S";
        } else if (data.timeElapsed == data.timeTotal) {
            mapObject.mFlight.status = "L";
        } else if (data.timeElapsed <= 0 || data.timeRemain == 0) {
            mapObject.mFlight.status = "S";
        } else {
            mapObject.mFlight.status = "E";
        }

        // statusLocale is looked up from the new status code before the status text is built.
        mapObject.mFlight.statusLocale = LocaleController.getLocalizedStatus(mapObject.mFlight.status);
        statusView.setText(mapObject.mFlight.getStatusSpannable(getContext()));

        // Without an inflater there is no map to draw on, so the route is skipped.
        if (mapPhantom.getMapInflater() != null)
            mapObject.drawRoute(mapPhantom.getMapInflater().getGoogleMap());
    }
}
