/*
 * Holds flight ticket search results as Android Parcelable data. A TicketObject carries a list of
 * best prices, a from/to price pair and a map of TicketItem offers. Each TicketItem names a main
 * airline, maps GateItem sellers to prices and to integer order entries, and keeps outbound and
 * return flight lists. A GateItem lists the PaymentType values it accepts, and each PaymentType
 * pairs a lowercase key with a drawable resource. Strings and collections start as empty values
 * rather than null, and each class's Parcel constructor reads fields in the exact order its
 * writeToParcel writes them, so the two must change together.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.ik.flightherolib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketObject implements Parcelable {
    public TicketObject() {
    }

    @Override
    public String toString() {
        return "TicketObject{" +
                "bestPrices=" + bestPrices +
                ", bestPriceFrom=" + bestPriceFrom +
                ", bestPriceTo=" + bestPriceTo +
                ", ticketItems=" + ticketItems +
                '}';
    }

    /**
     * Zero is the starting value for both price bounds, so a caller cannot tell an unset bound
     * from a real zero price.
     */
    public List<Double> bestPrices = new ArrayList<>();
    public double bestPriceFrom = 0;
    public double bestPriceTo = 0;

    /**
     * A HashMap, so iterating offers does not follow insertion order.
     */
    public Map<String, TicketItem> ticketItems = new HashMap<>();

    public static class TicketItem implements Parcelable {
        public TicketItem() {
        }

        @Override
        public String toString() {
            return "TicketItem{" +
                    "searchId='" + searchId + '\'' +
                    ", total=" + total +
                    ", mainAirline=" + mainAirline +
                    ", nativePrices=" + nativePrices +
                    ", orderUrls=" + orderUrls +
                    ", directFlights=" + directFlights +
                    ", returnFlights=" + returnFlights +
                    '}';
        }

        public String searchId = "";
        public double total = 0;
        public AirlineItem mainAirline;
        /**
         * GateItem does not override equals or hashCode, so keys match only by object identity,
         * and a lookup must pass the same GateItem instance that was stored. The LinkedHashMap
         * keeps gates in insertion order when iterated.
         */
        public Map<GateItem, Double> nativePrices = new LinkedHashMap<>();
        /**
         * Keyed by the same GateItem instances as nativePrices, with the same identity matching
         * and insertion order.
         */
        public Map<GateItem, Integer> orderUrls = new LinkedHashMap<>();
        public List<FlightItem> directFlights = new ArrayList<>();
        public List<FlightItem> returnFlights = new ArrayList<>();


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.searchId);
            dest.writeDouble(this.total);
            dest.writeParcelable(this.mainAirline, flags);
        }

        /**
         * mainAirline is read with AirlineItem's class loader so that its Creator can be found. A
         * null airline written by writeParcelable reads back as null.
         */
        public TicketItem(Parcel in) {
            this.searchId = in.readString();
            this.total = in.readDouble();
            this.mainAirline = in.readParcelable(AirlineItem.class.getClassLoader());
        }

        /**
         * Android locates this Creator through the public static field named CREATOR when it
         * rebuilds a TicketItem from a Parcel.
         */
        public static final Creator<TicketItem> CREATOR = new Creator<TicketItem>() {
            @Override
            public TicketItem createFromParcel(Parcel source) {
                return new TicketItem(source);
            }

            @Override
            public TicketItem[] newArray(int size) {
                return new TicketItem[size];
            }
        };
    }

    public static class GateItem implements Parcelable {
        public String id = "";
        public String label = "";
        public List<PaymentType> paymentMethods = new ArrayList<>();
        public String currencyCode = "";
        public boolean isAirline = false;
        public double averageRate;
        public boolean mobileVersion = false;
        public int rates;

        public GateItem() {
        }

        @Override
        public String toString() {
            return "GateItem{" +
                    "id='" + id + '\'' +
                    ", label='" + label + '\'' +
                    ", paymentMethods=" + paymentMethods +
                    ", currencyCode='" + currencyCode + '\'' +
                    ", isAirline=" + isAirline +
                    ", mobileVersion=" + mobileVersion +
                    ", averageRate=" + averageRate +
                    ", rates=" + rates +
                    '}';
        }

        /**
         * type is the key that get matches against incoming text, and res is the drawable shown
         * for that method. UNKNOWN is the fallback value.
         */
        public enum PaymentType {
            UNKNOWN("unknown", R.drawable.ic_tickets_unknown),
            CASH("cash", R.drawable.ic_tickets_cash),
            YANDEX_MONEY("yandex_money", R.drawable.ic_tickets_yandex),
            WEB_MONEY("web_money", R.drawable.ic_tickets_webmoney),
            TERMINAL("terminal", R.drawable.ic_tickets_terminal),
            CARD("card", R.drawable.ic_tickets_card),
            ELEXNET("elexnet", R.drawable.ic_tickets_elexnet),
            CONTACT("contact", R.drawable.ic_tickets_contact),
            EUROSET("euroset", R.drawable.ic_tickets_euroset),
            SVYAZNOY("svyaznoy", R.drawable.ic_tickets_svyasnoy);

            public final String type;
            public final int res;

            PaymentType(String type, int res) {
                this.type = type;
                this.res = res;
            }

            /**
             * Tests the keys in declared order from CASH through SVYAZNOY and returns the first
             * key that contains val as a substring. For example, "card" gives CARD, "money" gives
             * YANDEX_MONEY because that key is tested before WEB_MONEY, and "cheque" gives
             * UNKNOWN. A null val throws NullPointerException from contains.
             */
            public static PaymentType get(String val) {
                if (CASH.type.contains(val)) {
                    return CASH;
                } else if (YANDEX_MONEY.type.contains(val)) {
                    return YANDEX_MONEY;
                } else if (WEB_MONEY.type.contains(val)) {
                    return WEB_MONEY;
                } else if (TERMINAL.type.contains(val)) {
                    return TERMINAL;
                } else if (CARD.type.contains(val)) {
                    return CARD;
                } else if (ELEXNET.type.contains(val)) {
                    return ELEXNET;
                } else if (CONTACT.type.contains(val)) {
                    return CONTACT;
                } else if (EUROSET.type.contains(val)) {
                    return EUROSET;
                } else if (SVYAZNOY.type.contains(val)) {
                    return SVYAZNOY;
                }

                return UNKNOWN;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.label);
            // The list is rebuilt by readList in the Parcel constructor, which needs PaymentType's
            // class loader to restore the entries.
            dest.writeList(this.paymentMethods);
            dest.writeString(this.currencyCode);
            // Each boolean goes as a single byte, 1 or 0, and reads back as true for any nonzero
            // byte.
            dest.writeByte(this.isAirline ? (byte) 1 : (byte) 0);
            dest.writeByte(this.mobileVersion ? (byte) 1 : (byte) 0);
            dest.writeDouble(this.averageRate);
            dest.writeInt(this.rates);
        }

        /**
         * Reads in the same order that writeToParcel writes. A fresh list is assigned before
         * readList because readList appends into the list it is given.
         */
        public GateItem(Parcel in) {
            this.id = in.readString();
            this.label = in.readString();
            this.paymentMethods = new ArrayList<>();
            in.readList(this.paymentMethods, PaymentType.class.getClassLoader());
            this.currencyCode = in.readString();
            this.isAirline = in.readByte() != 0;
            this.mobileVersion = in.readByte() != 0;
            this.averageRate = in.readDouble();
            this.rates = in.readInt();
        }

        public static final Creator<GateItem> CREATOR = new Creator<GateItem>() {
            @Override
            public GateItem createFromParcel(Parcel source) {
                return new GateItem(source);
            }

            @Override
            public GateItem[] newArray(int size) {
                return new GateItem[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.bestPrices);
        dest.writeDouble(this.bestPriceFrom);
        dest.writeDouble(this.bestPriceTo);

    }

    public TicketObject(Parcel in) {
        // readList appends into the list it is given, so a new list is created first.
        this.bestPrices = new ArrayList<>();
        in.readList(this.bestPrices, List.class.getClassLoader());
        this.bestPriceFrom = in.readDouble();
        this.bestPriceTo = in.readDouble();
    }

    public static final Creator<TicketObject> CREATOR = new Creator<TicketObject>() {
        @Override
        public TicketObject createFromParcel(Parcel source) {
            return new TicketObject(source);
        }

        @Override
        public TicketObject[] newArray(int size) {
            return new TicketObject[size];
        }
    };
}
