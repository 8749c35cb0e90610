/*
 * Lists a flight's ticket photos and reacts to bus events. It is registered on the bus from
 * onCreate to onDestroy. While registered, a granted camera permission starts a photo upload
 * through the ticket phantom, and a tickets update reruns the phantom's HelpDirTask. Tapping a
 * photo opens the gallery at that position.
 */
package com.ik.flightherolib.info.flights;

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
import com.ik.flightherolib.info.BaseTicketsPhotosFragment;
import com.ik.flightherolib.info.GalleryActivity;
import com.ik.flightherolib.phantoms.TicketPhantom;
import com.squareup.otto.Subscribe;

public class FlightTicketsPhotosFragment extends BaseTicketsPhotosFragment<FlightInfoActivity> {

    public static FlightTicketsPhotosFragment newInstance() {
        FlightTicketsPhotosFragment frag = new FlightTicketsPhotosFragment();
        frag.setArguments(R.string.flight_info_fragment_photos_title,
                R.layout.fragment_info_flight_photos);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper
                .getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Tickets Photos", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps both @Subscribe handlers active
        // even while the view is destroyed.
        BusProvider.register(this);
    }

    @Override
    public void onCustomItemClick(ControlAdapter<?> adapter, View view,
                                  int position) {
        // The gallery gets the adapter's whole item list plus the tapped position, so it can page
        // through every ticket photo.
        GalleryActivity.startNewInstance(getActivity(), position,
                R.string.photo, Integer.MIN_VALUE,
                ((TicketsPhotoAdapter) boardingPassImagesList.getAdapter())
                        .getItemsList(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onRequestPermissionsResultEvent(OnRequestPermissionsResultEvent rightPermissionsEvent) {
        // The event carries results for any request code; only the camera request is handled here.
        if (rightPermissionsEvent.requestCode != PermissionsHelper.MY_PERMISSIONS_CAMERA)
            return;

        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as denied, and a denial does nothing.
        if (rightPermissionsEvent.grantResults.length > 0 && rightPermissionsEvent
                .grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            phantom.onPhotoUpload(FlightTicketsPhotosFragment.this);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list shows the layout's android.R.id.empty view whenever the adapter holds no
        // photos.
        boardingPassImagesList.setEmptyView(view.findViewById(android.R.id.empty));

    }

    @Subscribe
    public void update(OnTicketsUpdateEvent event) {
        // Reading the field into a local means the null check and the call use one reference; with
        // no phantom yet, the update is ignored.
        TicketPhantom phantom = this.phantom;
        if (phantom != null) {
            phantom.new HelpDirTask().execute();
        }
    }
}
