/*
 * Shows the route tab: departure and arrival airports with flags, scheduled and actual or
 * estimated times, terminal and gate, baggage claim, and the current local time at each airport.
 * bindRouteDetails rebuilds all of it from the host activity's flight, both on creation and on
 * refresh. rootView is set only after the first bind, so onRefresh returns false until then.
 * Tapping either airport name panel opens that airport's info screen.
 */
package com.ik.flightherolib.info.flights;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FlightRouteFragment extends BaseInfoFragment<FlightInfoActivity> implements OnClickListener {

  /**
   * Null until onViewCreated finishes its first bind. onRefresh uses it as the "view exists"
   * check.
   */
  public View rootView;

  public static FlightRouteFragment newInstance() {
    FlightRouteFragment fragment = new FlightRouteFragment();
    fragment.setArguments(R.string.flight_info_fragment_route_title, R.layout.fragment_info_flight_route);
    return fragment;
  }

  @SuppressLint("SimpleDateFormat")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "Route", null);
    // Runs before rootView is assigned, so a refresh arriving during this first bind is refused.
    bindRouteDetails(view);

    rootView = view;
  }

  @Override
  public boolean onRefresh() {
    if (!isAdded() || rootView == null) {
      return false;
    }

    bindRouteDetails(rootView);
    return true;
  }

  /**
   * Returns without touching the views when there is no flight; in that case the airport panels
   * also get no click listeners. A null airport gives an empty name and no flag, while an airport
   * reported empty shows "-" and still loads its flag.
   */
  public final void bindRouteDetails(View view) {
    final FlightItem flightItem = this.getInnerActivity().getInitObject();
    if (flightItem == null) {
      return;
    }

    view.findViewById(R.id.flightNamePanel1).setOnClickListener(this);
    view.findViewById(R.id.flightNamePanel2).setOnClickListener(this);

    TextView nameAirportFrom = (TextView) view.findViewById(R.id.flightInfoPanelAirportFromName);
    TextView nameAirportTo = (TextView) view.findViewById(R.id.flightInfoPanelAirportToName);
    ImageView flagto = (ImageView) view.findViewById(R.id.flightInfoPanelFlagTo);
    ImageView flagFrom = (ImageView) view.findViewById(R.id.flightInfoPanelFlagFrom);

    if (flightItem.airportDep == null) {
      nameAirportFrom.setText("");
      flagFrom.setImageResource(0);
    } else {
      nameAirportFrom.setText(!flightItem.airportDep.isEmpty() ? flightItem.airportDep.getCodeNameStateCountry() : "-");
      ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(flightItem.airportDep.logoFilename), flagFrom);
    }

    if (flightItem.airportArr == null) {
      nameAirportTo.setText("");
      flagto.setImageResource(0);
    } else {
      nameAirportTo.setText(!flightItem.airportArr.isEmpty() ? flightItem.airportArr.getCodeNameStateCountry() : "-");
      ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(flightItem.airportArr.logoFilename), flagto);
    }

    // Data on the departure
    final TextView timesDep = (TextView) view.findViewById(R.id.flightInfoPanel1_1_Text_2);
    final TextView datesDep = (TextView) view.findViewById(R.id.flightInfoPanel1_1_Text_3);
    final TextView timesDepAct = (TextView) view.findViewById(R.id.flightInfoPanel1_2_Text_2);
    final TextView datesDepAct = (TextView) view.findViewById(R.id.flightInfoPanel1_2_Text_3);
    final TextView depTermGate = (TextView) view.findViewById(R.id.flightInfoPanel1_3_Text_2);
    final TextView localTimeDep = (TextView) view.findViewById(R.id.flightLocalTimeText1_2);

    datesDep.setText("");
    timesDep.setText("");
    datesDepAct.setText("");
    timesDepAct.setText("");

    // Set scheduled date and time
    datesDep.setText(LightConvertor.formatDateUtc(flightItem.scheduledDep));
    timesDep.setText(LightConvertor.formatTime(flightItem.scheduledDep));

    // termDep and gateDep must be non-null. If only one is set the other side of the slash stays
    // blank; for example, terminal "2" and an empty gate give "2 / ".
    if (flightItem.termDep.isEmpty() && flightItem.gateDep.isEmpty()) {
      depTermGate.setText("");
    } else {
      depTermGate.setText(flightItem.termDep + " / " + flightItem.gateDep);
    }

    // Set actual or estimated date and time of departure
    if ((flightItem.isActualDep || flightItem.isEstimatedDep) && flightItem.actualDep != null) {
      timesDepAct.setText(LightConvertor.formatTime(flightItem.actualDep));
      datesDepAct.setText(LightConvertor.formatDateUtc(flightItem.actualDep));
    } else {
      timesDepAct.setText("-");
      datesDepAct.setText("");
    }

    // Data on the arrival
    final TextView timesArr = (TextView) view.findViewById(R.id.flightInfoPanel2_1_Text_2);
    final TextView datesArr = (TextView) view.findViewById(R.id.flightInfoPanel2_1_Text_3);
    final TextView timesArrAct = (TextView) view.findViewById(R.id.flightInfoPanel2_2_Text_2);
    final TextView datesArrAct = (TextView) view.findViewById(R.id.flightInfoPanel2_2_Text_3);
    final TextView termGateArr = (TextView) view.findViewById(R.id.flightInfoPanel2_3_Text_2);
    final TextView localTimeArr = (TextView) view.findViewById(R.id.flightLocalTimeText2_2);
    final TextView localBagArr = (TextView) view.findViewById(R.id.flightLocalBagText2_2);

    datesArr.setText("");
    timesArr.setText("");
    datesArrAct.setText("");
    timesArrAct.setText("");
    if (flightItem.termArr.isEmpty() && flightItem.gateArr.isEmpty()) {
      termGateArr.setText("");
    } else {
      termGateArr.setText(flightItem.termArr + " / " + flightItem.gateArr);
    }

    // The baggage value, its label and its icon are shown or hidden together.
    if (!TextUtils.isEmpty(flightItem.baggageClaim)) {
      localBagArr.setText(flightItem.baggageClaim);
      localBagArr.setVisibility(View.VISIBLE);
      view.findViewById(R.id.flightLocalBagText2_1).setVisibility(View.VISIBLE);
      view.findViewById(R.id.flightLocalBagIcon1).setVisibility(View.VISIBLE);
    } else {
      localBagArr.setVisibility(View.GONE);
      view.findViewById(R.id.flightLocalBagText2_1).setVisibility(View.GONE);
      view.findViewById(R.id.flightLocalBagIcon1).setVisibility(View.GONE);
    }

    // Set scheduled date and time
    timesArr.setText(LightConvertor.formatTime(flightItem.scheduledArr));
    datesArr.setText(LightConvertor.formatDateUtc(flightItem.scheduledArr));

    // Set actual or estimated date and time of arrival
    if ((flightItem.isActualArr || flightItem.isEstimatedArr) && flightItem.actualArr != null) {
      timesArrAct.setText(LightConvertor.formatTime(flightItem.actualArr));
      datesArrAct.setText(LightConvertor.formatDateUtc(flightItem.actualArr));
    } else {
      timesArrAct.setText("-");
      datesArrAct.setText("");
    }

    // One instant is read for both airport clocks, so departure and arrival local times are
    // computed from the same moment.
    Date date = GregorianCalendar.getInstance().getTime();

    localTimeDep.setVisibility(View.VISIBLE);

    // Custom or null airports show "unknown". Otherwise the time zone comes from the airport's
    // numeric offset, and the text is "time date". The black span starts right after the time text
    // and covers the space and the date; for a 5-character time it starts at index 5.
    // EXCLUSIVE_INCLUSIVE also colours any text later added at the end.
    if (flightItem.airportDep != null && !flightItem.airportDep.isCustom) {
      TimeZone timeZone = LightConvertor.numberToTimeZone((float) flightItem.airportDep.timeZoneOffset);
      String localTime = LightConvertor.formatTime(date, timeZone) + " " + LightConvertor.formatDate(date, timeZone);
      Spannable depTime = new SpannableString(localTime);
      depTime.setSpan(new ForegroundColorSpan(Color.BLACK), LightConvertor.formatTime(date, timeZone).length(), localTime
              .length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      localTimeDep.setText(depTime);
    } else {
      localTimeDep.setText(R.string.unknown);
    }

    localTimeArr.setVisibility(View.VISIBLE);

    if (flightItem.airportArr != null && !flightItem.airportArr.isCustom) {
      TimeZone timeZone = LightConvertor.numberToTimeZone((float) flightItem.airportArr.timeZoneOffset);
      String localTime = LightConvertor.formatTime(date, timeZone) + " " + LightConvertor.formatDate(date, timeZone);
      Spannable arrTime = new SpannableString(localTime);
      arrTime.setSpan(new ForegroundColorSpan(Color.BLACK), LightConvertor.formatTime(date, timeZone).length(), localTime
              .length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      localTimeArr.setText(arrTime);
    } else {
      localTimeArr.setText(R.string.unknown);
    }

    // Hide the extra Gate & Terminal
    updatePanelVisibility(view, flightItem, true);
    updatePanelVisibility(view, flightItem, false);
  }

  /**
   * Shows a side's terminal/gate row and its separator when either terminal or gate is non-empty
   * and not "-". The text binding above only checks for empty strings, so terminal "-" with an
   * empty gate would be written but then hidden here.
   */
  public final void updatePanelVisibility(View view, FlightItem flightItem, boolean dep) {
    if (dep) {
      final View terminalGate = view.findViewById(R.id.flightInfoPanel1_3);
      final View lineGate = view.findViewById(R.id.flightInfoPanel1_2R);

      if ((!TextUtils.isEmpty(flightItem.termDep) && !flightItem.termDep.equals("-"))
              || (!TextUtils.isEmpty(flightItem.gateDep) && !flightItem.gateDep.equals("-"))) {
        terminalGate.setVisibility(View.VISIBLE);
        lineGate.setVisibility(View.VISIBLE);
      } else {
        terminalGate.setVisibility(View.GONE);
        lineGate.setVisibility(View.GONE);
      }
    } else {
      final View terminalGate = view.findViewById(R.id.flightInfoPanel2_3);
      final View lineGate = view.findViewById(R.id.flightInfoPanel2_2R);

      if ((!TextUtils.isEmpty(flightItem.termArr) && !flightItem.termArr.equals("-"))
              || (!TextUtils.isEmpty(flightItem.gateArr) && !flightItem.gateArr.equals("-"))) {
        terminalGate.setVisibility(View.VISIBLE);
        lineGate.setVisibility(View.VISIBLE);
      } else {
        terminalGate.setVisibility(View.GONE);
        lineGate.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fetches the flight again from the activity. The listeners are only attached when a flight
   * exists, and the chosen airport is passed through as it is, even when it is null.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.flightNamePanel1) {
      ActionsController.startAirportInfo(getActivity(), this.getInnerActivity().getInitObject().airportDep);

    } else if (view.getId() == R.id.flightNamePanel2) {
      ActionsController.startAirportInfo(getActivity(), this.getInnerActivity().getInitObject().airportArr);
    }
  }
}
