/*
 * Adds list-display state to BaseObject: a position and flags for favourite, recent, nearest and
 * checked items. These fields are parceled after the BaseObject fields, and subclasses such as
 * AirportItem append their own after these.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;

import com.ik.flightherolib.interfaces.TransferBundle;

import java.util.Comparator;

public abstract class BaseGroupObject extends BaseObject implements TransferBundle {
    public int pos = 0;
    public boolean isFav = false;
    public boolean isRecent = false;
    public boolean isNearest = false;
    public boolean isChecked = false;

    public BaseGroupObject() {}

    public void clear() {
        super.clear();

        this.pos = 0;
        this.isRecent = false;
        this.isFav = false;

        this.isChecked = false;
    }

    /**
     * Copies only pos and isFav from item; isRecent, isNearest and isChecked keep this object's
     * values.
     */
    public void clone(BaseGroupObject item) {
        super.clone(item);
        this.pos = item.pos;
        this.isFav = item.isFav;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * The byte order here must match the BaseGroupObject(Parcel) constructor, which reads pos and
     * then the four flags as 1/0 bytes.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(pos);
        out.writeByte(isFav ? (byte) 1 : (byte) 0);
        out.writeByte(isRecent ? (byte) 1 : (byte) 0);
        out.writeByte(isNearest ? (byte) 1 : (byte) 0);
        out.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    public BaseGroupObject(Parcel in) {
        super(in);
        pos = in.readInt();
        isFav = in.readByte() != 0;
        isRecent = in.readByte() != 0;
        isNearest = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    public enum ItemType {
        AIRPORT, AIRLINE, FLIGHT
    }


    /**
     * Sorts ascending by pos using explicit comparisons; lhs.pos - rhs.pos could overflow for
     * extreme values such as Integer.MIN_VALUE and 1.
     */
    public static final Comparator<BaseGroupObject> comparatorPos = new Comparator<BaseGroupObject>() {

        @Override
        public int compare(BaseGroupObject lhs, BaseGroupObject rhs) {
            return (lhs.pos < rhs.pos) ? -1 : (lhs.pos > rhs.pos) ? 1 : 0;
        }
    };

}
