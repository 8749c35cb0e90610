/*
 * Shows a gallery-style seat map page for one flight and, when a flight with a named aircraft is
 * available, makes the name label visible with that aircraft name. The flight is read from the
 * host activity in onAttach, and onCreateView then builds the view through the parent class and
 * fills it with initUI, so the item has to be set before the view is created.
 */
package com.ik.flightherolib.information.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.information.GalleryInformationFragment;
import com.ik.flightherolib.objects.FlightItem;

@SuppressLint("ValidFragment")
public class FlightSeatMapFragment extends GalleryInformationFragment {

    /**
     * Set in onAttach, and stays null when the host is not an ActivityGalleryBinder; initUI then
     * leaves the name label as the layout defines it.
     */
    public FlightItem item;

    public static FlightSeatMapFragment newInstance(final int layoutRes,
                                                    final int titleRes, final int menuRes) {
        FlightSeatMapFragment flightSeatMapFragment = new FlightSeatMapFragment();
        // The title is resolved to a string right away from the application instance, and the
        // default color is passed with no extra argument.
        flightSeatMapFragment.setArguments(layoutRes,
                FlightHero.getInstance().getString(titleRes), null, DEFAULT_COLOR);
        return flightSeatMapFragment;
    }

    public final void initUI(final View view) {
        final TextView name = view.findViewById(R.id.name);
        // The label is shown only when the whole chain is non-null and the aircraft name is
        // non-empty; otherwise its visibility is not changed.
        if (item != null && item.aircraft != null && !TextUtils.isEmpty(item.aircraft.name)) {
            name.setVisibility(View.VISIBLE);
            name.setText(item.aircraft.name);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityGalleryBinder) {
            item = ((FlightInformationActivity) context).getInitObject();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // The analytics event fires on every view creation, including when the view is re-created
        // after being destroyed.
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Seat Map", null);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }
}
