package com.ik.flightherolib.adapters;

import android.view.View;

/**
 * An item that fills a list row itself: the adapter hands it the row view and its holder.
 */
public interface AdapterViewInflater {
    void inflateView(View convertView, ControlAdapter.ViewHolder viewHolder);
}
