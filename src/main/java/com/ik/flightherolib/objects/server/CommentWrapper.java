/*
 * Pairs a comment with its author and a list of nested CommentWrapper entries, forming a tree that
 * is parceled recursively. showedCount is an int carried across parceling unchanged.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommentWrapper implements Parcelable {
    public static final Creator<CommentWrapper> CREATOR = new Creator<CommentWrapper>() {
        @Override
        public CommentWrapper createFromParcel(Parcel in) {
            return new CommentWrapper(in);
        }

        @Override
        public CommentWrapper[] newArray(int size) {
            return new CommentWrapper[size];
        }
    };
    public CommentItem item;
    public UserItem user;
    /**
     * Child entries of the same type; writeList serializes each one through its own writeToParcel,
     * so the whole subtree travels in one parcel.
     */
    public List<CommentWrapper> list = new ArrayList<>();
    public int showedCount = 0;

    public CommentWrapper(CommentItem item, UserItem user) {
        this.item = item;
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.item, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeList(this.list);
        dest.writeInt(this.showedCount);
    }

    public CommentWrapper(Parcel in) {
        this.item = in.readParcelable(CommentItem.class.getClassLoader());
        this.user = in.readParcelable(UserItem.class.getClassLoader());
        // Uses this class's loader so that nested CommentWrapper entries can be rebuilt through
        // CREATOR.
        this.list = in.readArrayList(CommentWrapper.class.getClassLoader());
        this.showedCount = in.readInt();
    }
}
