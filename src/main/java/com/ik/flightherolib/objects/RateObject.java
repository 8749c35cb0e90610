/*
 * Holds a count of ratings and their average, both zero by default. It is sent through a Parcel as
 * the int count followed by the double average.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class RateObject implements Parcelable {

    public int rates = 0;
    public double averageRate = 0;

    public static final Parcelable.Creator<RateObject> CREATOR = new Parcelable.Creator<RateObject>() {

        @Override
        public RateObject createFromParcel(Parcel in) {
            return new RateObject(in);
        }

        @Override
        public RateObject[] newArray(int size) {
            return new RateObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rates);
        dest.writeDouble(averageRate);
    }

    /**
     * Must read in writeToParcel's order, the int first and then the double, or both values come
     * back wrong.
     */
    public RateObject(Parcel in) {
        rates = in.readInt();
        averageRate = in.readDouble();
    }

    public RateObject(){}

}
