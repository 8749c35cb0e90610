/*
 * Shows one airport's forecast: a four-page pager for the periods of the first day, and an
 * expandable list for the remaining days. LoadWeather hands the airport to WebDataWorldWeather off
 * the main thread, then calls refreshView half a second later. Pull-to-refresh starts a new load,
 * while settings events only redraw. refreshView reads unit settings into fields, rebuilds the
 * pager adapter and feeds the later days to WeatherItemAdapter. The pages are filled by
 * fillWeatherViews and fillTimeOfDayViews from those fields and from dateTitle and itemIndex. A
 * touch listener on the pager blocks the outer layout's touches during a swipe.
 */
package com.ik.flightherolib.information.airport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.adapters.WeatherItemAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.info.airports.WeatherStatisticsActivity;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataWorldWeather;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class AirportWeatherFragment extends BaseInformationFragment<AirportInformationActivity> implements PullToRefreshAttacher.OnRefreshListener {
	/**
	 * Index into airport.weatherList of the day the pager shows. Nothing here changes it from 0,
	 * so pages show the first record, which the list below leaves out.
	 */
	private int	dayIndex	= 0;
	private View rootView;

	private TabLayout	tabLayout;
	private ViewPager	viewPager;
	private TimeOfDayPagerAdapter	pagerAdapter;

	private Button		monthlyAvgButton;
	/**
	 * Unit settings read in refreshView. Each one indexes a string array for its label and is
	 * passed to LightConvertor for conversion, so they must be read before any page is filled.
	 */
	private int temperatureUnit;
	private int speedUnit;
	private int pressureUnit;
	private int precipUnit;

	/**
	 * Unit suffixes appended to displayed values. They stay empty until the first refreshView that
	 * finds data.
	 */
	private String		temperatureLabel	= "";
	private String		speedLabel			= "";
	private String		pressureLabel		= "";
	private String		precipLabel			= "";

	private ExpandableListView	weatherListView;
	private WeatherItemAdapter	weatherAdapter;
	private AirportItem	airport;	
	/**
	 * Y coordinate of the last ACTION_DOWN on the pager. It is reset to 0 on release and whenever
	 * a page becomes primary.
	 */
	private float touchY = 0;
	
	/**
	 * The running LoadWeather, kept so cancelLoad can stop it before a new load or on destroy.
	 */
	private AsyncTask<Void, Void, Void>	loadTask;
	
	  /**
	   * Passes only the layout resource through setArguments. The airport is not passed here: the
	   * fragment takes it from the host activity in onViewCreated.
	   */
	  public static AirportWeatherFragment newInstance() {
		  AirportWeatherFragment fragment = new AirportWeatherFragment();
		  fragment.setArguments(R.layout.fragment_info_airport_weather_new);
		  return fragment;
	  }

	/** Parses a 12-hour "hh:mm am/pm" time and formats it with the given format. */
	public static String convertTo24HoursFormat(String time, SimpleDateFormat format) throws ParseException {
		// The parser is fixed to English so AM/PM text parses under any device locale. The output
		// follows whatever format is passed, so 12-hour output is possible. Unparsable text throws
		// ParseException, which callers catch to hide the row.
		return format.format(new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).parse(time));
	}
		
	public void initPtr(View view) {
		PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
		// Connects the layout's pull-to-refresh to the activity's shared attacher with this
		// fragment as listener, so a pull ends in onRefreshStarted.
		ptrLayout.setPullToRefreshAttacher(getInnerActivity().getPullToRefreshAttacher(), this);
	}
	
	/**
	 * Background load. It shows the activity's load indicator keyed by this class, fetches the
	 * data, then redraws and stops the indicator.
	 */
	private class LoadWeather extends AsyncTask<Void, Void, Void> {
		
		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getInnerActivity is null-checked because the fragment may already be detached when
			// the task starts.
			if (getInnerActivity() != null) {
				getInnerActivity().startLoadIndicator(AirportWeatherFragment.class);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The whole airport is handed over. refreshView later reads the results from
			// airport.weatherList.
			WebDataWorldWeather.findWeather(airport);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Handler is created here on the main thread, so run executes there after 500 ms.
			// The inner null check covers a detach during that delay.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getInnerActivity() != null) {
						refreshView();
						getInnerActivity().stopLoadIndicator(AirportWeatherFragment.class);
					}
				}
			}, 500);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment", "Weather", null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for bus events such as SettingsEvent. It pairs with the unregister in
		// onDestroy, so the subscription spans the fragment's life, not only its view's.
		BusProvider.register(this);
		(getActivity()).getSupportFragmentManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.unregister(this);
		cancelLoad();
	}

	@Override
	public boolean onRefresh() {
		if (isAdded() && rootView != null) {
			refreshView();	
			return true;
		}
		return false;
	}
	
	@Override
	public void onRefreshStarted(View view) {
		// Cancelling first means only one LoadWeather is tracked at a time. The view argument is
		// unused, which lets onViewCreated pass null.
		cancelLoad();
		loadTask = new LoadWeather().execute();
	}
	
	@Subscribe
	public void onSettingsChanged(SettingsEvent event){
		// Re-reads unit settings and relabels values; no new data is fetched.
		refreshView();
	}	
	
	
	
	private void cancelLoad() {
		if (loadTask != null) {
			// cancel(true) allows a running doInBackground to be interrupted. Nulling the field
			// marks that no load is in progress.
			loadTask.cancel(true);
			loadTask = null;
	}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The same airport object that LoadWeather later fills and refreshView reads.
		airport = getInnerActivity().getInitObject();

		rootView = view;
		
		viewPager = view.findViewById(R.id.IPMWeather_ViewPager);
		tabLayout = view.findViewById(R.id.tabanim_tabs);
		weatherListView = view.findViewById(R.id.weather_list);
		// The default indicators are removed; expansion is driven by the adapter's expand and
		// collapse callbacks below.
		weatherListView.setGroupIndicator(null);
		weatherListView.setChildIndicator(null);
		weatherAdapter  = new WeatherItemAdapter(getContext(), getInnerActivity().getInitObject());
		weatherListView.setAdapter(weatherAdapter);

		initPtr(view);

		weatherAdapter.setExpandItemListener(new WeatherItemAdapter.GroupItemListener() {
			@Override
			public void onExpandClick(int groupPosition) {
				weatherListView.expandGroup(groupPosition);
				// The list's height is recomputed from its children after every expand or
				// collapse, so all rows stay laid out.
				FlightHeroUtils.setListViewHeightBasedOnChildren(weatherListView);
			}

			@Override
			public void onCollapseClick(int groupPosition) {
				weatherListView.collapseGroup(groupPosition);
				FlightHeroUtils.setListViewHeightBasedOnChildren(weatherListView);
			}
		});


		// Starts the first load as soon as the view exists.
		onRefreshStarted(null);
	}

	private void refreshView() {
			// The monthly average button is wired on every call, before the data check, so it
			// works even with no forecast.
			monthlyAvgButton = rootView.findViewById(R.id.monthly_avg_btn);
			monthlyAvgButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WeatherStatisticsActivity.class);
					// Sends the airport's point to the statistics screen under the "LatLng" key.
					intent.putExtra("LatLng", getInnerActivity().getInitObject().point);
					startActivity(intent);
				}
			});

			
			// With no data nothing is shown. A toast appears only when the network is down;
			// otherwise the screen stays empty.
			if (airport.weatherList.size() == 0) {
				if (!WebData.isNetworkAvailable()) {
					Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
				}
			} else {
				rootView.findViewById(R.id.AirportIPMrelativeLayoutAlt1SV).setVisibility(View.VISIBLE);

				// Units are read again on each refresh so a settings change alters both labels and
				// conversions. For example, a Temperature setting of 1 picks the second entry of
				// R.array.temperature.
				temperatureUnit  = SettingsDataHelper.getData("Temperature");
				speedUnit        = SettingsDataHelper.getData("Speed");
				pressureUnit     = SettingsDataHelper.getData("Pressure");
				precipUnit     = SettingsDataHelper.getData("Precip");

				temperatureLabel = getResources().getStringArray(R.array.temperature)[temperatureUnit];
				speedLabel       = getResources().getStringArray(R.array.speed_weather)[speedUnit];
				pressureLabel    = getResources().getStringArray(R.array.pressure)[pressureUnit];
				precipLabel      = getResources().getStringArray(R.array.precipMM)[precipUnit];

				// A new adapter makes the pager drop its old pages and rebuild them with current
				// data and units. setupWithViewPager then recreates the tabs, which is why
				// setTabIcons runs after it.
				pagerAdapter = new TimeOfDayPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				tabLayout.setupWithViewPager(viewPager);

				setTabIcons(tabLayout);

				// Opens on the page for the airport's current time of day, using the pager's 0 to
				// 3 order.
				viewPager.setCurrentItem(getInnerActivity().getInitObject().getTimeOfDay());

				viewPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							// While a finger is down on the pager, the outer layout gets a
							// listener that consumes all its touches.
							rootView.findViewById(R.id.AirportIPMrelativeLayoutAlt1SV).setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return true;
								}
							});
							touchY = event.getY();
						}
						else if(event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL){
							// On release, a vertical move beyond 40 px (150 px on tablets) removes
							// the blocker. On a phone, down at 100 and up at 150 gives 140 < 150,
							// so it is removed; up at 130 leaves it until setPrimaryItem clears
							// it.
							int error = FlightHero.isDeviceTablet() ? 150 : 40;
							if((touchY + error) < event.getY() || (touchY - error) > event.getY()){
								rootView.findViewById(R.id.AirportIPMrelativeLayoutAlt1SV).setOnTouchListener(null);	
							}
							touchY = 0;
						}
						// Returning false leaves the event to the pager, so paging still works.
						return false;
					}
				});

				rootView.findViewById(R.id.AirportIPM1).setVisibility(View.VISIBLE);

				// Index 0 belongs to the pager, so the list gets the remaining days. subList is a
				// view of weatherList, and one record yields an empty list.
				weatherAdapter.setItems(airport.weatherList.subList(1, airport.weatherList.size()));

				FlightHeroUtils.setListViewHeightBasedOnChildren(weatherListView);
			}
	}
	
	/**
	 * Shared between instantiateItem and the fill methods. dateTitle is the header of the page
	 * being built, and itemIndex picks the day for sun and moon times; both are set before
	 * fillWeatherViews reads them.
	 */
	private String dateTitle = "";
	private int itemIndex = 0;

	private class TimeOfDayPagerAdapter extends PagerAdapter {
		private boolean	listenerAttached = true;

		@Override
		public int getCount() {
			// Four pages, one per time of day, matching the four tab icons. Each
			// WeatherItem.timeOfDay is read at indexes 0 to 3, so it needs at least four entries.
			return 4;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by their root view, which instantiateItem returns.
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = getActivity().getLayoutInflater().inflate(R.layout.weather_block_new, container, false);
			// Resets the day used for sun and moon times before this page is filled.
			itemIndex = 0;

			Date date = airport.weatherList.get(dayIndex).date;
			// A null date leaves the header empty; otherwise the full date format is used and the
			// first letter capitalised.
			dateTitle = date != null ? LightConvertor.fistLetterUpperCase(LightConvertor.DATE_FULL_FORMAT.format(date)) : "";
			fillWeatherViews(airport.weatherList.get(dayIndex), layout, position, false);

			container.addView(layout);
			return layout;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Both checks run in sequence, so every call removes the outer layout's blocker,
			// resets touchY and leaves listenerAttached true.
			super.setPrimaryItem(container, position, object);

			if(listenerAttached){
				listenerAttached = false;
			}
			if(!listenerAttached){
				rootView.findViewById(R.id.AirportIPMrelativeLayoutAlt1SV).setOnTouchListener(null);	
				listenerAttached = true;
				touchY = 0;
			}
		}
	}

	private void fillWeatherViews(WeatherItem item, View view, int position, boolean isFavorite) {
		// Zero wind, humidity, pressure or visibility hides that row, while cloud cover and
		// precipitation are always shown.
		WeatherItem.WeatherData data = item.timeOfDay.get(position);
		fillTimeOfDayViews(item, view, position, isFavorite);
		
		String str = "";

		TextView tvWind        = view.findViewById(R.id.AirportIPMtvWind);
		TextView tvHumidity    = view.findViewById(R.id.AirportIPMtvHumidity);
		TextView tvSLP         = view.findViewById(R.id.AirportIPMtvSLP);
		TextView tvCloudCover  = view.findViewById(R.id.AirportIPMtvCloudCover);
		TextView tvVisiblity   = view.findViewById(R.id.AirportIPMtvVisiblity);

		TextView tvPrecip      = view.findViewById(R.id.AirportIPMtvPrecip);
		TextView sunrise       = (TextView) view.findViewById(R.id.AirportIPMtvSunrise);
		TextView sunset        = (TextView) view.findViewById(R.id.AirportIPMtvSunset);
		TextView moonrise      = (TextView) view.findViewById(R.id.AirportIPMtvMoonrise);
		TextView moonset       = (TextView) view.findViewById(R.id.AirportIPMtvMoonset);

		/////////////////////////////////////  Wind  ////////////////////////////////////////
		if (data.windspeedKmph == 0) {
			tvWind.setVisibility(View.GONE);
		} else {
			// Speed is converted from km/h to the selected unit, and the 16-point direction is
			// localised from R.array.directions.
			int speed = LightConvertor.getSpeedOrDistanceFromKmph(data.windspeedKmph, speedUnit);
			String windDir = WeatherItem.getlocaleWindDirection(getResources().getStringArray(R.array.directions), data.winddir16Point);
			tvWind.setText(speed + " " + speedLabel + " " + windDir);
			tvWind.setVisibility(View.VISIBLE);
		}

		////////////////////////////////////Humidity///////////////////////////////////////
		if (data.humidity == 0) {
			tvHumidity.setVisibility(View.GONE);
		} else {
			tvHumidity.setText(data.humidity + "%");
			tvHumidity.setVisibility(View.VISIBLE);
		}

		////////////////////////////////////SLP///////////////////////////////////////
		if (data.pressure == 0) {
			tvSLP.setVisibility(View.GONE);
		} else {
			str = LightConvertor.getPressure(data.pressure,pressureUnit) + " " + pressureLabel;
			tvSLP.setText(str);
			tvSLP.setVisibility(View.VISIBLE);
		}

		////////////////////////////////////CloudCover///////////////////////////////////////
		str = data.cloudcover + "%";
		tvCloudCover.setText(str);

		////////////////////////////////////Visibility///////////////////////////////////////
		if (data.visibility == 0) {
			tvVisiblity.setVisibility(View.GONE);
		} else {
			str = LocaleController.getLocaleDistance(data.visibility);
			tvVisiblity.setText(str);
			tvVisiblity.setVisibility(View.VISIBLE);
		}

		////////////////////////////////////Precip///////////////////////////////////////
		double precip = LightConvertor.getPrecipMM(data.precipMM, precipUnit);
		// One decimal with grouping: 1234.56 shows as "1,234.6" and 0 as "0.0", with separators
		// from the default locale.
		str = (new DecimalFormat("#,##0.0")).format(precip) + " " + precipLabel;
		tvPrecip.setText(str);

		////////////////////////////////////Feels Like///////////////////////////////////////
		if(!isFavorite){
			// The feels-like line exists only in the non-favorite layout.
			TextView tvFeelsLikeCorF = (TextView) view.findViewById(R.id.AirportTvFeelsLikeCorF);
			int feelsTemp = LightConvertor.getTemperature(data.feelsLikeF, temperatureUnit);
			String feelsLike = feelsTemp + temperatureLabel;
			feelsLike = getString(R.string.feels_like) + " " + feelsLike;
			tvFeelsLikeCorF.setText(feelsLike);
		}

		// Sun and moon times come from itemIndex, or from dayIndex on tablets. Both are 0 on the
		// paths shown, so every page uses the first day.
		int dayIndexL = itemIndex;
		if(FlightHero.isDeviceTablet()){
			dayIndexL = dayIndex;
		}
		WeatherItem dayWeatherItem = airport.weatherList.get(dayIndexL);


		// Each of the four times is hidden when empty or unparsable. Otherwise it is shown in the
		// 12- or 24-hour item format chosen by LightConvertor.is12hour.
		if (dayWeatherItem.sunrise.length() == 0) {
			sunrise.setVisibility(View.GONE);
		} else {
			try {
				str = convertTo24HoursFormat(dayWeatherItem.sunrise, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24);
				sunrise.setText(str);
			} catch (ParseException e) {
				sunrise.setVisibility(View.GONE);
			}
		}
		if (dayWeatherItem.sunset.length() == 0) {
			sunset.setVisibility(View.GONE);
		} else {
			try {
				str = convertTo24HoursFormat(dayWeatherItem.sunset, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24);
				sunset.setText(str);
			} catch (ParseException e) {
				sunset.setVisibility(View.GONE);
			}
		}
		if (dayWeatherItem.moonrise.length() == 0) {
			moonrise.setVisibility(View.GONE);
		} else {
			try {
				str = convertTo24HoursFormat(dayWeatherItem.moonrise, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24);
				moonrise.setText(str);
			} catch (ParseException e) {
				moonrise.setVisibility(View.GONE);
			}
		}
		if (dayWeatherItem.moonset.length() == 0) {
			moonset.setVisibility(View.GONE);
		} else {
			try {
				str = convertTo24HoursFormat(dayWeatherItem.moonset, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24);
				moonset.setText(str);
			} catch (ParseException e) {
				moonset.setVisibility(View.GONE);
			}
		}
	}

	private void fillTimeOfDayViews(WeatherItem weatherItem, View parent, int position, boolean isFavorite) {
		// The favorite branch writes all four periods in turn into the same views, giving the
		// selected position its text and a horizontal row. The other branch, the one
		// fillWeatherViews uses, fills only the period at position plus the date header.
		WeatherItem.WeatherData data;
		String[] timeofDayEntries = getResources().getStringArray(R.array.time_of_day);

		if(isFavorite) {
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				LinearLayout weatherRow = parent.findViewById(R.id.AirportIPMWeatherLL);
				data = weatherItem.timeOfDay.get(i);

				if (data.isEmpty()) {
					// An empty period hides the whole parent, and later periods do not make it
					// visible again.
					parent.setVisibility(View.GONE);
					continue;
				}

				TextView tvTemperature = parent.findViewById(R.id.AirportIPMtvTemperature);
				TextView tvWeather = parent.findViewById(R.id.AirportIPMtvWeather);
				ImageView ivWeather = parent.findViewById(R.id.AirportIPMivWeather);
				////////////////////////////  Temperatures  /////////////////////////////////////
				if (data.tempF == 0) {
					tvTemperature.setVisibility(View.GONE);
				} else {
					int temperature = LightConvertor.getTemperature(data.tempF, temperatureUnit);
					tvTemperature.setText(temperature + temperatureLabel);
					tvTemperature.setVisibility(View.VISIBLE);
				}

				////////////////////////////  Weather  /////////////////////////////////////
				if (data.weatherCode <= 0) {
					tvWeather.setVisibility(View.GONE);
					ivWeather.setVisibility(View.GONE);
				} else {
					try {
						String iconPath = Router.getAssetsWeatherBlackIconPath(data.weatherCode + ".png");
						Router.getBitmapFromAsset(iconPath, ivWeather);
						// For the last period, the "_on" icon replaces the plain one when that
						// asset exists, checked after dropping the path's first nine characters.
						// Any exception from icon loading is swallowed so the remaining views
						// still fill.
						if (i == 3) {
							iconPath = Router.getAssetsWeatherBlackIconPath(data.weatherCode + "_on.png");
							boolean exists = Router.assetExists(getInnerActivity().getAssets(), iconPath.substring(9));
							if (exists) {
								Router.getBitmapFromAsset(iconPath, ivWeather);
							} else {
								Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(data.weatherCode + ".png"), ivWeather);
							}
						}
					} catch (Exception e) {
					}
					if (position == i) {
						if (WeatherItem.WETHER_CODES.get(data.weatherCode) > 0) {
							tvWeather.setText(getString(WeatherItem.WETHER_CODES.get(data.weatherCode)));
						}
						tvWeather.setVisibility(View.VISIBLE);
					} else {
						tvWeather.setVisibility(View.GONE);
					}
					ivWeather.setVisibility(View.VISIBLE);
				}

				if (position == i) {
					weatherRow.setOrientation(LinearLayout.HORIZONTAL);
					((TextView) parent.findViewById(R.id.AirportIPMtvTimeDay)).setText(timeofDayEntries[position]);
				} else {
					weatherRow.setOrientation(LinearLayout.VERTICAL);
				}
			}
		} else {
			data = weatherItem.timeOfDay.get(position);

			TextView tvDate = parent.findViewById(R.id.AirportIPMtvCurrDate);

			TextView tvTemperature = parent.findViewById(R.id.AirportIPMtvTemperature);
			TextView tvWeather = parent.findViewById(R.id.AirportIPMtvWeather);
			ImageView ivWeather = parent.findViewById(R.id.AirportIPMivWeather);

			tvDate.setText(dateTitle);

			////////////////////////////  Temperatures  /////////////////////////////////////
			if (data.tempF == 0) {
				tvTemperature.setVisibility(View.GONE);
			} else {
				int temperature = LightConvertor.getTemperature(data.tempF, temperatureUnit);
				tvTemperature.setText(temperature + temperatureLabel);
				tvTemperature.setVisibility(View.VISIBLE);
			}

			////////////////////////////  Weather  /////////////////////////////////////
			if (data.weatherCode <= 0) {
				tvWeather.setVisibility(View.GONE);
				ivWeather.setVisibility(View.GONE);
			} else {
				if (WeatherItem.WETHER_CODES.get(data.weatherCode) > 0) {
					tvWeather.setText(getString(WeatherItem.WETHER_CODES.get(data.weatherCode)));
				}
				tvWeather.setVisibility(View.VISIBLE);
				try {
					String iconPath = Router.getAssetsWeatherBlackIconPath(data.weatherCode + ".png");
					Router.getBitmapFromAsset(iconPath, ivWeather);
					// Same rule for the last period as above. ivWeather becomes visible only if
					// icon loading did not throw.
					if (position == 3) {
						iconPath = Router.getAssetsWeatherBlackIconPath(data.weatherCode + "_on.png");
						boolean exists = Router.assetExists(getInnerActivity().getAssets(), iconPath.substring(9));
						if (exists) {
							Router.getBitmapFromAsset(iconPath, ivWeather);
						} else {
							Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(data.weatherCode + ".png"), ivWeather);
						}
					}
					ivWeather.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
			((TextView) parent.findViewById(R.id.AirportIPMtvTimeDay)).setText(timeofDayEntries[position]);
		}
	}

	private void setTabIcons(final TabLayout tabLayout) {
		// Tabs must already exist, so this runs after setupWithViewPager; getTabAt returns null
		// when there are fewer than four.
		tabLayout.getTabAt(0).setIcon(R.drawable.tab_icn_morning);
		tabLayout.getTabAt(1).setIcon(R.drawable.tab_icn_afternoon);
		tabLayout.getTabAt(2).setIcon(R.drawable.tab_icn_evening);
		tabLayout.getTabAt(3).setIcon(R.drawable.tab_icn_overnight);



		Context context = getContext();
		int padding2dp = context.getResources().getDimensionPixelOffset(R.dimen.info_margin);
		for (int i = 1; i < tabLayout.getTabCount(); i++) {
			// The tab views are children of the TabLayout's first child. The loop starts at 1, so
			// every tab except the first gets a left margin.
			View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
			ViewGroup.MarginLayoutParams p =
					(ViewGroup.MarginLayoutParams) tab.getLayoutParams();
			p.setMargins(padding2dp, 0, 0, 0);
			tab.requestLayout();
		}
	}
}
