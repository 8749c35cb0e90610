/*
 * Shows a flight's boarding pass photos in a grid, with an add button and an empty view.
 * onViewCreated creates the adapter and a TicketPhantom that shares that adapter and the empty
 * view; the phantom then handles item clicks, activity results and a background HelpDirTask. A
 * click on a photo opens a GalleryFragment over the content area for the adapter's photo list.
 * getPhotoList gives the gallery binder the same photos sorted by date.
 */
package com.ik.flightherolib.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.TicketsPhotoAdapter;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.GalleryFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.phantoms.TicketPhantom;
import com.ik.flightherolib.utils.DataStorage;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the boarding pass images.
 */
@SuppressLint("ValidFragment")
public class BaseTicketsPhotosFragment<T extends AbstactInformationActivity<? extends FlightItem>> extends BaseInformationFragment<T>
        implements ActivityGalleryBinder {

    /**
     * These views are looked up in onViewCreated, and methods that read them assume it has already
     * run.
     */
    public FloatingActionButton addButton;
    public GridView boardingPassImagesList;

    public View emptyView;

    public TicketPhantom phantom;

    @Override
    public List<PhotoItem> getPhotoList() {
        // Sorts the list that the adapter returns, not a copy made here, so the order change is
        // kept in that list.
        List<PhotoItem> photoItemList = ((TicketsPhotoAdapter) boardingPassImagesList.getAdapter()).getItemsList();
        Collections.sort(photoItemList, PhotoItem.getCompareByDate());
        return photoItemList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Depends on phantom having been created in onViewCreated; the phantom sees the result
        // before the base class does.
        phantom.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCustomItemClick(ControlAdapter<?> adapter, View v, int position) {
        // Opens the gallery at the clicked position over the adapter's current photo list;
        // Integer.MIN_VALUE is passed through as it stands.
        GalleryFragment galleryFragment = GalleryFragment.newInstance(
                position,
                R.string.flight_info_fragment_photos_title,
                Integer.MIN_VALUE,
                ((TicketsPhotoAdapter) boardingPassImagesList.getAdapter()).getItemsList());

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace, so the gallery sits on top of the content already in
        // fragment_info_content.
        transaction.add(R.id.fragment_info_content, galleryFragment);
        transaction.commit();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        boardingPassImagesList = (GridView) v.findViewById(R.id.boardingPassImagesList);
        addButton = (FloatingActionButton) v.findViewById(R.id.addBoardingPassBtn);

        emptyView = v.findViewById(R.id.empty);

        // The adapter starts with an empty list; photos are filled in later through the phantom,
        // which holds the same adapter.
        final TicketsPhotoAdapter adapter = new TicketsPhotoAdapter(getActivity(),
                new ArrayList<PhotoItem>(), false, null, R.layout.adapter_item_flight_photo);
        adapter.setPhotoRemoveListener(new DataStorage.PhotoRemoveListener() {
            @Override
            public void onPhotoRemoved() {
                // Checked after each removal: removing the last photo makes the empty view visible
                // again, and while photos remain it stays hidden.
                emptyView.setVisibility(adapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        boardingPassImagesList.setAdapter(adapter);

        phantom = new TicketPhantom(getInnerActivity().getInitObject(), adapter);
        phantom.setEmptyView(emptyView);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only requests the camera permission, under the MY_PERMISSIONS_CAMERA
                // code; this fragment does nothing further after that request.
                PermissionsHelper.requestPermissionsIfNeed((AppCompatActivity) getActivity(),
                        new String[] {"android.permission.CAMERA"}, new int[] {PermissionsHelper.MY_PERMISSIONS_CAMERA});
            }
        });

        phantom.setOnItemClickListener(boardingPassImagesList, new ControlAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ControlAdapter<?> adapter, View v, int position) {
                onCustomItemClick(adapter, v, position);
            }
        });

        // Runs last, after the adapter, empty view and click listener have all been given to the
        // phantom.
        phantom.new HelpDirTask().execute();
    }
}
