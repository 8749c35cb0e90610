/*
 * Describes a chat: its code, label, participants and messages, with type constants for what the
 * chat is about. Two lookups search the participant list, one by user id and one for the first
 * participant that GlobalUser does not report as current. Both return null when nothing matches.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.ik.flightherolib.objects.GlobalUser;

import java.util.ArrayList;
import java.util.List;

public class ChatItem extends BaseServerItem implements Parcelable {
    public static final int FLIGHT = 1;
    public static final int AIRPORT = 2;
    public static final int AIRLINE = 3;
    public static final int USER = 4;
    public static final Creator<ChatItem> CREATOR = new Creator<ChatItem>() {
        @Override
        public ChatItem createFromParcel(Parcel in) {
            return new ChatItem(in);
        }

        @Override
        public ChatItem[] newArray(int size) {
            return new ChatItem[size];
        }
    };
    public String code = "";
    public String label = "";
    public List<UserItem> users = new ArrayList<>();
    public List<MessageItem> messageItems = new ArrayList<>();

    public ChatItem() {
    }

    /**
     * user_id must not be null because equals is called on it; entries whose user_id is null
     * simply don't match, and the first match in list order wins.
     */
    public UserItem findUser(String user_id) {
        for (UserItem userItem : users) {
            if (user_id.equals(userItem.user_id)) {
                return userItem;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ChatItem{" +
                "code='" + code + '\'' +
                ", label='" + label + '\'' +
                ", users=" + users +
                '}';
    }

    /**
     * With users [me, other] where me is current, this returns other; an empty list, or one
     * holding only current users, gives null.
     */
    public UserItem findUser() {
        for (UserItem userItem : users) {
            if (!GlobalUser.isCurrent(userItem)) return userItem;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
        dest.writeString(this.label);
        dest.writeList(this.users);
        dest.writeList(this.messageItems);
    }

    public ChatItem(Parcel in) {
        super(in);
        this.code = in.readString();
        this.label = in.readString();
        // The lists read back are new ArrayList instances that replace the initial empty ones.
        this.users = in.readArrayList(UserItem.class.getClassLoader());
        this.messageItems = in.readArrayList(MessageItem.class.getClassLoader());
    }

}
