/*
 * Shows an airport's weather forecast: a background task fills airport.weatherList, then
 * setupWeatherView reads the unit settings and builds a four-page pager (morning, afternoon,
 * evening, overnight) for the first day. After the next layout pass, populateWeatherList adds one
 * row for each later day. On phones a tapped row expands in place with its own tabs and swipe
 * handling. On tablets it opens a dialog pager instead. The render methods share the fields
 * selectedIndex, selectedTabletIndex, dateLabel, expandedView and the unit ids and labels, so
 * these must be set before any page or row is drawn.
 */
package com.ik.flightherolib.info.airports;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataWorldWeather;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment hosted by AirportInformationActivity. It joins the event bus in onCreate and leaves it
 * in onDestroy. Data is reloaded by pull-to-refresh through onRefreshStarted, and views are
 * rebuilt from the loaded data by onRefresh or by a settings event.
 */
@SuppressLint("SimpleDateFormat")
public class AirportWeatherFragment extends
        BaseInformationFragment<AirportInformationActivity> implements
        PullToRefreshAttacher.OnRefreshListener {

    /**
     * Captured in onCreate from the host activity; onConfigurationChanged uses it to add a fresh
     * instance of this fragment.
     */
    public FragmentManager fragmentManager;
    /**
     * Set in onViewCreated from the host's init object. LoadWeather fills its weatherList, whose
     * index 0 feeds the top pager and whose indexes 1 and up become the day rows.
     */
    public AirportItem airport;
    /**
     * The phone row currently expanded, or null when none is. Its tag is the day index n given in
     * populateWeatherList, and its details view's tag is the active tab number 1..4.
     */
    public View expandedView;
    public ViewPager weatherPager;
    /**
     * Day index used by pager pages and, on tablets, for sun and moon times. It is 0 except while
     * the tablet dialog is open.
     */
    public int selectedTabletIndex = 0;
    /**
     * Day index for sun and moon times on phones and for the details drawn by resetTabs. A tapped
     * row sets it; instantiateItem sets it to 0 while building a page and then puts the old value
     * back.
     */
    public int selectedIndex = 0;
    /**
     * The fetch in flight, or null. cancelLoadTask cancels it and clears the field, so a second
     * call does nothing.
     */
    public AsyncTask<Void, Void, Void> loadTask;

    /**
     * The five unit ids are read in setupWeatherView. Each one indexes a resource string array for
     * its label and is passed to the LightConvertor conversions.
     */
    public int temperatureUnit; // data Id
    public int speedUnit; // data Id
    public int altitudeUnit; // data ID
    public int pressureUnit; // data ID
    public int precipUnit; // data ID
    /**
     * Labels are appended after the numbers, and the colour spans end at the string length minus
     * the label length. With an empty label the span covers the whole string.
     */
    public String temperatureUnitLabel = "";
    public String speedUnitLabel = "";
    public String pressureUnitLabel = "";
    public String precipUnitLabel = "";
    public View rootView;
    /**
     * Shared by the pager touch listener, the row swipe listener and setPrimaryItem. Each resets
     * them to 0 after a gesture, so a stale start point never carries into the next one.
     */
    public float touchStartX = 0, touchStartY = 0;
    /**
     * Pixel size of the small daily temperature text. resetTabs applies it to the tabs that are
     * not selected.
     */
    public int dailyTempTextSize;
    public WeatherPagerAdapter pagerAdapter;
    /**
     * Formatted date that showTimeOfDayBlock writes into a page header. Every code path that
     * builds pages sets it first for the day those pages show.
     */
    public String dateLabel = "";
    /**
     * Tablet-only dialog created for each tapped row.
     */
    public WeatherDilog weatherDialog;

    /**
     * Passes the layout resource id to the base class's setArguments overload. The same factory is
     * used again when the orientation changes.
     */
    public static AirportWeatherFragment newInstance() {
        AirportWeatherFragment f = new AirportWeatherFragment();
        f.setArguments(R.layout.fragment_info_airport_weather);
        return f;
    }

    /**
     * Connects the layout's pull-to-refresh view to the host activity's attacher, with this
     * fragment as listener, so a user pull reaches onRefreshStarted.
     */
    public void initPtr(View root) {
        PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) root
                .findViewById(R.id.ptr_layout);

        // Give the PullToRefreshLayout the ActionBarPullToRefresh library's
        // PullToRefreshAttacher, and supply the callback to be used when the
        // user
        // initiates a refresh
        mPullToRefreshLayout.setPullToRefreshAttacher(getInnerActivity()
                .getPullToRefreshAttacher(), this);
    }

    /**
     * Order matters here: airport and rootView must be set before onRefreshStarted. LoadWeather
     * reads airport, and setupWeatherView, run when the load finishes, reads rootView.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        airport = getInnerActivity().getInitObject();
        dailyTempTextSize = getResources().getDimensionPixelSize(
                R.dimen.weather_dailytemp_textsize_small);
        rootView = view;
        SettingsDataHelper.getData("Language");

        initPtr(view);

        // Starts the first fetch right away; the view argument is not used by onRefreshStarted.
        onRefreshStarted(null);
    }

    /**
     * Sends an analytics event each time the fragment attaches to a context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo(
                "transition from airport info", "Enter to fragment", "Weather",
                null);
    }

    /**
     * On a landscape or portrait change, once airport is loaded, a back press removes the current
     * screen. A new instance is then added to the back stack, so the layout is inflated again for
     * the new orientation. If airport is still null, meaning onViewCreated has not run, nothing is
     * done.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                && airport != null && fragmentManager != null) {
            getActivity().onBackPressed();

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.add(R.id.fragment_info_content, newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Registering here, before the view exists, lets onSettingsChanged arrive at any later point
     * in the lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);

        fragmentManager = getActivity().getSupportFragmentManager();
    }

    /**
     * Unregisters from the bus and cancels the fetch, so neither a settings event nor a finished
     * load reaches this fragment after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        cancelLoadTask();
    }

    /**
     * cancel(true) may interrupt the background thread. A cancelled AsyncTask calls onCancelled
     * instead of onPostExecute, so the 500 ms rebuild is never scheduled.
     */
    public final void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Rebuilds the views from data already in airport without fetching again. It returns false,
     * doing nothing, when the fragment is detached or has no view yet.
     */
    @Override
    public boolean onRefresh() {
        if (isAdded() && rootView != null) {
            setupWeatherView();
            return true;
        }
        return false;
    }

    /**
     * Any running fetch is cancelled before a new one starts, so only the latest task can finish
     * and rebuild the views.
     */
    @Override
    public void onRefreshStarted(View view) {
        cancelLoadTask();
        loadTask = new LoadWeather();
        loadTask.execute();
    }

    /**
     * Fired by the bus when settings change. Rebuilding rereads the unit ids and labels, so values
     * and labels follow the new units.
     */
    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        setupWeatherView();
    }

    /**
     * Builds the screen from airport.weatherList. With an empty list it shows the not-available
     * block. Otherwise it reads the units, attaches a new pager adapter, wires the tabs and
     * schedules populateWeatherList after the next layout. The unit reads come before the adapter
     * because instantiateItem draws with those fields.
     */
    public final void setupWeatherView() {
        ((ImageButton) rootView.findViewById(R.id.monthly_avg_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                WeatherStatisticsActivity.class);
                        intent.putExtra(
                                "LatLng",
                                getInnerActivity().getInitObject().point);
                        startActivity(intent);
                    }
                });
        // With no forecast data the main block is hidden and the not-available block shown. The
        // toast about the connection appears only when WebData reports no network.
        if (airport.weatherList.size() == 0) {
            rootView.findViewById(R.id.AirportIPM1).setVisibility(View.GONE);
            rootView.findViewById(R.id.AirportIPMNotA).setVisibility(
                    View.VISIBLE);
            if (!WebData.isNetworkAvailable()) {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            rootView.findViewById(R.id.AirportIPMNotA).setVisibility(View.GONE);

            temperatureUnit = SettingsDataHelper.getData("Temperature");
            speedUnit = SettingsDataHelper.getData("Speed");
            altitudeUnit = SettingsDataHelper.getData("Altitude");
            pressureUnit = SettingsDataHelper.getData("Pressure");
            precipUnit = SettingsDataHelper.getData("Precip");

            // Each unit id indexes its string array directly; an id past the end of an array
            // throws ArrayIndexOutOfBoundsException.
            temperatureUnitLabel = getResources().getStringArray(R.array.temperature)[temperatureUnit];
            speedUnitLabel = getResources().getStringArray(
                    R.array.speed_weather)[speedUnit];
            String altitudeUnitLabel = getResources().getStringArray(
                    R.array.altitude)[altitudeUnit];
            pressureUnitLabel = getResources().getStringArray(R.array.pressure)[pressureUnit];
            precipUnitLabel = getResources().getStringArray(R.array.precipMM)[precipUnit];
            weatherPager = (ViewPager) rootView
                    .findViewById(R.id.IPMWeather_ViewPager);
            // A new adapter is made on every rebuild, and the pager opens on page 1, the afternoon
            // slot, as the tablet dialog also does.
            pagerAdapter = new WeatherPagerAdapter();
            weatherPager.setAdapter(pagerAdapter);
            weatherPager.setCurrentItem(1);
            // While a finger is down on the pager, the outer ScrollView gets a listener that
            // consumes every touch, so horizontal swipes do not scroll the page. On up or cancel
            // the block is lifted only if the finger moved vertically more than the shift. Example
            // on a phone: down at y=100, up at y=145, and 100+40 < 145, so the block is removed.
            // Returning false leaves the event to the pager itself.
            weatherPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ScrollView) rootView
                                .findViewById(R.id.AirportIPMrelativeLayoutAlt1SV))
                                .setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v,
                                                           MotionEvent event) {
                                        return true;
                                    }
                                });
                        touchStartY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {

                        int shift = FlightHero.isDeviceTablet() ? 150 : 40;

                        if (touchStartY + shift < event.getY()
                                || touchStartY - shift > event.getY()) {
                            ((ScrollView) rootView
                                    .findViewById(R.id.AirportIPMrelativeLayoutAlt1SV))
                                    .setOnTouchListener(null);
                        }
                        touchStartY = 0;
                    }

                    return false;
                }
            });

            // Each tab selects itself and moves the pager to its page.
            View.OnClickListener onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(v, true);
                }
            };
            rootView.findViewById(R.id.IPMWeather_tabsRL1).setOnClickListener(
                    onclick);
            rootView.findViewById(R.id.IPMWeather_tabsRL2).setOnClickListener(
                    onclick);
            rootView.findViewById(R.id.IPMWeather_tabsRL3).setOnClickListener(
                    onclick);
            rootView.findViewById(R.id.IPMWeather_tabsRL4).setOnClickListener(
                    onclick);

            rootView.findViewById(R.id.AirportIPM1).setVisibility(View.VISIBLE);

            // The one-shot listener removes itself first, using the API 16 method name where
            // available, and then builds the day rows. So populateWeatherList runs once per
            // setupWeatherView call, after the views have been laid out.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                rootView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                            populateWeatherList();
                        }
                    });
        }
    }

    /**
     * The fetch runs in three steps. Before it starts, the host's load indicator is started, keyed
     * by this class. In the background the forecast is fetched for airport. After it finishes, a
     * rebuild is posted with a 500 ms delay.
     */
    public class LoadWeather extends AsyncTask<Void, Void, Void> {

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getInnerActivity() != null) {
                getInnerActivity().startLoadIndicator(
                        AirportWeatherFragment.class);
            }
        }

        @Override
        public Void doInBackground(Void... arg0) {
            // Runs off the main thread. The result is read back through airport.weatherList, which
            // setupWeatherView reads later on the main thread.
            WebDataWorldWeather.findWeather(airport);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The Handler is created in onPostExecute, on the main thread, so the delayed rebuild
            // also runs there. It is skipped, indicator stop included, once getInnerActivity
            // returns null.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getInnerActivity() != null) {
                        setupWeatherView();
                        getInnerActivity().stopLoadIndicator(
                                AirportWeatherFragment.class);

                    }
                }
            }, 500);

        }

    }

    /**
     * v must be one of the four tabs; its parent is searched for all four. Every tab is reset to
     * the normal background and its normal icon, then v gets the active background and icon. When
     * setPage is true the pager also moves to page 0..3. setPrimaryItem passes false because the
     * pager has already moved.
     */
    public final void selectTab(View v, boolean setPage) {
        View view = ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL1);
        view.setBackgroundResource(R.drawable.weather_tab_normal);
        view.findViewById(R.id.IPMWeather_tabsIV)
                .setBackgroundResource(R.drawable.weather_iconmorning_normal);

        view = ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL2);
        view.setBackgroundResource(R.drawable.weather_tab_normal);
        view.findViewById(R.id.IPMWeather_tabsIV)
                .setBackgroundResource(R.drawable.weather_iconafternoon_normal);

        view = ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL3);
        view.setBackgroundResource(R.drawable.weather_tab_normal);
        view.findViewById(R.id.IPMWeather_tabsIV)
                .setBackgroundResource(R.drawable.weather_iconevening_normal);

        view = ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL4);
        view.setBackgroundResource(R.drawable.weather_tab_normal);
        view.findViewById(R.id.IPMWeather_tabsIV)
                .setBackgroundResource(R.drawable.weather_iconovernight_normal);

        v.setBackgroundResource(R.drawable.weather_tab_active);
        if (v.getId() == R.id.IPMWeather_tabsRL1) {
            if (setPage) {
                weatherPager.setCurrentItem(0);
            }
            v.findViewById(R.id.IPMWeather_tabsIV)
                    .setBackgroundResource(R.drawable.weather_iconmorning_active);
        } else if (v.getId() == R.id.IPMWeather_tabsRL2) {
            if (setPage) {
                weatherPager.setCurrentItem(1);
            }
            v.findViewById(R.id.IPMWeather_tabsIV)
                    .setBackgroundResource(R.drawable.weather_iconafternoon_active);
        } else if (v.getId() == R.id.IPMWeather_tabsRL3) {
            if (setPage) {
                weatherPager.setCurrentItem(2);
            }
            v.findViewById(R.id.IPMWeather_tabsIV)
                    .setBackgroundResource(R.drawable.weather_iconevening_active);
        } else if (v.getId() == R.id.IPMWeather_tabsRL4) {
            if (setPage) {
                weatherPager.setCurrentItem(3);
            }

            v.findViewById(R.id.IPMWeather_tabsIV)
                    .setBackgroundResource(R.drawable.weather_iconovernight_active);
        }
    }

    /**
     * Always four pages, and page position equals the time-of-day index 0..3. Each page draws slot
     * position of weatherList[selectedTabletIndex]. The top pager and the tablet dialog each use
     * their own instance.
     */
    public class WeatherPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Checked case by case, every setPrimaryItem call ends with the scroll block removed,
         * touchStartY reset to 0 and this flag true.
         */
        public boolean scrollPending = true;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container below and returned as
            // the page key.
            RelativeLayout view = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.weather_block, container, false);
            // Stays 0 only for a position outside 0..3, which getCount never produces.
            int imgId = 0;

            switch (position) {
                case 0:
                    imgId = R.drawable.weather_iconmorning_normal;
                    break;
                case 1:
                    imgId = R.drawable.weather_iconafternoon_normal;
                    break;
                case 2:
                    imgId = R.drawable.weather_iconevening_normal;
                    break;
                case 3:
                    imgId = R.drawable.weather_iconovernight_normal;
                    break;
            }

            // The pages always use selectedTabletIndex. selectedIndex is reset while the page is
            // built so that sunrise and moon data on a phone also come from the first day, and is
            // restored afterwards.
            int previousSelectedIndex = selectedIndex;
            selectedIndex = 0;
            // get throws on an empty list, but setupWeatherView only creates this adapter when the
            // list is not empty. dateLabel is recomputed because the page header shows it.
            Date date = airport.weatherList.get(selectedTabletIndex).date;
            if (date != null) {
                dateLabel = LightConvertor.fistLetterUpperCase(DateFormat.getDateInstance(
                        DateFormat.FULL).format(date));
            } else {
                dateLabel = "";
            }
            // false selects the single-slot header layout, which also fills the feels-like line.
            showWeatherDetails(airport.weatherList.get(selectedTabletIndex),
                    view, imgId, position, false);
            selectedIndex = previousSelectedIndex;

            container.addView(view);
            return view;
        }

        /**
         * The ViewPager calls this whenever a page becomes current. The tab matching the page is
         * highlighted without moving the pager again (page 0 maps to tab 1 through
         * tabIdForIndex(position + 1)). The container's parent must hold the tabs, which for the
         * dialog is the dialog's own layout.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);

            if (scrollPending) {
                scrollPending = false;
            }
            View tabView = ((View) container.getParent())
                    .findViewById(tabIdForIndex(position + 1));
            selectTab(tabView, false);

            if (!scrollPending) {
                rootView.findViewById(R.id.AirportIPMrelativeLayoutAlt1SV)
                        .setOnTouchListener(null);
                scrollPending = true;
                touchStartY = 0;
            }
        }
    }

    /**
     * The header date is set for day 0 first, and expandedView is cleared along with the old rows,
     * so no stale row stays expanded. Rows are built only for days 1 and up, because day 0 is
     * shown in the top pager.
     */
    public final void populateWeatherList() {
        Date date = airport.weatherList.get(0).date;
        if (date != null) {
            dateLabel = LightConvertor.fistLetterUpperCase(DateFormat.getDateInstance(
                    DateFormat.FULL).format(date));
        } else {
            dateLabel = "";
        }
        LinearLayout viewGroup = (LinearLayout) rootView
                .findViewById(R.id.IPMWeather_block10);
        viewGroup.removeAllViews();
        expandedView = null;
        for (int n = 1; n < airport.weatherList.size(); n++) {

            // Without a host activity there is no context to inflate with, so that day's row is
            // skipped.
            if (getInnerActivity() == null) {
                continue;
            }

            View weatherLeaf = LayoutInflater.from(getInnerActivity())
                    .inflate(R.layout.weather_line, null);

            View weatherLine = weatherLeaf
                    .findViewById(R.id.weather_line1);

            weatherLine.setBackgroundColor(Color.parseColor("#d0d6e3"));

            if (airport.weatherList.size() > 0) {
                WeatherItem weather = airport.weatherList.get(n);

                ((TextView) weatherLeaf.findViewById(R.id.weather_line1_tv))
                        .setText(LightConvertor.fistLetterUpperCase(DateFormat
                                .getDateInstance(DateFormat.FULL).format(
                                        weather.date)));

                // The day index is stored as the tag. The click handler reads it back as pos and
                // compares it with the expanded row's tag to toggle.
                weatherLeaf.setTag(Integer.valueOf(n));

                // A Fahrenheit value of 0 or below leaves that end blank, and converted values
                // above 0 get a leading "+". Example with label "°C": min +10 and max +20 give
                // "+10...+20°C". The span then covers characters 0..9, everything but the label.
                String temperatureMax = "+", temperatureMin = "+";

                if (weather.mintempF > 0) {
                    int temperature = LightConvertor.getTemperature(
                            weather.mintempF, temperatureUnit);
                    temperatureMin = (temperature > 0 ? "+" : "")
                            + String.valueOf(temperature);

                } else {
                    temperatureMin = "";
                }

                if (weather.maxtempF > 0) {
                    int temperature = LightConvertor.getTemperature(
                            weather.maxtempF, temperatureUnit);
                    temperatureMax = (temperature > 0 ? "+" : "")
                            + String.valueOf(temperature);

                } else {
                    temperatureMax = "";
                }

                String dailyTemp = temperatureMin + "..." + temperatureMax
                        + temperatureUnitLabel;

                Spannable dailyTempSpan = new SpannableString(dailyTemp);
                dailyTempSpan.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#ff1482a6")),
                        0, String.valueOf(dailyTemp).length()
                                - temperatureUnitLabel.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((TextView) weatherLeaf.findViewById(R.id.weather_line2_tv))
                        .setText(dailyTempSpan);

                // The collapsed row summarises the afternoon slot, index 1: its description and
                // its icon, named weatherCode + ".png". The description is set only when the code
                // maps to a resource id above 0.
                if (WeatherItem.WETHER_CODES.get(weather.timeOfDay.get(1).weatherCode) > 0) {
                    ((TextView) weatherLeaf
                            .findViewById(R.id.weather_line2_tv2))
                            .setText(getString(WeatherItem.WETHER_CODES.get(weather.timeOfDay
                                    .get(1).weatherCode)));
                }
                Router.getBitmapFromAsset(
                        Router.getAssetsWeatherIconPath(weather.timeOfDay
                                .get(1).weatherCode + ".png"), (ImageView) weatherLeaf
                                .findViewById(R.id.weather_line2_iv));
                // Any expanded row collapses first. Tapping that same row again leaves everything
                // collapsed. Any other row expands in place on a phone or opens the dialog on a
                // tablet.
                weatherLeaf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final View weatherLine2 = v
                                .findViewById(R.id.weather_line2);
                        final View weatherDetails = v
                                .findViewById(R.id.weather_line_details);
                        int pos = (Integer) v.getTag();

                        if (expandedView != null) {
                            int position = (Integer) expandedView.getTag();

                            expandedView.findViewById(R.id.weather_line2)
                                    .setVisibility(View.VISIBLE);
                            expandedView.findViewById(
                                    R.id.weather_line_details).setVisibility(
                                    View.GONE);
                            if (position == pos) {
                                expandedView = null;
                                return;
                            }
                        }

                        if (!FlightHero.isDeviceTablet()) {
                            weatherLine2.setVisibility(View.GONE);
                            weatherDetails.setVisibility(View.VISIBLE);
                            expandedView = v;

                            // The shared day index must point at this row before the tab click
                            // below draws its details.
                            selectedIndex = pos;

                            // Inside a row, tabs go through resetTabs, which changes layout
                            // weights and draws the details, instead of through selectTab.
                            View.OnClickListener onclick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resetTabs(v);
                                }
                            };
                            v.findViewById(R.id.IPMWeather_tabsRL1)
                                    .setOnClickListener(onclick);
                            v.findViewById(R.id.IPMWeather_tabsRL2)
                                    .setOnClickListener(onclick);
                            v.findViewById(R.id.IPMWeather_tabsRL3)
                                    .setOnClickListener(onclick);
                            v.findViewById(R.id.IPMWeather_tabsRL4)
                                    .setOnClickListener(onclick);

                            // Simulates a tap on the afternoon tab. This draws slot 1 of this day
                            // and stores tab number 2 in the details tag used by swipes.
                            v.findViewById(R.id.IPMWeather_tabsRL2)
                                    .performClick();

                            // A swipe on the details moves between tabs; a tap collapses the row.
                            // On up, the tab number from the details tag picks the neighbour, and
                            // tabIdForIndex clamps it to 1..4. Example: tag 2, down at x=100, up
                            // at x=130, and 100+20 < 130, so tab 1 is clicked. At tab 1 a
                            // rightward swipe clicks tab 1 again. Moves are consumed so the row's
                            // click listener never sees them.
                            weatherDetails
                                    .setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v1,
                                                               MotionEvent event) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                touchStartX = event.getX();
                                                touchStartY = event.getY();
                                                return true;
                                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                                // Set again because the pager may have changed
                                                // selectedIndex since this row expanded.
                                                selectedIndex = pos;
                                                int tag = (Integer) expandedView
                                                        .findViewById(R.id.weather_line_details)
                                                        .getTag();

                                                if (touchStartX + 20 < event
                                                        .getX()) {
                                                    expandedView
                                                            .findViewById(
                                                                    tabIdForIndex(tag - 1))
                                                            .performClick();
                                                    touchStartX = 0;
                                                    touchStartY = 0;
                                                    return true;
                                                } else if (touchStartX - 20 > event
                                                        .getX()) {
                                                    expandedView
                                                            .findViewById(
                                                                    tabIdForIndex(tag + 1))
                                                            .performClick();
                                                    touchStartX = 0;
                                                    touchStartY = 0;
                                                    return true;
                                                }

                                                expandedView.findViewById(
                                                        R.id.weather_line2)
                                                        .setVisibility(
                                                                View.VISIBLE);
                                                expandedView
                                                        .findViewById(
                                                                R.id.weather_line_details)
                                                        .setVisibility(
                                                                View.GONE);
                                                expandedView = null;
                                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                                return true;
                                            }
                                            touchStartX = 0;
                                            touchStartY = 0;

                                            return true;
                                        }
                                    });
                        } else {
                            // Both indexes are set before the dialog is built, because its pages
                            // draw selectedTabletIndex's day. On dismiss the index goes back to 0
                            // and dateLabel to day 0's date, so top-pager pages built later show
                            // the first day again.
                            selectedTabletIndex = pos;
                            selectedIndex = pos;
                            weatherDialog = new WeatherDilog(
                                    getInnerActivity(),
                                    android.R.style.Theme_Translucent);
                            weatherDialog
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            selectedTabletIndex = 0;
                                            Date date = airport.weatherList
                                                    .get(selectedTabletIndex).date;
                                            if (date != null) {
                                                dateLabel = LightConvertor.fistLetterUpperCase(DateFormat
                                                        .getDateInstance(
                                                                DateFormat.FULL)
                                                        .format(date));
                                            } else {
                                                dateLabel = "";
                                            }
                                        }
                                    });
                            weatherDialog.show();
                        }

                    }
                });

                viewGroup.addView(weatherLeaf);
            }
        }
    }

    /**
     * Resets the four tabs of an expanded row to weight 2, blank texts and small temperature text.
     * The chosen tab then gets weight 3, large text and the tab background. With three tabs at 2
     * and one at 3, the chosen tab takes 3/9 of the spare width. With a row expanded, the 1-based
     * tab number goes into the details tag and that slot is drawn.
     */
    public final void resetTabs(View v) {
        LinearLayout view = (LinearLayout) ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL1);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
        // Resource id 0 clears the background.
        view.setBackgroundResource(0);
        view.setLayoutParams(param);
        ((TextView) view.findViewById(R.id.AirportIPMtvWeather)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTimeDay)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTemperature))
                .setTextSize(dailyTempTextSize);

        view = (LinearLayout) ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL2);
        view.setBackgroundResource(0);
        view.setLayoutParams(param);
        ((TextView) view.findViewById(R.id.AirportIPMtvWeather)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTimeDay)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTemperature))
                .setTextSize(dailyTempTextSize);

        view = (LinearLayout) ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL3);
        view.setBackgroundResource(0);
        view.setLayoutParams(param);
        ((TextView) view.findViewById(R.id.AirportIPMtvWeather)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTimeDay)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTemperature))
                .setTextSize(dailyTempTextSize);

        view = (LinearLayout) ((View) v.getParent())
                .findViewById(R.id.IPMWeather_tabsRL4);
        view.setBackgroundResource(0);
        view.setLayoutParams(param);
        ((TextView) view.findViewById(R.id.AirportIPMtvWeather)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTimeDay)).setText("");
        ((TextView) view.findViewById(R.id.AirportIPMtvTemperature))
                .setTextSize(dailyTempTextSize);

        ((TextView) v.findViewById(R.id.AirportIPMtvTemperature))
                .setTextSize(getResources().getDimensionPixelSize(
                        R.dimen.weather_dailytemp_textsize_big));
        v.setBackgroundResource(R.drawable.weather_tab);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
        ((LinearLayout) v).setLayoutParams(param1);
        // The details tag holds the 1-based tab number, while showWeatherDetails takes the 0-based
        // time of day, so tab 1 maps to slot 0.
        if (v.getId() == R.id.IPMWeather_tabsRL1) {
            if (expandedView != null) {

                expandedView.findViewById(R.id.weather_line_details).setTag(
                        Integer.valueOf(1));
                showWeatherDetails(airport.weatherList.get(selectedIndex),
                        expandedView, R.drawable.weather_iconmorning_normal, 0,
                        true);
            }
        } else if (v.getId() == R.id.IPMWeather_tabsRL2) {
            if (expandedView != null) {
                expandedView.findViewById(R.id.weather_line_details).setTag(
                        Integer.valueOf(2));
                showWeatherDetails(airport.weatherList.get(selectedIndex),
                        expandedView, R.drawable.weather_iconafternoon_normal,
                        1, true);
            }
        } else if (v.getId() == R.id.IPMWeather_tabsRL3) {
            if (expandedView != null) {
                expandedView.findViewById(R.id.weather_line_details).setTag(
                        Integer.valueOf(3));
                showWeatherDetails(airport.weatherList.get(selectedIndex),
                        expandedView, R.drawable.weather_iconevening_normal, 2,
                        true);
            }
        } else if (v.getId() == R.id.IPMWeather_tabsRL4) {
            if (expandedView != null) {
                expandedView.findViewById(R.id.weather_line_details).setTag(
                        Integer.valueOf(4));
                showWeatherDetails(airport.weatherList.get(selectedIndex),
                        expandedView, R.drawable.weather_iconovernight_normal,
                        3, true);
            }
        }
    }

    /**
     * Draws slot timeOfDay of w into view. With showTimeSelector true it fills an expanded row's
     * four tabs; with false it fills a pager page's single header and feels-like line. Most
     * measures are hidden when their value is 0, otherwise converted with the unit fields and
     * shown with the number coloured. Sun and moon times come from weatherList at
     * selectedTabletIndex on tablets or selectedIndex on phones, not from w.
     */
    public final void showWeatherDetails(WeatherItem w, View view, int timeOfDayImg,
                                    int timeOfDay, boolean showTimeSelector) {

        WeatherItem.WeatherData wData = w.timeOfDay.get(timeOfDay);

        showTimeOfDayBlock(w, view, timeOfDayImg, timeOfDay, showTimeSelector);

        TextView tvVisibility = ((TextView) view
                .findViewById(R.id.AirportIPMtvVisiblity));
        TextView tvHumidity = ((TextView) view
                .findViewById(R.id.AirportIPMtvHumidity));
        TextView tvCloudcover = ((TextView) view
                .findViewById(R.id.AirportIPMtvCloudCover));
        TextView tvPrecip = ((TextView) view
                .findViewById(R.id.AirportIPMtvPrecip));
        TextView tvSunrise = ((TextView) view
                .findViewById(R.id.AirportIPMtvSunrise));
        TextView tvSunset = ((TextView) view
                .findViewById(R.id.AirportIPMtvSunset));
        TextView tvMoonrise = ((TextView) view
                .findViewById(R.id.AirportIPMtvMoonrise));
        TextView tvMoonset = ((TextView) view
                .findViewById(R.id.AirportIPMtvMoonset));
        TextView tvSLP = ((TextView) view.findViewById(R.id.AirportIPMtvSLP));

        int windspeedKmph = wData.windspeedKmph;

        // A wind speed of 0 hides the row. For "15 km/h NW" the span runs from 2 to 2+4+2=8, so "
        // km/h " (the label with the spaces on both sides) gets the second colour.
        if (windspeedKmph == 0) {
            view.findViewById(R.id.AirportIPMtvWindLL).setVisibility(View.GONE);
        } else {

            windspeedKmph = LightConvertor.getSpeedOrDistanceFromKmph(
                    windspeedKmph, speedUnit);
            String direction = WeatherItem.getlocaleWindDirection(getResources().getStringArray(R.array.directions), wData.winddir16Point);

            String strWind = windspeedKmph + " " + speedUnitLabel + " "
                    + direction;

            Spannable strWindSpan = new SpannableString(strWind);
            strWindSpan
                    .setSpan(
                            new ForegroundColorSpan(Color
                                    .parseColor("#000000")),
                            String.valueOf(windspeedKmph).length(),
                            String.valueOf(windspeedKmph).length()
                                    + String.valueOf(speedUnitLabel).length()
                                    + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((TextView) view.findViewById(R.id.AirportIPMtvWind))
                    .setText(strWindSpan);
            view.findViewById(R.id.AirportIPMtvWindLL).setVisibility(
                    View.VISIBLE);
        }

        // The shown text comes from LocaleController using the raw visibility value. The coloured
        // length comes from the value converted to the "Distance" unit, e.g. a converted "10"
        // colours the first two characters.
        if (wData.visibility == 0) {
            view.findViewById(R.id.AirportIPMtvVisiblityLL).setVisibility(
                    View.GONE);
        } else {
            int distanceUnit = SettingsDataHelper.getData("Distance");
            String strDistanceValue = String.valueOf(LightConvertor
                    .getSpeedOrDistanceFromKmph(wData.visibility, distanceUnit));

            String strDistance = LocaleController.getLocaleDistance(wData.visibility);

            Spannable strDistanceSpan = new SpannableString(strDistance);
            strDistanceSpan.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff1482a6")), 0,
                    String.valueOf(strDistanceValue).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvVisibility.setText(strDistanceSpan);
            view.findViewById(R.id.AirportIPMtvVisiblityLL).setVisibility(
                    View.VISIBLE);
        }

        int humidity = wData.humidity;
        if (humidity == 0) {
            view.findViewById(R.id.AirportIPMtvHumidityLL).setVisibility(
                    View.GONE);
        } else {
            humidity = Integer.valueOf(humidity);
            String strHumidity = humidity + "%";

            Spannable strHumiditySpan = new SpannableString(strHumidity);
            strHumiditySpan.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff1482a6")), 0,
                    String.valueOf(humidity).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvHumidity.setText(strHumiditySpan);
            view.findViewById(R.id.AirportIPMtvHumidityLL).setVisibility(
                    View.VISIBLE);
        }

        // Cloud cover is always shown, even at 0, and only its digits are coloured, e.g. "0%"
        // colours "0".
        int cloudcover = Integer.valueOf(wData.cloudcover);

        String strClouds = cloudcover + "%";

        Spannable strCloudsSpan = new SpannableString(strClouds);
        strCloudsSpan.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ff1482a6")), 0,
                String.valueOf(cloudcover).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCloudcover.setText(strCloudsSpan);
        view.findViewById(R.id.AirportIPMtvCloudCoverLL).setVisibility(
                View.VISIBLE);

        // Feels-like exists only in the page layout. The span starts after the localised "feels
        // like " prefix and stops before the unit label.
        if (!showTimeSelector) {

            TextView tvFeelsLike = ((TextView) view
                    .findViewById(R.id.AirportTvFeelsLikeCorF));
            int temperature = LightConvertor.getTemperature(
                    wData.feelsLikeF, temperatureUnit);

            String textFeelsLike = getString(R.string.feels_like) + " ";

            String strTemperatureFeelsLike = textFeelsLike + temperature
                    + temperatureUnitLabel;

            Spannable strTemperatureSpanFeelsLike = new SpannableString(
                    strTemperatureFeelsLike);
            strTemperatureSpanFeelsLike
                    .setSpan(
                            new ForegroundColorSpan(Color
                                    .parseColor("#ff1482a6")),
                            textFeelsLike.length(),
                            strTemperatureFeelsLike.length()
                                    - temperatureUnitLabel.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvFeelsLike.setText(strTemperatureSpanFeelsLike);
        }

        // A pressure of 0 hides the row; otherwise only the converted number is coloured.
        int pressure = wData.pressure;

        if (pressure == 0) {
            view.findViewById(R.id.AirportIPMtvSLPLL).setVisibility(View.GONE);
        } else {
            pressure = LightConvertor.getPressure(pressure, pressureUnit);
            String strSLP = pressure + " " + pressureUnitLabel;

            Spannable strSLPSpan = new SpannableString(strSLP);
            strSLPSpan
                    .setSpan(
                            new ForegroundColorSpan(Color
                                    .parseColor("#ff1482a6")),
                            0,
                            String.valueOf(pressure).length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSLP.setText(strSLPSpan);
            view.findViewById(R.id.AirportIPMtvSLPLL).setVisibility(
                    View.VISIBLE);
        }

        // Precipitation is always shown with one decimal. In an English locale 1234.56 formats as
        // "1,234.6", and only that number part is coloured.
        double precip = LightConvertor.getPrecipMM(wData.precipMM, precipUnit);

        DecimalFormat df = new DecimalFormat("#,##0.0");
        String strPrecipValue = df.format(precip);
        String strPrecip = strPrecipValue + " " + precipUnitLabel;

        Spannable strPrecipSpan = new SpannableString(strPrecip);
        strPrecipSpan.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ff1482a6")), 0,
                strPrecipValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrecip.setText(strPrecipSpan);
        view.findViewById(R.id.AirportIPMtvPrecipLL)
                .setVisibility(View.VISIBLE);

        // In 12-hour mode, offset 2 keeps the trailing two-letter AM/PM marker out of the colour
        // span, and switchValue 1 picks the 12-hour format for sunset and moon times.
        int switchValue;

        int offset = 0;
        if (LightConvertor.is12hour()) {
            offset = 2;
            switchValue = 1;
        } else {
            offset = 0;
            switchValue = 0;
        }

        int index;
        Date dateAtTime = null;
        if (FlightHero.isDeviceTablet()) {
            index = selectedTabletIndex;
        } else {

            index = selectedIndex;
        }
        // Sun and moon data are per day, so the day comes from the selection index, not from the
        // slot shown.
        WeatherItem weatherSun = airport.weatherList.get(index);

        if (weatherSun.sunrise.length() == 0) {
            view.findViewById(R.id.AirportIPMtvSunriseLL).setVisibility(
                    View.GONE);
        } else {

            // Parsed with "hh:mm aaa" in the default locale; on success LightConvertor formats it.
            // On failure the last three characters are cut and the rest split on ':'. In 24-hour
            // mode the hour is parsed to drop its leading zero, e.g. "06:45 AM" gives "6:45". In
            // 12-hour mode the raw string is used. With no ':' or a bad hour the row is hidden.
            dateAtTime = formatDate(weatherSun.sunrise, "hh:mm aaa");
            view.findViewById(R.id.AirportIPMtvSunriseLL).setVisibility(
                    View.VISIBLE);
            String strSunrise = "";
            if (dateAtTime == null) {
                String time = weatherSun.sunrise;
                time = time.substring(0, time.length() - 3);
                String[] sp = time.split(":");

                if (sp.length > 1) {
                    switch (switchValue) {
                        case 0:
                            try {
                                StringBuilder time1 = new StringBuilder();
                                time1.append(Integer.parseInt(sp[0]));
                                time1.append(":");
                                time1.append(sp[1]);
                                strSunrise = time1.toString();
                            } catch (Exception e) {
                                view.findViewById(R.id.AirportIPMtvSunriseLL)
                                        .setVisibility(View.GONE);
                                strSunrise = "";
                            }
                            break;
                        case 1:
                            strSunrise = weatherSun.sunrise;
                            break;
                    }
                } else {
                    view.findViewById(R.id.AirportIPMtvSunriseLL)
                            .setVisibility(View.GONE);
                    strSunrise = "";
                }

            } else {
                strSunrise = LightConvertor.formatTime(dateAtTime);
            }

            // Math.max keeps the span end from going negative when the text is shorter than the
            // offset, e.g. an empty string in 12-hour mode.
            Spannable strSunriseSpan = new SpannableString(strSunrise);
            strSunriseSpan
                    .setSpan(
                            new ForegroundColorSpan(Color
                                    .parseColor("#ff1482a6")),
                            0,
                            Math.max(0, strSunrise.length() - offset),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSunrise.setText(strSunriseSpan);
        }

        if (weatherSun.sunset.length() == 0) {
            view.findViewById(R.id.AirportIPMtvSunsetLL).setVisibility(
                    View.GONE);
        } else {
            // Sunset and the moon times share convertTo24HoursFormat. A ParseException hides just
            // that row.
            try {
                Spannable strSunsetSpan = convertTo24HoursFormat(
                        weatherSun.sunset, switchValue == 0 ? FlightItem.SDF_ADAPTER_ITEM_TIME_24
                                : FlightItem.SDF_ADAPTER_ITEM_TIME_12);
                tvSunset.setText(strSunsetSpan);
            } catch (ParseException e) {
                view.findViewById(R.id.AirportIPMtvSunsetLL).setVisibility(
                        View.GONE);
            }
        }

        if (weatherSun.moonrise.length() == 0) {
            view.findViewById(R.id.AirportIPMtvMoonriseLL).setVisibility(
                    View.GONE);
        } else {
            try {
                Spannable strMoonriseSpan = convertTo24HoursFormat(
                        weatherSun.moonrise, switchValue == 0 ? FlightItem.SDF_ADAPTER_ITEM_TIME_24
                                : FlightItem.SDF_ADAPTER_ITEM_TIME_12);
                tvMoonrise.setText(strMoonriseSpan);
            } catch (ParseException e) {
                view.findViewById(R.id.AirportIPMtvMoonriseLL).setVisibility(
                        View.GONE);
            }
        }

        if (weatherSun.moonset.length() == 0) {
            view.findViewById(R.id.AirportIPMtvMoonsetLL).setVisibility(
                    View.GONE);
        } else {
            try {
                Spannable strMoonsetSpan = convertTo24HoursFormat(
                        weatherSun.moonset, switchValue == 0 ? FlightItem.SDF_ADAPTER_ITEM_TIME_24
                                : FlightItem.SDF_ADAPTER_ITEM_TIME_12);
                tvMoonset.setText(strMoonsetSpan);
            } catch (ParseException e) {
                view.findViewById(R.id.AirportIPMtvMoonsetLL).setVisibility(
                        View.GONE);
            }
        }
    }

    /**
     * Two layouts. With the selector, each of the four tabs shows its own slot, and a tab whose
     * slot is empty is hidden. The selected slot's tab is horizontal, with its description and
     * time-of-day name, while the others are vertical with no description. Without the selector,
     * the page header shows dateLabel, the temperature, icon, description, time-of-day name and
     * image of one slot.
     */
    public final void showTimeOfDayBlock(WeatherItem w, View view, int timeOfDayImg,
                                    int timeOfDay, boolean showTimeSelector) {
        String[] times = getResources().getStringArray(R.array.time_of_day);
        if (showTimeSelector) {
            View[] tabs = {
                    view.findViewById(R.id.IPMWeather_tabsRL1),
                    view.findViewById(R.id.IPMWeather_tabsRL2),
                    view.findViewById(R.id.IPMWeather_tabsRL3),
                    view.findViewById(R.id.IPMWeather_tabsRL4) };

            for (int i = 0; i < tabs.length; i++) {
                LinearLayout weatherBlocks = (LinearLayout) tabs[i]
                        .findViewById(R.id.AirportIPMWeatherLL);
                WeatherItem.WeatherData wData = w.timeOfDay.get(i);
                if (wData.isEmpty()) {
                    tabs[i].setVisibility(View.GONE);
                    continue;
                }
                TextView temperature = ((TextView) tabs[i]
                        .findViewById(R.id.AirportIPMtvTemperature));

                TextView tvWeather = ((TextView) tabs[i]
                        .findViewById(R.id.AirportIPMtvWeather));

                ImageView ivWeather = ((ImageView) tabs[i]
                        .findViewById(R.id.AirportIPMivWeather));

                // A tempF of 0 is treated as missing. Otherwise, with label "°C", 12 shows as
                // "+12°C" and -5 as "-5°C", with the label left uncoloured.
                if (wData.tempF == 0) {
                    temperature.setVisibility(View.GONE);
                } else {
                    int t = LightConvertor
                            .getTemperature(wData.tempF,
                                    temperatureUnit);
                    String temp = (t > 0 ? "+" : "")
                            + String.valueOf(t)
                            + temperatureUnitLabel;

                    Spannable tempSpan = new SpannableString(temp);
                    tempSpan.setSpan(
                            new ForegroundColorSpan(Color
                                    .parseColor("#ff1482a6")), 0,
                            temp.length()
                                    - String.valueOf(
                                    temperatureUnitLabel)
                                    .length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    temperature.setText(tempSpan);

                    temperature.setVisibility(View.VISIBLE);
                }

                if (wData.weatherCode > 0) {
                    // An exception while loading icons is caught and ignored, leaving ivWeather
                    // with whatever it already showed.
                    try {
                        Router.getBitmapFromAsset(
                                Router.getAssetsWeatherIconPath(wData.weatherCode
                                        + ".png"), ivWeather);
                        // For the overnight slot, an asset named weatherCode + "_on.png" replaces
                        // the icon when assetExists finds it. It is checked with the path's first
                        // nine characters removed. Otherwise the plain icon is loaded again.
                        if (i == 3) {
                            String name= Router
                                    .getAssetsWeatherIconPath(wData.weatherCode
                                            + "_on.png");
                            boolean exists = Router
                                    .assetExists(
                                            getInnerActivity()
                                                    .getAssets(), name.substring(9));

                            if (exists) {
                                Router.getBitmapFromAsset(
                                        name, ivWeather);
                            } else {
                                Router.getBitmapFromAsset(
                                        Router.getAssetsWeatherIconPath(wData.weatherCode
                                                + ".png"),
                                        ivWeather);
                            }

                        }
                    } catch (Exception imgEx) {

                    }

                    // Only the selected slot's tab shows a description.
                    if (timeOfDay == i) {
                        if (WeatherItem.WETHER_CODES.get(wData.weatherCode) > 0) {
                            tvWeather
                                    .setText(getString(WeatherItem.WETHER_CODES.get(wData.weatherCode)));
                        }
                        tvWeather.setVisibility(View.VISIBLE);
                    } else {
                        tvWeather.setVisibility(View.GONE);
                    }
                    ivWeather.setVisibility(View.VISIBLE);
                    ivWeather.setVisibility(View.VISIBLE);
                } else {
                    tvWeather.setVisibility(View.GONE);
                    ivWeather.setVisibility(View.GONE);
                }

                if (timeOfDay == i) {
                    weatherBlocks.setOrientation(LinearLayout.HORIZONTAL);
                    TextView tvTimeOfDay = ((TextView) tabs[i]
                            .findViewById(R.id.AirportIPMtvTimeDay));
                    // The names array is indexed by the 0-based time of day.
                    tvTimeOfDay.setText(times[timeOfDay]);
                } else {
                    weatherBlocks.setOrientation(LinearLayout.VERTICAL);
                }
            }
        } else {
            WeatherItem.WeatherData wData = w.timeOfDay.get(timeOfDay);
            TextView date = (TextView) view.findViewById(R.id.AirportIPMtvCurrDate);
            TextView temperature = (TextView) view.findViewById(R.id.AirportIPMtvTemperature);
            TextView tvWeather = ((TextView) view.findViewById(R.id.AirportIPMtvWeather));
            ImageView ivWeather = ((ImageView) view.findViewById(R.id.AirportIPMivWeather));
            date.setText(dateLabel);
            if (wData.tempF == 0) {
                temperature.setVisibility(View.GONE);
            } else {
                int t = LightConvertor.getTemperature(wData.tempF, temperatureUnit);
                String temp = (t > 0 ? "+" : "") + String.valueOf(t) + temperatureUnitLabel;

                Spannable tempSpan = new SpannableString(temp);
                tempSpan.setSpan(
                        new ForegroundColorSpan(Color
                                .parseColor("#ff1482a6")), 0,
                        temp.length()
                                - String.valueOf(
                                temperatureUnitLabel)
                                .length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                temperature.setText(tempSpan);

                temperature.setVisibility(View.VISIBLE);
            }


            // The icon's visibility is set inside the try, so an image failure leaves it
            // unchanged, while the description is already visible.
            if (wData.weatherCode > 0) {
                if (WeatherItem.WETHER_CODES.get(wData.weatherCode) > 0) {
                    tvWeather
                            .setText(getString(WeatherItem.WETHER_CODES.get(wData.weatherCode)));
                }
                tvWeather.setVisibility(View.VISIBLE);
                try {
                    Router.getBitmapFromAsset(
                            Router.getAssetsWeatherIconPath(wData.weatherCode
                                    + ".png"), ivWeather);
                    if (timeOfDay == 3) {

                        String name= Router
                                .getAssetsWeatherIconPath(wData.weatherCode
                                        + "_on.png");
                        boolean exists = Router
                                .assetExists(
                                        getInnerActivity()
                                                .getAssets(), name.substring(9));

                        if (exists) {
                            Router.getBitmapFromAsset(
                                    name, ivWeather);
                        } else {
                            Router.getBitmapFromAsset(
                                    Router.getAssetsWeatherIconPath(wData.weatherCode
                                            + ".png"),
                                    ivWeather);
                        }
                    }
                    ivWeather.setVisibility(View.VISIBLE);
                } catch (Exception imgEx) {

                }
            } else {
                tvWeather.setVisibility(View.GONE);
                ivWeather.setVisibility(View.GONE);
            }

            TextView tvTimeOfDay = ((TextView) view.findViewById(R.id.AirportIPMtvTimeDay));
            tvTimeOfDay.setText(times[timeOfDay]);

            // timeOfDayImg is the normal icon resource for the slot, chosen by instantiateItem or
            // resetTabs.
            view.findViewById(R.id.AirportIPMivTimeDay).setBackgroundResource(timeOfDayImg);
        }
    }

    /**
     * Parses an English "hh:mm aaa" string such as "07:30 PM" and reformats it with outputFormat.
     * When is12hour is true, the colour stops two characters before the end to leave the marker
     * out. With a 24-hour HH:mm pattern the result "19:30" is coloured in full. Unparseable input
     * throws ParseException, which the callers turn into a hidden row.
     */
    public static Spannable convertTo24HoursFormat(final String timeInput,
                                                    SimpleDateFormat outputFormat) throws ParseException {
        final SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm aaa",
                Locale.ENGLISH);
        final Date date = inputFormat.parse(timeInput);
        final String output = outputFormat.format(date);

        Spannable res = new SpannableString(output);
        res.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1482a6")), 0,
                output.length() - ((LightConvertor.is12hour()) ? 2 : 0),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return res;
    }

    /**
     * Parses with the pattern in the default locale. A null input or a ParseException returns
     * null, which showWeatherDetails uses to pick its fallback split.
     */
    public static Date formatDate(String time, String pattern) {
        SimpleDateFormat format1 = new SimpleDateFormat(pattern);

        if (time != null) {
            try {
                return format1.parse(time);
            } catch (ParseException e) {
            }
        }

        return null;
    }

    /**
     * Formats in the default locale; a null date gives "".
     */
    public static String formatDate(Date time, String pattern) {
        SimpleDateFormat format1 = new SimpleDateFormat(pattern);

        return ((time != null) ? format1.format(time) : "");
    }

    /**
     * Maps a 1-based tab number to its view id. Out-of-range values are clamped first, so 0 gives
     * tab 1 and 5 gives tab 4. The swipe handler relies on this at the ends.
     */
    public final int tabIdForIndex(int index) {
        int tabId;
        if (index < 1) {
            index = 1;
        } else if (index > 4) {
            index = 4;
        }
        switch (index) {
            case 1:
                tabId = R.id.IPMWeather_tabsRL1;
                break;
            case 2:
                tabId = R.id.IPMWeather_tabsRL2;
                break;
            case 3:
                tabId = R.id.IPMWeather_tabsRL3;
                break;
            case 4:
                tabId = R.id.IPMWeather_tabsRL4;
                break;
            default:
                tabId = R.id.IPMWeather_tabsRL1;
                break;
        }

        return tabId;
    }

    /**
     * Tablet dialog with its own pager and a new WeatherPagerAdapter. Its pages draw
     * selectedTabletIndex's day, so the caller sets that index before construction. Tapping the
     * background view dismisses it; its tabs move its pager.
     */
    public class WeatherDilog extends Dialog implements View.OnClickListener {
        public ViewPager WeatherPagerDilog;
        public WeatherPagerAdapter pagerAdapter;

        public WeatherDilog(Context context, int theme) {
            super(context, theme);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.page_view_dialog);

            findViewById(R.id.PageViewDialogP).setOnClickListener(this);
            findViewById(R.id.IPMWeather_tabsRL1).setOnClickListener(this);
            findViewById(R.id.IPMWeather_tabsRL2).setOnClickListener(this);
            findViewById(R.id.IPMWeather_tabsRL3).setOnClickListener(this);
            findViewById(R.id.IPMWeather_tabsRL4).setOnClickListener(this);
            // dateLabel is set before the adapter is attached so the pages' headers show this
            // day's date.
            Date date = airport.weatherList.get(selectedTabletIndex).date;
            if (date != null) {
                dateLabel = LightConvertor.fistLetterUpperCase(DateFormat.getDateInstance(
                        DateFormat.FULL).format(date));
            } else {
                dateLabel = "";
            }
            WeatherPagerDilog = (ViewPager) findViewById(R.id.IPMWeather_ViewPager);
            pagerAdapter = new WeatherPagerAdapter();
            WeatherPagerDilog.setAdapter(pagerAdapter);
            WeatherPagerDilog.setCurrentItem(1);

            // Resizes the pager only when that block already reports a height above 0. A view that
            // has not been laid out yet reports 0, leaving the layout params unchanged.
            int height = 0;
            if (findViewById(R.id.IPMWeather_blockAlt) != null) {
                height = findViewById(R.id.IPMWeather_blockAlt).getHeight();
            }
            if (height > 0) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);

                WeatherPagerDilog.setLayoutParams(param);
            }
        }

        /**
         * The background view closes the dialog, and each tab moves the dialog's pager to its page
         * 0..3. Tab highlighting then follows through setPrimaryItem.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.PageViewDialogP) {
                dismiss();
            } else if (v.getId() == R.id.IPMWeather_tabsRL1) {
                WeatherPagerDilog.setCurrentItem(0);
            } else if (v.getId() == R.id.IPMWeather_tabsRL2) {
                WeatherPagerDilog.setCurrentItem(1);
            } else if (v.getId() == R.id.IPMWeather_tabsRL3) {
                WeatherPagerDilog.setCurrentItem(2);
            } else if (v.getId() == R.id.IPMWeather_tabsRL4) {
                WeatherPagerDilog.setCurrentItem(3);
            }
        }
    }
}
