/*
 * Builds the route tab for a schedule with a connection. It reads the first two legs of the host
 * activity's FlightSchedule and turns them into three panel records: the departure airport, the
 * connecting airport and the final arrival airport. It then inflates one panel per record into the
 * content layout, in that order. Each panel shows scheduled and actual-or-estimated times with UTC
 * dates, terminal and gate, the airport's current local time, and the airport's name and flag.
 * Tapping a panel's name area opens airport info.
 */
package com.ik.flightherolib.info.flightschedule;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.utils.LightConvertor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The generic parameter ties getInnerActivity() to FlightScheduleInfoActivity, which is where
 * getInitObject() yields the FlightSchedule.
 */
public class FlightScheduleRouteIndirectFragment extends BaseInfoFragment<FlightScheduleInfoActivity> {

    /**
     * The role picks the layout and the label. FROM and TO share the single-time layout and differ
     * only in the label text. VIA uses the two-block layout, with arrival and onward departure.
     */
    public enum SegmentRole {
        FROM, VIA, TO
    }

    /**
     * Passes the title string and the layout resource to the base fragment; that layout must
     * contain R.id.content, which onViewCreated fills with panels.
     */
    public static FlightScheduleRouteIndirectFragment newInstance() {
        FlightScheduleRouteIndirectFragment fragment = new FlightScheduleRouteIndirectFragment();
        fragment.setArguments(R.string.flight_info_fragment_route_title, R.layout.fragment_info_schedule_flight_route);
        return fragment;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sent on every view creation, so returning to the tab logs the event again.
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment", "Route", null);

        // Only flightLegs.get(0) and get(1) are read below, so the list must hold at least two
        // legs (get(1) throws IndexOutOfBoundsException otherwise); any further legs are not
        // shown.
        FlightSchedule flightSchedule = getInnerActivity().getInitObject();

        LinearLayout main = view.findViewById(R.id.content);

        // Data of one route panel; the "second" values are only filled for a VIA stop
        class SegmentInfo {
            public SegmentRole role;
            public AirportItem airport;
            public Date scheduledFirst;
            public Date scheduledSecond;
            public Date actualFirst;
            public Date actualSecond;
            public String firstTerminal;
            public String secondTerminal;
            public String firstGate;
            public String secondGate;

            /**
             * For FROM and TO records. The "second" fields stay null, so a VIA record must use the
             * nine-argument constructor, because the VIA branch calls isEmpty() on secondTerminal
             * and secondGate.
             */
            public SegmentInfo(AirportItem airport, Date scheduled, Date actual, String terminal, String gate, SegmentRole role) {
                this.role = role;
                this.airport = airport;
                this.scheduledFirst = scheduled;
                this.actualFirst = actual;
                this.firstTerminal = terminal;
                this.firstGate = gate;
            }

            /**
             * The first values describe the arrival at the connecting airport on leg one, and the
             * second values describe the onward departure on leg two. The airport itself comes
             * only from the first leg's arrival airport.
             */
            public SegmentInfo(AirportItem airport, Date scheduledFirst, Date scheduledSecond, Date actualFirst, Date actualSecond, String terminalFirst, String terminalSecond, String gateFirst, String gateSecond) {
                this.role = SegmentRole.VIA;
                this.airport = airport;
                this.scheduledFirst = scheduledFirst;
                this.scheduledSecond = scheduledSecond;
                this.actualFirst = actualFirst;
                this.actualSecond = actualSecond;
                this.firstTerminal = terminalFirst;
                this.secondTerminal = terminalSecond;
                this.firstGate = gateFirst;
                this.secondGate = gateSecond;
            }
        }

        List<SegmentInfo> segmResults = new ArrayList<>();
        SegmentInfo segmInfo;
        FlightItem firstLeg = flightSchedule.flightLegs.get(0);
        FlightItem secondLeg = flightSchedule.flightLegs.get(1);

        // An actual time is passed only when the leg flags it as actual or estimated. For example,
        // with isActualDep and isEstimatedDep both false, actualFirst is null and the panel shows
        // "-" instead of a time.
        segmInfo = new SegmentInfo(firstLeg.airportDep, firstLeg.scheduledDep, firstLeg.isActualDep || firstLeg.isEstimatedDep ? firstLeg.actualDep : null, firstLeg.termDep, firstLeg.gateDep, SegmentRole.FROM);
        segmResults.add(segmInfo);
        // Merges the end of leg one and the start of leg two into one VIA record.
        segmInfo = new SegmentInfo(firstLeg.airportArr, firstLeg.scheduledArr, secondLeg.scheduledDep, firstLeg.isActualArr || firstLeg.isEstimatedArr ? firstLeg.actualArr : null, secondLeg.isActualDep || secondLeg.isEstimatedDep ? secondLeg.actualDep : null, firstLeg.termArr, secondLeg.termDep, firstLeg.gateArr, secondLeg.gateDep);
        segmResults.add(segmInfo);
        segmInfo = new SegmentInfo(secondLeg.airportArr, secondLeg.scheduledArr, secondLeg.isActualArr || secondLeg.isEstimatedArr ? secondLeg.actualArr : null, secondLeg.termArr, secondLeg.gateArr, SegmentRole.TO);
        segmResults.add(segmInfo);
        RelativeLayout panel;

        // The list order FROM, VIA, TO is the top-to-bottom order of the panels, because each
        // panel is appended to main in turn.
        for (final SegmentInfo segment : segmResults) {
            panel = null;
            switch (segment.role) {
                case FROM:
                case TO:
                    // Inflated with a null parent, so the root's XML layout params are not
                    // applied; the params built at the end of the loop are used instead.
                    panel = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_info_schedule_flight_route_layout, null);
                    TextView fromTo = panel.findViewById(R.id.flightInfoPanelAirport);
                    TextView time = panel.findViewById(R.id.flightInfoPanel1_Time);
                    TextView time2 = panel.findViewById(R.id.flightInfoPanel2_Time);
                    TextView date = panel.findViewById(R.id.flightInfoPanel1_TimeAppendix);
                    TextView date2 = panel.findViewById(R.id.flightInfoPanel2_TimeAppendix);
                    TextView terminal = panel.findViewById(R.id.flightInfoPanel_Terminal);

                    fromTo.setText(segment.role == SegmentRole.TO ? R.string.to_ : R.string.from_);

                    // A missing scheduled time shows "-" with an empty date, rather than
                    // formatting null.
                    if (segment.scheduledFirst != null) {
                        time.setText(LightConvertor.formatTime(segment.scheduledFirst));
                        date.setText(LightConvertor.formatDateUtc(segment.scheduledFirst));
                    } else {
                        time.setText("-");
                        date.setText("");
                    }

                    if (segment.actualFirst != null) {
                        time2.setText(LightConvertor.formatTime(segment.actualFirst));
                        date2.setText(LightConvertor.formatDateUtc(segment.actualFirst));
                    } else {
                        time2.setText("-");
                        date2.setText("");
                    }

                    // Terminal and gate must be non-null because isEmpty() is called on them. Only
                    // both empty clears the field; with terminal "B" and an empty gate, the text
                    // is "B / ".
                    if (segment.firstTerminal.isEmpty() && segment.firstGate.isEmpty()) {
                        terminal.setText("");
                    } else {
                        terminal.setText(segment.firstTerminal + " / " + segment.firstGate);
                    }
                    // Converts the airport's numeric offset to a TimeZone, then formats the
                    // device's current instant in that zone, so the panel shows the local time at
                    // that airport rather than at the user's location.
                    TimeZone timeZone = LightConvertor.numberToTimeZone((float) segment.airport.timeZoneOffset);
                    Date currentTime = GregorianCalendar.getInstance().getTime();
                    TextView currTime = panel.findViewById(R.id.flightLocalTimeText2_2);
                    String local = LightConvertor.formatTime(currentTime, timeZone) + " " + LightConvertor.formatDate(currentTime, timeZone);
                    SpannableString localTime = new SpannableString(local);
                    // The span starts one character past the time text, skipping the separating
                    // space. If the time string has 5 characters, the span covers index 6 to the
                    // end, so only the date part turns black.
                    localTime.setSpan(new ForegroundColorSpan(Color.BLACK), LightConvertor.formatTime(currentTime, timeZone).length() + 1, local.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    currTime.setText(localTime);
                    break;

                case VIA:
                    // The VIA layout has two sub-blocks, flightInfoPanel2 (arrival) and
                    // flightInfoPanel3 (departure), whose children reuse the same IDs. This is why
                    // each lookup is scoped to its block and not to the whole panel.
                    panel = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_info_schedule_flight_route_layout_via, null);
                    TextView via = panel.findViewById(R.id.flightInfoPanelAirport);
                    via.setText(R.string.via_);
                    LinearLayout arrival = panel.findViewById(R.id.flightInfoPanel2);
                    // In this layout the first time view is flightInfoPanel_Time, not
                    // flightInfoPanel1_Time as in the FROM/TO layout.
                    time = arrival.findViewById(R.id.flightInfoPanel_Time);
                    date = arrival.findViewById(R.id.flightInfoPanel_TimeAppendix);
                    time2 = arrival.findViewById(R.id.flightInfoPanel2_Time);
                    date2 = arrival.findViewById(R.id.flightInfoPanel2_TimeAppendix);
                    terminal = arrival.findViewById(R.id.flightInfoPanel_Terminal);

                    if (segment.scheduledFirst != null) {
                        time.setText(LightConvertor.formatTime(segment.scheduledFirst));
                        date.setText(LightConvertor.formatDateUtc(segment.scheduledFirst));
                    } else {
                        time.setText("-");
                        date.setText("");
                    }

                    if (segment.actualFirst != null) {
                        time2.setText(LightConvertor.formatTime(segment.actualFirst));
                        date2.setText(LightConvertor.formatDateUtc(segment.actualFirst));
                    } else {
                        time2.setText("-");
                        date2.setText("");
                    }

                    if (segment.firstTerminal.isEmpty() && segment.firstGate.isEmpty()) {
                        terminal.setText("");
                    } else {
                        terminal.setText(segment.firstTerminal + " / " + segment.firstGate);
                    }

                    // The departure block is filled from the second-leg values: the scheduled and
                    // actual-or-estimated departure, plus the terminal and gate of leg two.
                    LinearLayout departure = panel.findViewById(R.id.flightInfoPanel3);
                    time = departure.findViewById(R.id.flightInfoPanel_Time);
                    time2 = departure.findViewById(R.id.flightInfoPanel2_Time);
                    date = departure.findViewById(R.id.flightInfoPanel_TimeAppendix);
                    date2 = departure.findViewById(R.id.flightInfoPanel2_TimeAppendix);
                    terminal = departure.findViewById(R.id.flightInfoPanel_Terminal);

                    if (segment.scheduledSecond != null) {
                        time.setText(LightConvertor.formatTime(segment.scheduledSecond));
                        date.setText(LightConvertor.formatDateUtc(segment.scheduledSecond));
                    } else {
                        time.setText("-");
                        date.setText("");
                    }

                    if (segment.actualSecond != null) {
                        time2.setText(LightConvertor.formatTime(segment.actualSecond));
                        date2.setText(LightConvertor.formatDateUtc(segment.actualSecond));
                    } else {
                        time2.setText("-");
                        date2.setText("");
                    }

                    if (segment.secondTerminal.isEmpty() && segment.secondGate.isEmpty()) {
                        terminal.setText("");
                    } else {
                        terminal.setText(segment.secondTerminal + " / " + segment.secondGate);
                    }

                    // These variables are reassigned, not redeclared, because all cases of a
                    // switch share one scope and they were declared in the FROM/TO case.
                    timeZone = LightConvertor.numberToTimeZone((float) segment.airport.timeZoneOffset);
                    currentTime = GregorianCalendar.getInstance().getTime();
                    currTime = panel.findViewById(R.id.flightLocalTimeText2_2);
                    local = LightConvertor.formatTime(currentTime, timeZone) + " " + LightConvertor.formatDate(currentTime, timeZone);
                    localTime = new SpannableString(local);
                    localTime.setSpan(new ForegroundColorSpan(Color.BLACK), LightConvertor.formatTime(currentTime, timeZone).length() + 1, local.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    currTime.setText(localTime);
                    break;

                default:
                    break;
            }

            // Each enum value has a case above, so panel is set here. Both layouts must provide
            // flightNamePanel, flightInfoPanelAirportName and flightInfoPanelFlag. The listener
            // captures the final loop variable, so each panel opens its own airport.
            panel.findViewById(R.id.flightNamePanel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionsController.startAirportInfo(getActivity(), segment.airport);
                }
            });

            TextView name = panel.findViewById(R.id.flightInfoPanelAirportName);
            name.setText(segment.airport.getCodeNameStateCountry());
            ImageView logo = panel.findViewById(R.id.flightInfoPanelFlag);
            // The flag is resolved from the airport's logo file name through Router and loaded
            // asynchronously by Universal Image Loader into the ImageView.
            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(segment.airport.logoFilename), logo);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixel values, not dp, so the visual spacing varies with screen
            // density.
            params.setMargins(10, 2, 10, 2);
            main.addView(panel, params);
        }
    }
}
