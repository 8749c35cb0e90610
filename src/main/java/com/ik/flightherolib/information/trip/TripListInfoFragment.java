/*
 * Shows the places of one trip as a sticky-header list inside a TripInfoActivity, which it casts
 * its host to. The adapter is built in onViewCreated, and setTrip later feeds it the trip's
 * display wrappers and attaches the empty view. Tapping a row asks the host activity to expand its
 * info panel for that wrapper. The add button resets a saved flag and opens AddPlacesActivity with
 * the current trip.
 */
package com.ik.flightherolib.information.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.TripItemAdapter;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.views.EmptyRecyclerView;

import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Fragment to display trip items as list in TripInfoActivity
 */
public class TripListInfoFragment extends BaseFragment {

    public EmptyRecyclerView recyclerView;

    public View emptyView;

    public View backView;

    public TripItemAdapter adapter;

    /**
     * May still be null when the adapter is built; setTrip replaces it and pushes it into the
     * adapter.
     */
    public TripItem trip;

    public Button addPlacesButton;


    public static TripListInfoFragment newInstance() {
        return new TripListInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_trip_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (EmptyRecyclerView) view.findViewById(R.id.list);
        this.emptyView = view.findViewById(R.id.empty);
        this.addPlacesButton = (Button) view.findViewById(R.id.bt_add_places);
        this.backView=view.findViewById(R.id.back_view);
        // Built here, so setTrip must not be called before the view is created, or adapter and
        // recyclerView are still null.
        this.adapter = new TripItemAdapter(trip);

        adapter.setListener(new TripItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TripItemWrapper wrapper) {
                ((TripInfoActivity) getActivity()).expandInfoMenu(wrapper, null);
            }
        });
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        //Click on add places button listener
        addPlacesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag to false before opening the next screen lets that screen's
                // dialog show again. commit writes it synchronously, so the flag is stored before
                // the activity starts.
                getActivity().getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit()
                        .putBoolean("is_dialog_showed", false).commit();   //For next dialog showing
                Intent intent = new Intent(getContext(), AddPlacesActivity.class);
                // Passes the trip object as an extra, so TripItem must be serializable or
                // parcelable for the intent.
                intent.putExtra("trip", trip);
                startActivity(intent);
            }
        });
    }

    public void setBackViewVisible(boolean visible) {
        // Tolerates being called before the view exists; the call is then ignored.
        if (backView!=null) {
            backView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    public void setTrip(TripItem trip) {
        // A null trip is ignored and the previously shown trip stays in place.
        if (trip != null) {
            this.trip = trip;
            List<TripItemWrapper> items = trip.getPlacesToDisplay();
            adapter.setTrip(trip);
            // The empty view is attached only once a trip arrives, so no placeholder appears
            // before the first setTrip.
            recyclerView.setEmptyView(emptyView);
            adapter.setItems(items);
        }
    }
}
