/*
 * Bundles an activity with its user, an optional related object and a description so they can
 * travel together as one Parcelable. Which object, if any, goes into the parcel depends on
 * item.objType, and the reading constructor repeats the same switch so the stream stays aligned.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityWrapper<T> implements Parcelable {
    public static final Creator<ActivityWrapper> CREATOR = new Creator<ActivityWrapper>() {
        @Override
        public ActivityWrapper createFromParcel(Parcel in) {
            return new ActivityWrapper(in);
        }

        @Override
        public ActivityWrapper[] newArray(int size) {
            return new ActivityWrapper[size];
        }
    };
    public ActivityItem item;
    public UserItem userItem;
    /**
     * Typed only by the caller; writeToParcel and the parcel constructor treat it as a CommentItem
     * for COMMENT and LIKE.
     */
    public T object;
    public String description = "";

    public ActivityWrapper() {
    }

    public ActivityWrapper(ActivityItem item, T object, UserItem userItem) {
        this.item = item;
        this.object = object;
        this.userItem = userItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // item must be non-null here because its objType is read just below; for PHOTO, TRIP,
        // TICKET and other codes no object is written, so object comes back null.
        dest.writeParcelable(item, flags);
        switch (item.objType) {
            case ActivityItem.COMMENT:
                dest.writeParcelable((CommentItem) object, flags);
                dest.writeParcelable((CommentItem) object, flags);
                break;
            case ActivityItem.LIKE:
                dest.writeParcelable((CommentItem) object, flags);
                break;
        }
        dest.writeParcelable(this.userItem, flags);
        dest.writeString(this.description);
    }

    public ActivityWrapper(Parcel in) {
        this.item = in.readParcelable(ActivityItem.class.getClassLoader());
        // Each case here must match the same case in writeToParcel, or the user and description
        // reads that follow would be misaligned.
        switch (item.objType) {
            case ActivityItem.COMMENT:
                object = (T) in.readParcelable(CommentItem.class.getClassLoader());
                object = (T) in.readParcelable(CommentItem.class.getClassLoader());
                break;
            case ActivityItem.LIKE:
                object = (T) in.readParcelable(CommentItem.class.getClassLoader());
                break;
        }
        this.userItem = in.readParcelable(UserItem.class.getClassLoader());
        this.description = in.readString();
    }
}
