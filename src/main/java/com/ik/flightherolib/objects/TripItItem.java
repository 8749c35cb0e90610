/*
 * Models an item linked to an external trip record. It is filled from a Jackson JsonNode, reset by
 * clear, copied field by field with clone, and carried through a Parcel. The JSON key tripId
 * becomes externalCode, and isEmpty reports true while that code is empty, so an item counts as
 * present only once externalCode is set.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

public class TripItItem extends BaseObject implements Parcelable {
    public String externalCode = "";
    public boolean delWithTrip = false;
    public String objId = "";
    public String objName = "";
    public TripItTypes type;
    public boolean isEmptyTrip = true;

    public TripItItem() {
    }

    /**
     * Each field is set only when its key is present and otherwise keeps its initializer. A type
     * number other than 0 or 1, such as 2, leaves type null.
     */
    public TripItItem(JsonNode node) {
        if (node.has("delWithTrip"))
            delWithTrip = node.path("delWithTrip").asBoolean();

        if (node.has("tripId"))
            externalCode = node.path("tripId").asText();

        if (node.has("objId"))
            objId = node.path("objId").asText();

        if (node.has("objName"))
            objName = node.path("objName").asText();

        if (node.has("type"))
            switch (node.path("type").asInt()) {
                case 0:
                    type = TripItTypes.Trip;
                    break;
                case 1:
                    type = TripItTypes.Air;
                    break;
            }

    }

    /**
     * Resets the base fields first, then restores this class's defaults.
     */
    public void clear() {
        super.clear();
        externalCode = "";
        delWithTrip = false;
        objId = "";
        objName = "";
        type = null;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(externalCode);
    }

    /**
     * Copies into this object and returns this object, not a new instance. A null argument returns
     * null and leaves this object unchanged.
     */
    public TripItItem clone(TripItItem item) {
        if (item == null)
            return null;

        super.clone(item);

        this.externalCode = item.externalCode;
        this.delWithTrip = item.delWithTrip;
        this.objId = item.objId;
        this.objName = item.objName;
        this.type = item.type;
        return this;
    }

    @Override
    public String generateCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.externalCode);
        dest.writeByte(this.delWithTrip ? (byte) 1 : (byte) 0);
        dest.writeString(this.objId);
        dest.writeString(this.objName);
        // type travels as its ordinal, with -1 for null. As a result, reordering the TripItTypes
        // constants changes what an existing parcel decodes to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.isEmptyTrip ? (byte) 1 : (byte) 0);
    }

    public TripItItem(Parcel in) {
        this.externalCode = in.readString();
        this.delWithTrip = in.readByte() != 0;
        this.objId = in.readString();
        this.objName = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : TripItTypes.values()[tmpType];
        this.isEmptyTrip = in.readByte() != 0;
    }

    public static final Creator<TripItItem> CREATOR = new Creator<TripItItem>() {
        @Override
        public TripItItem createFromParcel(Parcel source) {
            return new TripItItem(source);
        }

        @Override
        public TripItItem[] newArray(int size) {
            return new TripItItem[size];
        }
    };

    @Override
    public String toString() {
        return "TripItItem{" +
                "externalCode='" + externalCode + '\'' +
                ", objId='" + objId + '\'' +
                ", objName='" + objName + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Constant order matters because the Parcel form stores ordinals: Trip is 0 and Air is 1.
     */
    public enum TripItTypes {
        Trip, Air
    }
}
