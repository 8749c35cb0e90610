/*
 * Holds delay statistics for a period: a score, flight and cancellation counts, delay buckets, and
 * arrival and departure indexes. Helpers format the start and end times, map the score to a label,
 * copy, reset and pass the object through a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order and types: a float, two strings, a float, seven ints and two doubles.
 */
package com.ik.flightherolib.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.L;

public class DelayIndexes implements ObjectUtils.ObjectUtilsController , Parcelable {

    public float normalizedScore = 0;
    public String dateStart = "";
    public String dateEnd = "";
    public float delta = 0;
    public int flights = 0;
    public int observations = 0;
    public int canceled = 0;
    public int onTime = 0;
    public int delayed15 = 0;
    public int delayed30 = 0;
    public int delayed45 = 0;
    public double arrivalIndex = 0;
    public double departureIndex = 0;


    public DelayIndexes() {
    }

    public static final Creator<DelayIndexes> CREATOR = new Creator<DelayIndexes>() {
        @Override
        public DelayIndexes createFromParcel(Parcel in) {
            return new DelayIndexes(in);
        }

        @Override
        public DelayIndexes[] newArray(int size) {
            return new DelayIndexes[size];
        }
    };

    // Extracts "HH:mm" from an ISO-like date string; returns the input unchanged if it cannot be parsed
    public final String extractTime(String dateString){
        try {
            // Takes the text between the first "T" and the first ".", so "xT14:35:00.0" gives
            // "14:35:00", and the next two steps drop everything from the last colon, leaving
            // "14:35". A missing "." or colon gives an index of -1, and the resulting
            // StringIndexOutOfBoundsException leads to the input being returned. A missing "T"
            // makes the text start at index 0. A null input throws NullPointerException, which is
            // not caught.
            String time = dateString.substring(dateString.indexOf("T")+1, dateString.indexOf("."));
            int posOfHour = time.lastIndexOf(":");
            time = time.substring(0, posOfHour);
            return time;
        } catch (StringIndexOutOfBoundsException e) {
            L.logE("DelayIndexes.getNormalDate", e.getMessage(), e);
        }
        return dateString;
    }

    public String getHHMMstartDate(){
        return extractTime(dateStart);
    }
    public String getHHMMendDate(){
        return extractTime(dateEnd);
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty only when both indexes equal -1 and, in addition, either the score and
        // delta are both zero or either date string is empty.
        return ((normalizedScore == 0f && delta == 0f) || TextUtils.isEmpty(dateEnd) || TextUtils.isEmpty(dateStart))
                && arrivalIndex == -1 && departureIndex == -1;
    }

    @Override
    public String toString() {
        return "DelayIndexes{" +
                "normalizedScore=" + normalizedScore +
                ", dateStart='" + dateStart + '\'' +
                ", dateEnd='" + dateEnd + '\'' +
                ", delta=" + delta +
                ", flights=" + flights +
                ", observations=" + observations +
                ", canceled=" + canceled +
                ", onTime=" + onTime +
                ", delayed15=" + delayed15 +
                ", delayed30=" + delayed30 +
                ", delayed45=" + delayed45 +
                ", arrivalIndex=" + arrivalIndex +
                ", departureIndex=" + departureIndex +
                '}';
    }

    public void clear() {
        normalizedScore = 0;
        dateStart = "";
        dateEnd = "";
        delta = 0f;
        flights = 0;
        observations = 0;
        canceled = 0;
        onTime = 0;
        delayed15 = 0;
        delayed30 = 0;
        delayed45 = 0;
        arrivalIndex = 0;
        departureIndex = 0;
    }

    /**
     * Copies every field from item and returns this so the call can be chained; a null item leaves
     * this object unchanged.
     */
    public DelayIndexes clone(DelayIndexes item) {
        if (item != null) {
            normalizedScore = item.normalizedScore;
            dateStart = item.dateStart;
            dateEnd = item.dateEnd;
            delta = item.delta;
            flights = item.flights;
            observations = item.observations;
            canceled = item.canceled;
            onTime = item.onTime;
            delayed15 = item.delayed15;
            delayed30 = item.delayed30;
            delayed45 = item.delayed45;

            arrivalIndex = item.arrivalIndex;
            departureIndex = item.departureIndex;
        }
        return this;
    }

    /**
     * Buckets normalizedScore at whole-number thresholds into the five entries of R.array.delays,
     * so 2.5 falls under "< 3" and returns labels[2]. Negative scores give labels[0]. A score of 4
     * or above gives labels[4], and so does NaN, because every comparison with NaN is false.
     */
    public String getTextScore(Context context) {
        String[] labels = context.getResources().getStringArray(R.array.delays);
        float rate = normalizedScore;

        if (rate < 1) {
            return labels[0];
        } else if (rate < 2) {
            return labels[1];
        } else if (rate < 3) {
            return labels[2];
        } else if (rate < 4) {
            return labels[3];
        } else {
            return labels[4];
        }
    }

    /**
     * Sets sample values only for the score, delta and counts; the dates, observations and both
     * indexes keep whatever they held.
     */
    public void fillTestInfo() {
        normalizedScore = 2;
        delta = 0.3f;
        flights = 100;
        canceled = 40;
        onTime = 10;
        delayed15 = 10;
        delayed30 = 10;
        delayed45 = 10;
    }


    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this order must match the Parcel constructor exactly.
        dest.writeFloat(normalizedScore);
        dest.writeString(dateStart);
        dest.writeString(dateEnd);
        dest.writeFloat(delta);

        dest.writeInt(flights);
        dest.writeInt(observations);
        dest.writeInt(canceled);
        dest.writeInt(onTime);
        dest.writeInt(delayed15);
        dest.writeInt(delayed30);
        dest.writeInt(delayed45);

        dest.writeDouble(arrivalIndex);
        dest.writeDouble(departureIndex);
    }

    public DelayIndexes(Parcel in) {
        normalizedScore = in.readFloat();
        dateStart = in.readString();
        dateEnd = in.readString();
        delta = in.readFloat();

        flights = in.readInt();
        observations = in.readInt();
        canceled = in.readInt();
        onTime = in.readInt();
        delayed15 = in.readInt();
        delayed30 = in.readInt();
        delayed45 = in.readInt();

        arrivalIndex = in.readDouble();
        departureIndex = in.readDouble();
    }
}
