/*
 * A fragment base that collects car-rental search input (pickup and drop-off locations, dates,
 * times and driver age), turns it into a rentalcars.com search URL and shows the results in an
 * embedded WebView. onViewCreated creates SearchParams, then SearchFormHolder, then restores saved
 * locations and checkbox states from DbFlightCache, keyed by the activity's init-object unique
 * code; onDestroyView writes them back under the same key. Every row click goes through onClick,
 * which opens date, time or number dialogs whose callbacks update SearchParams and then refresh
 * the matching row. SearchParams and the form reach each other through the fragment's params and
 * form fields, so both must exist before any refresh or setter runs. Back presses first step back
 * in the WebView history, then blank it, and the progress callback turns a blank page back into
 * the form.
 */
package com.ik.flightherolib.info;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.dialogs.DateDialog;
import com.ik.flightherolib.dialogs.NumberPickerDialog;
import com.ik.flightherolib.dialogs.TimeDialog;
import com.ik.flightherolib.objects.RentalcarsItem;
import com.ik.flightherolib.objects.SearchParamsRentalCarsDB;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.views.CalendarPro;
import com.ik.flightherolib.views.RentalcarsLineView;
import com.ik.flightherolib.views.RentalcarsLocationView;
import com.ik.flightherolib.webdata.WebData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public abstract class BaseRentalcarsFragment<T extends AbstractInfoActivity<?>> extends BaseInfoFragment<T>
		implements View.OnClickListener {

	/**
	 * Holds the chosen pickup and drop-off instants and the driver age; its date and time setters
	 * never leave doDate earlier than puDate.
	 */
	public class SearchParams {

		public Date puDate;
		public Date doDate;
		/**
		 * Used in the URL only when driverCheck is unchecked; otherwise 25 is sent.
		 */
		public int driversAge = 25;

		/**
		 * Pickup defaults to seven days from now with the minutes rounded down to a quarter hour,
		 * for example 10:52 becomes 10:45; seconds and milliseconds are kept as they were.
		 */
		public SearchParams() {
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			cal.add(Calendar.DATE, 7);
			List<Integer> minutes = new ArrayList<Integer>();
			// Fills the list with 0, 15, 30 and 45, so minute / 15 (0 to 3) always indexes inside
			// it.
			for (int i = 0; i < 60; i += 15) {
				minutes.add(i);
			}
			// round the minutes down to a quarter hour
			cal.set(Calendar.MINUTE, minutes.get(cal.get(Calendar.MINUTE) / 15));
			puDate = cal.getTime();
			// Reuses the same calendar, so drop-off is the same time of day on the following day.
			cal.add(Calendar.DATE, 1);
			doDate = cal.getTime();
		}

		/**
		 * Maps the default locale's language code to the code sent as preflang, for example "nb"
		 * becomes "no" and "el" becomes "gr"; any other code passes through unchanged.
		 */
		public final String getLanguageCode() {
			String lang = Locale.getDefault().getLanguage();
			switch (lang) {
			case "nb":
				return "no";
			case "el":
				return "gr";
			case "in":
				return "id";
			case "ms-my":
				return "my";
			default:
				return lang;
			}
		}

		/**
		 * Checks the location fields and throws IllegalStateException whose message is the
		 * localized name of the first empty field; onClick appends "cannot be empty" to it. Spaces
		 * become '+', so "New York" is sent as "New+York"; no other characters are encoded.
		 */
		public String buildSearchUrl() throws IllegalStateException {

			RentalcarsItem puData = form.puLocationView.getData();
			RentalcarsItem doData = form.doLocationView.getData();
			// With the same-location box checked, the drop-off view's data is ignored and the
			// pickup location is repeated as the drop-off.
			if (form.sameLocationCheck.isChecked())
				doData = null;

			if (puData == null) {
				throw new IllegalStateException(getString(R.string.rentalcars_country));
			}
			String puCountry = puData.country.replace(" ", "+");
			String puCity = puData.city.replace(" ", "+");
			String puLocation = puData.location.replace(" ", "+");

			if (TextUtils.isEmpty(puCountry)) {
				throw new IllegalStateException(getString(R.string.rentalcars_country));
			}

			if (TextUtils.isEmpty(puCity)) {
				throw new IllegalStateException(getString(R.string.rentalcars_city));
			}

			if (TextUtils.isEmpty(puLocation)) {
				throw new IllegalStateException(getString(R.string.rentalcars_location));
			}

			String doCountry = "";
			String doCity = "";
			String doLocation = "";

			// Drop-off fields are checked only when a separate drop-off location is in use.
			if (doData != null) {
				doCountry = doData.country.replace(" ", "+");
				doCity = doData.city.replace(" ", "+");
				doLocation = doData.location.replace(" ", "+");

				if (TextUtils.isEmpty(doCountry)) {
					throw new IllegalStateException(getString(R.string.rentalcars_do_country));
				}

				if (TextUtils.isEmpty(doCity)) {
					throw new IllegalStateException(getString(R.string.rentalcars_do_city));
				}

				if (TextUtils.isEmpty(doLocation)) {
					throw new IllegalStateException(getString(R.string.rentalcars_do_location));
				}
			}
			String currencyCode = "";
			// Currency.getInstance throws IllegalArgumentException for a locale without a country;
			// the code then stays empty and prefcurrency is left out of the URL.
			try {
				currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
			StringBuffer sb = new StringBuffer("http://www.rentalcars.com/SearchResults.do?affiliateCode=AFFILIATE_CODE");

			Calendar cal = (Calendar) Calendar.getInstance().clone();

			cal.setTime(puDate);
			sb.append("&preflang=").append(getLanguageCode());
			if (!TextUtils.isEmpty(currencyCode))
				sb.append("&prefcurrency=").append(currencyCode);
			sb.append("&puDay=").append(cal.get(Calendar.DAY_OF_MONTH));
			// Calendar.MONTH is zero-based, so March (2) is sent as 3.
			sb.append("&puMonth=").append(cal.get(Calendar.MONTH) + 1);
			sb.append("&puYear=").append(cal.get(Calendar.YEAR));
			// HOUR_OF_DAY gives the 24-hour clock value, 0 to 23.
			sb.append("&puHour=").append(cal.get(Calendar.HOUR_OF_DAY));
			sb.append("&puMinute=").append(cal.get(Calendar.MINUTE));

			cal = (Calendar) Calendar.getInstance().clone();
			cal.setTime(doDate);
			sb.append("&doDay=").append(cal.get(Calendar.DAY_OF_MONTH));
			sb.append("&doMonth=").append(cal.get(Calendar.MONTH) + 1);
			sb.append("&doYear=").append(cal.get(Calendar.YEAR));
			sb.append("&doHour=").append(cal.get(Calendar.HOUR_OF_DAY));
			sb.append("&doMinute=").append(cal.get(Calendar.MINUTE));

			sb.append("&country=").append(puCountry);
			sb.append("&city=").append(puCity);
			// An id of -1 marks an all-areas city choice: the location name becomes the city plus
			// "(All areas)", e.g. "Paris+(All+areas)+", and an all-areas search type is added.
			if (puData.id == -1) {
				sb.append("&searchType=allareasgeosearch");
				sb.append("&locationName=").append(puCity + "+(All+areas)+");
			} else
				sb.append("&locationName=").append(puLocation);
			sb.append("&location=").append(puData.id);

			// Same-location case: the drop fields copy the pickup values and id, and puSameAsDo is
			// set.
			if (doData == null) {
				sb.append("&dropCountry=").append(puCountry);
				sb.append("&dropCity=").append(puCity);

				if (puData.id == -1) {
					sb.append("&searchType=allareasgeosearch");
					sb.append("&dropLocationName=").append(puCity + "+(All+areas)+");
				} else
					sb.append("&dropLocationName=").append(puLocation);
				sb.append("&dropLocation=").append(puData.id);
				sb.append("&puSameAsDo=on");
			} else {
				sb.append("&dropCountry=").append(doCountry);
				sb.append("&dropCity=").append(doCity);

				if (doData.id == -1) {
					sb.append("&searchType=allareasgeosearch");
					sb.append("&dropLocationName=").append(doCity + "+(All+areas)+");
				} else
					sb.append("&dropLocationName=").append(doLocation);
				sb.append("&dropLocation=").append(doData.id);
			}

			sb.append("&driverage=on");
			// A checked driverCheck sends the fixed age 25, whatever driversAge holds.
			sb.append("&driversAge=").append(form.driverCheck.isChecked() ? 25 : driversAge);

			sb.append("&searchType=");
			sb.append("&doFiltering=false");
			sb.append("&filterTo=1000");
			sb.append("&filterFrom=0");
			sb.append("&fromLocChoose=true");
			sb.append("&filterName=CarCategorisationSupplierFilter");

			return sb.toString();
		}

		/**
		 * A drop-off date before pickup is clamped to a copy of puDate, so the two fields never
		 * share one mutable Date. The caller refreshes the drop-off row.
		 */
		public void setDoDate(Date date) {
			doDate = date.before(puDate) ? (Date) puDate.clone() : date;
		}

		/**
		 * Replaces the hour and minute on the drop-off day; if the result falls before pickup,
		 * drop-off becomes the pickup instant. For example, pickup at 10:00 and drop-off set to
		 * 09:00 on the same day gives a drop-off of 10:00.
		 */
		public void setDoTime(int hourOfDay, int minute) {
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			cal.setTime(doDate);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			doDate = cal.getTime();
			if (doDate.before(puDate)) {
				doDate = (Date) puDate.clone();
			}
		}

		/**
		 * When the new pickup passes the drop-off, this setter moves the drop-off and refreshes
		 * both drop-off rows itself, because the caller refreshes only the pickup row; form must
		 * already be set.
		 */
		public void setPuDate(Date date) {
			puDate = date;
			if (doDate.before(puDate)) {
				doDate = (Date) puDate.clone();
				form.refreshDoDate();
				form.refreshDoTime();
			}
		}

		/**
		 * Same clamping as setPuDate, applied after the pickup hour and minute are replaced on the
		 * current pickup day.
		 */
		public void setPuTime(int hourOfDay, int minute) {
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			cal.setTime(puDate);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			puDate = cal.getTime();
			if (doDate.before(puDate)) {
				doDate = (Date) puDate.clone();
				form.refreshDoDate();
				form.refreshDoTime();
			}
		}

	}

	/**
	 * Finds the inflated form views and builds the five RentalcarsLineView rows in code, each with
	 * the fragment as its click listener; the ids set on them let onClick tell the rows apart.
	 */
	public class SearchFormHolder extends ControlAdapter.ViewHolder {

		public final CheckBox driverCheck;
		public final RentalcarsLineView driverLine;
		public final RentalcarsLineView doDateLine;
		public final RentalcarsLineView doTimeLine;
		public final RentalcarsLocationView doLocationView;
		public final Button searchButton;
		public final View paramsLayout;
		public final CheckBox sameLocationCheck;
		public final RentalcarsLineView puDateLine;
		public final RentalcarsLocationView puLocationView;
		public final RentalcarsLineView puTimeLine;
		public final WebView webView;

		public SearchFormHolder(View paramsView) {
			super();
			searchButton = (Button) paramsView.findViewById(R.id.btn_search);
			webView = (WebView) paramsView.findViewById(R.id.webview);
			sameLocationCheck = (CheckBox) paramsView.findViewById(R.id.checkbox_same_location);
			driverCheck = (CheckBox) paramsView.findViewById(R.id.checkbox_driver);
			paramsLayout = paramsView.findViewById(R.id.params_layout);
			puLocationView = (RentalcarsLocationView) paramsView.findViewById(R.id.rentalcars_pulocation);
			doLocationView = (RentalcarsLocationView) paramsView.findViewById(R.id.rentalcars_dolocation);

			// Each row gets a label, an enabled icon and a disabled icon; refresh methods switch
			// it to the enabled one.
			puDateLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_pu_date,
					R.drawable.taxi_icon_date_pickup, R.drawable.taxi_icon_date_pickup_disabled,
					BaseRentalcarsFragment.this);
			puDateLine.setId(R.id.rentalcars_pu_date);
			puDateLine.enableSeparator();

			puTimeLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_pu_time,
					R.drawable.taxi_icon_time_pickup, R.drawable.taxi_icon_time_pickup_disabled,
					BaseRentalcarsFragment.this);
			puTimeLine.setId(R.id.rentalcars_pu_time);
			puTimeLine.enableSeparator();

			doDateLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_do_date,
					R.drawable.taxi_icon_date_dropoff, R.drawable.taxi_icon_date_dropoff_disabled,
					BaseRentalcarsFragment.this);
			doDateLine.setId(R.id.rentalcars_do_date);
			doDateLine.enableSeparator();

			doTimeLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_do_time,
					R.drawable.taxi_icon_time_dropoff, R.drawable.taxi_icon_time_dropoff_disabled,
					BaseRentalcarsFragment.this);
			doTimeLine.setId(R.id.rentalcars_do_time);

			// The order of addView calls sets the on-screen order: pickup date, pickup time,
			// drop-off date, drop-off time.
			LinearLayout datesLayout = (LinearLayout) paramsView.findViewById(R.id.rentalcars_dates);
			datesLayout.addView(puDateLine);
			datesLayout.addView(puTimeLine);
			datesLayout.addView(doDateLine);
			datesLayout.addView(doTimeLine);

			driverLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_driver, R.drawable.taxi_icon_driver,
					R.drawable.taxi_icon_driver_disabled, BaseRentalcarsFragment.this);
			driverLine.setId(R.id.rentalcars_driver);

			// This lookup runs before driverLine is added, so it finds the host layout, even
			// though driverLine later receives the same id.
			LinearLayout driverLayout = (LinearLayout) paramsView.findViewById(R.id.rentalcars_driver);
			driverLayout.addView(driverLine);
		}

		/**
		 * Each refresh method enables the row icon and shows the current value from the fragment's
		 * params field.
		 */
		public void refreshDoDate() {
			doDateLine.enableImg();
			doDateLine.text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(params.doDate));
		}

		public void refreshDoTime() {
			doTimeLine.enableImg();
			doTimeLine.text.setText(LightConvertor.formatTime(params.doDate));
		}

		public void refreshDriverAge() {
			driverLine.enableImg();
			// Plain integer text; onDestroyView parses this text back into an int.
			driverLine.text.setText("" + params.driversAge);
		}

		public void refreshPuDate() {
			puDateLine.enableImg();
			puDateLine.text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(params.puDate));
		}

		public void refreshPuTime() {
			puTimeLine.enableImg();
			puTimeLine.text.setText(LightConvertor.formatTime(params.puDate));
		}
	}

	/**
	 * Returns true when the press was consumed by the WebView, false to let the default back
	 * handling proceed.
	 */
	@Override
	public boolean onBackPressed() {
		if (form.webView.canGoBack()) {
			form.webView.goBack();
			return true;
		}
		if (form.webView.getVisibility() == View.VISIBLE) {
			// Loading about:blank reaches progress 100, where the WebChromeClient hides the
			// WebView and shows the form again.
			form.webView.loadUrl("about:blank");
			return true;
		}
		return false;
	}

	@Override
	public void onClick(final View v) {

		// Rows are told apart by comparing the clicked view's id with each form view's id.
		int viewId = v.getId();
		if (viewId == form.searchButton.getId()) {
			if (!WebData.isNetworkAvailable())
				Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
			else
				try {
					// The URL is built before anything is hidden, so a validation failure leaves
					// the form on screen and only shows a toast.
					String url = params.buildSearchUrl();
					form.paramsLayout.setVisibility(View.GONE);
					form.webView.setVisibility(View.VISIBLE);
					form.webView.loadUrl(url);
				} catch (IllegalStateException ex) {
					Toast.makeText(FlightHero.getInstance(), ex.getMessage() + " " + getString(R.string.cannot_be_empty),
							Toast.LENGTH_SHORT).show();
				}
		} else if (viewId == form.puDateLine.getId()) {
			L.log("before TimeDialog", "call");
			showDateDialog(true);
		} else if (viewId == form.doDateLine.getId()) {
			showDateDialog(false);
		} else if (viewId == form.puTimeLine.getId()) {
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			cal.setTime(params.puDate);
			// The time dialog opens on the current pickup hour and minute; the chosen values go
			// through setPuTime, so the drop-off may move as well.
			Dialog dialog = new TimeDialog(getInnerActivity(), R.style.NumberPicker, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), 15, new TimeDialog.TimeDialogListener() {

						@Override
						public void onTimeSet(Dialog dialog, int h, int m) {
							params.setPuTime(h, m);
							form.refreshPuTime();
							dialog.dismiss();
						}
					});
			dialog.setTitle(R.string.rentalcars_pu_time);
			dialog.show();
		} else if (viewId == form.doTimeLine.getId()) {
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			cal.setTime(params.doDate);
			// Drop-off time dialog, seeded from doDate; setDoTime clamps a result earlier than
			// pickup.
			Dialog dialog = new TimeDialog(getInnerActivity(), R.style.NumberPicker, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), 15, new TimeDialog.TimeDialogListener() {

						@Override
						public void onTimeSet(Dialog dialog, int h, int m) {
							params.setDoTime(h, m);
							form.refreshDoTime();
							dialog.dismiss();
						}
					});
			dialog.setTitle(R.string.rentalcars_do_time);
			dialog.show();
		} else if (viewId == form.driverLine.getId()) {
			// A stored age of -1 opens the picker at 25; the picker is given the range 20 to 70,
			// and the second listener only closes the dialog.
			Dialog dialog = new NumberPickerDialog(getInnerActivity(),
					params.driversAge == -1 ? 25 : params.driversAge, 20, 70, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int age) {
							params.driversAge = age;
							form.refreshDriverAge();
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setTitle(R.string.rentalcars_driver);
			dialog.show();
		}
	}

	/**
	 * Persisted form state, loaded in onViewCreated and saved in onDestroyView.
	 */
	public SearchParamsRentalCarsDB dbParams;
	public SearchFormHolder form;
	public SearchParams params;

	/**
	 * Copies both locations, the two checkbox states and the displayed driver age into dbParams
	 * and stores them. The age is parsed from the row text, so that text must stay a plain
	 * integer.
	 */
	@Override
	public void onDestroyView() {
		dbParams.puCountry = form.puLocationView.getData().country;
		dbParams.puCity = form.puLocationView.getData().city;
		dbParams.puLocation = form.puLocationView.getData().location;
		dbParams.doCountry = form.doLocationView.getData().country;
		dbParams.doCity = form.doLocationView.getData().city;
		dbParams.doLocation = form.doLocationView.getData().location;
		dbParams.sameLocation = form.sameLocationCheck.isChecked();
		dbParams.driversAgeSame = form.driverCheck.isChecked();
		dbParams.driversAge = Integer.parseInt(form.driverLine.text.getText().toString());
		L.log("paramsDB", dbParams);
		DbFlightCache.insertRentalCarsSearchParams(dbParams, getInnerActivity().getInitObject().getUniqueCode());
		super.onDestroyView();
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// params is created before form because the refresh calls right after read params.
		params = new SearchParams();
		form = new SearchFormHolder(view);
		form.refreshPuDate();
		form.refreshDoDate();
		form.refreshPuTime();
		form.refreshDoTime();
		form.searchButton.setOnClickListener(this);

		// Saved state for this activity's unique code; when none exists, a fresh
		// SearchParamsRentalCarsDB supplies the defaults.
		dbParams = DbFlightCache.selectRentalCarsSearchParams(getInnerActivity().getInitObject().getUniqueCode());
		if (dbParams == null)
			dbParams = new SearchParamsRentalCarsDB();

		// Hides the drop-off location view and changes the row colours while the box is checked.
		// The listener is registered before the restore at setChecked, so a restored value
		// different from the current state triggers it as well.
		form.sameLocationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				form.doLocationView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				((View) buttonView.getParent())
						.setBackgroundResource(isChecked ? R.color.airport_gray : R.color.airport_blue);
				buttonView.setTextColor(isChecked ? getResources().getColor(android.R.color.black) : getResources()
						.getColor(android.R.color.white));
			}
		});

		// The same pattern for the driver box: a checked box hides the age row, matching the fixed
		// age 25 used in the URL.
		form.driverCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				form.driverLine.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				((View) buttonView.getParent())
						.setBackgroundResource(isChecked ? R.color.airport_gray : R.color.airport_blue);
				buttonView.setTextColor(isChecked ? getResources().getColor(android.R.color.black) : getResources()
						.getColor(android.R.color.white));
			}
		});

		// Below 100 the load indicator is started if the activity isn't already loading; at 100 it
		// is stopped. A blank or about:blank page then hides the WebView and clears its history,
		// so the next back press is not consumed by it.
		form.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100) {
					if (getInnerActivity() != null && !getInnerActivity().isLoading()) {
						getInnerActivity().startLoadIndicator(BaseRentalcarsFragment.class);
					}
				}
				if (progress == 100) {
					if (getInnerActivity() != null)
						getInnerActivity().stopLoadIndicator(BaseRentalcarsFragment.class);

					if (TextUtils.isEmpty(view.getOriginalUrl()) || view.getOriginalUrl().equals("about:blank")) {
						form.webView.setVisibility(View.GONE);
						form.webView.stopLoading();
						form.webView.clearHistory();
						form.paramsLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// With a WebViewClient set, followed links load inside this WebView rather than opening
		// another app.
		form.webView.setWebViewClient(new WebViewClient());
		form.webView.getSettings().setJavaScriptEnabled(true);
		// Restores the saved location fields into the views' data objects; setLocation at the end
		// makes the views show them.
		form.puLocationView.getData().country = dbParams.puCountry;
		form.puLocationView.getData().city = dbParams.puCity;
		form.puLocationView.getData().location = dbParams.puLocation;
		form.doLocationView.getData().country = dbParams.doCountry;
		form.doLocationView.getData().city = dbParams.doCity;
		form.doLocationView.getData().location = dbParams.doLocation;
		form.sameLocationCheck.setChecked(dbParams.sameLocation);
		form.driverCheck.setChecked(dbParams.driversAgeSame);
		// The saved age goes both into params and into the row text that onDestroyView later reads
		// back.
		params.driversAge = dbParams.driversAge;
		form.driverLine.text.setText(dbParams.driversAge + "");
		form.puLocationView.setLocation();
		form.doLocationView.setLocation();
	}

	/**
	 * The earliest allowed date is today for pickup, or the current pickup date for drop-off; the
	 * latest is one month after that. For example, a pickup on 10 May allows a drop-off from 10
	 * May to 10 June.
	 */
	public final void showDateDialog(final boolean pu) {
		int title = pu ? R.string.rentalcars_pu_date : R.string.rentalcars_do_date;
		Calendar minDate = (Calendar) Calendar.getInstance().clone();
		if (!pu)
			minDate.setTime(params.puDate);
		Calendar maxDate = (Calendar) minDate.clone();
		maxDate.add(Calendar.MONTH, 1);
		Date date = pu ? params.puDate : params.doDate;
		Calendar cal = (Calendar) Calendar.getInstance().clone();
		cal.setTime(date);
		DateDialog dialog = new DateDialog(getInnerActivity(), title, minDate, maxDate, cal, pu);
		// The selection is applied when the dialog is cancelled, so closing it commits the date
		// shown in the calendar.
		dialog.setOnCancelListener(new DateDialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog, CalendarPro cView) {
				Date d = cView.getSelectedDate().getTime();
				if (pu) {
					// setPuDate may also move the drop-off and refresh its rows.
					params.setPuDate(d);
					form.refreshPuDate();
				} else {
					params.setDoDate(d);
					form.refreshDoDate();
				}
			}
		});
		dialog.show();
	}
}
