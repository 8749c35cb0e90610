/*
 * Shows monthly weather averages for a location passed in the intent as a LatLng, as four
 * swipeable line charts. onCreate reads the unit settings and starts a background task that fills
 * the shared monthStatistics field from WebDataWorldWeather. When the task finishes, it attaches
 * the pager adapter, whose instantiateItem builds each page's chart from that list through the
 * build methods. A SettingsEvent reloads the units, restarts the fetch and notifies the pager.
 * Each builder returns ChartLineObj series, each holding a colour, twelve values and a label.
 */
package com.ik.flightherolib.info.airports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.AnalyticsHelper;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.WeatherStatistic;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.LineChart;
import com.ik.flightherolib.views.LineChartFloatAxis;
import com.ik.flightherolib.webdata.WebDataWorldWeather;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class WeatherStatisticsActivity extends BaseFragmentActivity {

    /**
     * Has no adapter until the first fetch completes, so no page is built before data exists.
     */
    public ViewPager viewPager;

    public WeatherPagerAdapter pagerAdapter;
    /**
     * Written on the background thread and read by every chart builder. Builders copy it into
     * twelve-slot arrays by list position, so it may hold at most twelve months; a shorter list
     * leaves the trailing slots at zero.
     */
    public List<WeatherStatistic.Month> monthStatistics;
    public AirportItem airportItem;
    public ProgressBar progressBar;
    /**
     * The fetch in flight, if any. Every restart cancels it and replaces it, so at most one task
     * from this activity is referenced at a time.
     */
    public AsyncTask<Void, Void, Void> loadTask;

    /**
     * Unit index 0 counts as the default and selects the Fahrenheit fields and the float-axis
     * rainfall charts in instantiateItem.
     */
    public int defaultTemperatureUnit = 0;
    public int defaultPrecipUnit = 0;
    /**
     * Indexes from SettingsDataHelper, refreshed by loadUnitSettings; precipUnit also indexes the
     * precipMM string array.
     */
    public int temperatureUnit;
    public int precipUnit;
    public String precipUnitLabel;
    public int margin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info_airport_weather_statistics);
        // Registration lets onSettingsChanged receive SettingsEvent; onDestroy unregisters to
        // match.
        BusProvider.register(this);

        setTitle(R.string.airport_info_fragment_weather_monthly_avg_title);

        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);
        airportItem = new AirportItem();
        // Only the point is filled in from the "LatLng" extra, and this item is what the fetch
        // receives.
        airportItem.point = (LatLng) getIntent().getParcelableExtra("LatLng");

        // Units must be set before any page or title is built, since the adapter reads them
        // directly.
        loadUnitSettings();

        AnalyticsHelper.getAnalyticsEngine()
                .sendEventInfo("transition from airport info", "Enter to fragment", "Weather statistic", null);

        // Created here but attached only in onPostExecute, after monthStatistics has been
        // assigned.
        this.pagerAdapter = new WeatherPagerAdapter();
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadWeatherStatistic().execute();
        // Read after execute is called, but onPostExecute runs later on the main thread, so the
        // margin is set before any page uses it.
        margin = getResources().getDimensionPixelOffset(R.dimen.general_margin);
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps the task from touching views once the activity is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event){
        this.loadUnitSettings();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadWeatherStatistic().execute();

        // getItemPosition is not overridden, so already-built pages stay as they are; the
        // setAdapter call in the restarted task's onPostExecute is what rebuilds them with the new
        // units.
        pagerAdapter.notifyDataSetChanged();
    }

    public final void loadUnitSettings(){
        this.temperatureUnit = SettingsDataHelper.getData("Temperature");
        this.precipUnit = SettingsDataHelper.getData("Precip");
        // precipUnit must be a valid index into precipMM, or this line throws.
        this.precipUnitLabel = getResources().getStringArray(R.array.precipMM)[this.precipUnit];
    }

    /**
     * Shows the indeterminate progress bar, loads monthStatistics off the main thread, then
     * attaches the adapter and hides the bar.
     */
    public class LoadWeatherStatistic extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        @Override
        public Void doInBackground(Void... params) {
            monthStatistics = WebDataWorldWeather.findWeatherStatistic(airportItem);
            return null;
        }

        @Override
        public void onPostExecute(Void o) {
            // Setting the adapter makes the ViewPager create the current page and its neighbours,
            // and each of them reads monthStatistics.
            viewPager.setAdapter(pagerAdapter);
            progressBar.setVisibility(View.GONE);
            loadTask.cancel(true);
            // Clearing the field means the next restart finds no task to cancel.
            loadTask = null;
        }
    }

    public class WeatherPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LineChart chart = null;
            // Page order: 0 temperature, 1 daily rainfall, 2 monthly rainfall, 3 dry and snow
            // days. getPageTitle uses the same order.
            switch (position) {
                case 0:
                    // At the default unit, the Fahrenheit series are shown with 15 as the third
                    // argument; otherwise the Celsius series are shown with 10.
                    if (temperatureUnit == defaultTemperatureUnit) {
                        chart = new LineChart(getBaseContext(), buildImperialTemperatureCharts(monthStatistics), 15);
                    } else {
                        chart = new LineChart(getBaseContext(), buildMetricTemperatureCharts(monthStatistics), 10);
                    }
                    break;
                case 1:
                    // At the default precip unit, LineChartFloatAxis is used with a fractional
                    // argument (0.01f here, 0.5f on page 2); other units use the integer
                    // LineChart.
                    if (precipUnit == defaultPrecipUnit) {
                        chart = new LineChartFloatAxis(getBaseContext(), buildDailyRainfallChart(monthStatistics), 0.01f);
                    } else {
                        chart = new LineChart(getBaseContext(), buildDailyRainfallChart(monthStatistics), 1);
                    }
                    break;
                case 2:
                    if (precipUnit == defaultPrecipUnit) {
                        chart = new LineChartFloatAxis(getBaseContext(), buildRainfallChart(monthStatistics), 0.5f);
                    } else {
                        chart = new LineChart(getBaseContext(), buildRainfallChart(monthStatistics));
                    }
                    break;
                case 3:
                    chart = new LineChart(getBaseContext(), buildDryAndSnowDays(monthStatistics));
                    break;
            }

            // Each page is its chart wrapped in a ScrollView. That ScrollView is the key object
            // returned to the pager and later matched by isViewFromObject and destroyItem.
            ScrollView scrollView = new ScrollView(WeatherStatisticsActivity.this);
            scrollView.setBackgroundResource(R.drawable.dash_whiteplate);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Side and bottom margins only; the top edge gets none.
            params.setMargins(margin, 0, margin, margin);
            scrollView.setLayoutParams(params);

            scrollView.addView(chart);
            container.addView(scrollView);
            return scrollView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ScrollView) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.monthly_avg_temperature) + " ("
                            + getResources().getStringArray(R.array.temperature)[temperatureUnit] + ")";
                case 1:
                    return getString(R.string.monthly_avg_daily_rainfall) + " (" + precipUnitLabel + ")";
                case 2:
                    return getString(R.string.monthly_avg_rainfall) + " (" + precipUnitLabel + ")";
                case 3:
                    return getString(R.string.monthly_avg_weather);
                default:
                    // Not reached by the pager, because getCount limits positions to 0 through 3.
                    return "";
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Builds four series in a fixed order and colour: average minimum, average maximum, absolute
     * minimum and absolute maximum. The imperial builder mirrors this using the _F fields, so a
     * given line keeps its colour across units.
     */
    public final List<ChartLineObj> buildMetricTemperatureCharts(List<WeatherStatistic.Month> monthStatistics) {
        List<ChartLineObj> objects = new ArrayList<ChartLineObj>();

        float[] values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).avgMinTemp;
        }
        objects.add(new ChartLineObj("#6ad6f3", values, getString(R.string.monthly_avg_min)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).avgMaxTemp;
        }
        objects.add(new ChartLineObj("#eca94a", values, getString(R.string.monthly_avg_max)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).absMinTemp;
        }
        objects.add(new ChartLineObj("#286cae", values, getString(R.string.monthly_avg_abs_min)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).absMaxTemp;
        }
        objects.add(new ChartLineObj("#ec5454", values, getString(R.string.monthly_avg_abs_max)));

        return objects;
    }

    /**
     * Same four series as the metric builder, read from the Fahrenheit fields.
     */
    public final List<ChartLineObj> buildImperialTemperatureCharts(List<WeatherStatistic.Month> monthStatistics) {
        List<ChartLineObj> objects = new ArrayList<ChartLineObj>();

        float[] values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).avgMinTemp_F;
        }
        objects.add(new ChartLineObj("#6ad6f3", values, getString(R.string.monthly_avg_min)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).avgMaxTemp_F;
        }
        objects.add(new ChartLineObj("#eca94a", values, getString(R.string.monthly_avg_max)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).absMinTemp_F;
        }
        objects.add(new ChartLineObj("#286cae", values, getString(R.string.monthly_avg_abs_min)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).absMaxTemp_F;
        }
        objects.add(new ChartLineObj("#ec5454", values, getString(R.string.monthly_avg_abs_max)));

        return objects;
    }

    public final List<ChartLineObj> buildDailyRainfallChart(List<WeatherStatistic.Month> monthStatistics) {
        List<ChartLineObj> objects = new ArrayList<ChartLineObj>();
        float[] values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            // The stored value is converted for precipUnit through LightConvertor, instead of a
            // per-unit field being picked as the temperature builders do.
            values[i] = (float) LightConvertor.getPrecipMM(monthStatistics.get(i).avgDailyRainfall, precipUnit);
        }
        objects.add(new ChartLineObj("#6bbe79", values, getString(R.string.monthly_avg_daily_rainfall)));
        return objects;
    }

    public final List<ChartLineObj> buildRainfallChart(List<WeatherStatistic.Month> monthStatistics) {
        List<ChartLineObj> objects = new ArrayList<ChartLineObj>();
        float[] values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = (float) LightConvertor.getPrecipMM(monthStatistics.get(i).avgMonthlyRainfall, precipUnit);
        }
        // Only the monthly total is truncated to two decimals; the daily series is passed through
        // as converted.
        objects.add(new ChartLineObj("#6bbe79", roundToHundredths(values), getString(R.string.monthly_avg_rainfall)));
        return objects;
    }

    /**
     * Two series, dry days and snow days, shown as stored with no unit conversion.
     */
    public final List<ChartLineObj> buildDryAndSnowDays(List<WeatherStatistic.Month> monthStatistics) {
        List<ChartLineObj> objects = new ArrayList<ChartLineObj>();
        float[] values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).avgDryDays;
        }
        objects.add(new ChartLineObj("#ddb744", values, getResources().getString(R.string.monthly_avg_dry_days)));

        values = new float[12];
        for (int i = 0; i < monthStatistics.size(); i++) {
            values[i] = monthStatistics.get(i).avgSnowDays;
        }
        objects.add(new ChartLineObj("#859599", values, getResources().getString(R.string.monthly_avg_snow_days)));
        return objects;
    }

    /**
     * Truncates toward zero rather than rounding, through the int cast. For example, 12.349
     * becomes 1234.9, then 1234, then 12.34, and -1.239 becomes -123.9, then -123, then -1.23. A
     * new array is returned and the input is left unchanged.
     */
    public final float[] roundToHundredths(float[] floats) {
        float[] result = new float[floats.length];
        for (int i = 0; i < floats.length; i++) {
            result[i] =  (int) (floats[i] * 100) / 100f;
        }
        return result;
    }

    /**
     * One chart line: a hex colour string, per-month values and a label. The values array is
     * stored as given, not copied.
     */
    public class ChartLineObj {

        public String colorHex;
        public float[] chartValues;
        public String name;

        public ChartLineObj(String colorHex, float[] chartValues, String name) {
            this.colorHex = colorHex;
            this.chartValues = chartValues;
            this.name = name;
        }
    }
}
