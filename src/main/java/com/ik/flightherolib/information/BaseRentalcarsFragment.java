/*
 * Shows a rental car search form inside an information screen and opens the matching results page
 * in an embedded WebView. The inner SearchParams holds the chosen pick-up and drop-off dates and
 * the driver's age, keeps drop-off no earlier than pick-up, and builds the results URL from those
 * values and the location views. SearchFormHolder owns the form's views and redraws their text
 * from the fragment's searchParams field. The fragment sends clicks to pickers and the search, and
 * toggles between the form and the WebView. It saves the form to a database cache in onDestroyView
 * and loads it back in onViewCreated, keyed by the host activity's item code.
 */
package com.ik.flightherolib.information;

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

/**
 * Abstract base that subclasses bind to a concrete information activity type; it serves as the
 * click listener for the search button and for each picker line built by SearchFormHolder.
 */
@SuppressLint("SimpleDateFormat")
public abstract class BaseRentalcarsFragment<T extends AbstactInformationActivity<?>> extends BaseInformationFragment<T> implements View.OnClickListener {

    /**
     * Inner (non-static) class, so its methods read the enclosing fragment's searchForm; create it
     * only after the fragment has a context, and call the setters only once searchForm exists.
     */
    public class SearchParams {

        /**
         * Pick-up moment, including hour and minute; setPuDate and setPuTime push doDate forward
         * when it would fall earlier.
         */
        public Date puDate;
        /**
         * Drop-off moment, kept no earlier than puDate by every setter in this class.
         */
        public Date doDate;
        /**
         * Age sent when the "same driver" checkbox is unchecked; onViewCreated overwrites this
         * default with the saved value.
         */
        public int driverAge = 25;

        /**
         * Defaults to one week from now, with minutes rounded down to a quarter hour, and drop-off
         * one day after pick-up.
         */
        public SearchParams() {
            Calendar now = (Calendar) Calendar.getInstance().clone();
            now.add(Calendar.DAY_OF_MONTH, 7);

            // Holds the quarter-hour marks 0, 15, 30 and 45, so index minute / 15 picks the mark
            // at or below the current minute.
            List<Integer> minutesAllowed = new ArrayList<Integer>();
            for (int i = 0; i < 60; i += 15) {
                minutesAllowed.add(i);
            }

            // Example: at 14:37, 37 / 15 = 2, giving minute 30, so pick-up becomes 14:30 seven
            // days from now.
            now.set(Calendar.MINUTE, minutesAllowed.get(now.get(Calendar.MINUTE) / 15));
            puDate = now.getTime();
            // Adds one day to the same Calendar after puDate is captured, so drop-off is exactly
            // 24 hours after pick-up.
            now.add(Calendar.DAY_OF_MONTH, 1);
            doDate = now.getTime();
        }

        /**
         * Returns the default locale's language code, swapping a few codes for the spellings the
         * results URL uses; any other code passes through unchanged.
         */
        public final String getLanguageCode() {
            String code = Locale.getDefault().getLanguage();

            switch (code) {
                case "nb":
                    code = "no";
                    break;

                case "in":
                    code = "id";
                    break;

                case "ms-my":
                    code = "my";
                    break;

                case "el":
                    code = "gr";
                    break;
            }

            return code;
        }

        /**
         * Reads locations from the form and the dates and age from this object, and builds a GET
         * URL. It throws IllegalStateException with the name of the first empty field as its
         * message; onClick adds "cannot be empty" to that message.
         */
        public String buildSearchUrl() throws IllegalStateException {
            RentalcarsItem puLocation = searchForm.puLocation.getData();
            // A checked "same location" box leaves doLocation null, which later makes every drop
            // parameter copy the pick-up values.
            RentalcarsItem doLocation = searchForm.sameLocationCheck.isChecked() ? null : searchForm.doLocation.getData();

            if (puLocation == null) {
                throw new IllegalStateException(getString(R.string.rentalcars_country));
            }

            // Spaces become '+' so multi-word names fit the query string, e.g. "New York" becomes
            // "New+York".
            String puCountry = puLocation.country.replace(" ", "+");
            String puCity = puLocation.city.replace(" ", "+");
            String puPlace = puLocation.location.replace(" ", "+");

            // Checks run in country, city, location order, so only the first empty field is
            // reported.
            if (TextUtils.isEmpty(puCountry)) {
                throw new IllegalStateException(getString(R.string.rentalcars_country));
            }

            if (TextUtils.isEmpty(puCity)) {
                throw new IllegalStateException(getString(R.string.rentalcars_city));
            }

            if (TextUtils.isEmpty(puPlace)) {
                throw new IllegalStateException(getString(R.string.rentalcars_location));
            }

            String doCountry = "";
            String doCity = "";
            String doPlace = "";

            // Drop-off fields are checked only when a separate drop-off location is in use.
            if (doLocation != null) {
                doCountry = doLocation.country.replace(" ", "+");
                doCity = doLocation.city.replace(" ", "+");
                doPlace = doLocation.location.replace(" ", "+");

                if (TextUtils.isEmpty(doCountry)) {
                    throw new IllegalStateException(getString(R.string.rentalcars_do_country));
                }

                if (TextUtils.isEmpty(doCity)) {
                    throw new IllegalStateException(getString(R.string.rentalcars_do_city));
                }

                if (TextUtils.isEmpty(doPlace)) {
                    throw new IllegalStateException(getString(R.string.rentalcars_do_location));
                }
            }

            // Currency.getInstance throws IllegalArgumentException for a locale without a
            // supported country; the code is then left empty and prefcurrency is not sent.
            String currencyCode = "";
            try {
                currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("http://www.rentalcars.com/SearchResults.do?affiliateCode=YOUR_AFFILIATE_CODE");

            Calendar puTime = (Calendar) Calendar.getInstance().clone();
            puTime.setTime(puDate);

            buffer.append("&preflang=");
            buffer.append(getLanguageCode());

            if (!TextUtils.isEmpty(currencyCode)) {
                buffer.append("&prefcurrency=");
                buffer.append(currencyCode);
            }

            buffer.append("&puDay=");
            buffer.append(puTime.get(Calendar.DAY_OF_MONTH));
            buffer.append("&puMonth=");
            // Calendar.MONTH counts from zero, so one is added; March (2) is sent as 3.
            buffer.append(puTime.get(Calendar.MONTH) + 1);
            buffer.append("&puYear=");
            buffer.append(puTime.get(Calendar.YEAR));
            buffer.append("&puHour=");
            buffer.append(puTime.get(Calendar.HOUR_OF_DAY));
            buffer.append("&puMinute=");
            buffer.append(puTime.get(Calendar.MINUTE));

            Calendar doTime = (Calendar) Calendar.getInstance().clone();
            doTime.setTime(doDate);

            buffer.append("&doDay=");
            buffer.append(doTime.get(Calendar.DAY_OF_MONTH));
            buffer.append("&doMonth=");
            buffer.append(doTime.get(Calendar.MONTH) + 1);
            buffer.append("&doYear=");
            buffer.append(doTime.get(Calendar.YEAR));
            buffer.append("&doHour=");
            buffer.append(doTime.get(Calendar.HOUR_OF_DAY));
            buffer.append("&doMinute=");
            buffer.append(doTime.get(Calendar.MINUTE));
            buffer.append("&country=");
            buffer.append(puCountry);
            buffer.append("&city=");
            buffer.append(puCity);

            // An id of -1 selects an all-areas search, named by city alone, e.g.
            // "Paris+(All+areas)+"; otherwise the specific place name is sent.
            if (puLocation.id == -1) {
                buffer.append("&searchType=allareasgeosearch");
                buffer.append("&locationName=");
                buffer.append(puCity + "+(All+areas)+");
            } else {
                buffer.append("&locationName=");
                buffer.append(puPlace);
            }

            buffer.append("&location=");
            buffer.append(puLocation.id);

            // When drop-off equals pick-up, the pick-up country, city, name and id are repeated as
            // drop values and puSameAsDo is set.
            if (doLocation == null) {
                buffer.append("&dropCountry=");
                buffer.append(puCountry);

                buffer.append("&dropCity=");
                buffer.append(puCity);

                if (puLocation.id == -1) {
                    buffer.append("&searchType=allareasgeosearch");
                    buffer.append("&dropLocationName=");
                    buffer.append(puCity + "+(All+areas)+");
                } else {
                    buffer.append("&dropLocationName=");
                    buffer.append(puPlace);
                }

                buffer.append("&dropLocation=");
                buffer.append(puLocation.id);
                buffer.append("&puSameAsDo=on");
            } else {
                buffer.append("&dropCountry=");
                buffer.append(doCountry);

                buffer.append("&dropCity=");
                buffer.append(doCity);

                if (doLocation.id == -1) {
                    buffer.append("&searchType=allareasgeosearch");
                    buffer.append("&dropLocationName=");
                    buffer.append(doCity + "+(All+areas)+");
                } else {
                    buffer.append("&dropLocationName=");
                    buffer.append(doPlace);
                }

                buffer.append("&dropLocation=");
                buffer.append(doLocation.id);
            }

            // With the "same driver" box checked, 25 is always sent and the picked driverAge is
            // ignored.
            buffer.append("&driverage=on");
            buffer.append("&driversAge=");
            buffer.append(searchForm.driverCheck.isChecked() ? 25 : driverAge);

            // Fixed trailing parameters, including an empty searchType, are appended to every URL
            // after any searchType added above.
            buffer.append("&searchType=&doFiltering=false&filterTo=1000&filterFrom=0&fromLocChoose=true&filterName=CarCategorisationSupplierFilter");
            return buffer.toString();
        }

        /**
         * A date earlier than pick-up is replaced by a copy of puDate, so a single Date object is
         * never shared by both fields.
         */
        public void setDoDate(Date doDate) {
            this.doDate = doDate.before(puDate) ? (Date) puDate.clone() : doDate;
        }

        /**
         * Changes only the hour and minute of doDate; if the result is earlier than pick-up, it
         * snaps to a copy of puDate.
         */
        public void setDoTime(int hour, int minutes) {
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(doDate);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);

            doDate = calendar.getTime();
            if (doDate.before(puDate)) {
                doDate = (Date) puDate.clone();
            }
        }

        /**
         * Takes the given Date as is; if drop-off now falls earlier, it is moved to a copy and the
         * drop-off date line is redrawn.
         */
        public void setPuDate(Date puDate) {
            this.puDate = puDate;

            if (doDate.before(this.puDate)) {
                doDate = (Date) puDate.clone();
                searchForm.refreshDoDate();
            }
        }

        /**
         * Same clamp as setPuTime's drop-off check elsewhere, but since time of day can also move
         * drop-off, both the drop-off date and time lines are redrawn here.
         */
        public void setPuTime(int hour, int minutes) {
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(puDate);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);

            puDate = calendar.getTime();
            if (doDate.before(puDate)) {
                doDate = (Date) puDate.clone();
                searchForm.refreshDoDate();
                searchForm.refreshDoTime();
            }
        }
    }

    /**
     * Looks up the layout's views and builds the five picker lines in code; each line is given the
     * fragment, and onClick tells them apart by the ids set here.
     */
    public class SearchFormHolder extends ControlAdapter.ViewHolder {

        public final Button searchButton;
        public final CheckBox driverCheck;
        public final WebView webView;
        public final CheckBox sameLocationCheck;

        public final RentalcarsLineView puDateLine;
        public final RentalcarsLineView puTimeLine;
        public final RentalcarsLineView doDateLine;
        public final RentalcarsLineView doTimeLine;
        public final RentalcarsLineView driverLine;

        public final View paramsLayout;
        public final RentalcarsLocationView puLocation;
        public final RentalcarsLocationView doLocation;

        /**
         * The layout must contain every id looked up here, including the two LinearLayout
         * containers the lines are added to.
         */
        public SearchFormHolder(View view) {
            searchButton = (Button) view.findViewById(R.id.btn_search);
            webView = (WebView) view.findViewById(R.id.webview);
            sameLocationCheck = (CheckBox) view.findViewById(R.id.checkbox_same_location);
            driverCheck = (CheckBox) view.findViewById(R.id.checkbox_driver);
            paramsLayout = view.findViewById(R.id.params_layout);

            puLocation = (RentalcarsLocationView) view.findViewById(R.id.rentalcars_pulocation);
            doLocation = (RentalcarsLocationView) view.findViewById(R.id.rentalcars_dolocation);

            // date-time
            puDateLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_pu_date, R.drawable.taxi_icon_date_pickup,
                    R.drawable.taxi_icon_date_pickup_disabled, BaseRentalcarsFragment.this);
            puDateLine.setId(R.id.rentalcars_pu_date);
            puDateLine.enableSeparator();

            puTimeLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_pu_time, R.drawable.taxi_icon_time_pickup,
                    R.drawable.taxi_icon_time_pickup_disabled, BaseRentalcarsFragment.this);
            puTimeLine.setId(R.id.rentalcars_pu_time);
            puTimeLine.enableSeparator();

            doDateLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_do_date, R.drawable.taxi_icon_date_dropoff,
                    R.drawable.taxi_icon_date_dropoff_disabled, BaseRentalcarsFragment.this);
            doDateLine.setId(R.id.rentalcars_do_date);
            doDateLine.enableSeparator();

            doTimeLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_do_time, R.drawable.taxi_icon_time_dropoff,
                    R.drawable.taxi_icon_time_dropoff_disabled, BaseRentalcarsFragment.this);
            doTimeLine.setId(R.id.rentalcars_do_time);

            // Lines are added in pick-up date, pick-up time, drop-off date, drop-off time order,
            // which is their order on screen.
            LinearLayout datesHolder = (LinearLayout)view.findViewById(R.id.rentalcars_dates);
            datesHolder.addView(puDateLine);
            datesHolder.addView(puTimeLine);
            datesHolder.addView(doDateLine);
            datesHolder.addView(doTimeLine);

            // driver
            driverLine = new RentalcarsLineView(getActivity(), R.string.rentalcars_driver,
                    R.drawable.taxi_icon_driver, R.drawable.taxi_icon_driver_disabled, BaseRentalcarsFragment.this);
            driverLine.setId(R.id.rentalcars_driver);

            LinearLayout driverHolder = (LinearLayout) view.findViewById(R.id.rentalcars_driver);
            driverHolder.addView(driverLine);
        }

        /**
         * Each refresh method enables the line's icon and shows the current value from
         * searchParams, so searchParams must be set before any of them runs.
         */
        public void refreshDoDate() {
            doDateLine.enableImg();
            doDateLine.text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(searchParams.doDate));
        }

        public void refreshDoTime() {
            doTimeLine.enableImg();
            doTimeLine.text.setText(LightConvertor.formatTime(searchParams.doDate));
        }

        public void refreshDriverAge() {
            driverLine.enableImg();
            driverLine.text.setText("" + searchParams.driverAge);
        }

        public void refreshPuDate() {
            puDateLine.enableImg();
            puDateLine.text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(searchParams.puDate));
        }

        public void refreshPuTime() {
            puTimeLine.enableImg();
            puTimeLine.text.setText(LightConvertor.formatTime(searchParams.puDate));
        }
    }

    /**
     * Created in onViewCreated before searchForm, because the form's refresh methods read it.
     */
    public SearchParams searchParams;
    public SearchFormHolder searchForm;
    /**
     * Database row for this screen's item, loaded or created in onViewCreated and written back in
     * onDestroyView.
     */
    public SearchParamsRentalCarsDB savedParams;

    /**
     * Back first walks the WebView history, then closes results by loading about:blank, which the
     * chrome client turns back into the form; false lets the caller handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (searchForm.webView.canGoBack()) {
            searchForm.webView.goBack();
            return true;
        }

        if (searchForm.webView.getVisibility() == View.VISIBLE) {
            // Loading about:blank reaches progress 100 with that URL, so onProgressChanged hides
            // the WebView and shows the parameters again.
            searchForm.webView.loadUrl("about:blank");
            return true;
        }

        return false;
    }

    /**
     * Dispatches by view id: the search button runs the search, and each picker line opens its
     * dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == searchForm.searchButton.getId()) {
            // Without a network connection only a toast is shown, and the form stays on screen.
            if (!WebData.isNetworkAvailable()) {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            } else {
            try {
                // The URL is built first, so a validation failure leaves the form visible and
                // shows the toast from the catch block.
                String url = searchParams.buildSearchUrl();
                searchForm.paramsLayout.setVisibility(View.GONE);

                searchForm.webView.setVisibility(View.VISIBLE);
                searchForm.webView.loadUrl(url);
            } catch (IllegalStateException e) {
                Toast.makeText(FlightHero.getInstance(), e.getMessage() + " " + getString(R.string.cannot_be_empty), Toast.LENGTH_SHORT).show();
            }
            }
        } else if (v.getId() == searchForm.puDateLine.getId()) {
            L.log("before TimeDialog", "call");
            showDatePicker(true);
        } else if (v.getId() == searchForm.doDateLine.getId()) {
            showDatePicker(false);
        } else if (v.getId() == searchForm.puTimeLine.getId()) {
            // Seeds the time dialog with the current pick-up hour and minute; setPuTime may also
            // move drop-off forward.
            Calendar puDate = (Calendar) Calendar.getInstance().clone();
            puDate.setTime(searchParams.puDate);

            TimeDialog.TimeDialogListener onTimeSet = new TimeDialog.TimeDialogListener() {
                @Override
                public void onTimeSet(Dialog timeDialog, int hour, int minutes) {
                    searchParams.setPuTime(hour, minutes);
                    searchForm.refreshPuTime();

                    timeDialog.dismiss();
                }
            };

            final Dialog timeDialog = new TimeDialog(getInnerActivity(), R.style.NumberPicker, puDate.get(Calendar.HOUR_OF_DAY), puDate.get(Calendar.MINUTE), 15, onTimeSet);
            timeDialog.setTitle(R.string.rentalcars_pu_time);
            timeDialog.show();
        } else if (v.getId() == searchForm.doTimeLine.getId()) {
            Calendar doTime = (Calendar) Calendar.getInstance().clone();
            doTime.setTime(searchParams.doDate);

            TimeDialog.TimeDialogListener onTimeSet = new TimeDialog.TimeDialogListener() {
                @Override
                public void onTimeSet(Dialog timeDialog, int hour, int minutes) {
                    searchParams.setDoTime(hour, minutes);
                    searchForm.refreshDoTime();

                    timeDialog.dismiss();
                }
            };

            final Dialog timeDialog = new TimeDialog(getInnerActivity(), R.style.NumberPicker, doTime.get(Calendar.HOUR_OF_DAY), doTime.get(Calendar.MINUTE), 15, onTimeSet);
            timeDialog.setTitle(R.string.rentalcars_do_time);
            timeDialog.show();
        } else if (v.getId() == searchForm.driverLine.getId()) {
            // Opens with 25 when driverAge is -1, otherwise with the current age, inside bounds 20
            // to 70; the second listener only dismisses.
            Dialog numberPicker = new NumberPickerDialog(getInnerActivity(), searchParams.driverAge == -1 ? 25 : searchParams.driverAge,
                    20, 70, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the picked age arrives as the second argument
                    searchParams.driverAge = which;
                    searchForm.refreshDriverAge();
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            numberPicker.setTitle(R.string.rentalcars_driver);
            numberPicker.show();
        }
    }

    /**
     * Copies the form state into savedParams and stores it under the item's unique code before the
     * base class tears the view down, since the views are read here.
     */
    @Override
    public void onDestroyView() {
        savedParams.puCountry = searchForm.puLocation.getData().country;
        savedParams.puCity = searchForm.puLocation.getData().city;
        savedParams.puLocation = searchForm.puLocation.getData().location;

        savedParams.doCountry = searchForm.doLocation.getData().country;
        savedParams.doCity = searchForm.doLocation.getData().city;
        savedParams.doLocation = searchForm.doLocation.getData().location;

        savedParams.sameLocation = searchForm.sameLocationCheck.isChecked();
        savedParams.driversAgeSame = searchForm.driverCheck.isChecked();
        // The age is read back from the driver line text, which onViewCreated and refreshDriverAge
        // set from driverAge.
        savedParams.driversAge = Integer.parseInt(searchForm.driverLine.text.getText().toString());

        L.log("paramsDB", savedParams);
        DbFlightCache.insertRentalCarsSearchParams(savedParams, getInnerActivity().item.getUniqueCode());
        super.onDestroyView();
    }

    /**
     * JavaScript is enabled for the results pages loaded in the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // searchParams must exist before searchForm, whose refresh calls below read its dates.
        searchParams = new SearchParams();

        searchForm = new SearchFormHolder(view);
        searchForm.refreshPuDate();
        searchForm.refreshDoDate();
        searchForm.refreshPuTime();
        searchForm.refreshDoTime();

        searchForm.searchButton.setOnClickListener(this);

        // Loads the row saved for this item; when none exists, a fresh default object is used.
        savedParams = DbFlightCache.selectRentalCarsSearchParams(getInnerActivity().item.getUniqueCode());
        if (savedParams == null) {
            savedParams = new SearchParamsRentalCarsDB();
        }

        // Both checkbox listeners are attached before the saved state is applied, so a restored
        // checked state also hides the matching view and sets its colours.
        searchForm.sameLocationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                searchForm.doLocation.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                ((View) buttonView.getParent()).setBackgroundResource(isChecked ? R.color.airport_gray : R.color.airport_blue);
                buttonView.setTextColor(isChecked ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.white));
            }
        });

        searchForm.driverCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                searchForm.driverLine.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                ((View) buttonView.getParent()).setBackgroundResource(isChecked ? R.color.airport_gray : R.color.airport_blue);
                buttonView.setTextColor(isChecked ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.white));
            }
        });

        // Keeps the activity's load indicator in step with page progress and returns to the form
        // once about:blank or an empty page has finished loading.
        searchForm.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Starts the indicator only when one is not already running, so repeated progress
                // events below 100 do not start it again.
                if (progress < 100 && getInnerActivity() != null && !getInnerActivity().isLoading()) {
                    getInnerActivity().startLoadIndicator(BaseRentalcarsFragment.class);
                }

                if (progress == 100) {
                    if (getInnerActivity() != null) {
                        getInnerActivity().stopLoadIndicator(BaseRentalcarsFragment.class);
                    }

                    if (TextUtils.isEmpty(view.getOriginalUrl()) || view.getOriginalUrl().equals("about:blank")) {
                        searchForm.webView.setVisibility(View.GONE);

                        // History is cleared so a later back press does not return to old results
                        // once the form is showing.
                        searchForm.webView.stopLoading();
                        searchForm.webView.clearHistory();

                        searchForm.paramsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        searchForm.webView.setWebViewClient(new WebViewClient());
        searchForm.webView.getSettings().setJavaScriptEnabled(true);

        // restore saved search parameters
        searchForm.puLocation.getData().country = savedParams.puCountry;
        searchForm.puLocation.getData().city = savedParams.puCity;
        searchForm.puLocation.getData().location = savedParams.puLocation;

        searchForm.doLocation.getData().country = savedParams.doCountry;
        searchForm.doLocation.getData().city = savedParams.doCity;
        searchForm.doLocation.getData().location = savedParams.doLocation;

        // setChecked fires the listeners only when the state changes, applying the saved
        // visibility and colours.
        searchForm.sameLocationCheck.setChecked(savedParams.sameLocation);
        searchForm.driverCheck.setChecked(savedParams.driversAgeSame);
        // The saved age is copied both into searchParams and onto the driver line, keeping the two
        // equal for onDestroyView.
        searchParams.driverAge = savedParams.driversAge;
        searchForm.driverLine.text.setText("" + savedParams.driversAge);

        // setLocation runs after the country, city and location fields above are written, so each
        // view works from the restored data.
        searchForm.puLocation.setLocation();
        searchForm.doLocation.setLocation();
    }

    /**
     * Offers a one-month window starting today for pick-up, or starting at the pick-up date for
     * drop-off; e.g. pick-up on 10 March limits drop-off to 10 March through 10 April.
     */
    public final void showDatePicker(final boolean pickup) {
        int title = pickup ? R.string.rentalcars_pu_date : R.string.rentalcars_do_date;

        Calendar startCal = (Calendar) Calendar.getInstance().clone();
        if (!pickup) {
            startCal.setTime(searchParams.puDate);
        }

        Calendar stopCal = (Calendar) startCal.clone();
        stopCal.add(Calendar.MONTH, 1);

        Date date = pickup ? searchParams.puDate : searchParams.doDate;
        Calendar current = (Calendar) Calendar.getInstance().clone();
        current.setTime(date);

        DateDialog datePicker = new DateDialog(getInnerActivity(), title, startCal, stopCal, current, pickup);
        datePicker.setOnCancelListener(new DateDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog, CalendarPro calendar) {
                // The choice is applied from the cancel callback, and setDoDate still clamps a
                // drop-off date that falls before pick-up.
                Date chooseDate = calendar.getSelectedDate().getTime();
                if (pickup) {
                    searchParams.setPuDate(chooseDate);
                    searchForm.refreshPuDate();
                } else {
                    searchParams.setDoDate(chooseDate);
                    searchForm.refreshDoDate();
                }
            }
        });
        datePicker.show();
    }
}
