/*
 * Carries a FlightItem.FlightStatistic plus a uniqueCode so it can be passed between Android
 * components as a Parcelable. Instances are built in one of three ways: by copying a statistic, by
 * cloning one under a code, or by reading a Parcel that writeToParcel produced. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 */
package com.ik.flightherolib.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.ik.flightherolib.objects.FlightItem;

public class FlightStatisticWrapper extends FlightItem.FlightStatistic implements Parcelable {
    public String uniqueCode;

    /**
     * Copies only the observation counters and ontimePercent; uniqueCode stays null and the star,
     * cumulative, min, max and mean fields keep their defaults.
     */
    public FlightStatisticWrapper(FlightItem.FlightStatistic statistic){
        super.observations = statistic.observations;
        super.ontime = statistic.ontime;
        super.late15 = statistic.late15;
        super.late30 = statistic.late30;
        super.late45 = statistic.late45;
        super.cancelled = statistic.cancelled;
        super.diverted = statistic.diverted;
        super.ontimePercent = statistic.ontimePercent;
    }

    public FlightStatisticWrapper(String uniqueCode, FlightItem.FlightStatistic statistic){
        this.uniqueCode = uniqueCode;
        this.clone(statistic);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the code, three doubles, nine
     * ints, then two doubles. Adding, removing or reordering a field on one side without the other
     * shifts every later value.
     */
    public FlightStatisticWrapper(Parcel in) {
        uniqueCode = in.readString();
        super.allStars = in.readDouble();
        super.allDelayCumulative = in.readDouble();
        super.allOntimeCumulative = in.readDouble();
        super.delayMin = in.readInt();
        super.delayMax = in.readInt();
        super.observations = in.readInt();
        super.ontime = in.readInt();
        super.late15 = in.readInt();
        super.late30 = in.readInt();
        super.late45 = in.readInt();
        super.cancelled = in.readInt();
        super.diverted = in.readInt();
        super.ontimePercent = in.readDouble();
        super.delayMean = in.readDouble();
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FlightStatisticWrapper> CREATOR = new Creator<FlightStatisticWrapper>() {
        @Override
        public FlightStatisticWrapper createFromParcel(Parcel in) {
            return new FlightStatisticWrapper(in);
        }

        @Override
        public FlightStatisticWrapper[] newArray(int size) {
            return new FlightStatisticWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueCode);
        dest.writeDouble(super.allStars);
        dest.writeDouble(super.allDelayCumulative);
        dest.writeDouble(super.allOntimeCumulative);
        dest.writeInt(super.delayMin);
        dest.writeInt(super.delayMax);
        dest.writeInt(super.observations);
        dest.writeInt(super.ontime);
        dest.writeInt(super.late15);
        dest.writeInt(super.late30);
        dest.writeInt(super.late45);
        dest.writeInt(super.cancelled);
        dest.writeInt(super.diverted);
        dest.writeDouble(super.ontimePercent);
        dest.writeDouble(super.delayMean);
    }
}
