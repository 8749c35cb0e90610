package com.ik.flightherolib.adapters;

import android.view.View;
import android.widget.Toast;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Handles a tap on a flight's favourite toggle by running a database task in FAVOURITE mode.
 */
public class FavouriteClickListener implements View.OnClickListener {
    public final FlightsBoardAdapter adapter;
    public final FlightItem item;
    public final FlightsBoardAdapter.FlightViewHolder holder;

    public FavouriteClickListener(FlightsBoardAdapter adapter, FlightItem item, FlightsBoardAdapter.FlightViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Until readyListener reports ready, the tap only shows a short wait toast.
        if (!adapter.readyListener.isReady()) {
            Toast.makeText(adapter.mContext, R.string.waitLoad, Toast.LENGTH_SHORT).show();
            return;
        }
        // All four scheduled and actual times are required. Otherwise a long toast is shown and
        // nothing is stored.
        if (item.scheduledArr == null || item.scheduledDep == null || item.actualArr == null
                || item.actualDep == null) {
            Toast.makeText(adapter.mContext, R.string.flight_fav_need_data_toast, Toast.LENGTH_LONG).show();
            return;
        }

        DBConcurrent dbConcurrentFavourite = new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE);
        // The callback redraws this row's icons when the task finishes.
        dbConcurrentFavourite.execute(adapter.mContext, item, new FavouriteCallback(FavouriteClickListener.this));
    }
}
