/*
 * Describes an aircraft type on top of BaseObject, with size, capacity, range and propulsion data,
 * and moves it between components as a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order after the superclass part. clear resets every field to its
 * default, and clone copies another instance into this one.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Aircraft extends BaseObject implements Parcelable {

    public static final int AVG_AIR_SPEED = 450;

    public int avgAirSpeed = 0;
    public String generalTypeCode = "";

    public String propulsion = "";
    public boolean isWideBody = false;
    public boolean isRegional = false;

    public float wingspan = 0;
    public float length = 0;
    public float height = 0;

    public int passengers = 0;
    public int crew = 0;
    public int totalRange = 0;

    public String descriptionUrl = "";

    @Override
    public void clear() {
        super.clear();
        generalTypeCode = "";
        avgAirSpeed = 0;
        propulsion = "";
        isWideBody = false;
        isRegional = false;
        wingspan = 0;
        length = 0;
        height = 0;
        passengers = 0;
        crew = 0;
        totalRange = 0;
        descriptionUrl = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as the bytes 1 or 0 and come back as true for any nonzero byte; each field
     * added here needs a matching read at the same place in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(generalTypeCode);
        dest.writeInt(avgAirSpeed);

        dest.writeString(propulsion);
        dest.writeByte(isWideBody ? (byte) 1 : (byte) 0);
        dest.writeByte(isRegional ? (byte) 1 : (byte) 0);

        dest.writeFloat(wingspan);
        dest.writeFloat(length);
        dest.writeFloat(height);
        dest.writeInt(passengers);
        dest.writeInt(crew);
        dest.writeInt(totalRange);
        dest.writeString(descriptionUrl);
    }

    /**
     * super(in) must run first because the superclass wrote its fields before these.
     */
    public Aircraft(Parcel in) {
        super(in);

        generalTypeCode = in.readString();
        avgAirSpeed = in.readInt();

        propulsion = in.readString();
        isWideBody = in.readByte() != 0;
        isRegional = in.readByte() != 0;

        wingspan = in.readFloat();
        length = in.readFloat();
        height = in.readFloat();
        passengers = in.readInt();
        crew = in.readInt();
        totalRange = in.readInt();
        descriptionUrl = in.readString();
    }

    public static final Creator<Aircraft> CREATOR = new Creator<Aircraft>() {
        @Override
        public Aircraft createFromParcel(Parcel in) {
            return new Aircraft(in);
        }

        @Override
        public Aircraft[] newArray(int size) {
            return new Aircraft[size];
        }
    };

    public Aircraft() {
    }

    /**
     * Copies src into this object instead of making a new one and returns this; a null src returns
     * null and leaves this unchanged.
     */
    public Aircraft clone(Aircraft src) {

        if (src == null) return null;

        super.clone(src);

        generalTypeCode = src.generalTypeCode;
        avgAirSpeed = src.avgAirSpeed;
        propulsion = src.propulsion;
        isWideBody = src.isWideBody;
        isRegional = src.isRegional;
        wingspan = src.wingspan;
        length = src.length;
        height = src.height;
        passengers = src.passengers;
        crew = src.crew;
        totalRange = src.totalRange;
        descriptionUrl = src.descriptionUrl;

        return this;
    }

    @Override
    public String generateCode() {
        return code;
    }

    /**
     * Counts as empty only when name is null or empty and avgAirSpeed is 0, so a named type with
     * no speed, or a speed with no name, is not empty.
     */
    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) && (avgAirSpeed == 0);
    }
}
