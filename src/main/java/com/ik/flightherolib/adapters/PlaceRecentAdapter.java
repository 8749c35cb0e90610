/*
 * Adapter for recently used places, backed by its own list instead of ArrayAdapter's internal
 * storage. Each row shows the place name and address.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.PlaceItem;

import java.util.ArrayList;

public class PlaceRecentAdapter extends ArrayAdapter<PlaceItem> {

    public ArrayList<PlaceItem> recentPlaces = new ArrayList<>();

    public PlaceRecentAdapter(Context context) {
        super(context, R.layout.adapter_recent_place_item, android.R.id.text1);
    }

    @Override
    public int getCount() { return recentPlaces.size(); }

    @Override
    public PlaceItem getItem(int position) { return recentPlaces.get(position); }

    public ArrayList<PlaceItem> getList() { return recentPlaces; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row layout, and the two text views are then
        // overwritten with the place's fields.
        View row = super.getView(position, convertView, parent);

        PlaceItem item = getItem(position);

        TextView txtTitle = (TextView) row.findViewById(android.R.id.text1);
        TextView txtDescription = (TextView) row.findViewById(android.R.id.text2);

        txtTitle.setText(item.name);
        txtDescription.setText(item.address);

        return row;
    }
}
