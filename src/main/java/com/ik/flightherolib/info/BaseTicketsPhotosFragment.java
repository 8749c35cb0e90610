/*
 * Shows the boarding pass photos for the host's flight in a list, with an empty view while there
 * are none. onViewCreated builds the adapter and hands it, with the flight, to a TicketPhantom. It
 * then wires the add button to a camera permission request and item clicks to a gallery, and
 * finally starts the phantom's HelpDirTask. Activity results go to the phantom, so they rely on
 * onViewCreated having run first.
 */
package com.ik.flightherolib.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.TicketsPhotoAdapter;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.phantoms.TicketPhantom;
import com.ik.flightherolib.utils.DataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Фрагмент «Scan boarding pass»
 */
@SuppressLint("ValidFragment")
public class BaseTicketsPhotosFragment<T extends AbstractInfoActivity<? extends FlightItem>> extends BaseInfoFragment<T> implements ActivityGalleryBinder {
    public TicketPhantom phantom;
    public ListView boardingPassImagesList;
    public View emptyView;

    @Override
    public List<PhotoItem> getPhotoList() {
        // Sorts the list returned by the adapter in place, using PhotoItem's date comparator, and
        // returns it, so the gallery gets the photos in date order.
        ControlAdapter<PhotoItem> adapter = ((TicketsPhotoAdapter) boardingPassImagesList.getAdapter());
        List<PhotoItem> objects = adapter.getItemsList();
        Collections.sort(objects, PhotoItem.getCompareByDate());
        return objects;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The phantom handles the result before the base class sees it; phantom is set only in
        // onViewCreated.
        phantom.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCustomItemClick(ControlAdapter<?> controlAdapter, View view, int position) {
        // Opens the gallery at the tapped position over the info content; the gallery is added
        // without a back stack entry.
        GalleryFragment galleryFragment = GalleryFragment.newInstance(position, R.string.flight_info_fragment_photos_title, Integer.MIN_VALUE, ((TicketsPhotoAdapter) boardingPassImagesList.getAdapter()).getItemsList());
        FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fragment_info_content, galleryFragment);
        beginTransaction.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boardingPassImagesList = (ListView) view.findViewById(R.id.boardingPassImagesList);
        emptyView = view.findViewById(R.id.empty);

        // Starts with an empty list; this same adapter is given to the phantom below.
        final TicketsPhotoAdapter photoAdapter = new TicketsPhotoAdapter(getActivity(), new ArrayList<PhotoItem>(), false, null);
        photoAdapter.setPhotoRemoveListener(new DataStorage.PhotoRemoveListener() {
            @Override
            public void onPhotoRemoved() {
                // After a removal, the empty view is shown again once the last photo is gone.
                emptyView.setVisibility(photoAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        boardingPassImagesList.setAdapter(photoAdapter);

        phantom = new TicketPhantom(getInnerActivity().getInitObject(), photoAdapter);
        phantom.setEmptyView(emptyView);

        view.findViewById(R.id.addBoardingPassBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the camera permission with PermissionsHelper's camera request code; the
                // cast requires an AppCompatActivity host.
                PermissionsHelper.requestPermissionsIfNeed(((AppCompatActivity) getActivity()), new String[]{Manifest.permission.CAMERA}, new int[]{PermissionsHelper.MY_PERMISSIONS_CAMERA});
            }
        });

        phantom.setOnItemClickListener(boardingPassImagesList, new ControlAdapter.OnItemClickListener() {
            public void onItemClick(ControlAdapter<?> controlAdapter, View view, int position) {
                onCustomItemClick(controlAdapter,view,position);
            }
        });

        // Started last, after the adapter, empty view and click listener have been set on the
        // phantom.
        phantom.new HelpDirTask().execute();
    }
}
