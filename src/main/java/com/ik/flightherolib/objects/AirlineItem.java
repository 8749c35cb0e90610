/*
 * Models an airline on top of BaseGroupObject: logo file, web and social links, carrier codes,
 * category flags and a RateObject. It can travel as a Parcel carrying every field, or as a shorter
 * Bundle using the string keys declared below. Comparators sort lists by name or code. Display
 * helpers format the code with the name or strip a URL scheme, and copy merges details from
 * another instance.
 */
package com.ik.flightherolib.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Comparator;

public class AirlineItem extends BaseGroupObject implements Parcelable {

    /**
     * Corner radius passed to RoundedBitmapDisplayer in DISPLAY_OPTIONS.
     */
    public static final int ROUNDED_BITMAP = 10;
    /**
     * A shared builder: images are cached in memory and on disk and drawn with rounded corners,
     * and the default airline drawable is shown when loading fails or the URI is empty.
     */
    public static final DisplayImageOptions.Builder DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(ROUNDED_BITMAP))
            .showImageOnFail(R.drawable.default_airline)
            .showImageForEmptyUri(R.drawable.default_airline);

    public String logoFilename = "";
    public String wiki = "";
    public String www = "";
    public String facebook = "";
    public String twitter = "";
    /**
     * Starts as a new RateObject, but reading from a Parcel replaces it with whatever
     * readParcelable returns.
     */
    public RateObject rate = new RateObject();
    public String carrierCategory = "";
    public String carrierIataCode = "";
    public String carrierIcaoCode = "";
    public boolean isMajorAirline = false;
    public boolean isCustom = false;
    public int classification = 0;

    /**
     * Sorts by name, ignoring case; a null name on either side throws, and this can happen after
     * setBundleShort reads a Bundle that lacks AIRLINE_NAME.
     */
    public static final Comparator<AirlineItem> NAME_COMPARATOR = new Comparator<AirlineItem>() {
        @Override
        public int compare(AirlineItem left, AirlineItem right) {
            return left.name.compareToIgnoreCase(right.name);
        }
    };

    public static final Comparator<AirlineItem> NAME_RU_COMPARATOR = new Comparator<AirlineItem>() {
        @Override
        public int compare(AirlineItem left, AirlineItem right) {
            return left.nameRu.compareToIgnoreCase(right.nameRu);
        }
    };

    public static final Comparator<AirlineItem> CODE_COMPARATOR = new Comparator<AirlineItem>() {
        @Override
        public int compare(AirlineItem left, AirlineItem right) {
            return left.code.compareToIgnoreCase(right.code);
        }
    };


    /**
     * A localization value of 1 sorts by nameRu; every other value sorts by name.
     */
    public static Comparator<AirlineItem> getComparatorNameAirline() {
        if (LocaleController.getLocalization() == 1) return NAME_RU_COMPARATOR;
        return NAME_COMPARATOR;
    }

    public static Comparator<AirlineItem> getComparatorCode() {
        return CODE_COMPARATOR;
    }

    /**
     * isChecked is inherited but reset here; rate keeps its current value.
     */
    @Override
    public void clear() {
        super.clear();
        logoFilename = "";
        isChecked = false;
        wiki = "";
        www = "";
        facebook = "";
        twitter = "";
        carrierCategory = "";
        carrierIataCode = "";
        carrierIcaoCode = "";
        classification = 0;
        isMajorAirline = false;
        isCustom = false;
    }

    /**
     * Copies into this instance and returns it for chaining, or returns null for a null src
     * without changing anything; rate is not copied.
     */
    public AirlineItem clone(AirlineItem src) {

        if (src == null) return null;

        super.clone(src);

        logoFilename = src.logoFilename;
        isChecked = src.isChecked;
        wiki = src.wiki;
        www = src.www;
        facebook = src.facebook;
        twitter = src.twitter;
        carrierCategory = src.carrierCategory;
        carrierIataCode = src.carrierIataCode;
        carrierIcaoCode = src.carrierIcaoCode;
        classification = src.classification;
        isMajorAirline = src.isMajorAirline;
        isCustom = src.isCustom;

        return this;
    }

    public AirlineItem() {
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public String generateCode() {
        return code;
    }

    /**
     * This order is the contract with AirlineItem(Parcel): the superclass fields come first, then
     * each field below, with booleans written as the bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(logoFilename);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);

        dest.writeString(wiki);
        dest.writeString(www);
        dest.writeString(facebook);
        dest.writeString(twitter);

        // writeParcelable records the class name before the content, which is why the reader
        // passes the class loader of RateObject.
        dest.writeParcelable(rate, flags);

        dest.writeString(carrierCategory);
        dest.writeString(carrierIataCode);
        dest.writeString(carrierIcaoCode);
        dest.writeByte(isMajorAirline ? (byte) 1 : (byte) 0);
        dest.writeByte(isCustom ? (byte) 1 : (byte) 0);
        dest.writeInt(classification);
    }

    /**
     * Used by Parcel readers, including readParcelable, to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AirlineItem> CREATOR = new Parcelable.Creator<AirlineItem>() {
        @Override
        public AirlineItem createFromParcel(Parcel source) {
            return new AirlineItem(source);
        }

        @Override
        public AirlineItem[] newArray(int size) {
            return new AirlineItem[size];
        }
    };

    /**
     * Reads in exactly the order of writeToParcel; moving one field would misalign every read
     * after it.
     */
    public AirlineItem(Parcel source) {
        super(source);
        logoFilename = source.readString();
        isChecked = source.readByte() != 0;
        wiki = source.readString();
        www = source.readString();
        facebook = source.readString();
        twitter = source.readString();
        rate = source.readParcelable(RateObject.class.getClassLoader());
        carrierCategory = source.readString();
        carrierIataCode = source.readString();
        carrierIcaoCode = source.readString();
        isMajorAirline = source.readByte() != 0;
        isCustom = source.readByte() != 0;
        classification = source.readInt();
    }

    /**
     * Counts as empty only when both code and name are null or empty.
     */
    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(code) && TextUtils.isEmpty(name);
    }

    /**
     * Keys for the Bundle that getBundleShort builds and setBundleShort reads.
     */
    public static final String AIRLINE_NAME = "AIRLINE_NAME";
    public static final String AIRLINE_NAME_RU = "AIRLINE_NAME_RU";
    public static final String AIRLINE_CODE = "AIRLINE_CODE";
    public static final String AIRLINE_LOGO = "AIRLINE_LOGO";
    public static final String AIRLINE_WIKI = "AIRLINE_WIKI";
    public static final String AIRLINE_WWW = "AIRLINE_WWW";
    public static final String AIRLINE_FACEBOOK = "AIRLINE_FACEBOOK";
    public static final String AIRLINE_TWITTER = "AIRLINE_TWITTER";
    public static final String AIRLINE_CARRIERCATEGORY = "AIRLINE_CARRIERCATEGORY";
    public static final String AIRLINE_CARRIERIATACODE = "AIRLINE_CARRIERIATACODE";
    public static final String AIRLINE_CARRIERICAOCODE = "AIRLINE_CARRIERICAOCODE";
    public static final String AIRLINE_CUSTOM = "AIRLINE_CUSTOM";
    public static final String AIRLINE_CLASSIFICATION = "AIRLINE_CLASSIFICATION";
    public static final String AIRLINE_ID = "AIRLINE_ID";

    /**
     * A null Bundle leaves the object unchanged. Missing keys overwrite the current values with
     * null strings, 0 for classification and false for isCustom. isMajorAirline, isChecked and
     * rate are not carried.
     */
    @Override
    public void setBundleShort(Bundle extras) {
        if (extras != null) {
            code = extras.getString(AIRLINE_CODE);
            name = extras.getString(AIRLINE_NAME);
            nameRu = extras.getString(AIRLINE_NAME_RU);
            logoFilename = extras.getString(AIRLINE_LOGO);
            wiki = extras.getString(AIRLINE_WIKI);
            www = extras.getString(AIRLINE_WWW);
            facebook = extras.getString(AIRLINE_FACEBOOK);
            twitter = extras.getString(AIRLINE_TWITTER);
            carrierCategory = extras.getString(AIRLINE_CARRIERCATEGORY);
            carrierIataCode = extras.getString(AIRLINE_CARRIERIATACODE);
            carrierIcaoCode = extras.getString(AIRLINE_CARRIERICAOCODE);
            classification = extras.getInt(AIRLINE_CLASSIFICATION);
            isCustom = extras.getBoolean(AIRLINE_CUSTOM);
        }
    }

    /**
     * Builds a new Bundle with the same keys that setBundleShort reads, so the two round-trip the
     * fields they share.
     */
    @Override
    public Bundle getBundleShort() {
        Bundle extras = new Bundle();
        extras.putString(AIRLINE_CODE, code);
        extras.putString(AIRLINE_NAME, name);
        extras.putString(AIRLINE_NAME_RU, nameRu);
        extras.putString(AIRLINE_LOGO, logoFilename);
        extras.putString(AIRLINE_WIKI, wiki);
        extras.putString(AIRLINE_WWW, www);
        extras.putString(AIRLINE_FACEBOOK, facebook);
        extras.putString(AIRLINE_TWITTER, twitter);
        extras.putString(AIRLINE_CARRIERCATEGORY, carrierCategory);
        extras.putString(AIRLINE_CARRIERIATACODE, carrierIataCode);
        extras.putString(AIRLINE_CARRIERICAOCODE, carrierIcaoCode);
        extras.putInt(AIRLINE_CLASSIFICATION, classification);
        extras.putBoolean(AIRLINE_CUSTOM, isCustom);
        return extras;
    }

    /**
     * With code XY the result is (XY), then a space, then getOriginName().
     */
    public String getNameWithCode() {
        return "(" + code + ") " + getOriginName();
    }

    public String getSite(String site) {
        if (site.startsWith("http://")) {
            return site.substring(7);
        } else if (site.startsWith("https://")) {
            return site.substring(8);
        }
        return site;
    }

    /**
     * Colors only the first code.length() characters: with code XY the span covers indexes 0 to 2,
     * so the space and the name keep the default color.
     */
    public Spannable getNameWithCodeNew() {
        Spannable codeSpan = new SpannableString(code + " " + getOriginName());
        codeSpan.setSpan(
                new ForegroundColorSpan(FlightHeroUtils.codeColorSpan),
                0,
                code.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return codeSpan;
    }

    /**
     * Name and code are taken from airline only when they are empty here. The seven link and
     * carrier fields are overwritten even with empty values, and airline must not be null.
     */
    public void copy(AirlineItem airline) {
        if (TextUtils.isEmpty(name)) {
            name = airline.name;
        }
        if (TextUtils.isEmpty(code)) {
            code = airline.code;
        }
        wiki = airline.wiki;
        www = airline.www;
        facebook = airline.facebook;
        twitter = airline.twitter;
        carrierCategory = airline.carrierCategory;
        carrierIataCode = airline.carrierIataCode;
        carrierIcaoCode = airline.carrierIcaoCode;
    }

    /**
     * code, name and nameRu do not appear in the output.
     */
    @Override public String toString() {
        return "AirlineItem{" +
                "logoFilename='" + logoFilename + '\'' +
                ", isChecked=" + isChecked +
                ", wiki='" + wiki + '\'' +
                ", www='" + www + '\'' +
                ", facebook='" + facebook + '\'' +
                ", twitter='" + twitter + '\'' +
                ", rate=" + rate +
                ", carrierCategory='" + carrierCategory + '\'' +
                ", carrierIataCode='" + carrierIataCode + '\'' +
                ", carrierIcaoCode='" + carrierIcaoCode + '\'' +
                ", isMajorAirline=" + isMajorAirline +
                ", isCustom=" + isCustom +
                ", classification=" + classification +
                '}';
    }

}
