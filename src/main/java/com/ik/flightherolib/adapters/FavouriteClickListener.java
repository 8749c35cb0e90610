/*
 * Each click chooses its row kind by which fields are set: airline rows have a holder, airport
 * rows have an airports adapter, and otherwise it is a board flight. Rows that fail the checks for
 * their kind are left as they are, and board flights also show a toast explaining why. Eligible
 * items go to a DBConcurrent job in FAVOURITE mode together with a FavouriteCallback wrapping this
 * listener. That callback reads the same fields to update the row once the job finishes.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.FlightItem;

/**
 * Favourite toggle of one row, created per bind and tied to that row and its item. Three kinds of
 * rows use it, each through its own constructor: airlines (AirlinesAdapterNew), airports
 * (AirportsAdapter) and board flights (FlightsBoardAdapter). FavouriteCallback then updates the
 * row for the same kind.
 */
public class FavouriteClickListener implements View.OnClickListener {
    // Airline rows: the row's holder and airline.
    public final AirlinesAdapterNew.AirlinesViewHolder holder;
    public final AirlineItem airline;

    // Airport rows: captures the row's item, position and views at bind time for use by
    // FavouriteCallback.
    public final AirportItem airport;
    public final AirportsAdapter airportsAdapter;
    public final int position;
    public final View view;
    public final ViewGroup group;

    // Board flight rows.
    public final FlightsBoardAdapter boardAdapter;
    public final FlightItem flight;
    public final FlightsBoardAdapter.FlightViewHolder boardHolder;

    /**
     * Only holder and airline are set; the others stay null or -1, so the airline branch is
     * chosen.
     */
    public FavouriteClickListener(AirlinesAdapterNew.AirlinesViewHolder holder, AirlineItem airline) {
        this.holder = holder;
        this.airline = airline;
        this.airport = null;
        this.airportsAdapter = null;
        this.position = -1;
        this.view = null;
        this.group = null;
        this.boardAdapter = null;
        this.flight = null;
        this.boardHolder = null;
    }

    /**
     * holder stays null and airportsAdapter is set, so the airport branch is chosen; position,
     * view and group are kept for FavouriteCallback to redraw that row.
     */
    public FavouriteClickListener(AirportsAdapter adapter, AirportItem item, int position, View view, ViewGroup group) {
        this.holder = null;
        this.airline = null;
        this.airportsAdapter = adapter;
        this.airport = item;
        this.position = position;
        this.view = view;
        this.group = group;
        this.boardAdapter = null;
        this.flight = null;
        this.boardHolder = null;
    }

    /**
     * holder and airportsAdapter both stay null, so the board branch is chosen, which needs
     * boardAdapter to be set.
     */
    public FavouriteClickListener(FlightsBoardAdapter adapter, FlightItem item, FlightsBoardAdapter.FlightViewHolder holder) {
        this.holder = null;
        this.airline = null;
        this.airport = null;
        this.airportsAdapter = null;
        this.position = -1;
        this.view = null;
        this.group = null;
        this.boardAdapter = adapter;
        this.flight = item;
        this.boardHolder = holder;
    }

    @Override
    public void onClick(View v) {
        // Same branch order as FavouriteCallback.onPostExecute, so both sides agree on the row
        // kind.
        if (holder != null) {
            // Unknown-code, placeholder and custom airlines are never toggled.
            if(airline.itemType != BaseObject.SearchType.UNKNOWN_CODE && airline.itemType!=BaseObject.SearchType.NOTHING_FOUND && !airline.isCustom) {
                // Airline toggles pass no context.
                new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(null, airline, new FavouriteCallback(this));
            }
        } else if (airportsAdapter != null) {
            if (airport.itemType == BaseObject.SearchType.UNKNOWN_CODE || airport.itemType == BaseObject.SearchType.NOTHING_FOUND
                    || airport.isCustom) {
                return;
            }

            new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE)
                    .execute(null, airport, new FavouriteCallback(this));
        } else {
            // Until the board reports ready, the toggle is refused with a short toast.
            if (!boardAdapter.readyListener.isReady()) {
                Toast.makeText(boardAdapter.mContext, R.string.waitLoad, Toast.LENGTH_SHORT).show();
                return;
            }
            // A flight needs all four scheduled and actual times before it can be toggled.
            if (flight.scheduledArr == null || flight.scheduledDep == null || flight.actualArr == null
                    || flight.actualDep == null) {
                Toast.makeText(boardAdapter.mContext, R.string.flight_fav_need_data_toast, Toast.LENGTH_LONG).show();
                return;
            }

            DBConcurrent dbConcurrentFavourite = new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE);
            // Board toggles pass the adapter's context, unlike the airline and airport toggles.
            dbConcurrentFavourite.execute(boardAdapter.mContext, flight, new FavouriteCallback(FavouriteClickListener.this));
        }
    }
}
