/*
 * Renders a multi-leg flight schedule as a list of stops, detail blocks for departure, arrival and
 * each transfer, and a progress bar with one stop marker per connection. onViewCreated binds the
 * views and then runs updateProgress(false), fillFlightLegs and fillFlightDetails in that order;
 * onRefresh reloads the schedule from the host activity and repeats the same sequence with
 * updateProgress(true). All three builders read the shared flightSchedule and find views through
 * rootView, so rootView must be assigned before any of them runs. updateProgress rewrites
 * flightSchedule.status, and fillFlightDetails reads that status right afterwards to decide
 * whether to expand the details automatically.
 */
package com.ik.flightherolib.information.flightschedule;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.FlightProgress;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Typed on its host activity so that getInnerActivity() can hand back the schedule through
 * getInitObject() and report loading state through isLoading().
 */
public class FlightScheduleInformationFragment extends BaseInformationFragment<FlightScheduleInformationActivity> {

    public static FlightScheduleInformationFragment newInstance() {
        // The layout resource id goes to the base class through setArguments rather than being
        // inflated here.
        FlightScheduleInformationFragment info = new FlightScheduleInformationFragment();
        info.setArguments(R.layout.fragment_info_schedule_flight_information_new);
        return info;
    }


    //================================================================================
    // Params
    //================================================================================
    public View rootView;
    /**
     * Rebuilt from scratch on every fillFlightLegs call and placed as the only child of
     * contentContainer.
     */
    public LinearLayout legsLayout;
    /**
     * Hidden and replaced by arrowView when clicked, either by the user or through performClick in
     * fillFlightDetails.
     */
    public Button showMoreButton;
    public View arrowView;
    public FrameLayout contentContainer;
    /**
     * Shared by every builder method; replaced from the activity in onViewCreated and onRefresh,
     * and its status field is overwritten by updateProgress.
     */
    public FlightSchedule flightSchedule;

    //================================================================================
    // Methods
    //================================================================================
    public String formatDate(Date mDate) {
        String result = null;
        // Both calendars use the default time zone, so the year test compares the date's year with
        // the current year as seen on this device.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(mDate);
        Calendar currentCalendar = Calendar.getInstance();

        // The year is shown only when it differs from the current one. In the current year a date
        // renders as medium date without year, weekday and time; a date in another year uses the
        // full medium date first.
        if (dateCalendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR)) {
            result = LightConvertor.DATE_MEDIUM_FORMAT.format(mDate) + ", " + LightConvertor.WEEK_DAY_FORMAT.format(mDate) + ", " + LightConvertor.formatTime(mDate);
        } else {
            result = LightConvertor.getDateMediumInstanceWithoutYear().format(mDate) + ", " + LightConvertor.WEEK_DAY_FORMAT.format(mDate) + ", " + LightConvertor.formatTime(mDate);
        }

        return result;
    }

    public String getTimeLeft(long timeUntilDep) {
        // Splits a millisecond span into whole days, hours modulo 24 and minutes modulo 60;
        // seconds are dropped. For example, 90,061,000 ms gives days 1, hours 25 % 24 = 1 and
        // minutes 1501 % 60 = 1, so the days template is used with "1", "1", "1".
        long minutes = timeUntilDep / 60000 % 60;
        long hours = timeUntilDep / (3600000) % 24;
        int days = (int) (timeUntilDep / 86400000);
        // Without whole days, hours is already below 24, and the shorter template takes only hours
        // and minutes as strings.
        if (days > 0) {
            return String.format(getResources().getString(R.string.time_left_d), days + "", hours + "", minutes + "");
        } else {
            return String.format(getResources().getString(R.string.time_left), hours + "", minutes + "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Progress segment widths depend on the screen width, so the markers are rebuilt with
        // remove set to true to replace the ones already in progressLayout.
        super.onConfigurationChanged(newConfig);
        updateProgress(true);
    }

    @Override
    public boolean onRefresh() {
        // Skipped when the fragment is detached; the base result is still returned.
        if (getInnerActivity() != null) {
            flightSchedule = getInnerActivity().getInitObject();
            // remove is true here because onViewCreated has already inserted one marker per
            // connection that must be replaced rather than stacked.
            updateProgress(true);
            fillFlightLegs(getInnerActivity().getLayoutInflater());
            fillFlightDetails(getInnerActivity().getLayoutInflater());
        }
        return super.onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment", "InfoSchedule", null);
        // Set before the builder calls below, since each of them looks up its views through
        // rootView.
        this.rootView = view;
        flightSchedule = getInnerActivity().getInitObject();

        contentContainer = (FrameLayout) view.findViewById(R.id.content);
        showMoreButton = (Button) view.findViewById(R.id.bt_show_more);
        arrowView = view.findViewById(R.id.arr_view);
        View shareView = view.findViewById(R.id.share_view);
        // Expanding is one-way: the arrow is shown and the button removed, and nothing here
        // collapses it again.
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowView.setVisibility(View.VISIBLE);
                showMoreButton.setVisibility(View.GONE);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet reads flightSchedule at click time, so it sees whichever schedule the
                // last refresh loaded.
                FlightScheduleShareBottomSheet.newInstance(flightSchedule).show(getInnerActivity());
            }
        });
        // false because progressLayout holds no markers yet on first creation.
        updateProgress(false);
        fillFlightLegs(getInnerActivity().getLayoutInflater());
        fillFlightDetails(getInnerActivity().getLayoutInflater());
    }

    public final void fillFlightLegs(LayoutInflater layoutInflater) {
        // Clears the rows of the previous call so a refresh does not stack a second list under the
        // first.
        contentContainer.removeAllViews();
        legsLayout = new LinearLayout(getInnerActivity());
        legsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        legsLayout.setOrientation(LinearLayout.VERTICAL);
        // Runs one step past the last leg: N legs give N + 1 rows. Row i below N shows the
        // departure of leg i, and row N shows the arrival of the last leg. With two legs, row 0 is
        // the origin, row 1 is the transfer airport (departure of leg 1) and row 2 is the
        // destination. The schedule is expected to hold at least one leg, because the final row
        // reads index size - 1.
        for (int i = 0; i <= flightSchedule.flightLegs.size(); i++) {
            View view = layoutInflater.inflate(R.layout.fragment_info_schedule_flight_miniinfo_new, null);
            TextView flightNumber = (TextView) view.findViewById(R.id.flightNumber);
            TextView type = (TextView) view.findViewById(R.id.type);
            TextView airportName = (TextView) view.findViewById(R.id.airport_name);
            TextView airportInfo = (TextView) view.findViewById(R.id.airport_additional);
            ImageView legImg = (ImageView) view.findViewById(R.id.icn_type);
            View top = view.findViewById(R.id.line_top);
            View bottom = view.findViewById(R.id.line_bottom);
            FlightItem currentLeg;
            AirportItem airportItem;
            Date date;
            String dateText;
            if (i < flightSchedule.flightLegs.size()) {
                currentLeg = flightSchedule.flightLegs.get(i);
            } else {
                currentLeg = flightSchedule.flightLegs.get(flightSchedule.flightLegs.size() - 1);
            }
            //airport
            if (i < flightSchedule.flightLegs.size()) {
                airportItem = currentLeg.airportDep;
            } else {
                airportItem = currentLeg.airportArr;
            }

            //date
            if (i < flightSchedule.flightLegs.size()) {
                date = currentLeg.scheduledDep;
            } else {
                date = currentLeg.scheduledArr;
            }

            //custom date
            if (i < flightSchedule.flightLegs.size()) {
                dateText = currentLeg.formatDateDep;
            } else {
                dateText = currentLeg.formatDateArr;
            }

            // A parsed Date is preferred; when it is null the preformatted text on the leg is
            // shown instead.
            flightNumber.setText(currentLeg.getCodeNumber() + ", " + (date != null ? formatDate(date) : dateText));
            // Row 0 hides the connector line above it and row N hides the line below, so the
            // vertical line runs only between the first and last stop.
            if (i == 0) {
                type.setText(R.string.dep);
                legImg.setImageResource(R.drawable.leg_normal);
                top.setVisibility(View.INVISIBLE);
            } else if (i == flightSchedule.flightLegs.size()) {
                type.setText(R.string.arr);
                // The arrival row replaces the text set above with only the date, dropping the
                // flight code.
                dateText = date != null ? formatDate(date) : dateText;
                flightNumber.setText(dateText);
                legImg.setImageResource(R.drawable.leg_normal);
                bottom.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                type.setText(getResources().getString(R.string.transfer) + " " + getResources().getString(R.string.in_));
                legImg.setImageResource(R.drawable.leg_transfer);
            }

            Spannable span = new SpannableString(airportItem.code + " " + airportItem.getOriginName());
            // Only the airport code, from index 0 to its length, is tinted; the name that follows
            // keeps the default color.
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.old_lavender)), 0, airportItem.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            airportName.setText(span);
            airportInfo.setText(airportItem.getCityStateCountry());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            legsLayout.addView(view, params);
        }
        contentContainer.addView(legsLayout);
    }

    /**
     * Fills the departure block from the first leg, the arrival block from the last leg, and one
     * transfer block for each pair of consecutive legs.
     */
    public final void fillFlightDetails(LayoutInflater layoutInflater) {
        // Status "E" or "L" is the value updateProgress has just stored; when not loading, such
        // flights open the extra details automatically through the button's own click handler.
        if (!getInnerActivity().isLoading()) {
            if (flightSchedule.status.equalsIgnoreCase("e") || flightSchedule.status.equalsIgnoreCase("l")) {
                showMoreButton.performClick();
            }
        }
        TextView depFromAirport = (TextView) rootView.findViewById(R.id.dep);
        TextView arrToAirport = (TextView) rootView.findViewById(R.id.arr);
        TextView scheduledDep = (TextView) rootView.findViewById(R.id.dep_scheduled);
        TextView scheduledArr = (TextView) rootView.findViewById(R.id.arr_scheduled);
        TextView actualDep = (TextView) rootView.findViewById(R.id.dep_actual);
        TextView actualArr = (TextView) rootView.findViewById(R.id.arr_actual);
        TextView localDep = (TextView) rootView.findViewById(R.id.dep_local);
        TextView localArr = (TextView) rootView.findViewById(R.id.arr_local);
        TextView depLeft = (TextView) rootView.findViewById(R.id.dep_left);
        TextView arrLeft = (TextView) rootView.findViewById(R.id.arr_left);
        TextView depTerm = (TextView) rootView.findViewById(R.id.dep_term);
        TextView arrTerm = (TextView) rootView.findViewById(R.id.arr_term);
        TextView depGate = (TextView) rootView.findViewById(R.id.dep_gate);
        TextView arrGate = (TextView) rootView.findViewById(R.id.arr_gate);
        Spannable span;
        // Only the first letter of the localized minutes word, lowercased, is used as the unit
        // after a delay such as " +17".
        String minutesStart = getContext().getResources().getString(R.string.minutes).substring(0, 1).toLowerCase();

        span = new SpannableString(getResources().getString(R.string.dep) + " " + getResources().getString(R.string.from_).toLowerCase() + " " + flightSchedule.getFirst().airportDep.code);
        // The tint covers the text from the end of the departure word to the end of the "from"
        // word, so the code after it keeps the default color.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.old_lavender)), getResources().getString(R.string.dep).length(),
                (getResources().getString(R.string.dep) + " " + getResources().getString(R.string.from_)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        depFromAirport.setText(span);
        // Falls back from the parsed scheduled Date to the preformatted text, and then to "-".
        scheduledDep.setText(flightSchedule.getFirst().scheduledDep != null ? getResources().getText(R.string.scheduled) + " " + formatDate(flightSchedule.getFirst().scheduledDep) :
                (!TextUtils.isEmpty(flightSchedule.getFirst().formatDateDep) ? getResources().getText(R.string.scheduled) + " " + flightSchedule.getFirst().formatDateDep : "-"));
        // Local time is shown only for airports that are not custom; the numeric offset is turned
        // into a TimeZone and used to format the current moment there.
        if (flightSchedule.getFirst().airportDep != null && !flightSchedule.getFirst().airportDep.isCustom) {
            TimeZone depTimeZone = LightConvertor.numberToTimeZone((float) flightSchedule.getFirst().airportDep.timeZoneOffset);
            StringBuilder localTimeText = new StringBuilder();
            localTimeText.append(getResources().getString(R.string.loc_time));
            localTimeText.append(" ");
            localTimeText.append(LightConvertor.formatTime(new Date(), depTimeZone));
            localTimeText.append(", ");
            localTimeText.append(LightConvertor.formatDateWithoutYear(new Date(), depTimeZone));
            localTimeText.append(", ");
            localTimeText.append("UTC ");
            // A plus sign is added only for positive offsets; negative offsets print their own
            // minus, and zero prints as "UTC 0".
            if (flightSchedule.getFirst().airportDep.timeZoneOffset > 0) {
                localTimeText.append("+");
            }
            // Whole offsets print without a fraction, so 3.0 gives "3" while 5.5 gives "5.5".
            if (flightSchedule.getFirst().airportDep.timeZoneOffset % 1 == 0) {
                localTimeText.append((int) flightSchedule.getFirst().airportDep.timeZoneOffset);
            } else {
                localTimeText.append(flightSchedule.getFirst().airportDep.timeZoneOffset);
            }

            localDep.setText(localTimeText.toString());
        } else {
            localDep.setText(R.string.unknown);
        }


        // Delay in minutes is actual minus scheduled, cut toward zero by integer division.
        // Scheduled 10:30 with actual 10:47 gives 17, shown as " +17" in red; actual 10:25 gives
        // -5, shown as " -5" in green. A zero difference shows the plain time. scheduledDep must
        // be non-null whenever this branch is taken.
        if ((flightSchedule.getFirst().isActualDep || flightSchedule.getFirst().isEstimatedDep) && flightSchedule.getFirst().actualDep != null) {
            long timeOff = (flightSchedule.getFirst().actualDep.getTime() - flightSchedule.getFirst().scheduledDep.getTime()) / 60000;
            if (timeOff == 0) {
                actualDep.setText(LightConvertor.formatTime(flightSchedule.getFirst().actualDep));
            } else {
                String depTime = LightConvertor.formatTime(flightSchedule.getFirst().actualDep);
                String time = (timeOff > 0) ? " +" + timeOff + minutesStart : " " + timeOff + minutesStart;

                span = new SpannableString(depTime + time);
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), (timeOff > 0) ? R.color.coral_red : R.color.green)), depTime.length(), (depTime + time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                actualDep.setText(span);
            }
            // The countdown uses the UTC instant; when it is zero or already past, depLeft keeps
            // whatever text it had.
            long timeUntilDep = flightSchedule.getFirst().actualDepUtc.getTime() - System.currentTimeMillis();
            if (timeUntilDep > 0) {
                depLeft.setText(getTimeLeft(timeUntilDep));
            }
        } else {
            // Without an actual or estimated time, the countdown falls back to the scheduled UTC
            // departure, and the actual field shows preformatted text or "-".
            if (flightSchedule.getFirst().scheduledDepUtc != null) {
                long timeUntilDep = flightSchedule.getFirst().scheduledDepUtc.getTime() - System.currentTimeMillis();
                if (timeUntilDep > 0) {
                    depLeft.setText(getTimeLeft(timeUntilDep));
                }
            }

            actualDep.setText(!TextUtils.isEmpty(flightSchedule.getFirst().formatDateDepActual) ? flightSchedule.getFirst().formatDateDepActual : "-");
        }

        // The header blocks use an empty string for a missing terminal or gate, while the transfer
        // blocks below use "-".
        depTerm.setText(!TextUtils.isEmpty(flightSchedule.getFirst().termDep) ? flightSchedule.getFirst().termDep : "");
        depGate.setText(!TextUtils.isEmpty(flightSchedule.getFirst().gateDep) ? flightSchedule.getFirst().gateDep : "");

        // Arrival details come from the last leg, mirroring the departure block built from the
        // first leg.
        span = new SpannableString(getResources().getString(R.string.arr) + " " + getResources().getString(R.string.to_).toLowerCase() + " " + flightSchedule.getLast().airportArr.code);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.old_lavender)), getResources().getString(R.string.arr).length(),
                (getResources().getString(R.string.arr) + " " + getResources().getString(R.string.to_)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        arrToAirport.setText(span);
        scheduledArr.setText(flightSchedule.getLast().scheduledArr != null ? getResources().getText(R.string.scheduled) + " " + formatDate(flightSchedule.getLast().scheduledArr) :
                (!TextUtils.isEmpty(flightSchedule.getLast().formatDateArr) ? getResources().getText(R.string.scheduled) + " " + flightSchedule.getLast().formatDateArr : "-"));

        if (flightSchedule.getLast().airportArr != null && !flightSchedule.getLast().airportArr.isCustom) {
            TimeZone arrTimeZone = LightConvertor.numberToTimeZone((float) flightSchedule.getLast().airportArr.timeZoneOffset);
            StringBuilder localTimeText = new StringBuilder();
            localTimeText.append(getResources().getString(R.string.loc_time));
            localTimeText.append(" ");
            localTimeText.append(LightConvertor.formatTime(new Date(), arrTimeZone));
            localTimeText.append(", ");
            localTimeText.append(LightConvertor.formatDateWithoutYear(new Date(), arrTimeZone));
            localTimeText.append(", ");
            localTimeText.append("UTC ");
            if (flightSchedule.getLast().airportArr.timeZoneOffset > 0) {
                localTimeText.append("+");
            }
            // Same offset formatting as the departure block: whole values are cast to int so no
            // ".0" appears.
            if (flightSchedule.getLast().airportArr.timeZoneOffset % 1 == 0) {
                localTimeText.append((int) flightSchedule.getLast().airportArr.timeZoneOffset);
            } else {
                localTimeText.append(flightSchedule.getLast().airportArr.timeZoneOffset);
            }

            localArr.setText(localTimeText.toString());
        } else {
            localArr.setText(R.string.unknown);
        }

        if ((flightSchedule.getLast().isActualArr || flightSchedule.getLast().isEstimatedArr) && flightSchedule.getLast().actualArr != null) {
            // Same signed-minute delay rule as the departure block, applied to the last leg's
            // arrival; scheduledArr must be non-null here.
            long timeOff = (flightSchedule.getLast().actualArr.getTime() - flightSchedule.getLast().scheduledArr.getTime()) / 60000;
            if (timeOff == 0) {
                actualArr.setText(LightConvertor.formatTime(flightSchedule.getLast().actualArr));
            } else {
                String arrTime = LightConvertor.formatTime(flightSchedule.getLast().actualArr);
                String time = (timeOff > 0) ? " +" + timeOff + minutesStart : " " + timeOff + minutesStart;

                span = new SpannableString(arrTime + time);
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), (timeOff > 0) ? R.color.coral_red : R.color.green)), arrTime.length(), (arrTime + time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                actualArr.setText(span);

            }
            // The arrival countdown also runs against the UTC instant and is left untouched once
            // the time has passed.
            long timeUntilDep = flightSchedule.getLast().actualArrUtc.getTime() - System.currentTimeMillis();
            if (timeUntilDep > 0) {
                arrLeft.setText(getTimeLeft(timeUntilDep));
            }
        } else {
            if (flightSchedule.getLast().scheduledArrUtc != null) {
                long timeUntilDep = flightSchedule.getLast().scheduledArrUtc.getTime() - System.currentTimeMillis();
                if (timeUntilDep > 0) {
                    arrLeft.setText(getTimeLeft(timeUntilDep));
                }
            }
            // Without an actual or estimated arrival, the field shows the preformatted actual text
            // or "-".
            actualArr.setText(!TextUtils.isEmpty(flightSchedule.getLast().formatDateArrActual) ? flightSchedule.getLast().formatDateArrActual : "-");
        }

        arrTerm.setText(!TextUtils.isEmpty(flightSchedule.getLast().termArr) ? flightSchedule.getLast().termArr : "");
        arrGate.setText(!TextUtils.isEmpty(flightSchedule.getLast().gateArr) ? flightSchedule.getLast().gateArr : "");

        //other legs
        LinearLayout transfersLayout = new LinearLayout(getInnerActivity());
        // Collects all transfer blocks first, and then inserts them into transfer_info in a single
        // step after the loop.
        transfersLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        transfersLayout.setOrientation(LinearLayout.VERTICAL);

        // One transfer block per connection, pairing legs (i - 1, i); three legs give the pairs
        // (0, 1) and (1, 2).
        for (int i = 1; i < flightSchedule.flightLegs.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.transfer_info);
            // Clears transfer_info on each pass, which removes the blocks added by an earlier
            // call; the new blocks sit in transfersLayout and are not attached until after the
            // loop.
            linearLayout.removeAllViews();

            View view = layoutInflater.inflate(R.layout.layout_tranfser_item, null);
            FlightItem currentLegPrev = flightSchedule.flightLegs.get(i - 1);
            FlightItem currentLegNext = flightSchedule.flightLegs.get(i);

            TextView transfer = (TextView) view.findViewById(R.id.transfer);
            TextView scheduledDepArr = (TextView) view.findViewById(R.id.transfer_scheduled_arr);
            TextView scheduledDepDep = (TextView) view.findViewById(R.id.transfer_scheduled_dep);
            TextView transferAA = (TextView) view.findViewById(R.id.tr_arr_act);
            TextView transferDA = (TextView) view.findViewById(R.id.tr_actual_dep);
            TextView transferAL = (TextView) view.findViewById(R.id.tr_arr_left);
            TextView transferDL = (TextView) view.findViewById(R.id.tr_dep_left);
            TextView transferArrTermInfo = (TextView) view.findViewById(R.id.transfer_local);
            TextView tr_arr_term = (TextView) view.findViewById(R.id.tr_arr_term);
            TextView tr_dep_term = (TextView) view.findViewById(R.id.tr_dep_term);
            TextView tr_arr_gate = (TextView) view.findViewById(R.id.tr_arr_gate);
            TextView tr_dep_gate = (TextView) view.findViewById(R.id.tr_gate_dep);

            // The transfer takes place at the previous leg's arrival airport, so that code ends
            // the heading.
            span = new SpannableString(getResources().getString(R.string.transfer) + " " + getResources().getString(R.string.in_).toLowerCase() + " " + currentLegPrev.airportArr.code);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.old_lavender)), getResources().getString(R.string.transfer).length(),
                    (getResources().getString(R.string.transfer) + " " + getResources().getString(R.string.in_)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Local time at the transfer airport uses the same offset rules as the header blocks.
            if (currentLegPrev.airportArr != null && !currentLegPrev.airportArr.isCustom) {
                TimeZone arrTimeZone = LightConvertor.numberToTimeZone((float) currentLegPrev.airportArr.timeZoneOffset);
                StringBuilder localTimeText = new StringBuilder();
                localTimeText.append(getResources().getString(R.string.loc_time));
                localTimeText.append(" ");
                localTimeText.append(LightConvertor.formatTime(new Date(), arrTimeZone));
                localTimeText.append(", ");
                localTimeText.append(LightConvertor.formatDateWithoutYear(new Date(), arrTimeZone));
                localTimeText.append(", ");
                localTimeText.append("UTC ");
                if (currentLegPrev.airportArr.timeZoneOffset > 0) {
                    localTimeText.append("+");
                }
                if (currentLegPrev.airportArr.timeZoneOffset % 1 == 0) {
                    localTimeText.append((int) currentLegPrev.airportArr.timeZoneOffset);
                } else {
                    localTimeText.append(currentLegPrev.airportArr.timeZoneOffset);
                }

                transferArrTermInfo.setText(localTimeText.toString());
            } else {
                transferArrTermInfo.setText(R.string.unknown);
            }

            transfer.setText(span);
            // The block pairs the previous leg's scheduled arrival with the next leg's scheduled
            // departure, each with the same Date, then text, then "-" fallback.
            scheduledDepArr.setText(currentLegPrev.scheduledArr != null ? getResources().getText(R.string.scheduled) + " " + formatDate(currentLegPrev.scheduledArr) :
                    (!TextUtils.isEmpty(currentLegPrev.formatDateArr) ? getResources().getText(R.string.scheduled) + " " + currentLegPrev.formatDateArr : "-"));
            scheduledDepDep.setText(currentLegNext.scheduledDep != null ? getResources().getText(R.string.scheduled) + " " + formatDate(currentLegNext.scheduledDep) :
                    (!TextUtils.isEmpty(currentLegNext.formatDateDep) ? getResources().getText(R.string.scheduled) + " " + currentLegNext.formatDateDep : "-"));


            // Arrival delay and countdown for the inbound leg follow the same rules as the final
            // arrival block.
            if ((currentLegPrev.isActualArr || currentLegPrev.isEstimatedArr) && currentLegPrev.actualArr != null) {
                long timeOff = (currentLegPrev.actualArr.getTime() - currentLegPrev.scheduledArr.getTime()) / 60000;
                if (timeOff == 0) {
                    transferAA.setText(LightConvertor.formatTime(currentLegPrev.actualArr));
                } else {
                    String arrTime = LightConvertor.formatTime(currentLegPrev.actualArr);
                    String time = (timeOff > 0) ? " +" + timeOff + minutesStart : " " + timeOff + minutesStart;

                    span = new SpannableString(arrTime + time);
                    span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), (timeOff > 0) ? R.color.coral_red : R.color.green)), arrTime.length(), (arrTime + time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    transferAA.setText(span);
                }
                long timeUntilDep = currentLegPrev.actualArrUtc.getTime() - System.currentTimeMillis();
                if (timeUntilDep > 0) {
                    transferAL.setText(getTimeLeft(timeUntilDep));
                }

            } else {
                if (currentLegPrev.scheduledArrUtc != null) {
                    long timeUntilDep = currentLegPrev.scheduledArrUtc.getTime() - System.currentTimeMillis();
                    if (timeUntilDep > 0) {
                        transferAL.setText(getTimeLeft(timeUntilDep));
                    }
                }

                transferAA.setText(!TextUtils.isEmpty(currentLegPrev.formatDateArrActual) ? currentLegPrev.formatDateArrActual : "-");
            }

            // Departure delay and countdown for the outbound leg follow the same rules as the
            // first departure block.
            if ((currentLegNext.isActualDep || currentLegNext.isEstimatedDep) && currentLegNext.actualDep != null) {
                long timeOff = (currentLegNext.actualDep.getTime() - currentLegNext.scheduledDep.getTime()) / 60000;
                if (timeOff == 0) {
                    transferDA.setText(LightConvertor.formatTime(currentLegNext.actualDep));
                } else {
                    String depTime = LightConvertor.formatTime(currentLegNext.actualDep);
                    String time = (timeOff > 0) ? " +" + timeOff + minutesStart : " " + timeOff + minutesStart;

                    span = new SpannableString(depTime + time);
                    span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), (timeOff > 0) ? R.color.coral_red : R.color.green)), depTime.length(), (depTime + time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    transferDA.setText(span);
                }
                long timeUntilDep = currentLegNext.actualDepUtc.getTime() - System.currentTimeMillis();
                if (timeUntilDep > 0) {
                    transferDL.setText(getTimeLeft(timeUntilDep));
                }

            } else {
                if (currentLegNext.scheduledDepUtc != null) {
                    long timeUntilDep = currentLegNext.scheduledDepUtc.getTime() - System.currentTimeMillis();
                    if (timeUntilDep > 0) {
                        transferDL.setText(getTimeLeft(timeUntilDep));
                    }
                }

                transferDA.setText(!TextUtils.isEmpty(currentLegNext.formatDateDepActual) ? currentLegNext.formatDateDepActual : "-");
            }

            // Missing terminals and gates show "-" in transfer blocks.
            tr_arr_term.setText(!TextUtils.isEmpty(currentLegPrev.termArr) ? currentLegPrev.termArr : "-");
            tr_dep_term.setText(!TextUtils.isEmpty(currentLegNext.termDep) ? currentLegNext.termDep : "-");
            tr_arr_gate.setText(!TextUtils.isEmpty(currentLegPrev.gateArr) ? currentLegPrev.gateArr : "-");
            tr_dep_gate.setText(!TextUtils.isEmpty(currentLegNext.gateDep) ? currentLegNext.gateDep : "-");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A bottom margin separates consecutive transfer blocks.
            params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.padding_8));
            transfersLayout.addView(view, params);
        }
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.transfer_info);
        // Index 0 puts the new transfers ahead of any other children that transfer_info still
        // holds.
        linearLayout.addView(transfersLayout, 0);
    }

    /**
     * Places one stop marker per connection on the progress bar and then recomputes and shows the
     * schedule status. Pass remove as true whenever markers from an earlier call are still
     * present.
     */
    public final void updateProgress(boolean remove) {
        FlightProgress dep_arr_bar = (FlightProgress) rootView.findViewById(R.id.flightLayout1_rl_centerP);
        TextView total = (TextView) rootView.findViewById(R.id.flightLayout1_tv_total);
        RelativeLayout progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        TextView status = (TextView) rootView.findViewById(R.id.flightInfoLayout1Status);

        FlightData data = null;
        try {
            // Totals for the whole trip (total time, elapsed, remaining, distance, percentage)
            // come from this call; on a ParseException the trace is printed and data stays null.
            data = LightConvertor.getTimeFromTotal(flightSchedule);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Screen width in pixels is the basis for converting times into marker widths.
        Display display = getInnerActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int timeElapsed = 0;
        // Runs once per connection, that is, legs minus one; a single-leg schedule adds no
        // markers.
        for (int i = 0; i < flightSchedule.flightLegs.size() - 1; i++) {
            // The usable bar width is the screen width minus 30 dp converted to pixels.
            int fullWidth = outMetrics.widthPixels - LightConvertor.dpToPixels(getInnerActivity(), 30);
            FlightItem currentLegPrev = flightSchedule.flightLegs.get(i);
            FlightItem currentLegNext = flightSchedule.flightLegs.get(i + 1);

            int timeForLine = currentLegPrev.totalTime;

            // timeElapsed accumulates leg time and transfer gaps, so each marker sits where its
            // connection starts on a shared time axis.
            timeElapsed += timeForLine;
            int timeForLineTransfer = 0;
            try {
                // Actual or estimated UTC times are used only when the inbound arrival and
                // outbound departure are both actual or estimated and both instants exist;
                // otherwise the scheduled UTC times are used. If that also fails, for example on a
                // null date, the exception is printed and the gap stays 0.
                timeForLineTransfer = ((currentLegPrev.isActualArr || currentLegPrev.isEstimatedArr) &&
                        (currentLegNext.isActualDep || currentLegNext.isEstimatedDep) &&
                        currentLegNext.actualDepUtc != null && currentLegPrev.actualArrUtc != null
                        ? (int) ((currentLegNext.actualDepUtc.getTime() - currentLegPrev.actualArrUtc.getTime()) / 60000)
                        : (int) ((currentLegNext.scheduledDepUtc.getTime() - currentLegPrev.scheduledArrUtc.getTime()) / 60000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Times map to pixels in proportion to the total. With timeTotal 600, elapsed 240, a
            // gap of 60 and a width of 1000 px, the marker starts at 400 px and is 100 px wide.
            int widthForLine = (int) ((double) timeElapsed / (double) data.timeTotal * (double) fullWidth);
            int widthForLineTranser = (int) ((double) timeForLineTransfer / (double) data.timeTotal * (double) fullWidth);
            // The gap is added after the widths are computed, so the next leg begins after this
            // transfer.
            timeElapsed += timeForLineTransfer;
            if (remove)
                progressLayout.removeViewAt(i + 1); //плюс, тк first element - view
            ImageView view = (ImageView) View.inflate(getInnerActivity(), R.layout.image_gray_bar, null);

            // The marker view spans from the bar start to the end of the gap, and the left padding
            // set below pushes its drawable into the gap segment.
            progressLayout.addView(view, i + 1, new LinearLayout.LayoutParams(widthForLine + widthForLineTranser, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setImageResource(R.drawable.flight_progress_stop);
            view.setPadding(widthForLine, 0, 0, 0);
        }

        // Shows total duration and localized distance from the same totals used for the markers.
        total.setText(LightConvertor.getTimeInHoursMinutesShort(data.timeTotal) + " / " + LocaleController.getLocaleDistance((int) data.distance));

        // The label reads the status as it stood before the recomputation below: a landed flight
        // shows the total time, and any other status shows the elapsed time.
        dep_arr_bar.setProgress(data.percentageTraversedPath, LightConvertor.getTimeInHoursMinutesShort(flightSchedule.status.equals("L") ? data.timeTotal : data.timeElapsed));
        flightSchedule.status = "S";
        // Status derives from elapsed time. Zero gives "S", elapsed equal to total gives "L", and
        // elapsed above zero with time still remaining gives "E"; any other case falls back to
        // "S".
        if (data.timeElapsed == 0) {
            flightSchedule.status = "S";
        } else if (data.timeElapsed == data.timeTotal) {
            flightSchedule.status = "L";
        } else {
            flightSchedule.status = (data.timeElapsed > 0 && data.timeRemain != 0) ? "E" : "S";
        }
        // The localized text is refreshed from the new code before the status view is rebuilt from
        // the schedule.
        flightSchedule.statusLocale = LocaleController.getLocalizedStatus(flightSchedule.status);
        status.setText(flightSchedule.getStatusSpannable(getContext()));
    }


}
