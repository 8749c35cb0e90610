/*
 * Filterable list of nearby flights. allFlights holds every flight added and visibleFlights holds
 * those whose flight number contains the current filter text, ignoring case. A shared lock guards
 * both lists and filterText between add and clear and the filter's background pass. Every
 * notifyDataSetChanged call sorts the visible list by distance before the view refreshes.
 */
package com.ik.flightherolib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.NearFlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearestAdapter extends BaseAdapter implements Filterable {

    public List<NearFlight> visibleFlights = new ArrayList<>();
    public List<NearFlight> allFlights = new ArrayList<>();

    /**
     * Holds the last constraint in lower case. The initial empty string matches every flight.
     */
    public CharSequence filterText = "";

    private final Object lock = new Object();

    public NearestAdapter(){}

    public void add(NearFlight flight) {
        synchronized (lock) {
            allFlights.add(flight);
            // A new flight joins the visible list at once when it matches the current filter. No
            // refresh is triggered here, so the caller must call notifyDataSetChanged.
            if(flight.getFlightNumber().toLowerCase().contains(filterText.toString())) {
                visibleFlights.add(flight);
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            visibleFlights.clear();
            allFlights.clear();
        }
    }

    @Override public int getCount() { return visibleFlights.size(); }

    @Override public NearFlight getItem(int position) { return visibleFlights.get(position); }

    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView (int position, View convertView, final ViewGroup parent) {
        NearFlight flight = visibleFlights.get(position);
        ViewHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_near_flight, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else holder = (ViewHolder)convertView.getTag();

        holder.tvCallsign.setText(flight.getFlightNumber());
        // The distance label is hidden when the distance is zero or negative.
        holder.tvDistance.setVisibility(flight.distance > 0 ? View.VISIBLE : View.GONE);
        holder.tvDistance.setText(flight.getDistance());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<NearFlight> values = new ArrayList<>();

                String cs = constraint.toString().toLowerCase();
                synchronized (lock) {
                    // The constraint is stored so that flights added later are tested against the
                    // same text.
                    filterText = cs;

                    for (int i = 0; i < allFlights.size(); i++) {
                        if(allFlights.get(i).getFlightNumber().toLowerCase().contains(cs.toString())) values.add(allFlights.get(i));
                    }
                }

                results.count = values.size();
                results.values = values;

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the visible list with the filtered copy.
                // allFlights is left unchanged.
                visibleFlights  = (List<NearFlight>) results.values;

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorts in ascending distance. For example, flights at 5.0 and 1.2 are shown as 1.2, then
        // 5.0.
        Collections.sort(visibleFlights, new Comparator<NearFlight>() {
            @Override
            public int compare(NearFlight flight1, NearFlight flight2) {
                return Float.valueOf(flight1.distance).compareTo(flight2.distance);
            }
        });

        super.notifyDataSetChanged();
    }

    public static class ViewHolder {

        public final TextView tvCallsign;
        public final TextView tvDistance;

        public ViewHolder(View itemView) {
            tvCallsign = (TextView) itemView.findViewById(R.id.callsign);
            tvDistance = (TextView) itemView.findViewById(R.id.distance);
        }

    }
}
