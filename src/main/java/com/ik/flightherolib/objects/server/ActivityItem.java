/*
 * Holds one server activity entry: its id, type code, the code of the object it concerns and when
 * it was created, plus the serverId inherited from BaseServerItem. getDescription and getResType
 * map the type code to a localized label and an icon. The parcel methods write and read these
 * fields in one fixed order, after the base class's serverId.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

import java.util.Date;

public class ActivityItem extends BaseServerItem
        implements Parcelable {
    /**
     * Type codes stored in objType; only PHOTO and COMMENT get their own label and icon, and every
     * other value uses the like ones.
     */
    public static final int PHOTO = 1;
    public static final int COMMENT = 2;
    public static final int TRIP = 3;
    public static final int LIKE = 4;
    public static final int TICKET = 5;
    public static final Creator<ActivityItem> CREATOR = new Creator<ActivityItem>() {
        @Override
        public ActivityItem createFromParcel(Parcel in) {
            return new ActivityItem(in);
        }

        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };
    public int activityId;
    public Date createdDate;
    public String baseObjCode = "";
    public int objType;

    public ActivityItem() {
    }

    public String getDescription() {
        switch (objType) {
            case PHOTO:
                return FlightHero.getInstance().getResources().getString(R.string.activity_photo);
            case COMMENT:
                return FlightHero.getInstance().getResources().getString(R.string.activity_comment);
            default:
                // Reached for TRIP, LIKE, TICKET and any unknown code; the result is the like
                // text, a space, the comment text and a colon.
                return FlightHero.getInstance().getResources().getString(R.string.activity_like) + " " + FlightHero.getInstance().getString(R.string.comment) + ":";
        }
    }

    public int getResType() {
        switch (objType) {
            case PHOTO:
                return R.drawable.activityicons_photo;
            case COMMENT:
                return R.drawable.activityicons_comment;
            default:
                return R.drawable.activityicons_like;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.activityId);
        dest.writeString(this.baseObjCode);
        dest.writeInt(this.objType);
        // -1 stands for a null date and is turned back into null on reading, so a Date at exactly
        // -1 ms would also read back as null.
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
    }

    /**
     * Must read in the same order writeToParcel writes, starting with the base serverId through
     * super(in).
     */
    public ActivityItem(Parcel in) {
        super(in);
        this.activityId = in.readInt();
        this.baseObjCode = in.readString();
        this.objType = in.readInt();
        long time = in.readLong();
        this.createdDate = time == -1 ? null : new Date(time);
    }
}
