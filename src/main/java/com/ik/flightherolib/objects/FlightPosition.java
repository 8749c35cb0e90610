/*
 * List entry that shows its code and the inherited callsign in a row, and otherwise relies on
 * FlightItem for its data and Parcel layout.
 */
package com.ik.flightherolib.objects;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.FlightPositionAdapter;

@SuppressLint("ParcelCreator")
public class FlightPosition extends FlightItem  {

    public FlightPosition() {
        super();
    }

    @Override
    public void inflateView(View convertView, ControlAdapter.ViewHolder holder) {
        // The holder must be a FlightPositionViewHolder; any other ViewHolder type throws
        // ClassCastException here.
        FlightPositionAdapter.FlightPositionViewHolder viewHolder = (FlightPositionAdapter.FlightPositionViewHolder) holder;

        viewHolder.txtFligthId.setText(code);
        viewHolder.txtCallsign.setText(callsign);
    }

    //Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the inherited fields, and the Parcel constructor reads them back through
        // super(in), so both sides stay in step with FlightItem's layout.
        super.writeToParcel(dest, flags);
    }

    public FlightPosition(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FlightPosition> CREATOR = new Parcelable.Creator<FlightPosition>() {
        @Override
        public FlightPosition createFromParcel(Parcel in) {
            return new FlightPosition(in);
        }

        @Override
        public FlightPosition[] newArray(int size) {
            return new FlightPosition[size];
        }
    };
}
