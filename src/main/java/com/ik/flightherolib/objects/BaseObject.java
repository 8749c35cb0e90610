/*
 * Holds the shared identity fields (code, names, group, search type and timestamps) that model
 * objects extend, with reset, field copy, locale-aware name access and Parcel serialization.
 * Equality is decided by getUniqueCode, which subclasses may override, and generateCode is left to
 * each subclass. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.Comparator;

public abstract class BaseObject implements ObjectUtils.ObjectUtilsController, Parcelable {

    public static final String KEY_CODE = "code";

    public enum SearchType {
        MATCHED,
        NOTHING_FOUND,
        UNKNOWN_CODE,
        DEFAULT
    }

    public long inAppId = 0L;
    public long lastUpdateDate = 0L;

    public String code = "";
    public String name = "";
    public String nameRu = "";
    public String groupName = "";
    public SearchType itemType = SearchType.DEFAULT;

    public static final Comparator<BaseObject> comparatorName = new Comparator<BaseObject>() {
        @Override
        public int compare(BaseObject lhs, BaseObject rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    };

    public static final Comparator<BaseObject> comparatorNameRu = new Comparator<BaseObject>() {
        @Override
        public int compare(BaseObject lhs, BaseObject rhs) {
            return lhs.nameRu.compareToIgnoreCase(rhs.nameRu);
        }
    };

    public BaseObject() {
    }

    /**
     * Returns the comparator over nameRu when LocaleController.getLocalization() returns 1, and
     * the one over name otherwise; both ignore case, and a null name on either side throws
     * NullPointerException.
     */
    public static Comparator<BaseObject> getComparatorName() {
        return LocaleController.getLocalization() == 1 ? comparatorNameRu : comparatorName;
    }

    public void clear() {
        inAppId = 0L;
        lastUpdateDate = 0L;

        code = "";
        name = "";
        nameRu = "";
        groupName = "";
        itemType = SearchType.DEFAULT;
    }

    /**
     * Copies every field by assignment, so both objects share the same String references; a null
     * item throws NullPointerException.
     */
    public void clone(BaseObject item) {
        inAppId = item.inAppId;
        lastUpdateDate = item.lastUpdateDate;
        code = item.code;
        name = item.name;
        nameRu = item.nameRu;
        groupName = item.groupName;
        itemType = item.itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) return true;

        if (o instanceof BaseObject) {
            BaseObject other = (BaseObject) o;
            // Distinct instances match only when the other's unique code is non-empty and equal,
            // so objects with empty codes are equal only to themselves.
            return !TextUtils.isEmpty(other.getUniqueCode()) && other.getUniqueCode().equals(getUniqueCode());
        }

        return false;
    }

    public String getOriginName() {
        return LocaleController.getLocalization() == 1 ? nameRu : name;
    }

    public abstract String generateCode();

    public String getUniqueCode() {
        return code;
    }

    public long getUpdateDate() {
        return lastUpdateDate;
    }

    public void update() {
        lastUpdateDate = System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(inAppId);
        dest.writeLong(lastUpdateDate);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(nameRu);
        dest.writeString(groupName);
        dest.writeInt(itemType == null ? -1 : itemType.ordinal());
    }

    public BaseObject(Parcel in) {
        inAppId = in.readLong();
        lastUpdateDate = in.readLong();
        code = in.readString();
        name = in.readString();
        nameRu = in.readString();
        groupName = in.readString();
        int tmpItemType = in.readInt();
        // Reverses the -1 sentinel that writeToParcel uses for a null itemType; any other value is
        // used as an index into SearchType.values().
        itemType = tmpItemType == -1 ? null : SearchType.values()[tmpItemType];
    }

}
