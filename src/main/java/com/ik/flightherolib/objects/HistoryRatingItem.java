/*
 * One entry of a user's experience history: a type taken from the constants here, a description,
 * experience points and a creation time. getDescription turns the type into a localized label, and
 * getDateString formats createdAt relative to now.
 */
package com.ik.flightherolib.objects;

import android.content.Context;
import android.text.TextUtils;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class HistoryRatingItem {
    public static final int COMMENT = 1;
    public static final int FRIEND = 2;

    public static final int PHOTO = 3;
    public static final int FLIGHT = 4;
    public static final int TRIP = 5;

    public int type;
    public String description;
    public int experience;
    public Date createdAt;


    public HistoryRatingItem() {
    }

    public static final Comparator<HistoryRatingItem> comparatorDate = new Comparator<HistoryRatingItem>() {
        @Override
        public int compare(HistoryRatingItem lhs, HistoryRatingItem rhs) {
            // Sorts oldest first; a null createdAt on either item throws NullPointerException.
            return lhs.createdAt.compareTo(rhs.createdAt);
        }
    };


    public static Comparator<HistoryRatingItem> getComparatorDate() {
        return comparatorDate;
    }

    @Override
    public String toString() {
        return "HistoryRatingItem{" +
                "type=" + type +
                ", description='" + description + '\'' +
                ", experience=" + experience +
                ", createdAt=" + createdAt +
                '}';
    }

    public String getDescription(Context context) {
        // Every type except PHOTO puts a label before the description and uses the "unknown"
        // string when the description is empty or null. PHOTO ignores the description, and any
        // type outside 1–5 yields only "unknown".
        switch (type) {
            case COMMENT:
                return context.getResources().getString(R.string.activity_comment) + " " + (!TextUtils.isEmpty(description) ? description : context.getResources().getString(R.string.unknown));
            case FRIEND:
                return context.getResources().getString(R.string.history_friends) + " " + (!TextUtils.isEmpty(description) ? description : context.getResources().getString(R.string.unknown));
            case PHOTO:
                return context.getResources().getString(R.string.history_avatar);
            case FLIGHT:
                return context.getResources().getString(R.string.flight) + " " + (!TextUtils.isEmpty(description) ? description : context.getResources().getString(R.string.unknown));
            case TRIP:
                return context.getResources().getString(R.string.trip) + " " + (!TextUtils.isEmpty(description) ? description : context.getResources().getString(R.string.unknown));

            default:
                return context.getResources().getString(R.string.unknown);
        }
    }

    /**
     * Checks run in this order: same calendar day as now, then yesterday, then a different year
     * (medium date with year), else a medium date without the year. On the same day, an entry
     * within 20 minutes (20 × 60 × 1000 = 1,200,000 ms) gets a relative phrase from PrettyTime; an
     * older one gets "today" plus the time.
     */
    public String getDateString() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(createdAt);

        // today
        Calendar cal_today = Calendar.getInstance();
        // yesterday
        Calendar cal_yesterday = Calendar.getInstance();
        // Calendar rolls the year back when needed, and the yesterday check compares
        // cal_yesterday's own year, so on the first day of a year the previous year's last day
        // still matches.
        cal_yesterday.add(Calendar.DATE, -1);

        PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

        if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
            // A createdAt later than now on the same day gives a negative difference, which is
            // also under the threshold, so PrettyTime formats it.
            if (cal_today.getTimeInMillis() - cal.getTimeInMillis() < 20L * 60L * 1000L) {
                return prettyTime.format(createdAt);
            } else {
                // These labels come from the application's resources through
                // FlightHero.getInstance(), not from a Context passed in.
                return FlightHero.getInstance().getResources().getString(R.string.today) + ", " + LightConvertor.formatTime(createdAt);
            }
        } else if (cal.get(Calendar.YEAR) == cal_yesterday.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_yesterday.get(Calendar.DAY_OF_YEAR)) {
            return FlightHero.getInstance().getResources().getString(R.string.yesterday) + ", " + LightConvertor.formatTime(createdAt);
        } else if (cal.get(Calendar.YEAR) != cal_today.get(Calendar.YEAR)) {
            return LightConvertor.DATE_MEDIUM_FORMAT.format(createdAt) + ", " +LightConvertor.formatTime(createdAt);
        } else {
            return LightConvertor.getDateMediumInstanceWithoutYear().format(createdAt) + ", " +LightConvertor.formatTime(createdAt);
        }


    }
}
