/*
 * List of nearby flights shown beside a map, where one row can be marked as selected. The
 * selection comes either from a map object, matched by callsign or by position, or from a row
 * index. Each notifyDataSetChanged call recomputes the flags before the list refreshes, and
 * getView shows a highlight behind each flagged row.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.googlemaps.FlightPositionMapObject;
import com.ik.flightherolib.objects.NearFlight;

import java.util.ArrayList;
import java.util.List;

public class NearestMapAdapter extends BaseAdapter {

    public FlightPositionMapObject selectedObject = null;
    /**
     * -1 means no row was chosen by index.
     */
    public int selectedIndex = -1;

    public List<NearFlight> flights = new ArrayList<>();

    public NearestMapAdapter(){}

    public void add(NearFlight flight) {
        flights.add(flight);
        notifyDataSetChanged();
    }

    public void clear() {
        flights.clear();
        notifyDataSetChanged();
    }

    @Override public int getCount() { return flights.size(); }

    @Override public Object getItem(int position) { return flights.get(position); }

    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view = null;
        if(convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_flight_list_item, parent, false);
        } else view = convertView;

        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(flights.get(position).getFlightNumber());

        View bg = view.findViewById(R.id.bg_fav);
        bg.setVisibility(!flights.get(position).selected ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // With only an index set, this branch leaves the flags as setSelected(int) wrote them.
        // With neither selection set, every flag is cleared.
        if(selectedObject != null || selectedIndex >= 0) {

            if (selectedObject != null) {

                // The callsign is the preferred key. Position equality is used only when the
                // selected object has no callsign.
                if (!TextUtils.isEmpty(selectedObject.nearFlight.callsign)) {
                    for (int i = 0; i < flights.size(); i++) {
                        if (flights.get(i).callsign.equals(selectedObject.nearFlight.callsign)) {
                            flights.get(i).selected = true;
                        } else {
                            flights.get(i).selected = false;
                        }
                    }

                } else {
                    // If the object has neither a callsign nor a position, the existing flags are
                    // kept.
                    if (selectedObject.getPosition() != null) {
                        for (int i = 0; i < flights.size(); i++) {
                            if (flights.get(i).pos.equals(selectedObject.getPosition())) {
                                flights.get(i).selected = true;
                            } else {
                                flights.get(i).selected = false;
                            }
                        }
                    }
                }
            }


        } else {
            for (NearFlight flight : flights) flight.selected = false;
        }

        super.notifyDataSetChanged();
    }

    public void setSelected(FlightPositionMapObject object) {
        selectedObject = object;
        notifyDataSetChanged();
    }

    public void setSelected(int index) {
        selectedIndex = index;

        for (int i=0; i < flights.size(); i++) {
            if (flights.get(i).selected) {
                flights.get(i).selected = false;
            }
        }
        // The index must be within flights, or get throws. While selectedObject is non-null, the
        // refresh that follows recomputes the flags from that object, so this choice can be
        // replaced.
        flights.get(index).selected = true;
        notifyDataSetChanged();
    }
}
