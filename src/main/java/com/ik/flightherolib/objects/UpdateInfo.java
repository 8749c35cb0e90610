/*
 * Pairs a flight status string with the time of its last update and turns them into display
 * values. The first letter of status selects both a color and an icon, and getStatusWithImage
 * joins these with the localized status text in one Spannable. The age of date in whole minutes
 * selects an "ago" text and a color that changes as the update gets older. Colors and strings come
 * from the resources of the FlightHero instance, so that instance must be available whenever these
 * methods run.
 */
package com.ik.flightherolib.objects;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.Date;

public class UpdateInfo implements Parcelable {
    public String status;
    public Date date;

    public UpdateInfo() {
    }

    public UpdateInfo(String status, Date date) {
        this.status = status;
        this.date = date;
    }

    /**
     * date must be non-null. The result joins the medium date without the year and the time,
     * separated by a comma.
     */
    public String getDateString() {
        return LightConvertor.getDateMediumInstanceWithoutYear().format(date) + ", " + LightConvertor.formatTime(date);
    }

    /**
     * A null or empty status gives statusUnknown. Otherwise the first character is matched
     * case-sensitively, so "Landed" gives statusLanded while "landed" falls through to the
     * default, statusUnknown.
     */
    public int getStatusColor() {
        int res;

        if (TextUtils.isEmpty(status))
            return FlightHero.getInstance().getResources().getColor(R.color.statusUnknown);

        switch (status.charAt(0)) {
            case 'N':
                res = R.color.statusUnknown;
                break;
            case 'S':
                res = R.color.statusSheduled;
                break;
            case 'R':
                res = R.color.statusRedirected;
                break;
            case 'C':
                res = R.color.statusCanceled;
                break;
            case 'E':
                res = R.color.statusEnrout;
                break;
            case 'M':
                res = R.color.statusUnknown;
                break;
            case 'D':
                res = R.color.statusDiverted;
                break;
            case 'L':
                res = R.color.statusLanded;
                break;
            default:
                res = R.color.statusUnknown;
                break;
        }
        return FlightHero.getInstance().getResources().getColor(res);
    }

    /**
     * Uses the same letter mapping as getStatusColor but returns the drawable id instead of a
     * resolved color, so the two switches must stay in step.
     */
    public int getStatusDrawableRes() {
        int res;

        if (TextUtils.isEmpty(status))
            return R.drawable.ic_status_unknown;

        switch (status.charAt(0)) {
            case 'N':
                res = R.drawable.ic_status_unknown;
                break;
            case 'S':
                res = R.drawable.ic_status_scheduled;
                break;
            case 'R':
                res = R.drawable.ic_status_redirected;
                break;
            case 'C':
                res = R.drawable.ic_status_cancelled;
                break;
            case 'E':
                res = R.drawable.ic_status_enroute;
                break;
            case 'M':
                res = R.drawable.ic_status_unknown;
                break;
            case 'D':
                res = R.drawable.ic_status_diverted;
                break;
            case 'L':
                res = R.drawable.ic_status_landed;
                break;
            default:
                res = R.drawable.ic_status_unknown;
                break;
        }
        return res;
    }

    public Spannable getStatusWithImage(Context context) {
        ImageSpan imageSpan = new ImageSpan(context, getStatusDrawableRes(), ImageSpan.ALIGN_BASELINE);
        // Sizes the icon to its intrinsic width and height.
        imageSpan.getDrawable().setBounds(0, 0, imageSpan.getDrawable().getIntrinsicWidth(), imageSpan.getDrawable().getIntrinsicHeight());
        // The three leading spaces give the image span a character to cover at index 0, which
        // leaves two spaces between the icon and the text. The color span covers the whole string.
        Spannable spannable = new SpannableString("   " + LocaleController.getLocalizedStatus(status));
        spannable.setSpan(new ForegroundColorSpan(getStatusColor()), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(imageSpan, 0, 1, Spanned.SPAN_COMPOSING);
        return spannable;
    }

    public String getUpdateString() {
        if (date != null) {
            String timeString = "";
            // Elapsed milliseconds divided by 60000, truncated toward zero. For example, 7.5
            // minutes gives 7.
            int minutes = (int) ((new Date().getTime() - date.getTime()) / 60000);

            // Under 6 minutes the method returns an empty string, so a fresh update shows no age.
            // A date in the future gives a negative count and also lands here.
            if (minutes < 6)
                return timeString;

            // For example, 90 minutes gives LightConvertor's hours-and-minutes text, then a space,
            // then the localized "ago" string.
            timeString = LightConvertor.getTimeInHoursMinutes(minutes) + " " + FlightHero.getInstance().getResources().getString(R.string.ago);

            return timeString;
        }
        return "";
    }

    public int getUpdateColor(boolean isLight) {
        if (date != null) {
            int color;
            int minutes = (int) ((new Date().getTime() - date.getTime()) / 60000);
            // Under 15 minutes the color is "#333333" when isLight is true and "#ffffff"
            // otherwise. From 15 to 59 minutes it is "#DC6B06", and from 60 minutes on it is
            // "#F44336", which is also the color returned for a null date.
            if (minutes < 15)
                if (isLight)
                    color = Color.parseColor("#333333");
                else
                    color = Color.parseColor("#ffffff");
            else if (minutes < 60)
                color = Color.parseColor("#DC6B06");
            else
                color = Color.parseColor("#F44336");

            return color;
        }
        return Color.parseColor("#F44336");
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "status='" + status + '\'' +
                ", date=" + date +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    public UpdateInfo(Parcel in) {
        this.status = in.readString();
        // -1 marks a missing date
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
