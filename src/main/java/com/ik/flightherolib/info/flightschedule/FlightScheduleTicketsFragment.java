/*
 * Tickets-photos tab for schedule info. It is registered on the Otto event bus from onCreate to
 * onDestroy and reacts to two events. A tickets update reruns HelpDirTask on the inherited phantom
 * object. A granted camera permission starts a photo upload through phantom.
 */
package com.ik.flightherolib.info.flightschedule;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnRequestPermissionsResultEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.info.BaseTicketsPhotosFragment;
import com.squareup.otto.Subscribe;

public class FlightScheduleTicketsFragment extends BaseTicketsPhotosFragment<FlightScheduleInfoActivity> {

	public static FlightScheduleTicketsFragment newInstance() {
        FlightScheduleTicketsFragment fragment = new FlightScheduleTicketsFragment();
        fragment.setArguments(R.string.flight_info_fragment_photos_title, R.layout.fragment_info_flight_photos);
        return fragment;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This event is labelled with "transition from flight info", unlike the other schedule
		// tabs, which use "transition from schedule info".
		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info","Enter to fragment","Tickets Photos", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration in onCreate is paired with unregistration in onDestroy. The @Subscribe
		// methods only receive posted events while the fragment is registered.
		BusProvider.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.unregister(this);
	}

	@Subscribe
	public void update(OnTicketsUpdateEvent event) {
		// Skipped while phantom is null, so a tickets update that arrives before phantom is set is
		// dropped rather than queued.
		if (phantom != null) {
			phantom.new HelpDirTask().execute();
		}
	}

	@Subscribe
	public void onRequestPermissionsResultEvent(OnRequestPermissionsResultEvent event) {

		// Reacts only to the camera request code. An empty grantResults array, as Android delivers
		// for an interrupted request, or a denied first result, leaves the upload unstarted.
		if(event.requestCode ==  PermissionsHelper.MY_PERMISSIONS_CAMERA)  {
			if (event.grantResults.length > 0&&event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				phantom.onPhotoUpload(this);
			}
		}
	}
	
}
