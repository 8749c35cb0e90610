/*
 * Models a user comment on an airline, airport or flight, with rating, text, like count and
 * whether the current user liked it. The no-argument constructor tags new comments with the
 * language of LocaleController's locale. clear resets the content for reuse, and getStringDate
 * formats createdDate with or without the year. Parcel writing and reading follow the same field
 * order after the base serverId.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.Calendar;
import java.util.Date;

public class CommentItem extends BaseServerItem implements Parcelable {
    public static final int AIRLINE = 1;
    public static final int AIRPORT = 2;
    public static final int FLIGHT = 3;
    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel in) {
            return new CommentItem(in);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
    public int commentId;
    public String baseObjCode = "";
    public String parentId;
    public String lang = "";
    public int objType;
    public int rating;
    public String textComment = "";
    public Date createdDate;
    public int likes;
    public boolean iLike;

    public CommentItem() {
        super();
        lang = LocaleController.getLocale().getLanguage();
    }

    /**
     * Leaves baseObjCode, lang, objType and createdDate untouched, and sets parentId to an empty
     * string rather than its initial null.
     */
    public void clear() {
        serverId = "";
        commentId = 0;
        parentId = "";
        rating = 0;
        textComment = "";
        likes = 0;
        iLike = false;
    }

    /**
     * createdDate must be set, because Calendar.setTime needs a date. A comment created in any
     * year other than the current one is formatted with its year; one from this year omits it.
     */
    public String getStringDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(createdDate);
        if (cal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            return LightConvertor.DATE_MEDIUM_FORMAT.format(createdDate);
        }
        return LightConvertor.getDateMediumInstanceWithoutYear().format(createdDate);
    }

    @Override
    public String toString() {
        return "CommentItem{" +
                "commentId=" + commentId +
                ", baseObjCode='" + baseObjCode + '\'' +
                ", parentId='" + parentId + '\'' +
                ", lang='" + lang + '\'' +
                ", objType='" + objType + '\'' +
                ", rating=" + rating +
                ", textComment='" + textComment + '\'' +
                ", createdDate=" + createdDate +
                ", likes=" + likes +
                ", iLike=" + iLike +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.commentId);
        dest.writeString(this.baseObjCode);
        dest.writeString(this.parentId);
        dest.writeString(this.lang);
        dest.writeInt(this.objType);
        dest.writeInt(this.rating);
        dest.writeString(this.textComment);
        dest.writeInt(this.likes);
        // The boolean is stored as one byte, 1 or 0, and is read back as true only for 1.
        dest.writeByte(this.iLike ? (byte) 1 : (byte) 0);
        // -1 marks a missing createdDate and is restored as null.
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
    }

    /**
     * Reads in exactly the order writeToParcel writes; lang comes from the parcel, so the locale
     * default set by the other constructor does not apply here.
     */
    public CommentItem(Parcel in) {
        super(in);
        this.commentId = in.readInt();
        this.baseObjCode = in.readString();
        this.parentId = in.readString();
        this.lang = in.readString();
        this.objType = in.readInt();
        this.rating = in.readInt();
        this.textComment = in.readString();
        this.likes = in.readInt();
        this.iLike = in.readByte() == 1;
        long time = in.readLong();
        this.createdDate = time == -1 ? null : new Date(time);
    }
}
