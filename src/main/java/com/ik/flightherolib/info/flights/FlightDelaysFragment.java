/*
 * Draws a flight's delay statistics: a delay-rate bar, six outcome bars given as percentages of
 * all observed flights, a star rating and three summary lines. The data comes from the host
 * activity's flightStatistic, and nothing is drawn while it is null. onViewCreated fills the view
 * once and keeps it in rootView. onRefresh then fills the same view again, which is why the chart
 * is cleared before its bars are rebuilt.
 */
package com.ik.flightherolib.info.flights;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.ChartBarView;
import com.ik.flightherolib.views.LinearBarView;

import java.util.ArrayList;
import java.util.List;

public class FlightDelaysFragment extends BaseInfoFragment<FlightInfoActivity> {
	/**
	 * Set only after the first fill. While it is null the view has not been created yet, and
	 * onRefresh reports false.
	 */
	public View rootView;
	public static FlightDelaysFragment newInstance() {
		FlightDelaysFragment fragment = new FlightDelaysFragment();
		fragment.setArguments(R.string.Delays, R.layout.fragment_info_flight_delays);
		return fragment;
	}


	@Override
	public boolean onRefresh() {
		// isAdded guards the getString and getContext calls inside fillStatistics, which need an
		// attached fragment.
		if (isAdded() && rootView != null) {
			fillStatistics(rootView);
			return true;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info",
				"Enter to fragment", "Delays", null);

		fillStatistics(view);
		rootView=view;
	}

	public final void fillStatistics(final View view) {
		FlightItem.FlightStatistic statistic = getInnerActivity().getInitObject().flightStatistic;
		// Returns before touching any view, so a refresh without statistics leaves the previous
		// values on screen.
		if (statistic == null) return;

		LinearBarView linearChart = (LinearBarView) view.findViewById(R.id.chartLinearFlightDelays);
		linearChart.setPercentValueField(statistic.getDelayRate());
		linearChart.setTitlePercent(statistic.getDelayChange());
		linearChart.setTitleText("<font color='#666666'>" + getString(R.string.delays_rate) +
				"</font> <b><font color='#000000'>" + statistic.getDelayRate() + "%"
				+ "</b></font> <font color='#666666'>" + statistic.getTextScore(getInnerActivity()) + "</font>");

		ChartBarView chart = (ChartBarView) view.findViewById(R.id.chartBarFlightDelays);
		// Clears the bars from an earlier fill, since the same chart receives a fresh list on each
		// refresh.
		chart.clear();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView totalFlights = (TextView) view.findViewById(R.id.total_flights);
		totalFlights.setText(Html.fromHtml(getString(R.string.totalf) + " <b>" + statistic.observations + "</b>"));

		ChartBarView.ChartBarColors itemsColors = chart.new ChartBarColors();
		List<ChartBarView.ChartBarItem> items = new ArrayList<>();
		// Each bar is its count over statistic.observations, converted by partsToPersent. The six
		// bars come in a fixed order from on time to diverted, each with its own color.
		items.add(chart.new ChartBarItem(
				getString(R.string.ont),
				LightConvertor.partsToPersent(statistic.ontime, statistic.observations),
				itemsColors.GREEN));
		items.add(chart.new ChartBarItem(
				getString(R.string.late),
				LightConvertor.partsToPersent(statistic.late15, statistic.observations),
				itemsColors.YELLOW));
		items.add(chart.new ChartBarItem(
				getString(R.string.very_late),
				LightConvertor.partsToPersent(statistic.late30, statistic.observations),
				itemsColors.ORANGE));
		items.add(chart.new ChartBarItem(
				getString(R.string.excessive),
				LightConvertor.partsToPersent(statistic.late45, statistic.observations),
				itemsColors.ORANGE_DARK));
		items.add(chart.new ChartBarItem(
				getString(R.string.canceled),
				LightConvertor.partsToPersent(statistic.cancelled, statistic.observations),
				itemsColors.RED));
		items.add(chart.new ChartBarItem(
				getString(R.string.devirted),
				LightConvertor.partsToPersent(statistic.diverted, statistic.observations),
				itemsColors.PURPLE));
		chart.setChartBarItemList(items);
		chart.initChart();

		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.overall_performance_rating);
		// The progress drawable is cast to a layered drawable. In a RatingBar, layer 2 is the
		// filled part and is tinted deep sky blue. Layers 1 and 0, the partial and empty parts,
		// both get bg_rote.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(ContextCompat.getColor(getContext(), R.color.deep_sky_blue), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(ContextCompat.getColor(getContext(), R.color.bg_rote), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(ContextCompat.getColor(getContext(), R.color.bg_rote), PorterDuff.Mode.SRC_ATOP);
		ratingBar.setRating((float) statistic.allStars);

		TextView textView = (TextView) view.findViewById(R.id.overall_performance_rating_val);
		// The float cast makes a whole rating show with a decimal; for example, 4 shows as 4.0.
		textView.setText(Html.fromHtml("<b>" + (float) statistic.allStars + "</b>"));

		TextView betterThan = (TextView) view.findViewById(R.id.better_than);
		// The two cumulative shares are averaged and then scaled by 100 below. For example, 0.8
		// and 0.6 average to 0.7 and show as 70%.
		float betterThanPercent = (float) ((statistic.allDelayCumulative + statistic.allOntimeCumulative) / 2d);
		betterThan.setText(Html.fromHtml(getString(R.string.delays_better_than) +
				" <font color='#000000'><b>" +
				Math.round(betterThanPercent * 100) + "% " +
				LocaleController.getLocalePercentFlight().toLowerCase(LocaleController.getLocale()) + "</b></font>"));

		TextView averageDelay = (TextView) view.findViewById(R.id.average_delay);
		// delayMean and delayMax are rounded to whole minutes, so a mean of 12.6 shows as 13 min.
		averageDelay.setText(Html.fromHtml(getString(R.string.delays_average_delay) +
				" <font color='#000000'><b>" + Math.round(statistic.delayMean) + " min.</b></font>"));

		TextView maxDelay = (TextView) view.findViewById(R.id.max_delay);
		maxDelay.setText(Html.fromHtml(getString(R.string.delays_max_delay) +
				" <font color='#000000'><b>" + Math.round(statistic.delayMax) + " min.</b></font>"));


	}
}
