/*
 * Models a flight schedule entry that chains one or more flight legs and shows, sorts, shares and
 * serializes them as a single row. Legs are appended in travel order through add, which also
 * copies the overall departure from the first leg and the arrival from the latest leg onto the
 * inherited fields. Name, code, delay and share text are all derived from flightLegs, mostly from
 * the first and last leg. The static comparators sort mixed lists of plain flights and schedules.
 * The two inflateView methods fill list rows for the older and the RecyclerView adapters. State
 * moves between screens through a short Bundle of at most two legs, or through a Parcel that
 * carries every leg.
 */
package com.ik.flightherolib.objects;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.FlightsAdapter;
import com.ik.flightherolib.adapters.FlightsAdapterNew;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Inherits the single-flight fields, such as actualDep, termArr and status, and keeps them in step
 * with the ends of flightLegs. Most getters that reach a leg (getFirst, getLast,
 * flightLegs.get(0)) expect at least one leg to be present.
 */
public class FlightSchedule extends FlightItem {

    /**
     * One minute in milliseconds, used to turn a difference between two Date values into whole
     * minutes.
     */
    public static final long MINUTE = 1000 * 60;
    /**
     * A builder shared by every instance, with build() called at each logo display; it caches
     * logos in memory and on disk and draws them with rounded corners of radius 10.
     */
    public static DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(10));

    /**
     * Preformatted fallback texts, shown when actualDep/actualArr or
     * departureDateFrom/arrivalDateTo are null.
     */
    public String formatDateFrom = "";
    public String formatDateTo = "";
    public Date departureDateFrom;
    public Date arrivalDateTo;
    /**
     * Written to the Bundle and the Parcel; getBundleShort casts it to ArrayList, so it must stay
     * an ArrayList.
     */
    public List<Integer> departureDaysOfWeek = new ArrayList<>();
    /**
     * Legs in travel order; index 0 supplies the departure side and the last index supplies the
     * arrival side.
     */
    public List<FlightItem> flightLegs = new ArrayList<>();
    /**
     * Shown through LightConvertor.getTimeInHoursMinutes on multi-leg rows and in share text, and
     * written to the Parcel but not to the Bundle.
     */
    public long connectionTime;

    public FlightSchedule() {
        super();
    }

    /**
     * Same test as isScheduleItem; the comparators call this form.
     */
    public static boolean isSchedule(FlightItem rowItem) {
        return isScheduleItem(rowItem);
    }

    public static boolean isScheduleItem(FlightItem rowItem) {
        return rowItem instanceof FlightSchedule;
    }

    /**
     * Builds a sample with two legs that are the same FlightItem object, so both legs carry the
     * same times, terminals and airline. After the two add calls, the schedule's departure and
     * arrival come from that one item.
     */
    public static FlightSchedule createTest() {
        FlightSchedule flight = new FlightSchedule();
        FlightItem f1 = FlightItem.createTestItem();
        f1.actualArr = new Date(System.currentTimeMillis());
        f1.actualDep = new Date(System.currentTimeMillis() + 1000000);
        f1.termArr = "Ta";
        f1.termDep = "Td";
        flight.add(f1);
        flight.add(f1);
        flight.airportDep.point = new LatLng(45, -127);
        flight.airportArr.point = new LatLng(-45, 127);
        flight.totalTime = 134;
        return flight;
    }

    /**
     * Entry point the comparators use whenever at least one side is a schedule.
     */
    public static int compareRows(FlightItem f1, FlightItem f2) {
        return compareRowsByGroup(f1, f2);
    }

    /**
     * A schedule always sorts after a plain flight, and two items of the same kind compare by
     * groupName, ignoring case. For example, a plain flight in group "b" against a schedule in
     * group "a" gives -1 from the second check, so the plain flight comes first even though "a" <
     * "b".
     */
    public static int compareRowsByGroup(FlightItem f1, FlightItem f2) {
        if (isScheduleItem(f1) && !isScheduleItem(f2)) {
            return 1;
        }
        if (!isScheduleItem(f1) && isScheduleItem(f2)) {
            return -1;
        }

        return f1.groupName.compareToIgnoreCase(f2.groupName);
    }

    /**
     * A sort value of -1 picks ascending; any other value, including 0 or 1, picks descending. The
     * same rule holds for each getComparator method below.
     */
    public static Comparator<FlightItem> getComparatorActualArr(int sort) {
        return sort == -1 ? ACTUAL_ARR_ASC : ACTUAL_ARR_DESC;
    }

    public static Comparator<FlightItem> getComparatorActualDep(int sort) {
        return sort == -1 ? ACTUAL_DEP_ASC : ACTUAL_DEP_DESC;
    }

    public static Comparator<FlightItem> getComparatorAirline(int sort) {
        return sort == -1 ? AIRLINE_ASC : AIRLINE_DESC;
    }

    public static Comparator<FlightItem> getComparatorFromToArr(int sort) {
        return sort == -1 ? FROM_TO_ARR_ASC : FROM_TO_ARR_DESC;
    }

    public static Comparator<FlightItem> getComparatorFromToDep(int sort) {
        return sort == -1 ? FROM_TO_DEP_ASC : FROM_TO_DEP_DESC;
    }

    public static Comparator<FlightItem> getComparatorStatus(int sort) {
        return sort == -1 ? STATUS_ASC : STATUS_DESC;
    }

    /**
     * Each comparator pair works the same way: when neither item is a schedule, it delegates to
     * the inherited FlightItem comparator, and the DESC form multiplies that result by -1. If
     * either item is a schedule, compareRows decides, and that result is not negated. So schedules
     * stay after plain flights in both directions.
     */
    public static Comparator<FlightItem> STATUS_ASC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorStatus().compare(f1, f2);
            }
            return compareRows(f1, f2);
        }
    };
    public static Comparator<FlightItem> STATUS_DESC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorStatus().compare(f1, f2) * (-1);
            }
            return compareRows(f1, f2);
        }
    };
    public static Comparator<FlightItem> ACTUAL_DEP_ASC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorActual(DirectionMode.DEPARTURE).compare(f1, f2);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> ACTUAL_DEP_DESC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorActual(DirectionMode.DEPARTURE).compare(f1, f2) * (-1);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> ACTUAL_ARR_ASC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorActual(DirectionMode.ARRIVAL).compare(f1, f2);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> ACTUAL_ARR_DESC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorActual(DirectionMode.ARRIVAL).compare(f1, f2) * (-1);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> FROM_TO_ARR_ASC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorFromTo(DirectionMode.ARRIVAL).compare(f1, f2);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> FROM_TO_ARR_DESC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorFromTo(DirectionMode.ARRIVAL).compare(f1, f2) * (-1);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> FROM_TO_DEP_ASC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorFromTo(DirectionMode.DEPARTURE).compare(f1, f2);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> FROM_TO_DEP_DESC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorFromTo(DirectionMode.DEPARTURE).compare(f1, f2) * (-1);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> AIRLINE_ASC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorAirline().compare(f1, f2);
            }
            return compareRows(f1, f2);
        }
    };

    public static Comparator<FlightItem> AIRLINE_DESC = new Comparator<FlightItem>() {
        @Override
        public int compare(FlightItem f1, FlightItem f2) {
            if (!isSchedule(f1) && !isSchedule(f2)) {
                return getComparatorAirline().compare(f1, f2) * (-1);
            }
            return compareRows(f1, f2);
        }
    };

    /**
     * Call once per leg in travel order. Arrival time and terminal are overwritten on every call,
     * so they end up matching the last leg. Departure is set only while the list is still empty,
     * which is why the isEmpty check must come before the leg is added.
     */
    public void add(FlightItem currentItem) {
        this.actualArr = currentItem.actualArr;
        this.termArr = currentItem.termArr;
        if (isEmpty()) {
            this.actualDep = currentItem.actualDep;
            this.termDep = currentItem.termDep;
        }

        flightLegs.add(currentItem);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Produces the localized "multiple airlines" label followed by the leg airline codes in
     * brackets, such as "label (AA, BB)". With no legs it gives "label ()".
     */
    public String getAirlines(Context context) {
        StringBuffer s = new StringBuffer(context.getString(R.string.mult_airlines));
        s.append(" (");
        for (int i = 0; i < flightLegs.size(); i++) {
            s.append(flightLegs.get(i).airline.code);
            if (i != flightLegs.size() - 1) {
                s.append(", ");
            }
        }
        s.append(")");
        return s.toString();
    }

    /**
     * Stores only the first two legs, under FLIGHT_LEG_FIRST and FLIGHT_LEG_SECOND, so a schedule
     * of three or more legs comes back from setBundleShort with two. departureDateFrom and
     * arrivalDateTo must be non-null here, because getTime is called on them directly.
     */
    @Override
    public Bundle getBundleShort() {
        Bundle bundle = super.getBundleShort();

        bundle.putLong(DEP_DATE_FROM, departureDateFrom.getTime());
        bundle.putLong(DEP_DATE_TO, arrivalDateTo.getTime());
        bundle.putString(FORMAT_DEP_DATE_FROM, formatDateFrom);
        bundle.putString(FORMAT_DEP_DATE_TO, formatDateTo);
        bundle.putIntegerArrayList(DEP_DAYS_OF_WEEK, (ArrayList<Integer>) departureDaysOfWeek);

        if (flightLegs.size() > 0) {
            bundle.putBundle(FLIGHT_LEG_FIRST, flightLegs.get(0).getBundleShort());
            if (flightLegs.size() > 1) {
                bundle.putBundle(FLIGHT_LEG_SECOND, flightLegs.get(1).getBundleShort());
            }
        }
        return bundle;
    }

    /**
     * Several legs are joined with " - ", giving for example "AB100 - CD200"; one leg returns its
     * own code, and an empty schedule returns "".
     */
    @Override
    public String getCodeNumberPure() {
        if (!isEmpty()) {
            if (flightLegs.size() > 1) {
                List<String> legCodes = new ArrayList<>(flightLegs.size());
                for (FlightItem fi : flightLegs) {
                    legCodes.add(fi.getCodeNumberPure());
                }
                return LightConvertor.join(legCodes, " - ");
            } else {
                return getFirst().getCodeNumberPure();
            }

        } else return "";
    }

    public long getConnectionTime() {
        return connectionTime;
    }

    /**
     * The number of stops between legs: 2 legs give 1, and an empty schedule gives -1.
     */
    public int getConnections() {
        return flightLegs.size() - 1;
    }

    /**
     * Arrival delay is used when the status starts with E or L and the last leg has an actual or
     * estimated arrival, with both dates present. Otherwise a status starting with S falls back to
     * the first leg's departure delay under the same checks, and every other case gives 0.
     * Example: scheduled arrival 10:00 and actual 10:25 differ by 1,500,000 ms, and dividing by
     * MINUTE gives 25. The integer division truncates toward zero, so an arrival 90 seconds early
     * gives -1.
     */
    @Override
    public int getDelayTimeMinutes() {
        if (!status.startsWith("E") && !status.startsWith("L")
                || (!getLast().isActualArr && !getLast().isEstimatedArr)
                || getLast().actualArr == null || getLast().scheduledArr == null) {
            if (status.startsWith("S") && (getFirst().isActualDep || getFirst().isEstimatedDep)
                    && getFirst().actualDep != null && getFirst().scheduledDep != null) {
                return (int) ((getFirst().actualDep.getTime() - getFirst().scheduledDep.getTime()) / MINUTE);
            } else {
                return 0;
            }
        } else {
            return (int) ((getLast().actualArr.getTime() - getLast().scheduledArr.getTime()) / MINUTE);
        }
    }

    /**
     * Returns null rather than throwing when there are no legs; getLast does the same.
     */
    public FlightItem getFirst() {
        if (isEmpty()) return null;
        return flightLegs.get(0);
    }

    /**
     * Builds the same text as getFlightNameIata, since both join each leg's IATA name with " - ".
     */
    @Override
    public String getFlightName() {
        if (!isEmpty()) {
            if (flightLegs.size() > 1) {
                List<String> legNames = new ArrayList<>(flightLegs.size());
                for (FlightItem fi : flightLegs) {
                    legNames.add(fi.getFlightNameIata());
                }
                return LightConvertor.join(legNames, " - ");
            } else {
                return getFirst().getFlightNameIata();
            }

        } else return "";
    }

    @Override
    public String getFlightNameIata() {
        if (!isEmpty()) {
            if (flightLegs.size() > 1) {
                List<String> legNames = new ArrayList<>(flightLegs.size());
                for (FlightItem fi : flightLegs) {
                    legNames.add(fi.getFlightNameIata());
                }
                return LightConvertor.join(legNames, " - ");
            } else {
                return getFirst().getFlightNameIata();
            }

        } else return "";
    }

    public FlightItem getLast() {
        if (isEmpty()) return null;
        return flightLegs.get(flightLegs.size() - 1);
    }

    /**
     * Fills an 11-slot array for share text. Slot 0 holds the code, 2 to 4 the departure city,
     * time and details, 5 and 6 the connection city and time (multi-leg only), 7 to 9 the arrival
     * city, time and details, and 10 the airline name. Slot 1 and, for single legs, slots 5 and 6
     * are left null. The tiles entries 1, 2 and 3 are the prefixes for terminal, gate and baggage
     * claim.
     */
    @Override
    public String[] getShareDefaultElems(String[] tiles) {
        String[] mes = new String[11];
        StringBuilder arrival = new StringBuilder();
        StringBuilder departure = new StringBuilder();
        departure.append("(");
        // A "-" counts as no value for terminal and gate. For example, terminal "B" and gate "12"
        // give "(" + tiles[1] + "B," + tiles[2] + "12)".
        if (!TextUtils.isEmpty(termDep) && !termDep.equals("-")) {
            departure.append(tiles[1]);
            departure.append(termDep);
        }
        if (!TextUtils.isEmpty(gateDep) && !gateDep.equals("-")) {
            if (departure.length() > 1)
                departure.append(",");
            departure.append(tiles[2]);
            departure.append(gateDep);
        }

        // A length of 1 means only the opening bracket was written, so it is removed and the part
        // becomes an empty string instead of "(".
        if (departure.length() > 1) {
            departure.append(")");
        } else {
            // delete "("
            departure.delete(0, 1);
        }


        // arrival holds the arrival terminal, gate and baggage claim.
        arrival.append("(");
        if (!TextUtils.isEmpty(termArr) && !termArr.equals("-")) {
            arrival.append(tiles[1]);
            arrival.append(termArr);
        }
        if (!TextUtils.isEmpty(gateArr) && !gateArr.equals("-")) {
            if (arrival.length() > 1)
                arrival.append(",");
            arrival.append(tiles[2]);
            arrival.append(gateArr);
        }
        // Baggage claim is skipped only when empty; unlike terminal and gate, a "-" is still
        // printed.
        if (!TextUtils.isEmpty(baggageClaim)) {
            if (arrival.length() > 1)
                arrival.append(",");
            arrival.append(tiles[3]);
            arrival.append(baggageClaim);
        }
        if (arrival.length() > 1) {
            arrival.append(")");
        } else {
            // delete "("
            arrival.delete(0, 1);
        }

        mes[0] = getCodeNumber();
        mes[2] = airportDep.getCityWithCode();
        // Shows the actual departure when it is flagged actual or estimated, and the scheduled
        // departure otherwise; slot 8 applies the same rule to the last leg's arrival.
        mes[3] = LightConvertor.formatTime((getFirst().isActualDep || getFirst().isEstimatedDep) ? getFirst().actualDep : getFirst().scheduledDep);
        mes[4] = departure.toString();
        if (flightLegs.size() > 1) {
            // The connection city is where the first leg lands.
            mes[5] = flightLegs.get(0).airportArr.getCityWithCode();
            mes[6] = LightConvertor.getTimeInHoursMinutes(getConnectionTime());
        }
        mes[7] = airportArr.getCityWithCode();
        mes[8] = LightConvertor.formatTime((getLast().isActualArr || getLast().isEstimatedArr) ? getLast().actualArr : getLast().scheduledArr);
        mes[9] = arrival.toString();
        mes[10] = airline.getOriginName();
        return mes;
    }

    @Override
    public BasicNameValuePair getShareEmail(Context context) {
        // Takes its parts from getShareDefaultElems and returns the email subject as the pair's
        // name and the body as its value.
        String[] tiles = context.getResources().getStringArray(R.array.MessageTiles);
        String[] mes = getShareDefaultElems(tiles);

        StringBuilder titleString = new StringBuilder();
        titleString.append(context.getString(R.string.app_name));
        titleString.append(" - (");
        titleString.append(mes[0]);
        titleString.append(") ");
        titleString.append(mes[8]);
        // Slot 1 is never filled by getShareDefaultElems here, and TextUtils.isEmpty treats the
        // null as empty, so no passenger text is added.
        if (!TextUtils.isEmpty(mes[1])) {
            titleString.append(" ");
            titleString.append(mes[1]);
        }
        titleString.append(": ").append(airportDep.getCityWithCode()).append(" -> ").append(airportArr.getCityWithCode());

        StringBuilder sb = new StringBuilder();
        String passengerString = TextUtils.isEmpty(mes[1])? "" : String.format(context.getString(R.string.email2), mes[1]);

        sb.append(String.format(context.getString(R.string.email1_schedule), getShareInfo(),
                passengerString,
                airportDep.getCityWithCode(),
                LightConvertor.formatTimeDateLocale(getFirst().scheduledDep)));

        // With no actual departure, the format string is "", and String.format then returns "" and
        // ignores the date argument. When both flags are set, the estimated wording (email3_2)
        // wins over the actual one (email3_1).
        sb.append(String.format((getFirst().isActualDep)? ((getFirst().isEstimatedDep)? context.getString(R.string.email3_2) : context.getString(R.string.email3_1)) : "",
                LightConvertor.formatTimeDateLocale(getFirst().actualDep)));

        if (!TextUtils.isEmpty(termDep) && !termDep.equals("-")) {
            sb.append(String.format(context.getString(R.string.email4), termDep));
        }
        if (!TextUtils.isEmpty(gateDep) && !gateDep.equals("-")) {
            sb.append(String.format(context.getString(R.string.email5), gateDep));
        }

        sb.append(String.format(context.getString(R.string.email6),
                airportArr.getCityWithCode(),
                LightConvertor.formatTimeDateLocale(getLast().scheduledArr)));

        // Same choice as for departure, applied to the last leg's arrival.
        sb.append(String.format((getLast().isActualArr)?
                        ((getLast().isEstimatedArr)? context.getString(R.string.email3_2) : context.getString(R.string.email3_1)):"",
                        LightConvertor.formatTimeDateLocale(getLast().actualArr)));

        if (!TextUtils.isEmpty(termArr) && !termArr.equals("-")) {
            sb.append(String.format(context.getString(R.string.email4), termArr));
        }
        if (!TextUtils.isEmpty(gateArr) && !gateArr.equals("-")) {
            sb.append(String.format(context.getString(R.string.email5), gateArr));
        }
        if (!TextUtils.isEmpty(baggageClaim)) {
            sb.append(String.format(context.getString(R.string.email7), baggageClaim));
        }

        return new BasicNameValuePair(titleString.toString(), sb.toString());
    }

    /**
     * Gives one "(code) airline-name number" part per leg, joined with " - "; an empty schedule
     * returns "".
     */
    public String getShareInfo() {
        if (isEmpty()) return "";
        List<String> part = new ArrayList<>(flightLegs.size());
        for (FlightItem item : flightLegs) {
            part.add("(" + item.airline.code + ") " + item.airline.getOriginName() + " " + item.flightNumber);
        }
        return LightConvertor.join(part, " - ");
    }

    /**
     * The delay is clamped at 0 first, so early flights are labelled as on time by the localized
     * text. A status starting with E, L or S gets the delay text appended after ", ".
     */
    public Spannable getStatusSpannable() {
        int delayTime = getDelayTimeMinutes();
        if(delayTime<0){
            delayTime=0;
        }
        if (!status.startsWith("E") && !status.startsWith("L") && !status.startsWith("S")) {
            Spannable spannable = new SpannableString(statusLocale);
            spannable.setSpan(new ForegroundColorSpan(getStatusColor()), 0, statusLocale.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else {
            String sStausDelay = LocaleController.getLocalizedSecondStatus(delayTime);
            String s = new StringBuilder(statusLocale).append(", ").append(sStausDelay).toString();
            Spannable spannable = new SpannableString(s);
            // The whole text takes the status color first, then the part from
            // statusLocale.length() + 1 to the end is recolored by delay. For "Landed" (6
            // characters), the second span starts at index 7, the space after the comma.
            spannable.setSpan(new ForegroundColorSpan(getStatusColor()), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan color = new ForegroundColorSpan(getActualTimeShiftColor(delayTime));
            spannable.setSpan(color, statusLocale.length() + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    /**
     * The holder must be a FlightsAdapter.FlightScheduleViewHolder, or the cast throws. At least
     * one leg is needed, since the first leg's logo is always loaded.
     */
    @Override
    public void inflateView(View v, ControlAdapter.ViewHolder holder) {
        L.log("fligthItem,", airportArr.getNameWithCode());
        FlightsAdapter.FlightScheduleViewHolder scheduleViewHolder = (FlightsAdapter.FlightScheduleViewHolder) holder;
        scheduleViewHolder.textviewDateOrigin.setText(actualDep != null ? LightConvertor.formatFullDate(actualDep) : formatDateFrom);
        scheduleViewHolder.textviewDateDest.setText(actualArr != null ? LightConvertor.formatFullDate(actualArr) : formatDateTo);

        scheduleViewHolder.textviewNameOrigin.setText(airportDep.getCityWithCode());
        scheduleViewHolder.textviewNameDest.setText(airportArr.getCityWithCode());

        ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(flightLegs.get(0).airline.logoFilename), scheduleViewHolder.airlineLogo1, displayOptions.build());
        // Holders are reused, so via rows from an earlier binding are cleared before new ones are
        // added.
        scheduleViewHolder.viaLayout.removeAllViews();
        // Multi-leg rows hide the flipper and show the indirect layout with both logos, the
        // connection time, the date range and the flight type. Single-leg rows show the flipper,
        // the codeshare name and the colored status instead.
        if (flightLegs.size() > 1) {

            scheduleViewHolder.viewFlipperAdd.setVisibility(View.GONE);
            scheduleViewHolder.layoutIndirect.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(flightLegs.get(1).airline.logoFilename), scheduleViewHolder.airlineLogo2, displayOptions.build());

            String time = LightConvertor.getTimeInHoursMinutes(getConnectionTime());
            scheduleViewHolder.textViewConnection.setText(v.getContext().getString(R.string.connection) + ": " + time);
            StringBuilder sb = new StringBuilder();
            sb.append(departureDateFrom != null ? MultiRestStrategy.SDF_PARSE_CONNECTION_DATE.format(departureDateFrom) : formatDateFrom)
                    .append(" - ")
                    .append(arrivalDateTo != null ? MultiRestStrategy.SDF_PARSE_CONNECTION_DATE.format(arrivalDateTo) : formatDateTo);
            scheduleViewHolder.textviewFlightIdent.setText(sb.toString());
            scheduleViewHolder.textviewStatus.setText(flightType.toString());

            LinearLayout li = (LinearLayout) View.inflate(v.getContext(), R.layout.adapter_item_flight_schedule_via_general, null);

            // Each via block holds two time items: an arrival time followed by a departure time at
            // the connection airport. For 2 legs, the even count skips index 0, and index 1 is the
            // last leg, which adds leg 0's arrival and leg 1's departure, so one block is labelled
            // with leg 1's departure city. For 3 legs, index 0 adds its arrival, index 1 adds its
            // departure and closes a block, and index 2 adds leg 1's arrival and leg 2's departure
            // to close a second block.
            int legIndex = 0;
            int showTimeItemCount = 0;
            if (legIndex == 0 && flightLegs.size() % 2 == 0) legIndex++;
            for (; legIndex < flightLegs.size(); legIndex++) {
                FlightItem fi = flightLegs.get(legIndex);
                if (legIndex == 0) { // first position
                    addTimeItem(li, v, R.attr.icnDepArrow, fi.actualArr != null ? LightConvertor.formatFullDate(fi.actualArr) : fi.formatDateArr);
                    showTimeItemCount++;
                } else if (legIndex == flightLegs.size() - 1) { // last position
                    addTimeItem(li, v, R.attr.icnDepArrow, flightLegs.get(legIndex - 1).actualArr != null ? LightConvertor.formatFullDate(flightLegs.get(legIndex - 1).actualArr) : flightLegs.get(legIndex - 1).formatDateArr);
                    addTimeItem(li, v, R.attr.icnArrArrow, fi.actualDep != null ? LightConvertor.formatFullDate(fi.actualDep) : fi.formatDateDep);
                    showTimeItemCount += 2;
                } else {
                    addTimeItem(li, v, R.attr.icnArrArrow, fi.actualDep != null ? LightConvertor.formatFullDate(fi.actualDep) : fi.formatDateDep);
                    showTimeItemCount++;
                }

                // After two time items, the block is labelled and attached, and a fresh layout is
                // inflated. A view already attached to a parent cannot be added again.
                if (showTimeItemCount == 2) {
                    ((TextView) li.findViewById(R.id.textview_city)).setText(fi.airportDep.getCityWithCode());
                    scheduleViewHolder.viaLayout.addView(li);
                    li = (LinearLayout) View.inflate(v.getContext(), R.layout.adapter_item_flight_schedule_via_general, null);
                    showTimeItemCount = 0;
                }

            }
        } else {
            scheduleViewHolder.viewFlipperAdd.setVisibility(View.VISIBLE);
            scheduleViewHolder.layoutIndirect.setVisibility(View.GONE);
            // These separators are looked up on the row view rather than through the holder.
            v.findViewById(R.id.separator_origin).setVisibility(View.GONE);
            v.findViewById(R.id.separator_dest).setVisibility(View.GONE);
            scheduleViewHolder.textviewFlightIdent.setText(getFlightWithCodeshare());
            scheduleViewHolder.textviewStatus.setText(getStatusSpannable());
            scheduleViewHolder.textviewStatus.setCompoundDrawablesWithIntrinsicBounds(getStatusDrawableRes(), 0, 0, 0);
        }
    }

    @Override
    public boolean isEmpty() {
        return flightLegs.size() == 0;
    }

    /**
     * True only when both indices are below the leg count and the two legs share both airline code
     * and aircraft code. The size check comes first, so the get calls are never reached with too
     * large an index.
     */
    public boolean isSimilarLegs(int l1, int l2) {
        return (l1 < flightLegs.size() && l2 < flightLegs.size()) &&
                (flightLegs.get(l1).airline.code.equals(flightLegs.get(l2).airline.code) &&
                        flightLegs.get(l1).aircraft.code.equals(flightLegs.get(l2).aircraft.code));
    }

    /**
     * A missing date key restores as new Date(0), not null. The FORMAT_* keys also fill the
     * inherited formatDateDep and formatDateArr. connectionTime is not in the Bundle, so it keeps
     * its current value.
     */
    @Override
    public void setBundleShort(Bundle bundle) {
        super.setBundleShort(bundle);

        if (bundle != null) {
            this.departureDateFrom = new Date(bundle.getLong(DEP_DATE_FROM, 0));
            this.arrivalDateTo = new Date(bundle.getLong(DEP_DATE_TO, 0));
            this.formatDateFrom = bundle.getString(FORMAT_DEP_DATE_FROM);
            this.formatDateTo = bundle.getString(FORMAT_DEP_DATE_TO);
            this.formatDateDep = bundle.getString(FORMAT_DEP_DATE_FROM);
            this.formatDateArr = bundle.getString(FORMAT_DEP_DATE_TO);

            // The stored list is passed with the current list as the fallback argument, and the
            // result is copied into a new ArrayList.
            this.departureDaysOfWeek = new ArrayList<>(Validator.getDefaultIfEmpty(bundle.getIntegerArrayList(DEP_DAYS_OF_WEEK), departureDaysOfWeek));

            Bundle legBundle = bundle.getBundle(FLIGHT_LEG_FIRST);
            // Legs are rebuilt only when a first leg was stored; otherwise the existing flightLegs
            // list is kept. The second leg is read only after the first one exists.
            if (legBundle != null) {
                flightLegs = new ArrayList<>();
                FlightItem firstLeg = new FlightItem();
                firstLeg.setBundleShort(legBundle);
                flightLegs.add(firstLeg);
                legBundle = bundle.getBundle(FLIGHT_LEG_SECOND);
                if (legBundle != null) {
                    FlightItem secondLeg = new FlightItem();
                    secondLeg.setBundleShort(legBundle);
                    flightLegs.add(secondLeg);
                }
            }
        }
    }

    /**
     * The write order, after the parent's fields, must match the Parcel constructor exactly:
     * departure date, arrival date, days, legs, connection time. A null date is written as -1.
     * formatDateFrom and formatDateTo are not written, so a restored copy has "" there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(departureDateFrom != null ? departureDateFrom.getTime() : -1L);
        parcel.writeLong(arrivalDateTo != null ? arrivalDateTo.getTime() : -1L);
        parcel.writeList(departureDaysOfWeek);
        parcel.writeTypedList(flightLegs);
        parcel.writeLong(connectionTime);
    }

    /**
     * arrowAttr is a theme attribute, not a drawable. It is resolved against the view's theme to get
     * the actual image resource.
     */
    public final void addTimeItem(LinearLayout li, View v, int arrowAttr, String time) {
        LinearLayout timeLayout = (LinearLayout) View.inflate(v.getContext(), R.layout.adapter_item_flight_schedule_via_layout, null);
        ImageView img = (ImageView) timeLayout.findViewById(R.id.imageview_arrow);
        TextView text = (TextView) timeLayout.findViewById(R.id.textview_time);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = v.getContext().getTheme();
        // Passing true follows references, so resourceId names the final drawable and not an
        // intermediate attribute.
        theme.resolveAttribute(arrowAttr, typedValue, true);
        img.setImageResource(typedValue.resourceId);
        text.setText(time);

        ((LinearLayout) li.findViewById(R.id.time_layout)).addView(timeLayout);
    }

    /**
     * Bundle keys. DEP_DATE_TO holds arrivalDateTo, and FORMAT_DEP_DATE_FROM and
     * FORMAT_DEP_DATE_TO also restore the inherited formatDateDep and formatDateArr.
     */
    public static final String DEP_DATE_FROM = "DEP_DATE_FROM";
    public static final String DEP_DATE_TO = "DEP_DATE_TO";
    public static final String DEP_DAYS_OF_WEEK = "DEP_DAYS_OF_WEEK";
    public static final String FORMAT_DEP_DATE_FROM = "FORMAT_DEP_DATE_FROM";
    public static final String FORMAT_DEP_DATE_TO = "FORMAT_DEP_DATE_TO";
    public static final String FLIGHT_LEG_FIRST = "FLIGHT_LEG_FIRST";
    public static final String FLIGHT_LEG_SECOND = "FLIGHT_LEG_SECOND";
    /**
     * Lets Android rebuild instances from a Parcel; the legs list is written through
     * FlightItem.CREATOR from the same mechanism.
     */
    public static final android.os.Parcelable.Creator<FlightSchedule> CREATOR = new Parcelable.Creator<FlightSchedule>() {
        @Override
        public FlightSchedule createFromParcel(Parcel parcel) {
            return new FlightSchedule(parcel);
        }

        @Override
        public FlightSchedule[] newArray(int size) {
            return new FlightSchedule[size];
        }
    };

    /**
     * Reads in the same order writeToParcel wrote, and maps the -1 marker back to a null Date.
     */
    public FlightSchedule(Parcel parcel) {
        super(parcel);
        long time = parcel.readLong();
        departureDateFrom = (time == -1L) ? null : new Date(time);
        time = parcel.readLong();
        arrivalDateTo = (time == -1L) ? null : new Date(time);
        departureDaysOfWeek = new ArrayList<>();
        parcel.readList(departureDaysOfWeek, List.class.getClassLoader());
        flightLegs = parcel.createTypedArrayList(FlightItem.CREATOR);
        connectionTime = parcel.readLong();
    }

    /**
     * Same binding as the older inflateView, but for the RecyclerView adapter. The holder must be
     * a FlightsAdapterNew.FlightScheduleViewHolder, and views and contexts come from
     * holder.itemView.
     */
    @Override
    public void inflateView(RecyclerView.ViewHolder holder) {
        FlightsAdapterNew.FlightScheduleViewHolder scheduleViewHolder = (FlightsAdapterNew.FlightScheduleViewHolder) holder;
        scheduleViewHolder.textviewDateOrigin.setText(actualDep != null ? LightConvertor.formatFullDate(actualDep) : formatDateFrom);
        scheduleViewHolder.textviewDateDest.setText(actualArr != null ? LightConvertor.formatFullDate(actualArr) : formatDateTo);

        scheduleViewHolder.textviewNameOrigin.setText(airportDep.getCityWithCode());
        scheduleViewHolder.textviewNameDest.setText(airportArr.getCityWithCode());

        ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(flightLegs.get(0).airline.logoFilename), scheduleViewHolder.airlineLogo1, displayOptions.build());
        scheduleViewHolder.viaLayout.removeAllViews();
        if (flightLegs.size() > 1) {

            scheduleViewHolder.viewFlipperAdd.setVisibility(View.GONE);
            scheduleViewHolder.layoutIndirect.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(flightLegs.get(1).airline.logoFilename), scheduleViewHolder.airlineLogo2, displayOptions.build());

            String time = LightConvertor.getTimeInHoursMinutes(getConnectionTime());
            scheduleViewHolder.textViewConnection.setText(holder.itemView.getContext().getString(R.string.connection) + ": " + time);
            StringBuilder sb = new StringBuilder();
            sb.append(departureDateFrom != null ? MultiRestStrategy.SDF_PARSE_CONNECTION_DATE.format(departureDateFrom) : formatDateFrom)
                    .append(" - ")
                    .append(arrivalDateTo != null ? MultiRestStrategy.SDF_PARSE_CONNECTION_DATE.format(arrivalDateTo) : formatDateTo);
            scheduleViewHolder.textviewFlightIdent.setText(sb.toString());
            scheduleViewHolder.textviewStatus.setText(flightType.toString());

            LinearLayout li = (LinearLayout) View.inflate(holder.itemView.getContext(), R.layout.adapter_item_flight_schedule_via_general, null);

            // Same via-block grouping as the older inflateView. An even leg count starts at index
            // 1, each block pairs an arrival with the following departure, and each block is
            // labelled with the current leg's departure city.
            int flightLegCount = 0;
            int showTimeItemCount = 0;
            if (flightLegCount == 0 && flightLegs.size() % 2 == 0) flightLegCount++;
            for (; flightLegCount < flightLegs.size(); flightLegCount++) {
                FlightItem fi = flightLegs.get(flightLegCount);
                if (flightLegCount == 0) { // first position
                    addTimeItem(li, holder.itemView, R.attr.icnDepArrow, fi.actualArr != null ? LightConvertor.formatFullDate(fi.actualArr) : fi.formatDateArr);
                    showTimeItemCount++;
                } else if (flightLegCount == flightLegs.size() - 1) { // last position
                    addTimeItem(li, holder.itemView, R.attr.icnDepArrow, flightLegs.get(flightLegCount - 1).actualArr != null ? LightConvertor.formatFullDate(flightLegs.get(flightLegCount - 1).actualArr) : flightLegs.get(flightLegCount - 1).formatDateArr);
                    addTimeItem(li, holder.itemView, R.attr.icnArrArrow, fi.actualDep != null ? LightConvertor.formatFullDate(fi.actualDep) : fi.formatDateDep);
                    showTimeItemCount += 2;
                } else {
                    addTimeItem(li, holder.itemView, R.attr.icnArrArrow, fi.actualDep != null ? LightConvertor.formatFullDate(fi.actualDep) : fi.formatDateDep);
                    showTimeItemCount++;
                }

                // Re-inflating after each attach keeps each block a separate view with no parent.
                if (showTimeItemCount == 2) {
                    ((TextView) li.findViewById(R.id.textview_city)).setText(fi.airportDep.getCityWithCode());
                    scheduleViewHolder.viaLayout.addView(li);
                    li = (LinearLayout) View.inflate(holder.itemView.getContext(), R.layout.adapter_item_flight_schedule_via_general, null);
                    showTimeItemCount = 0;
                }

            }
        } else {
            scheduleViewHolder.viewFlipperAdd.setVisibility(View.VISIBLE);
            scheduleViewHolder.layoutIndirect.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.separator_origin).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.separator_dest).setVisibility(View.GONE);
            scheduleViewHolder.textviewFlightIdent.setText(getFlightWithCodeshare());
            scheduleViewHolder.textviewStatus.setText(getStatusSpannable());
            scheduleViewHolder.textviewStatus.setCompoundDrawablesWithIntrinsicBounds(getStatusDrawableRes(), 0, 0, 0);
        }
    }
}
