/*
 * Shows an airport's delay statistics: a linear bar with the normalized score, and a bar chart of
 * on-time, delayed and cancelled shares. onViewCreated warns when offline, draws both charts from
 * the host activity's init object and hooks up pull-to-refresh. It also keeps the view in
 * delaysView so that onRefresh can redraw from the current data. The refresh itself is forwarded
 * to the activity's onRefreshStarted.
 */
package com.ik.flightherolib.info.airports;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.views.ChartBarView;
import com.ik.flightherolib.views.LinearBarView;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.List;

public class AirportDelaysFragment extends BaseInformationFragment<AirportInformationActivity> implements PullToRefreshAttacher.OnRefreshListener {
    public View delaysView;

    public static AirportDelaysFragment newInstance() {
        AirportDelaysFragment fragment = new AirportDelaysFragment();
        fragment.setArguments(R.layout.fragment_info_airport_delays);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment", "Delays", null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Being offline only shows a toast; drawing continues, because the data comes from the
        // airport object already held by the activity.
        if(!WebData.isNetworkAvailable()){
            Toast.makeText(FlightHero.getInstance(),R.string.inet_off,Toast.LENGTH_LONG).show();
        }
        loadDelays(view);
        initPtr(view);
        // Stored last, so onRefresh returns false until the first full setup has finished.
        delaysView = view;
    }

    public final void loadDelays(View view) {
        DelayIndexes delayIndexes = getInnerActivity().getInitObject().delays;
        // Without delay data nothing is drawn and the chart views keep their layout defaults.
        if (delayIndexes == null)
            return;

        final LinearBarView linearBarView = (LinearBarView) view.findViewById(R.id.chartLinearChartAiroportDelays);
        linearBarView.setFractionalValueField(delayIndexes.normalizedScore);
        String topField = "" + delayIndexes.delta;
        // When flights is positive, the bottom line holds the delays label, the score wrapped in
        // <b> tags and the activity's text rating. For example, score 2 gives "<Delays>: <b>2</b>
        // <rating>". With zero or negative flights it falls back to the unavailable message.
        String bottomField = delayIndexes.flights  > 0 ? getString(R.string.Delays) +": <b>" + delayIndexes.normalizedScore + "</b> " + delayIndexes.getTextScore(getInnerActivity()) : getString(R.string.delay_unavailable);
        linearBarView.setTitlePercent(topField);
        linearBarView.setTitleText(bottomField);

        final ChartBarView chartBarView = (ChartBarView) view.findViewById(R.id.chartBarAiroportDelays);
        // Cleared first because loadDelays runs again on every refresh against the same chart
        // view.
        chartBarView.clear();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The title joins the observed-delays label, the flight count, and the start and end times
        // separated by a dash, and is pinned to the parent's left edge.
        chartBarView.setChartBarTitle(
                new StringBuffer(getString(R.string.delays_observed)).append(": ").append(delayIndexes.flights).
                        append(", ").append(delayIndexes.getHHMMstartDate()).append("-").append(delayIndexes.getHHMMendDate())
                        .toString(), layoutParams);

        ChartBarView.ChartBarColors colors = chartBarView.new ChartBarColors();


        // Five bars in a fixed order, each count turned into a share of the total observations by
        // partsToPersent, coloured from green for on time to red for cancelled.
        List<ChartBarView.ChartBarItem> list = new ArrayList<>();
        list.add(chartBarView.new ChartBarItem(getString(R.string.ont), LightConvertor
                .partsToPersent(delayIndexes.onTime, delayIndexes.observations),
                colors.GREEN));
        list.add(chartBarView.new ChartBarItem(getString(R.string.late), LightConvertor
                .partsToPersent(delayIndexes.delayed15, delayIndexes.observations),
                colors.YELLOW));
        list.add(chartBarView.new ChartBarItem(getString(R.string.very_late), LightConvertor
                .partsToPersent(delayIndexes.delayed30, delayIndexes.observations),
                colors.ORANGE));
        list.add(chartBarView.new ChartBarItem(getString(R.string.excessive), LightConvertor
                .partsToPersent(delayIndexes.delayed45, delayIndexes.observations),
                colors.ORANGE_DARK));
        list.add(chartBarView.new ChartBarItem(getString(R.string.canceled), LightConvertor
                .partsToPersent(delayIndexes.canceled, delayIndexes.observations),
                colors.RED));
        chartBarView.setChartBarItemList(list);
        chartBarView.initChart();
    }

    public void initPtr(View contentView) {
        PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ptr_layout);

        // Uses the activity's shared attacher with this fragment as listener, so a pull gesture
        // reaches onRefreshStarted below.
        mPullToRefreshLayout.setPullToRefreshAttacher(getInnerActivity().getPullToRefreshAttacher(), this);
    }


    @Override
    public void onRefreshStarted(View view) {
        // The activity owns the actual refresh; the fragment only passes the event on.
        getInnerActivity().onRefreshStarted(view);
    }

    @Override
    public boolean onRefresh() {
        // Returns false when the fragment is detached or its view was never set up; otherwise it
        // redraws from the current init object.
        if (!isAdded() || delaysView == null)
            return false;
        loadDelays(delaysView);
        return true;
    }
}
