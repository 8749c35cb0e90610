/*
 * Lets the user search hotels near an airport on a mobile booking site shown in a WebView. When
 * the view is created, the fragment takes the airport from the host's init object: an AirportItem,
 * or a FlightItem's airportArr. It then builds a SearchParams and loads either a URL saved by a
 * BookingHistory host or a default search URL. Clicks on the parameter rows open dialogs whose
 * listeners store the picked index in SearchParams and refresh the matching label. The search
 * button rebuilds the URL from those indices, and each option stays at -1, and out of the URL,
 * until the user picks one.
 */
package com.ik.flightherolib.info;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.dialogs.DateDialog;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.CalendarPro;
import com.ik.flightherolib.webdata.WebData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class BaseBookingFragment<T extends AbstractInfoActivity<?>> extends BaseInfoFragment<T>
        implements View.OnClickListener {
    /**
     * The radius dialog shows these values, and SearchParams.radius keeps the picked index.
     * buildUrl converts the value through LightConvertor.getDistanceBooking before sending it.
     */
    public static final String[] radiusOptions = { "1", "5", "10", "15", "20", "25" };
    /**
     * The sort dialog shows R.array.booking_sort, and the picked index is then used to look up
     * this array. Both arrays must therefore keep the same order and length.
     */
    public static final String[] sortOptions = { "name", "name_desc", "class", "class_asc",
             "price", "price_for_two", "popularity" };
    /**
     * Each value is shown in the stars dialog and sent unchanged as the class parameter.
     */
    public static final String[] starOptions = { "1", "2", "3", "4", "5" };
    /**
     * A single static instance shared by every fragment; it formats the check-in and check-out
     * labels after a date is picked.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd MMM yyyy");
    /**
     * Stays null when the view was created offline, because onViewCreated returns before building
     * it.
     */
    public BookingViewHolder viewHolder;
    public AirportItem airport;
    public SearchParams searchParams;
    /**
     * Nothing in this class starts this task; onBackPressed cancels it and clears it once the
     * WebView has no history left.
     */
    public AsyncTask<Void, Void, Void> loadTask;
    /**
     * which is the position of the tapped entry in radiusOptions; storing it makes buildUrl add
     * the radius parameter from then on.
     */
    public DialogInterface.OnClickListener radiusListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            searchParams.radius = which;
            setRadius();
        }
    };
    /**
     * which indexes starOptions; any value other than -1 adds the class parameter to the next URL.
     */
    public DialogInterface.OnClickListener starsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            searchParams.stars = which;
            updateStarsLabel();
        }
    };
    /**
     * which indexes R.array.booking_sort and, through that, sortOptions.
     */
    public DialogInterface.OnClickListener sortListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            searchParams.sortby = which;
            updateSortLabel();
        }
    };
    /**
     * which indexes R.array.booking_currency; once set, it overrides the device-locale currency in
     * buildUrl.
     */
    public DialogInterface.OnClickListener currencyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            searchParams.currency = which;
            updateCurrencyLabel();
        }
    };
    /**
     * Holds the current hotel-search choices and turns them into a booking URL. The radius, stars,
     * sortby and currency fields are indices into the option arrays, with -1 meaning not chosen.
     */
    public static class SearchParams {
    	public String language;
        public String iata;
        public Date checkinDate;
        public Date checkoutDate;
        public int radius;
        public int stars;
        public int sortby;
        public int currency;
        /**
         * Day-month-year with dashes, used only by the string getters and setters for check-in and
         * check-out.
         */
        public SimpleDateFormat dateFormat;
        /**
         * Refreshed from the default locale on every buildUrl call, and used only when no currency
         * index is chosen.
         */
        public String currencyCode; // device locale

        /**
         * Check-in starts at the current moment and checkout stays unset, so the first URL carries
         * only check-in fields.
         */
        public SearchParams(String iata) {
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            language = getLanguageCode();
        	this.iata = iata;
            this.checkinDate = new Date();
            checkoutDate = null;
            this.radius = -1;
            this.stars = -1;
            this.sortby = -1;
            this.currency = -1;
        }
        
        /**
         * Reads the default locale on every call, but the constructor stores the result once; a
         * later locale change does not reach an existing SearchParams.
         */
        public final String getLanguageCode() {
            String language = Locale.getDefault().getLanguage();
            // Map legacy Java language codes to the ones the booking site expects
            switch (language) {
                case "nb":
                    language = "no";
                    break;
                case "in":
                    language = "id";
                    break;
            }
            return language;
        }

        /**
         * Construct search url.
         * 
         * @return URL to browse.
         */
        public String buildUrl() {
        	// Currency.getInstance throws IllegalArgumentException for a locale whose country has
        	// no ISO currency. In that case currencyCode keeps its old value, which is null on the
        	// first call.
        	try {
                currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        	} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
            StringBuffer url = new StringBuffer("https://m.booking.com/searchresults.html?aid=AFFILIATE_ID");

            url.append("&lang=").append(language).append("&iata=").append(iata);

            // Calendar.MONTH is zero-based, hence the +1. A March check-in gives MONTH 2 and is
            // written as year, a dash and 3, with no zero padding.
            Calendar checkin = (Calendar) Calendar.getInstance().clone();
            checkin.setTime(checkinDate);
            url.append("&checkin_monthday=").append(checkin.get(Calendar.DAY_OF_MONTH))
                    .append("&checkin_year_month=").append(checkin.get(Calendar.YEAR)).append("-")
                    .append(checkin.get(Calendar.MONTH) + 1);

            // With no checkout date the checkout fields are left out entirely.
            if (checkoutDate != null) {
                Calendar checkout = (Calendar) Calendar.getInstance().clone();
                checkout.setTime(checkoutDate);
                url.append("&checkout_monthday=").append(checkout.get(Calendar.DAY_OF_MONTH))
                        .append("&checkout_year_month=").append(checkout.get(Calendar.YEAR)).append("-")
                        .append(checkout.get(Calendar.MONTH) + 1);
            }
            url.append("&do_availability_check=1");

            // Worked case: radius index 2 selects "10", and getDistanceBooking(10) gives the value
            // that is sent.
            if (radius > -1)
                url.append("&radius=")
                        .append(LightConvertor.getDistanceBooking(Integer.valueOf(radiusOptions[radius])));
            if (stars > -1)
                url.append("&class=").append(starOptions[stars]);
            if (sortby > -1)
                url.append("&order=").append(sortOptions[sortby]);
            // Each R.array.booking_currency entry must end with its code in parentheses, because
            // the text between the last "(" and the last ")" is sent. For example, "Euro (EUR)"
            // sends EUR.
            if (currency > -1) {
                String finalCurrency = FlightHero.getInstance().getResources()
                        .getStringArray(R.array.booking_currency)[currency];
                url.append("&selected_currency=").append(
                        finalCurrency.substring(finalCurrency.lastIndexOf("(") + 1, finalCurrency.lastIndexOf(")")));
            } else if (!TextUtils.isEmpty(currencyCode)) {
                url.append("&selected_currency=").append(currencyCode);
            }

            return url.toString();
        }

        /**
         * Returns the check-in date as a day-month-year string, in the same format that setCheckin
         * parses.
         */
        public String getCheckin() {
            return dateFormat.format(checkinDate);
        }

        /**
         * Returns an empty string while no checkout is set, which setCheckout ignores, so a saved
         * pair of strings restores cleanly.
         */
        public String getCheckout() {
            return checkoutDate == null ? "" : dateFormat.format(checkoutDate);
        }

        /**
         * An empty string leaves the date unchanged. A parse failure is logged and also leaves it
         * unchanged. A parsed date is midnight of that day, so today's date is before now and is
         * replaced by the current time.
         */
        public void setCheckin(String saveCheckin) {
            if (TextUtils.isEmpty(saveCheckin))
                return;

            try {
                checkinDate = dateFormat.parse(saveCheckin);
                if (checkinDate.before(new Date()))
                    checkinDate = new Date();
            } catch (ParseException e) {
                L.logE("parse booking checkin date", e.getMessage(), e);
            }
        }

        /**
         * Same rules as setCheckin: empty input is ignored, past dates become now, and parse
         * errors are logged without changing the value.
         */
        public void setCheckout(String saveCheckout) {
            if (TextUtils.isEmpty(saveCheckout))
                return;

            try {
                checkoutDate = dateFormat.parse(saveCheckout);
                if (checkoutDate.before(new Date()))
                    checkoutDate = new Date();
            } catch (ParseException e) {
                L.logE("parse booking checkout date", e.getMessage(), e);
            }
        }
    }
    /**
     * Looks up every search-form view and the WebView once from the inflated booking layout, so
     * click handling can compare view ids.
     */
    public static class BookingViewHolder extends ControlAdapter.ViewHolder {

        public final LinearLayout paramsLayout;
        public final TextView startDateText;
        public final TextView checkoutText;
        public final TextView advancedToggle;
        public final LinearLayout advancedLayout;
        public final TextView radiusText;
        public final TextView starsText;
        public final TextView sortText;
        public final TextView currencyText;
        public final Button searchButton;
        public final WebView webView;
        public final LinearLayout checkinLayout;
        public final LinearLayout checkoutLayout;
        public final LinearLayout radiusLayout;
        public final LinearLayout starsLayout;
        public final LinearLayout sortLayout;
        public final LinearLayout currencyLayout;

        public BookingViewHolder(View rootView) {
            paramsLayout = (LinearLayout) rootView.findViewById(R.id.params_layout);
            startDateText = (TextView) rootView.findViewById(R.id.txt_start_date);
            checkoutText = (TextView) rootView.findViewById(R.id.txt_checkout);
            advancedToggle = (TextView) rootView.findViewById(R.id.txt_advanced);
            advancedLayout = (LinearLayout) rootView.findViewById(R.id.advanced_layout);
            radiusText = (TextView) rootView.findViewById(R.id.txt_radius);
            starsText = (TextView) rootView.findViewById(R.id.txt_stars);
            sortText = (TextView) rootView.findViewById(R.id.txt_sortby);
            currencyText = (TextView) rootView.findViewById(R.id.txt_currency);
            searchButton = (Button) rootView.findViewById(R.id.btn_search);
            webView = (WebView) rootView.findViewById(R.id.webview);
            ScrollView scrollWeb = (ScrollView) rootView.findViewById(R.id.scrollweb);
            checkinLayout = (LinearLayout) rootView.findViewById(R.id.layout_checkin);
            checkoutLayout = (LinearLayout) rootView.findViewById(R.id.layout_checkout);
            radiusLayout = (LinearLayout) rootView.findViewById(R.id.layout_radius);
            starsLayout = (LinearLayout) rootView.findViewById(R.id.layout_stars);
            sortLayout = (LinearLayout) rootView.findViewById(R.id.layout_sortby);
            currencyLayout = (LinearLayout) rootView.findViewById(R.id.layout_currency);
        }
    }

    // Static accessors for use from inner classes
    public static BookingViewHolder getViewHolder(BaseBookingFragment fragment) {
        return fragment.viewHolder;
    }

    public static SearchParams getSearchParams(BaseBookingFragment fragment) {
        return fragment.searchParams;
    }

    public static void updateStars(BaseBookingFragment fragment) {
        fragment.updateStarsLabel();
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static void updateCurrency(BaseBookingFragment fragment) {
        fragment.updateCurrencyLabel();
    }

    public static String[] getStarOptions() {
        return starOptions;
    }

    public static String[] getSortOptions() {
        return sortOptions;
    }

    public static void updateSort(BaseBookingFragment fragment) {
        fragment.updateSortLabel();
    }

    public static String[] getRadiusOptions() {
        return radiusOptions;
    }

    /**
     * Sets the title and layout arguments that BaseInfoFragment.onCreate reads back.
     */
    public static BaseBookingFragment newInstance() {
        BaseBookingFragment fragment = new BaseBookingFragment();
        fragment.setArguments(R.string.airport_info_fragment_booking_search_title, R.layout.fragment_info_airport_booking);
        return fragment;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {

        // Offline, the WebView is not navigated back; a toast is shown and back goes to the
        // activity.
        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            return false;
        }

        // viewHolder is null when the view was created offline; back is then left to the activity.
        if (viewHolder == null) {
            return false;
        }

        // Page history in the WebView is consumed first, one page per back press.
        if (viewHolder.webView != null && viewHolder.webView.canGoBack()) {
            viewHolder.webView.goBack();
            return true;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Clearing the stored URL makes the next opening build a fresh default search instead of
        // restoring the last page.
        if (getInnerActivity() instanceof BookingHistory)
            getInnerActivity().setBookingUrl(null);

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            return;
        }

        // Any exception thrown while handling a click is caught and printed, so a failed dialog or
        // lookup never reaches the caller.
        try {
            int id = v.getId();
            // Searching hides the parameter form and shows the WebView before loading the URL
            // built from the current choices.
            if (id == viewHolder.searchButton.getId()) {
                viewHolder.paramsLayout.setVisibility(View.GONE);
                viewHolder.webView.setVisibility(View.VISIBLE);
                String searchUrl = searchParams.buildUrl();

                L.log("Search hotels", searchUrl);
                viewHolder.webView.clearView();
                // The scroll reset is posted to the view's queue, so it runs after this click
                // handling finishes rather than immediately.
                viewHolder.webView.post(new Runnable() {

                    @Override
                    public void run() {
                        getViewHolder(BaseBookingFragment.this).webView.scrollTo(0, 0);
                    }
                });
                viewHolder.webView.loadUrl(searchUrl);
            }
            else if (id == viewHolder.advancedToggle.getId()) {
                if (viewHolder.advancedLayout.getVisibility() == View.GONE)
                    viewHolder.advancedLayout.setVisibility(View.VISIBLE);
                else
                    viewHolder.advancedLayout.setVisibility(View.GONE);
            }
            else if (id == viewHolder.checkoutLayout.getId()) {
                showDatePicker(false);
            }
            else if (id == viewHolder.currencyLayout.getId()) {
                AlertDialog.Builder currencyBuilder = new AlertDialog.Builder(getActivity());
                currencyBuilder.setTitle(R.string.booking_dialog_title_currency);
                // Once a currency is chosen, the dialog opens with it preselected; otherwise it
                // shows a plain list.
                if (searchParams.currency > -1)
                    currencyBuilder.setSingleChoiceItems(R.array.booking_currency, searchParams.currency,
                            currencyListener);
                else
                currencyBuilder.setItems(R.array.booking_currency, currencyListener);
                currencyBuilder.create().show();
            }
            else if (id == viewHolder.radiusLayout.getId()) {
                AlertDialog.Builder radiusBuilder = new AlertDialog.Builder(getActivity());
                try {
                    // The title gets the distance unit name from R.array.visiblity_new, indexed by
                    // the "Distance" setting. A null or out-of-range lookup falls back to the
                    // plain title.
                    radiusBuilder.setTitle(getString(R.string.booking_dialog_title_radius)
                            + " ("
                            + getResources().getStringArray(R.array.visiblity_new)[SettingsDataHelper
                                    .getData("Distance")] + ")");
                } catch (NullPointerException e) {
                    L.logE(e);
                    radiusBuilder.setTitle(R.string.booking_dialog_title_radius);
                } catch (IndexOutOfBoundsException e) {
                    L.logE(e);
                    radiusBuilder.setTitle(R.string.booking_dialog_title_radius);
                }
                // Same preselect rule as the currency dialog, but over the raw radiusOptions
                // values.
                if (searchParams.radius > -1)
                    radiusBuilder.setSingleChoiceItems(radiusOptions, searchParams.radius, radiusListener);
                else
                radiusBuilder.setItems(radiusOptions, radiusListener);
                radiusBuilder.create().show();
            }
            else if (id == viewHolder.sortLayout.getId()) {
                AlertDialog.Builder sortBuilder = new AlertDialog.Builder(getActivity());
                sortBuilder.setTitle(R.string.booking_dialog_title_sortby);
                // The dialog shows the localized names, while buildUrl sends the sortOptions value
                // at the same index.
                if (searchParams.sortby > -1)
                    sortBuilder.setSingleChoiceItems(R.array.booking_sort, searchParams.sortby, sortListener);
                else
                sortBuilder.setItems(R.array.booking_sort, sortListener);
                sortBuilder.create().show();
            }
            else if (id == viewHolder.starsLayout.getId()) {
                AlertDialog.Builder starsBuilder = new AlertDialog.Builder(getActivity());
                starsBuilder.setTitle(R.string.booking_dialog_title_stars);
                // The star values are shown as they are; any stored index of 0 or more is
                // preselected.
                if (searchParams.stars > -1)
                    starsBuilder.setSingleChoiceItems(starOptions, searchParams.stars, starsListener);
                else
                starsBuilder.setItems(starOptions, starsListener);
                starsBuilder.create().show();
            }
            else if (id == viewHolder.checkinLayout.getId()) {
                showDatePicker(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * JavaScript is turned on below for the booking site's pages.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            if (getInnerActivity().getInitObject() instanceof AirportItem) {
                airport = (AirportItem) getInnerActivity().getInitObject();
            } else if (getInnerActivity().getInitObject() instanceof FlightItem) {
                airport = ((FlightItem) getInnerActivity().getInitObject()).airportArr;
            }
            // searchParams is created before the network check, so it exists even when the view is
            // left empty offline. If the init object is of neither type, airport stays null and
            // this line throws into the catch below.
            searchParams = new SearchParams(airport.code);

            if (!WebData.isNetworkAvailable()) {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                return;
            }

            viewHolder = new BookingViewHolder(view);

            viewHolder.searchButton.setOnClickListener(this);
            viewHolder.advancedToggle.setOnClickListener(this);
            viewHolder.checkinLayout.setOnClickListener(this);
            viewHolder.currencyLayout.setOnClickListener(this);
            viewHolder.radiusLayout.setOnClickListener(this);
            viewHolder.sortLayout.setOnClickListener(this);
            viewHolder.starsLayout.setOnClickListener(this);
            viewHolder.checkoutLayout.setOnClickListener(this);

            // Drives the host's load indicator from page progress. It starts below 100 only if
            // nothing is loading yet, and stops at 100.
            viewHolder.webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The WebView can report progress after the fragment is detached, when there
                    // is no activity to update.
                    if (getInnerActivity() == null)
                        return;

                    boolean isLoading = getInnerActivity().isLoading();
                    if (progress < 100 && !isLoading)
                        getInnerActivity().startLoadIndicator(BaseBookingFragment.class);

                    if (progress == 100)
                        getInnerActivity().stopLoadIndicator(BaseBookingFragment.class);
                }

            });

            // Returning false lets the WebView load each link itself; a BookingHistory host also
            // remembers the URL so the page can be restored later.
            viewHolder.webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (getInnerActivity() instanceof BookingHistory)
                        getInnerActivity().setBookingUrl(url);

                    return false;
                }
            });

            viewHolder.webView.getSettings().setJavaScriptEnabled(true);

            String bookingUrl = null;
            if (getInnerActivity() instanceof BookingHistory)
                bookingUrl = getInnerActivity().getBookingUrl();

            // With no saved URL, the default search checks in seven days from now and checks out
            // one day later. For example, opening the screen today searches a one-night stay
            // starting a week from today.
            if (TextUtils.isEmpty(bookingUrl)) {
                Calendar checkin = (Calendar) Calendar.getInstance().clone();
                checkin.add(Calendar.DAY_OF_MONTH, 7);
                searchParams.checkinDate = checkin.getTime();
                checkin.add(Calendar.DAY_OF_MONTH, 1);
                searchParams.checkoutDate = checkin.getTime();
                bookingUrl = searchParams.buildUrl();
                L.log("url", bookingUrl);
            }

            // The search form is hidden and results show straight away, whether the page was
            // restored or built fresh.
            viewHolder.paramsLayout.setVisibility(View.GONE);
            viewHolder.webView.setVisibility(View.VISIBLE);

            viewHolder.webView.clearView();
            viewHolder.webView.loadUrl(bookingUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check-in picker allows dates from now to one year ahead. The checkout picker allows
     * dates from the current check-in to one year after it.
     */
    public final void showDatePicker(final boolean checkin) {
        int message = checkin ? R.string.booking_checkin : R.string.booking_checkout;

        Calendar startDate = (Calendar) Calendar.getInstance().clone();
        if (!checkin) {
            startDate.setTime(searchParams.checkinDate);
        }
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.YEAR, 1);
        Date dateToSet = checkin ? searchParams.checkinDate : searchParams.checkoutDate;

        // A missing checkout is set to now and stored right away, before the dialog is shown, so
        // it stays set even if no date is picked.
        if (!checkin && dateToSet == null) {
            dateToSet = new Date();
            searchParams.checkoutDate = dateToSet;
        }

        Calendar dateToSetCal = (Calendar) Calendar.getInstance().clone();
        dateToSetCal.setTime(dateToSet);

        DateDialog dateDialog = new DateDialog(getInnerActivity(), message, startDate, endDate, dateToSetCal, checkin);

        // The picked date arrives through the dialog's cancel callback, read from CalendarPro's
        // selected date.
        dateDialog.setOnCancelListener(new DateDialog.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog, CalendarPro calpro) {
                Date selectedDate = calpro.getSelectedDate().getTime();
                if (checkin) {
                    searchParams.checkinDate = selectedDate;
                    viewHolder.startDateText.setText(dateFormat.format(selectedDate));
                    // When a new check-in falls after the current checkout, the checkout is moved
                    // to the same day so the stay never ends before it starts.
                    if (searchParams.checkoutDate != null && searchParams.checkoutDate.before(searchParams.checkinDate)) {
                        searchParams.checkoutDate = selectedDate;
                        viewHolder.checkoutText.setText(dateFormat.format(selectedDate));
                    }
                } else {
                    searchParams.checkoutDate = selectedDate;
                    viewHolder.checkoutText.setText(dateFormat.format(selectedDate));
                }
            }
        });

        dateDialog.show();
    }

    /**
     * Shows the chosen radius in the user's distance units; it relies on searchParams.radius
     * already holding a valid index.
     */
    public void setRadius() {
        viewHolder.radiusText.setText(LocaleController.getLocaleDistance(Integer
                .valueOf(radiusOptions[searchParams.radius]), false, false));
    }

    /**
     * Called only after starsListener stores an index, so it never indexes with -1 from this
     * class.
     */
    public final void updateStarsLabel() {
        viewHolder.starsText.setText(starOptions[searchParams.stars]);
    }

    /**
     * Shows the localized sort name at the stored index, not the raw sortOptions value.
     */
    public final void updateSortLabel() {
        viewHolder.sortText.setText(getResources().getStringArray(R.array.booking_sort)[searchParams.sortby]);
    }

    /**
     * Shows the full currency entry, parentheses included, while buildUrl sends only the code
     * inside them.
     */
    public final void updateCurrencyLabel() {
        viewHolder.currencyText.setText(getResources().getStringArray(R.array.booking_currency)[searchParams.currency]);
    }

}
