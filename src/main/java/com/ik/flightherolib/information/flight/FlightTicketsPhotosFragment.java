/*
 * Lists ticket photos for a flight on the flight information screen, building on the base
 * tickets-photos fragment. It listens on the Otto bus from onCreate to onDestroy. A granted camera
 * permission starts phantom's photo upload, and a tickets update event runs phantom's HelpDirTask
 * again. Tapping a photo opens the gallery at that position over the adapter's whole list.
 */
package com.ik.flightherolib.information.flight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.TicketsPhotoAdapter;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnRequestPermissionsResultEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.info.GalleryActivity;
import com.ik.flightherolib.information.BaseTicketsPhotosFragment;
import com.squareup.otto.Subscribe;

public class FlightTicketsPhotosFragment extends BaseTicketsPhotosFragment<FlightInformationActivity> {

    /**
     * Creates a new instance of FlightTicketsPhotosFragment.
     *
     * @return New instance of FlightTicketsPhotosFragment.
     */
    public static FlightTicketsPhotosFragment newInstance() {
        final FlightTicketsPhotosFragment ticketsPhotosFragment = new FlightTicketsPhotosFragment();
        // Only the layout id is passed as an argument.
        ticketsPhotosFragment.setArguments(R.layout.fragment_info_flight_photos_new);
        return ticketsPhotosFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Tickets Photos", null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy. Events therefore keep
        // arriving while the view is destroyed, and the two calls must stay matched, because Otto
        // rejects unregistering an object that is not registered.
        BusProvider.register(this);
    }

    @Override
    public void onCustomItemClick(final ControlAdapter<?> adapter,
                                  final View view, final int index) {
        final TicketsPhotoAdapter listAdapter = (TicketsPhotoAdapter) boardingPassImagesList.getAdapter();
        // The clicked index becomes the gallery's starting position in the adapter's full item
        // list.
        GalleryActivity.startNewInstance(getActivity(), index, R.string.photo, Integer.MIN_VALUE, listAdapter.getItemsList(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onRequestPermissionsResultEvent(final OnRequestPermissionsResultEvent event) {
        switch (event.requestCode) {
            case PermissionsHelper.MY_PERMISSIONS_CAMERA: {
                // A permission result can come with empty arrays when the request is interrupted,
                // so the length check comes first. Request codes other than the camera code are
                // ignored.
                if (event.grantResults.length > 0 && event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phantom.onPhotoUpload(this);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view with android.R.id.empty is shown in place of the list while it has no photos.
        boardingPassImagesList.setEmptyView(view.findViewById(android.R.id.empty));
    }

    @Subscribe
    public void update(final OnTicketsUpdateEvent event) {
        // Updates that arrive while phantom is null are dropped.
        if (phantom != null) {
            phantom.new HelpDirTask().execute();
        }
    }
}
