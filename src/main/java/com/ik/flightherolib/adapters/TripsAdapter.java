/*
 * Lists trips in an adapter view, with native ads turned on through the BaseNativeAdAdapter base.
 * trips is the backing list read by getCount and getItem. getView builds a row and lets the
 * TripItem fill it through a TripViewHolder. It then passes the row to the base class and attaches
 * a click handler that reports the row's position to the optional listener.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.nativead.BaseNativeAdAdapter;
import com.ik.flightherolib.objects.server.TripItem;

import java.util.ArrayList;
import java.util.List;

public class TripsAdapter extends BaseNativeAdAdapter {
    public final List<TripItem> trips;
    public final LayoutInflater inflater;
    public OnItemClickListener listener;

    public TripsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        trips = new ArrayList<>();
        // Ads are switched on for every instance at construction.
        setWithAds(true);
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public TripItem getItem(int position) {
        return trips.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted into or
        // removed from trips.
        return position;
    }

    public List<TripItem> getItemsList() {
        // Returns the live backing list, not a copy, so callers that change it change the
        // adapter's data.
        return trips;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TripItem item = getItem(position);
        // A new row is inflated on every call; the incoming convertView is not reused.
        convertView = inflater.inflate(R.layout.adapter_item_trip, null);
        TripViewHolder holder = new TripViewHolder(convertView);
        item.inflateView(convertView, holder);
        // The base class gets the filled row, and the view it returns is the one shown, so the
        // click listener is attached after this call.
        convertView = super.getView(position, convertView, parent);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured when this row was built.
                if (listener != null) listener.onItemClick(position);

            }
        });
        return convertView;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class TripViewHolder {

        public final TextView date;
        public final TextView name;
        public final TextView wayDescription;

        public TripViewHolder(View view) {
            date = (TextView) view.findViewById(R.id.date_trip);
            name = (TextView) view.findViewById(R.id.name_trip);
            wayDescription = (TextView) view.findViewById(R.id.way_trip);
        }
    }
}
