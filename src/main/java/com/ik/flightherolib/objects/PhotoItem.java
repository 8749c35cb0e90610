/*
 * Describes a photo by its path, date, code, load mode, and optional airline and flight. It turns
 * the path into a loadable URI according to the mode. Instances cross process boundaries through
 * writeToParcel and the Parcel constructor, which must handle the fields in the same order; a null
 * date travels as -1. Two items are equal when their path, date and code match, and compareByDate
 * orders them newest first.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.LightConvertor;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

/**
 * PhotoItem
 * A photo kept either in internal storage or on the internet
 */
public class PhotoItem implements Parcelable {

    public static final int IMAGE_LOAD_MODE_STORAGE = 1;
    public static final int IMAGE_LOAD_MODE_INTERNET = 2;

    /**
     * Newer dates sort first. Items with a null date sort after all dated items and compare as
     * equal to each other.
     */
    public static Comparator<PhotoItem> compareByDate = new Comparator<PhotoItem>() {
        @SuppressWarnings("NullableProblems")
        @Override
        public int compare(PhotoItem o1, PhotoItem o2) {
            if (o2.date == null)
                return o1.date == null ? 0 : -1;
            else {
                if (o1.date == null)
                    return 1;
                else return o2.date.compareTo(o1.date);
            }
        }
    };

    public int id;
    public String code;
    /**
     * photo load mode, 1 for storage 2 for internet
     */
    public int mode;
    public String pathToPhoto;
    public Date date;
    public String airline = "";
    public String name = "";
    public FlightItem flightItem;

    public PhotoItem(String pathToPhoto, Date date, String code, int mode) {
        this.code = code;
        this.mode = mode;
        this.pathToPhoto = pathToPhoto;
        this.date = date;
        // The name is the last path segment, so "/a/b/p1.jpg" gives "p1.jpg". File rejects a null
        // path, so these constructors need a non-null pathToPhoto.
        name = new File(pathToPhoto).getName();
    }

    public PhotoItem(String pathToPhoto, Date date, String code, int mode, String airline) {
        this.code = code;
        this.mode = mode;
        this.pathToPhoto = pathToPhoto;
        this.date = date;
        this.airline = airline;
        name = new File(pathToPhoto).getName();
    }

    public PhotoItem(String pathToPhoto, int mode) {
        // Chains through the (path, date, mode) constructor with a null date, which in turn passes
        // an empty code to the four-argument constructor.
        this(pathToPhoto, null, mode);
        name = new File(pathToPhoto).getName();
    }

    public PhotoItem(String imagePath, Date date, int mode) {
        this(imagePath, date, "", mode);
        name = new File(imagePath).getName();
    }

    /**
     * Leaves pathToPhoto, code, date and flightItem null and mode at 0, while airline and name
     * keep their empty defaults.
     */
    public PhotoItem() {
    }

    public static Comparator<PhotoItem> getCompareByDate() {
        return compareByDate;
    }

    @Override
    public boolean equals(Object o) {
        // Dereferences pathToPhoto, so it must be non-null on this item.
        if (!(o instanceof PhotoItem))
            return false;
        PhotoItem p = (PhotoItem) o;
        return pathToPhoto.equals(p.pathToPhoto)
                && (date == null ? p.date == null : date.equals(p.date))
                && TextUtils.equals(code, p.code);
    }

    public String getDate() {
        if (date != null)
            return LightConvertor.DATE_MEDIUM_FORMAT.format(date);
        else
            return "";
    }

    // get Image path by mode
    public String getImageLoaderPath() {
        if (mode != IMAGE_LOAD_MODE_INTERNET)
            return "file://" + pathToPhoto;
        else if (!TextUtils.isEmpty(pathToPhoto)) {
            // A full "http" or "https" address is returned as it is, and any other path is
            // resolved by AppRest.BEHAVIOR_MEDIATOR.url.
            if (pathToPhoto.startsWith("http"))
                return pathToPhoto;
            else
                return AppRest.BEHAVIOR_MEDIATOR.url(pathToPhoto);
        } else
            return "";
    }

    // check if two PhotoItems have same Ticket
    public boolean isSameTicket(PhotoItem item) {
        // Only the text after the last "/" is compared, so "a/t1.jpg" and "b/t1.jpg" match. A path
        // made only of slashes splits to an empty array and yields false. Both paths must be
        // non-null.
        String[] pathTo = pathToPhoto.split("/");
        String[] itemPathTo = item.pathToPhoto.split("/");
        return (pathTo.length > 0 && itemPathTo.length > 0)
                && pathTo[pathTo.length - 1]
                .equals(itemPathTo[itemPathTo.length - 1]);

    }

    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {

        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeInt(mode);
        dest.writeString(pathToPhoto);
        // -1 stands for a missing date, so a Date whose time is exactly -1 ms also reads back as
        // null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(airline);
        dest.writeString(name);
        dest.writeParcelable(flightItem, flags);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering either method
     * without the other shifts every later field.
     */
    public PhotoItem(Parcel in) {
        id = in.readInt();
        code = in.readString();
        mode = in.readInt();
        pathToPhoto = in.readString();
        long d = in.readLong();
        date = d == -1 ? null : new Date(d);
        airline = in.readString();
        name = in.readString();
        flightItem = in.readParcelable(FlightItem.class.getClassLoader());
    }

}
