/*
 * Base for server-side records that carries the serverId string; subclasses call
 * super.writeToParcel and super(in) first, so serverId leads their parcel data.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseServerItem implements Parcelable {
    public String serverId = "";

    public BaseServerItem() {
    }

    @Override
    public String toString() {
        return "BaseServerItem{" +
                "serverId='" + serverId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverId);
    }

    public BaseServerItem(Parcel in) {
        this.serverId = in.readString();
    }
}
