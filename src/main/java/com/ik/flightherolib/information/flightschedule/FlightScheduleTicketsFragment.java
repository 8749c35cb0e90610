/*
 * Tickets-photos tab in the schedule info screen. It listens on the event bus between onCreate and
 * onDestroy. A manual refresh or an OnTicketsUpdateEvent reloads the photos by running a new
 * HelpDirTask on phantom, and a granted camera permission continues the photo upload.
 */
package com.ik.flightherolib.information.flightschedule;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnRequestPermissionsResultEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.information.BaseTicketsPhotosFragment;
import com.squareup.otto.Subscribe;

public class FlightScheduleTicketsFragment extends BaseTicketsPhotosFragment<FlightScheduleInformationActivity> {

    public static FlightScheduleTicketsFragment newInstance() {
        FlightScheduleTicketsFragment fragment = new FlightScheduleTicketsFragment();
        fragment.setArguments(R.layout.fragment_info_flight_photos_new);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Tickets Photos", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so update and permission events stop once the
        // fragment is destroyed.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public boolean onRefresh() {
        if (phantom != null) {
            // HelpDirTask is an inner class bound to phantom, so it can only be created when
            // phantom exists; otherwise the reload is skipped.
            phantom.new HelpDirTask().execute();
        }

        return super.onRefresh();
    }

    @Subscribe
    public void onRequestPermissionsResultEvent(OnRequestPermissionsResultEvent event) {
        // Only the camera request code is handled. The upload proceeds only if the grant results
        // are non-empty and the first one is granted.
        switch (event.requestCode) {
            case PermissionsHelper.MY_PERMISSIONS_CAMERA: {
                if (event.grantResults.length > 0 && event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phantom.onPhotoUpload(this);
                }
            }
        }
    }

    @Subscribe
    public void update(OnTicketsUpdateEvent event) {
        if (phantom != null) {
            // Same reload as onRefresh, triggered when another part of the app posts that the
            // tickets changed.
            phantom.new HelpDirTask().execute();
        }
    }
}
