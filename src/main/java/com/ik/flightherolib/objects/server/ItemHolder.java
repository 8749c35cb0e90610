/*
 * Wraps one entry of a trip, held in object and identified by the type constant: a flight, a
 * nested trip, a Google place or a custom place. Every accessor that reaches into object casts it
 * according to type, so type and object's class must agree: FLIGHT_TYPE with FlightItem, TRIP_TYPE
 * with TripItem, and both place types with PlaceItem. Entries can be ordered by date or by
 * position, give a map position and a time, and carry the travel mode used to reach them. The
 * nested DurationTime stores per-mode travel durations between two entries, keyed by their
 * serverIds.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.util.Comparator;
import java.util.Date;

public class ItemHolder<T> extends BaseServerItem
        implements Parcelable {
    /**
     * Values for type; they select both the cast used on object and which class is parceled.
     */
    public static final int FLIGHT_TYPE = 1;
    public static final int TRIP_TYPE = 2;
    public static final int GOOGLE_PLACE_TYPE = 3;
    public static final int CUSTOM_PLACE_TYPE = 4;

    /**
     * Travel modes stored in tripItemType and used as keys by DurationTime.
     */
    public static final int DRIVING = 1;
    public static final int WALKING = 2;
    public static final int BICYCLING = 3;
    public static final int TRANSIT = 4;

    public static final Creator<ItemHolder> CREATOR = new Creator<ItemHolder>() {
        @Override
        public ItemHolder createFromParcel(Parcel in) {
            return new ItemHolder(in);
        }

        @Override
        public ItemHolder[] newArray(int size) {
            return new ItemHolder[size];
        }
    };
    /**
     * Orders by date, ascending; compareTo throws if either date is null, so entries need a date
     * before being sorted this way.
     */
    public static Comparator<ItemHolder> compareByDate = new Comparator<ItemHolder>() {
        @Override
        public int compare(ItemHolder lhs, ItemHolder rhs) {
            return lhs.date.compareTo(rhs.date);
        }
    };
    /**
     * Orders by position, ascending; entries still at the default -1 sort before any entry with a
     * position.
     */
    public static Comparator<ItemHolder> compareBySerial = new Comparator<ItemHolder>() {
        @Override
        public int compare(ItemHolder lhs, ItemHolder rhs) {
            return Integer.valueOf(lhs.position).compareTo(rhs.position);
        }
    };
    public String parentTripId;
    public int position = -1;
    public int type;
    public String customName;
    public T object;
    public String notes;
    public int tripItemType = DRIVING;
    public Date date;
    public String typeId;
    public boolean isOptimized = false;

    public ItemHolder() {
    }

    public static Comparator<ItemHolder> getCompareByDate() {
        return compareByDate;
    }

    public static Comparator<ItemHolder> getCompareBySerial() {
        return compareBySerial;
    }

    /**
     * Copies fields from holder into this instance and returns this; a null holder leaves it
     * untouched. The date is copied into a new Date, while object is shared by reference.
     */
    public ItemHolder clone(ItemHolder holder) {
        if (holder != null) {
            this.serverId = holder.serverId;
            this.parentTripId = holder.parentTripId;
            this.position = holder.position;
            this.type = holder.type;
            this.customName = holder.customName;
            this.notes = holder.notes;
            this.tripItemType = holder.tripItemType;
            if (holder.date != null) this.date = new Date(holder.date.getTime());
            this.typeId = holder.typeId;
            this.object = (T) holder.object;
        }
        return this;
    }

    /**
     * For flights the actual time wins over the scheduled one, departure or arrival as asked; for
     * every other type the stored date is returned and departure is ignored.
     */
    public Date getDate(boolean departure) {
        if (type == FLIGHT_TYPE) {
            if (departure) {
                return ((FlightItem) object).actualDep != null ? ((FlightItem) object).actualDep : ((FlightItem) object).scheduledDep;
            } else {
                return ((FlightItem) object).actualArr != null ? ((FlightItem) object).actualArr : ((FlightItem) object).scheduledArr;
            }
        } else return date;
    }

    public T getObject() {
        return object;
    }

    /**
     * Places give their own coordinates; flights give the departure airport when arrival is false
     * and the arrival airport otherwise; TRIP_TYPE and unknown types give null.
     */
    public LatLng getPos(boolean arrival) {
        LatLng posLatLng;
        if (type == CUSTOM_PLACE_TYPE || type == GOOGLE_PLACE_TYPE) {
            posLatLng = new LatLng(((PlaceItem) object).latitude, ((PlaceItem) object).longitude);
        } else if (type == FLIGHT_TYPE) {
            if (!arrival) {
                // A missing airport point triggers ModelsUtils.updateFlightItemDb on the flight,
                // and the point is then read again from the same object.
                if (((FlightItem) object).airportDep.point == null) {
                    ModelsUtils.updateFlightItemDb((FlightItem) object);
                }
                posLatLng = new LatLng(((FlightItem) object).airportDep.point.latitude, ((FlightItem) object).airportDep.point.longitude);
            } else {
                if (((FlightItem) object).airportArr.point == null) {
                    ModelsUtils.updateFlightItemDb((FlightItem) object);
                }
                posLatLng = new LatLng(((FlightItem) object).airportArr.point.latitude, ((FlightItem) object).airportArr.point.longitude);
            }
        } else posLatLng = null;
        return posLatLng;
    }

    /**
     * Where the traveller is at this entry: a place's coordinates, or a flight's arrival airport.
     */
    public LatLng getLatLng() {
        return getPos(true);
    }

    /**
     * Maps tripItemType to a lower-case mode name; DRIVING and any unknown value give driving.
     */
    public String getTripTypeForDirection() {
        switch (tripItemType) {
            case TRANSIT:
                return "transit";
            case WALKING:
                return "walking";
            case BICYCLING:
                return "bicycling";
            default:
                return "driving";
        }
    }

    /**
     * Same mapping as getTripTypeForDirection, but to a white icon resource, with driving as the
     * fallback.
     */
    public int getTripTypeRes() {
        switch (tripItemType) {
            case TRANSIT:
                return R.drawable.icn_white_transfer;
            case WALKING:
                return R.drawable.icn_white_walking;
            case BICYCLING:
                return R.drawable.icn_white_bicycling;
            default:
                return R.drawable.icn_white_driving;
        }
    }

    /**
     * Without an object the stored typeId is returned as is; with one, the id is derived from the
     * object and typeId is ignored. Flights give codeShare when isCodeshare is set and code
     * otherwise, trips and both place kinds give their serverId, and an unknown type gives an
     * empty string.
     */
    public String getTypeId() {
        String place_type_id;
        if (object == null) {
            place_type_id = typeId;
        } else {
            switch (type) {
                case FLIGHT_TYPE:
                    place_type_id = ((FlightItem) object).isCodeshare ? ((FlightItem) object).codeShare : ((FlightItem) object).code;
                    break;
                case TRIP_TYPE:
                    place_type_id = ((TripItem) object).serverId;
                    break;
                case GOOGLE_PLACE_TYPE:
                    place_type_id = ((PlaceItem) object).serverId;
                    break;
                case CUSTOM_PLACE_TYPE:
                    place_type_id = ((PlaceItem) object).serverId;
                    break;
                default:
                    place_type_id = "";
            }
        }
        return place_type_id;
    }

    public void setObject(T object) {
        this.object = object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.parentTripId);
        dest.writeInt(this.position);
        dest.writeInt(this.type);
        dest.writeString(this.customName);
        dest.writeString(this.notes);
        dest.writeInt(this.tripItemType);
        // -1 stands for a null date and is read back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(this.typeId);
        dest.writeByte((byte) (isOptimized ? 1 : 0));

        // Written last and only for the four known types; any other type value writes nothing, so
        // object comes back null.
        switch (type) {
            case FLIGHT_TYPE:
                dest.writeParcelable((FlightItem) this.object, flags);
                break;
            case TRIP_TYPE:
                dest.writeParcelable((TripItem) this.object, flags);
                break;
            case CUSTOM_PLACE_TYPE:
                dest.writeParcelable((PlaceItem) this.object, flags);
                break;
            case GOOGLE_PLACE_TYPE:
                dest.writeParcelable((PlaceItem) this.object, flags);
                break;
        }
    }

    public ItemHolder(Parcel in) {
        super(in);
        this.parentTripId = in.readString();
        this.position = in.readInt();
        // type is read before object so that the switch below knows which class to unparcel.
        this.type = in.readInt();
        this.customName = in.readString();
        this.notes = in.readString();
        this.tripItemType = in.readInt();
        long time = in.readLong();
        this.date = time == -1 ? null : new Date(time);
        this.typeId = in.readString();
        this.isOptimized = in.readByte() == 1;

        // Must follow writeToParcel's order exactly, because a Parcel has no field names.
        switch (type) {
            case FLIGHT_TYPE:
                this.object = (T) in.readParcelable(FlightItem.class.getClassLoader());
                break;
            case TRIP_TYPE:
                this.object = (T) in.readParcelable(TripItem.class.getClassLoader());
                break;
            case CUSTOM_PLACE_TYPE:
                this.object = (T) in.readParcelable(PlaceItem.class.getClassLoader());
                break;
            case GOOGLE_PLACE_TYPE:
                this.object = (T) in.readParcelable(PlaceItem.class.getClassLoader());
                break;
        }
    }

    /**
     * Travel durations between two trip entries, one per mode, looked up by code. A field at 0
     * counts as not yet known for isEmpty and full.
     */
    public static class DurationTime implements Parcelable {
        public static final Creator<DurationTime> CREATOR = new Creator<DurationTime>() {
            @Override
            public DurationTime createFromParcel(Parcel in) {
                return new DurationTime(in);
            }

            @Override
            public DurationTime[] newArray(int size) {
                return new DurationTime[size];
            }
        };
        public String code;
        public long driving;
        public long walking;
        public long bicycling;
        public long transit;

        public DurationTime(String code) {
            this.code = code;
        }

        /**
         * The key joins the two serverIds with an underscore in argument order, so entries with
         * serverIds a1 and b2 give a1_b2, while swapping them gives b2_a1.
         */
        public DurationTime(ItemHolder l, ItemHolder r) {
            code = l.serverId + "_" + r.serverId;
        }

        /**
         * Unknown mode values fall back to the driving duration.
         */
        public long getDuration(int type) {
            switch (type) {
                case DRIVING:
                    return driving;
                case WALKING:
                    return walking;
                case BICYCLING:
                    return bicycling;
                case TRANSIT:
                    return transit;
                default:
                    return driving;
            }
        }

        /**
         * For example, setDuration(WALKING, 600) sets walking and driving to 600 and leaves
         * bicycling and transit as they were, while TRANSIT sets all four.
         */
        public void setDuration(int type, int duration) {
            // Each case falls through and also sets the durations of the cases below it
            switch (type) {
                case TRANSIT:
                    transit = duration;
                case BICYCLING:
                    bicycling = duration;
                case WALKING:
                    walking = duration;
                case DRIVING:
                default:
                    driving = duration;
            }
        }

        /**
         * True only when all four durations are 0.
         */
        public boolean isEmpty() {
            return !(transit != 0 || bicycling != 0 || walking != 0 || driving != 0);
        }

        /**
         * True only when none of the four is 0, so a partly filled entry is neither empty nor
         * full.
         */
        public boolean full() {
            return !(transit == 0 || bicycling == 0 || walking == 0 || driving == 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeLong(this.driving);
            dest.writeLong(this.walking);
            dest.writeLong(this.bicycling);
            dest.writeLong(this.transit);
        }

        /**
         * Reads the five values in the order writeToParcel writes them.
         */
        public DurationTime(Parcel in) {
            this.code = in.readString();
            this.driving = in.readLong();
            this.walking = in.readLong();
            this.bicycling = in.readLong();
            this.transit = in.readLong();
        }
    }
}
