/*
 * Holds one airport's data and moves it between components as Android Bundles and Parcels: codes,
 * localized city and country names, location, time zone, links, weather and delay data, and a hub
 * flag. Display helpers build labels from these fields. They take the Ru variants when
 * LocaleController.getLocalization() returns 1, and they label hubs by city instead of by name.
 * clear, clone and copy reset this item, overwrite it from another item or fill in its gaps.
 * Static comparators sort lists in the current localization, and parceling appends this class's
 * fields after those of BaseGroupObject.
 */
package com.ik.flightherolib.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Item for airport
 *
 */
public class AirportItem extends BaseGroupObject {
    /**
     * Keys for getBundleShort and setBundleShort; both methods must use the same key for a field,
     * or that value comes back null or false after the round trip.
     */
    public static final String AIRPORT_CODE = "AIRPORT_CODE";
    public static final String AIRPORT_NAME = "AIRPORT_NAME";
    public static final String AIRPORT_NAME_RU = "AIRPORT_NAME_RU";
    public static final String AIRPORT_LOGO = "AIRPORT_LOGO";
    public static final String AIRPORT_ICAO_CODE = "AIRPORT_ICAO_CODE";
    public static final String AIRPORT_TYPE = "AIRPORT_TYPE";
    public static final String AIRPORT_WIKI = "AIRPORT_WIKI";
    public static final String AIRPORT_WWW = "AIRPORT_WWW";
    public static final String AIRPORT_FACEBOOK = "AIRPORT_FACEBOOK";
    public static final String AIRPORT_TWITTER = "AIRPORT_TWITTER";
    public static final String AIRPORT_CUSTOM = "AIRPORT_CUSTOM";
    public static final String AIRPORT_ID = "AIRPORT_ID";
    public static final String AIRPORT_POINTS = "AIRPORT_POINTS";
    public static final String IS_HUB = "IS_HUB";
    public static final String CITY_NAME = "CITY_NAME";
    public static final String CITY_NAME_RU = "CITY_NAME_RU";
    public static final String CITY_CODE = "CITY_CODE";

    /**
     * Initialised to empty strings so that isEmpty, the comparators and the label builders see
     * text rather than null on a new item; setBundleShort or the Parcel constructor can still
     * store null here.
     */
    public String codeICAO = "";

    public String city = "";
    public String cityRu = "";
    public String country = "";
    public String countryRu = "";
    public String countryCode = "";
    public String stateCode = "";
    /**
     * Unlike the other strings this one starts as null; clear sets it to an empty string.
     */
    public String cityCode;
    public int elevation = 0;
    public int classification = 0;
    public boolean isMajorAirport = false;
    public RateObject rate = new RateObject();
    public String logoFilename = "";
    /**
     * Time zone ID read by getTimeOfDay; Java's TimeZone.getTimeZone falls back to GMT for an
     * empty or unknown ID.
     */
    public String timeZone = "";
    public double timeZoneOffset = 0;
    public int utcOffsetHours = 0;

    /**
     * Null means no known position; copy treats a null point as missing and takes the other item's
     * point.
     */
    public LatLng point;

    public DelayIndexes delays;

    public long weatherLastUpdate = 0;
    public WeatherItem.WeatherData weatherCurrentCondition;
    public ArrayList<WeatherItem> weatherList = new ArrayList<>();

    public boolean isCustom = false;

    public String wiki = "";
    public String www = "";
    public String facebook = "";
    public String twitter = "";
    public String airportId = "";

    /**
     * A hub is labeled by its city in getNameWithCode and getNameWithCodeNew, drops the city in
     * getCityStateCountry and gets a suffixed key in getUniqueCode.
     */
    public boolean isHub = false;

    /**
     * Creates delays and weatherCurrentCondition up front so that clear() can call
     * weatherCurrentCondition.clear() without a null check.
     */
    public AirportItem() {
        this.delays = new DelayIndexes();
        this.weatherCurrentCondition = new WeatherItem.WeatherData();
    }

    /**
     * Fills only code and name; every other field keeps its default.
     */
    public static AirportItem createTestItem() {
        AirportItem item = new AirportItem();

        item.code = "DTW";
        item.name = "Detroit";

        return item;
    }

    /**
     * Resets this class's fields after BaseGroupObject.clear(); the weather list and the current
     * weather condition are emptied in place, not replaced.
     */
    public void clear() {
        super.clear();

        this.city = "";
        this.cityRu = "";
        this.country = "";
        this.countryRu = "";
        this.countryCode = "";
        this.stateCode = "";
        this.cityCode = "";
        this.codeICAO = "";
        this.elevation = 0;
        this.classification = 0;
        this.isMajorAirport = false;
        this.logoFilename = "";
        this.timeZoneOffset = 0;
        this.utcOffsetHours = 0;
        this.point = null;
        this.weatherLastUpdate = 0;
        this.weatherCurrentCondition.clear();
        this.weatherList.clear();

        this.isCustom = false;

        this.wiki = "";
        this.www = "";
        this.facebook = "";
        this.twitter = "";
        this.airportId = "";

        this.isHub = false;
    }

    /**
     * Overwrites this item with the fields of item and returns this, so calls can be chained; a
     * null argument leaves this item unchanged. rate and point end up shared with item. The
     * weather condition and the list container are new objects, though the list holds the same
     * WeatherItem elements. delays is replaced by an empty DelayIndexes, not copied.
     */
    public AirportItem clone(AirportItem item) {
        if (item == null) {
            return this;
        }

        super.clone(item);
        this.city = item.city;
        this.cityRu = item.cityRu;
        this.country = item.country;
        this.countryRu = item.countryRu;
        this.codeICAO = item.codeICAO;
        this.countryCode = item.countryCode;
        this.stateCode = item.stateCode;
        this.cityCode = item.cityCode;
        this.elevation = item.elevation;
        this.classification = item.classification;
        this.isMajorAirport = item.isMajorAirport;
        this.rate = item.rate;
        this.logoFilename = item.logoFilename;
        this.timeZoneOffset = item.timeZoneOffset;
        this.utcOffsetHours = item.utcOffsetHours;
        this.point = item.point;
        this.delays = new DelayIndexes();
        this.weatherLastUpdate = item.weatherLastUpdate;
        this.weatherCurrentCondition = new WeatherItem.WeatherData().clone(item.weatherCurrentCondition);
        this.weatherList = new ArrayList<>(item.weatherList);
        this.isCustom = item.isCustom;
        this.wiki = item.wiki;
        this.www = item.www;
        this.facebook = item.facebook;
        this.twitter = item.twitter;
        this.airportId = item.airportId;
        this.codeICAO = item.codeICAO;
        this.timeZone = item.timeZone;

        this.isHub = item.isHub;

        return this;
    }

    /**
     * Merges another item into this one. name, code, point and utcOffsetHours are taken only when
     * empty, null or 0 here, while airportId, codeICAO and isHub are always taken from
     * airportItem.
     */
    public void copy(AirportItem airportItem) {
        if (TextUtils.isEmpty(name)) {
            name = airportItem.name;
        }
        if (TextUtils.isEmpty(code)) {
            code = airportItem.code;
        }
        if (point == null) {
            point = airportItem.point;
        }
        if (utcOffsetHours == 0) {
            utcOffsetHours = airportItem.utcOffsetHours;
        }
        airportId = airportItem.airportId;
        codeICAO = airportItem.codeICAO;

        isHub = airportItem.isHub;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Joins the localized city, the state code and the localized country. For example city
     * "Detroit", state "MI" and country "USA" give "Detroit, MI, USA". The comma before the state
     * is added only when a city precedes it.
     */
    public String getLocation() {
        StringBuilder location = new StringBuilder();
        String originCity = getOriginCity();
        if (!TextUtils.isEmpty(originCity)) {
            location.append(originCity);
        }
        if (!TextUtils.isEmpty(stateCode)) {
            if (!TextUtils.isEmpty(originCity)) {
                location.append(", ");
            }
            location.append(stateCode);
        }
        String originCountry = getOriginCountry();
        if (!TextUtils.isEmpty(originCountry)) {
            location.append(", ");
            location.append(originCountry);
        }
        return location.toString();
    }

    /**
     * Builds the location label with a separator only between parts that are not empty. A hub
     * leaves out its city, so a hub with state "MI" and country "USA" gives "MI, USA".
     */
    public String getCityStateCountry() {
        StringBuilder result = new StringBuilder();
        if (!isHub) {
            result.append(getOriginCity());
        }
        if (!TextUtils.isEmpty(stateCode)) {
            if (!result.toString().isEmpty()) {
                result.append(", ");
            }
            result.append(stateCode);
        }
        String country = getOriginCountry();
        if (!TextUtils.isEmpty(country)) {
            if (!result.toString().isEmpty()) {
                result.append(", ");
            }
            result.append(country);
        }

        return result.toString();
    }

    /**
     * Starts from getNameWithCode, so the code and name always come first, then appends ", state"
     * and ", country" for each part that is not empty.
     */
    public String getCodeNameStateCountry() {
        StringBuilder result = new StringBuilder(getNameWithCode());
        if (!TextUtils.isEmpty(stateCode)) {
            result.append(", ");
            result.append(stateCode);
        }
        String country = getOriginCountry();
        if (!TextUtils.isEmpty(country)) {
            result.append(", ");
            result.append(country);
        }

        return result.toString();
    }

    /**
     * Puts the code in parentheses before the localized name, or before the localized city for a
     * hub, e.g. "(DTW) Detroit".
     */
    public String getNameWithCode() {
        if (!isHub) {
            return "(" + code + ") " + getOriginName();
        } else {
            return "(" + code + ") " + getOriginCity();
        }
    }

    /**
     * Gives the same text as getNameWithCode without the parentheses and colors the first
     * code.length() characters, which is the code, with FlightHeroUtils.codeColorSpan.
     * EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the code is not colored.
     */
    public Spannable getNameWithCodeNew() {
        if (!isHub) {
            Spannable sb = new SpannableString(code + " " + getOriginName());
            sb.setSpan(new ForegroundColorSpan(FlightHeroUtils.codeColorSpan), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } else {
            Spannable sb = new SpannableString(code + " " + getOriginCity());
            sb.setSpan(new ForegroundColorSpan(FlightHeroUtils.codeColorSpan), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }
    }

    /**
     * Uses the localized city when it has text; otherwise it falls back to the plain name field
     * rather than the localized one.
     */
    public String getCityWithCode() {
        if (!TextUtils.isEmpty(getOriginCity())) {
            return "(" + code + ") " + getOriginCity();
        } else
            return "(" + code + ") " + name;
    }

    /**
     * The Ru field is chosen only when getLocalization() returns 1; any other value selects the
     * default field.
     */
    public String getOriginCity() {
        return LocaleController.getLocalization() == 1 ? cityRu : city;
    }

    public String getOriginCountry() {
        return LocaleController.getLocalization() == 1 ? countryRu : country;
    }

    /**
     * Splits the current hour in the airport's zone into four buckets with hour / 6 - 1. Hours
     * 6-11 give 0, 12-17 give 1 and 18-23 give 2. For example 14:00 gives 14 / 6 - 1 = 1. Hours
     * 0-5 give -1, which is mapped to 3 below.
     */
    public int getTimeOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZone));
        int day = cal.get(Calendar.HOUR_OF_DAY) / 6 - 1;
        if (day < 0) {
            day = 3;// hours before 6 count as night
        }
        return day;
    }

    public String getSite(String site) {
        if (site.startsWith("http://")) {
            site = site.substring(7);
        } else if (site.startsWith("https://")) {
            site = site.substring(8);
        }
        return site;
    }

    /**
     * Appends "_" for hubs so that a hub and an airport sharing a code such as "DTW" get distinct
     * keys, "DTW_" and "DTW".
     */
    public String getUniqueCode() {
        if (!isHub) {
            return code;
        } else {
            return code + "_";
        }
    }

    /**
     * True only when code, name and codeICAO are all null or empty; any one of them with text
     * makes the item non-empty.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(code) && TextUtils.isEmpty(name) && TextUtils.isEmpty(codeICAO));
    }

    /**
     * Packs only a subset of fields, mainly identity, links, position and city; weather, delays,
     * time zone and country are not included.
     */
    @Override
    public Bundle getBundleShort() {
        Bundle bundle = new Bundle();
        bundle.putString(AIRPORT_CODE, code);
        bundle.putString(AIRPORT_NAME, name);
        bundle.putString(AIRPORT_NAME_RU, nameRu);
        bundle.putString(AIRPORT_LOGO, logoFilename);
        bundle.putString(AIRPORT_WIKI, wiki);
        bundle.putString(AIRPORT_WWW, www);
        bundle.putString(AIRPORT_FACEBOOK, facebook);
        bundle.putString(AIRPORT_TWITTER, twitter);
        bundle.putBoolean(AIRPORT_CUSTOM, isCustom);
        bundle.putParcelable(AIRPORT_POINTS, point);
        bundle.putString(AIRPORT_ID, airportId);
        bundle.putString(AIRPORT_ICAO_CODE, codeICAO);
        bundle.putBoolean(IS_HUB, isHub);
        bundle.putString(CITY_CODE, cityCode);
        bundle.putString(CITY_NAME, city);
        bundle.putString(CITY_NAME_RU, cityRu);

        return bundle;
    }

    /**
     * A null bundle changes nothing. Otherwise every listed field is overwritten: a missing string
     * key yields null and a missing boolean key yields false, replacing any previous value.
     */
    @Override
    public void setBundleShort(Bundle bundle) {
        if (bundle != null) {
            code = bundle.getString(AIRPORT_CODE);
            name = bundle.getString(AIRPORT_NAME);
            nameRu = bundle.getString(AIRPORT_NAME_RU);
            logoFilename = bundle.getString(AIRPORT_LOGO);
            wiki = bundle.getString(AIRPORT_WIKI);
            www = bundle.getString(AIRPORT_WWW);
            facebook = bundle.getString(AIRPORT_FACEBOOK);
            twitter = bundle.getString(AIRPORT_TWITTER);
            isCustom = bundle.getBoolean(AIRPORT_CUSTOM);
            point = bundle.getParcelable(AIRPORT_POINTS);
            airportId = bundle.getString(AIRPORT_ID);
            codeICAO = bundle.getString(AIRPORT_ICAO_CODE);
            isHub = bundle.getBoolean(IS_HUB);
            cityCode = bundle.getString(CITY_CODE);
            city = bundle.getString(CITY_NAME);
            cityRu = bundle.getString(CITY_NAME_RU);
        }
    }

    @Override
    public String generateCode() {
        return code;
    }


    // COMPARATOR
    public static final Comparator<AirportItem> comparatorName2 = new Comparator<AirportItem>() {

        // compareToIgnoreCase needs a non-null name on both items; the same holds for the field
        // each comparator below compares.
        @Override
        public int compare(AirportItem lhs, AirportItem rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    };

    public static final Comparator<AirportItem> comparatorNameRu2 = new Comparator<AirportItem>() {

        @Override
        public int compare(AirportItem lhs, AirportItem rhs) {
            return lhs.nameRu.compareToIgnoreCase(rhs.nameRu);
        }
    };

    public static final Comparator<AirportItem> comparatorCity =
            new Comparator<AirportItem>() {

                @Override
                public int compare(AirportItem lhs, AirportItem rhs) {
                    return lhs.city.compareToIgnoreCase(rhs.city);
                }
            };

    public static final Comparator<AirportItem> comparatorCityRu =
            new Comparator<AirportItem>() {

                @Override
                public int compare(AirportItem lhs, AirportItem rhs) {
                    return lhs.cityRu.compareToIgnoreCase(rhs.cityRu);
                }
            };

    public static final Comparator<AirportItem> comparatorCode = new Comparator<AirportItem>() {

        @Override
        public int compare(AirportItem lhs, AirportItem rhs) {
            return lhs.code.compareToIgnoreCase(rhs.code);
        }
    };

    public static final Comparator<AirportItem> comparatorCountry = new Comparator<AirportItem>() {

        @Override
        public int compare(AirportItem lhs, AirportItem rhs) {
            return lhs.country.compareToIgnoreCase(rhs.country);
        }
    };

    public static final Comparator<AirportItem> comparatorCountryRu = new Comparator<AirportItem>() {

        @Override
        public int compare(AirportItem lhs, AirportItem rhs) {
            return lhs.countryRu.compareToIgnoreCase(rhs.countryRu);
        }
    };

    /**
     * Picks the Ru name comparator when getLocalization() returns 1, matching what the label
     * helpers display.
     */
    public static Comparator<AirportItem> getComparatorNameAirport() {
        return LocaleController.getLocalization() == 1 ? comparatorNameRu2 : comparatorName2;
    }


    public static Comparator<AirportItem> getComparatorCity() {
        return LocaleController.getLocalization() == 1 ? comparatorCityRu : comparatorCity;
    }

    /**
     * Codes are not localized, so one comparator serves every localization.
     */
    public static Comparator<AirportItem> getComparatorCode() {
        return comparatorCode;
    }

    public static Comparator<AirportItem> getComparatorCountry() {
        return LocaleController.getLocalization() == 1 ? comparatorCountryRu : comparatorCountry;
    }

    /**
     * Lists most of the fields for debugging; timeZone, isHub and the inherited fields are not
     * printed.
     */
    @Override
    public String toString() {
        return "AirportItem{" +
                "codeICAO='" + codeICAO + '\'' +
                "city='" + city + '\'' +
                ", cityRu='" + cityRu + '\'' +
                ", country='" + country + '\'' +
                ", countryRu='" + countryRu + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", stateCode='" + stateCode + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", elevation=" + elevation +
                ", classification=" + classification +
                ", isMajorAirport=" + isMajorAirport +
                ", rate=" + rate +
                ", logoFilename='" + logoFilename + '\'' +
                ", timeZoneOffset=" + timeZoneOffset +
                ", utcOffsetHours=" + utcOffsetHours +
                ", point=" + point +
                ", delays=" + delays +
                ", weatherLastUpdate=" + weatherLastUpdate +
                ", weatherCurrentCondition=" + weatherCurrentCondition +
                ", weatherList=" + weatherList +
                ", isCustom=" + isCustom +
                ", wiki='" + wiki + '\'' +
                ", www='" + www + '\'' +
                ", facebook='" + facebook + '\'' +
                ", twitter='" + twitter + '\'' +
                ", airportId='" + airportId + '\'' +
                '}';
    }

    /**
     * Parcelable factory the platform uses to rebuild items; each item is rebuilt through the
     * AirportItem(Parcel) constructor.
     */
    public static final Parcelable.Creator<AirportItem> CREATOR = new Parcelable
            .Creator<AirportItem>() {
        @Override
        public AirportItem createFromParcel(Parcel source) {
            return new AirportItem(source);
        }

        @Override
        public AirportItem[] newArray(int size) {
            return new AirportItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes first and the Parcel constructor calls super(in) first, so the
        // field order after this line must be the same in both methods. Booleans travel as bytes 1
        // and 0.
        super.writeToParcel(out, flags);
        out.writeString(codeICAO);
        out.writeString(city);
        out.writeString(cityRu);
        out.writeString(country);
        out.writeString(countryRu);
        out.writeString(countryCode);
        out.writeString(stateCode);
        out.writeString(cityCode);
        out.writeInt(elevation);
        out.writeInt(classification);
        out.writeByte(isMajorAirport ? (byte) 1 : (byte) 0);
        out.writeString(logoFilename);
        out.writeString(timeZone);
        out.writeDouble(timeZoneOffset);
        out.writeInt(utcOffsetHours);
        out.writeParcelable(point, 0);
        out.writeParcelable(delays, flags);
        out.writeLong(weatherLastUpdate);
        out.writeParcelable(weatherCurrentCondition, flags);
        out.writeList(weatherList);
        out.writeByte(isCustom ? (byte) 1 : (byte) 0);
        out.writeString(wiki);
        out.writeString(www);
        out.writeString(facebook);
        out.writeString(twitter);
        out.writeString(airportId);

        out.writeByte(isHub ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Class loaders are passed so
     * the nested Parcelables and the list items can be instantiated.
     */
    public AirportItem(Parcel in) {
        super(in);
        codeICAO = in.readString();
        city = in.readString();
        cityRu = in.readString();
        country = in.readString();
        countryRu = in.readString();
        countryCode = in.readString();
        stateCode = in.readString();
        cityCode = in.readString();
        elevation = in.readInt();
        classification = in.readInt();
        isMajorAirport = in.readByte() != 0;
        logoFilename = in.readString();
        timeZone = in.readString();
        timeZoneOffset = in.readDouble();
        utcOffsetHours = in.readInt();
        point = in.readParcelable(LatLng.class.getClassLoader());
        delays = in.readParcelable(DelayIndexes.class.getClassLoader());
        weatherLastUpdate = in.readLong();
        weatherCurrentCondition = in.readParcelable(WeatherItem.WeatherData.class.getClassLoader());
        // readList appends to the given list, so a fresh list is created first.
        weatherList = new ArrayList<>();
        in.readList(weatherList, WeatherItem.class.getClassLoader());
        isCustom = in.readByte() != 0;
        wiki = in.readString();
        www = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        airportId = in.readString();
        isHub = in.readByte() != 0;
    }
}
