/*
 * Runs a two-field currency converter screen. onCreate loads parallel code, name and flag arrays
 * from resources. initViews, called from onCreateView or onViewCreated, wires the views, restores
 * the saved pair and amount, and attaches watchers that tidy each amount before calling convert.
 * convert fetches a rate for the edited side off the main thread and hands it to applyRate, which
 * fills the opposite field and a two-line rate summary. A picked currency comes back as a bus
 * event to updateCurrency, and onDestroyView saves the pair and amount for the next initViews.
 */
package com.ik.flightherolib.phantoms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.ik.flightherolib.CurrencySearchActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CurrencySelectEvent;
import com.ik.flightherolib.objects.CurrencyItem;
import com.ik.flightherolib.rest.FinanceRest;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataCurrencyYahoo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CurrencyPhantom implements View.OnClickListener, PullToRefreshAttacher.OnRefreshListener {

    /**
     * Indices into codes and flags used when no pair has been saved, plus the amount put in the
     * From field when none has been saved.
     */
    public static final int DEFAULT_FROM_ID = 0;
    public static final int DEFAULT_TO_ID = 1;
    public static final int DEFAULT_CURRENCY_VALUE = 100;

    public final Activity activity;
    public PullToRefreshLayout refreshLayout;
    public PullToRefreshAttacher mPullToRefreshAttacher;

    public View fromButton;
    public TextView fromCodeText;

    public EditText fromValueInput;

    public View toButton;
    public TextView toCodeText;

    public EditText toValueInput;

    public TextView exchangeRateText;
    public TextView messageText;
    public ProgressBar progressBar;
    public Toast toast = null;
    /**
     * Parallel arrays read in onCreate, where one index in each describes one currency. The
     * indices saved by onDestroyView point into codes.
     */
    public String[] codes, names, flags;
    public Map<String, String> codeToName;
    public Map<String, String> codeToFlag;
    public ImageView toFlagImage;
    public ImageView fromFlagImage;
    /**
     * Which side the next CurrencySelectEvent writes into, set by onClick. Both stay null until a
     * currency button is tapped, so updateCurrency ignores events until then.
     */
    public TextView selectedCodeText;
    public ImageView selectedFlagImage;

    /**
     * Registers on the bus at construction so updateCurrency can receive selections; onDestroyView
     * does the matching unregister.
     */
    public CurrencyPhantom(Activity activity, PullToRefreshAttacher mPullToRefreshAttacher) {
        this.activity = activity;
        BusProvider.register(this);
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }

    /**
     * Returns false so the back press is not consumed and the caller goes on with its own
     * handling.
     */
    public boolean onBackPressed() {
        cleanup();
        return false;
    }


    @Override
    public void onClick(View v) {
        // Both buttons open the same search screen. The choice arrives later through
        // updateCurrency, which writes into the side remembered here.
        if (v.getId() == R.id.currency_from) {
            selectedCodeText = fromCodeText;
            selectedFlagImage = fromFlagImage;
            hideKeyboard();
            activity.startActivity(new Intent(activity, CurrencySearchActivity.class));
        } else if (v.getId() == R.id.currency_to) {
            selectedCodeText = toCodeText;
            selectedFlagImage = toFlagImage;
            hideKeyboard();
            activity.startActivity(new Intent(activity, CurrencySearchActivity.class));
        }
    }

    /**
     * Must run before initViews, which indexes codes and flags. names and flags are read at every
     * index of codes, so each needs at least as many entries. A code listed twice keeps the name
     * and flag of its last entry.
     */
    public void onCreate() {
        codeToName = new HashMap<String, String>();
        codeToFlag = new HashMap<String, String>();
        codes = activity.getResources().getStringArray(R.array.currency_code);
        names = activity.getResources().getStringArray(R.array.currency_name);
        flags = activity.getResources().getStringArray(R.array.currency_flag);
        for (int i = 0; i < codes.length; i++) {
            codeToName.put(codes[i], names[i]);
            codeToFlag.put(codes[i], flags[i]);
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View result = inflater.inflate(R.layout.fragment_currency, container, false);
        initViews(result);
        return result;
    }

    public void onDestroyView() throws InterruptedException {

        // The keyboard is hidden on a separate thread, with failures only logged. The caller then
        // blocks for half a second before unregistering and saving.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

        Thread.sleep(500);

        BusProvider.unregister(this);
        // The amount is truncated to an int, so 12,75 is saved as 12. Text that does not parse
        // saves -1, which initViews reads as no saved value and replaces with 100.
        UserPreferences.saveUiData("currency_value", (int) parseAmount(fromValueInput));
        // indexOf returns -1 for a code not in codes, and initViews likewise replaces that with
        // the default index.
        UserPreferences.saveUiData("currency_from", Arrays.asList(codes).indexOf(fromCodeText.getText().toString()));
        UserPreferences.saveUiData("currency_to", Arrays.asList(codes).indexOf(toCodeText.getText().toString()));
        cleanup();
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull always re-converts from the From side.
        convert(fromValueInput);

        if (mPullToRefreshAttacher != null) {
            // The header is closed after one second whether or not the request has answered. The
            // convert callbacks also close it if it is still refreshing.
            mPullToRefreshAttacher.getHeaderView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshAttacher.setRefreshComplete();
                    mPullToRefreshAttacher.getHeaderView().setVisibility(View.GONE);
                }
            }, 1000);
        }

    }

    public void onResume() {
        ((View) fromValueInput.getParent()).requestFocus();
    }

    public void onViewCreated(View view) {
        initViews(view);

    }

    public void setFrom(String code) {
        fromCodeText.setText(code);
        // The flag path comes from codeToFlag, so a code not loaded in onCreate passes null to the
        // path builder.
        ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(codeToFlag.get(code)), fromFlagImage);

        convert(fromValueInput);
    }

    @Subscribe
    public void updateCurrency(CurrencySelectEvent event) {
        CurrencyItem item = event.item;
        // The chosen code is pushed onto the CurrencyQueue even when it matches the current one,
        // but a request is made only when the code changed. The conversion always starts from the
        // From field, whichever side was picked.
        if (item != null && selectedCodeText != null) {
            UserPreferences.CurrencyQueue.getInstance(activity).push(item.code);
            String preCode = selectedCodeText.getText().toString();
            selectedCodeText.setText(item.code);
            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item.flag), selectedFlagImage);
            if (!preCode.equals(item.code)) {
                convert(fromValueInput);
            }
        }

    }

    public final void initViews(View view) {
        // All setup runs in one try block, so an exception, for example when onCreate has not
        // filled codes, is only logged and leaves every later step undone.
        try {
            refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
            refreshLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);

            fromValueInput = (EditText) view.findViewById(R.id.currency_value_from);
            fromButton = view.findViewById(R.id.currency_from);
            toButton = view.findViewById(R.id.currency_to);
            fromCodeText = (TextView) view.findViewById(R.id.currency_from_v);
            toCodeText = (TextView) view.findViewById(R.id.currency_to_v);
            toValueInput = (EditText) view.findViewById(R.id.currency_value_to);
            exchangeRateText = (TextView) view.findViewById(R.id.currency_exhange);
            progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            messageText = (TextView) view.findViewById(R.id.text_message);
            fromFlagImage = (ImageView) view.findViewById(R.id.image_flag_from);
            toFlagImage = (ImageView) view.findViewById(R.id.image_flag_to);

            fromValueInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Acting only while this field has focus keeps text written into it by
                    // applyRate, or by the other field's watcher, from starting another
                    // conversion.
                    if (fromValueInput.hasFocus()) {

                        // Each rewrite below fires this watcher again, so the text is tidied one
                        // step per pass and convert runs only once no rule applies. For example,
                        // .5 becomes ,5 and then 0,5, which passes every check and is converted.
                        // Likewise 007 loses one leading zero per pass and ends as 7.
                        String str = fromValueInput.getText().toString();
                        if (TextUtils.isEmpty(str)) {
                            // An empty From field clears the To field without making a request.
                            toValueInput.setText("");
                        } else if (str.startsWith("0") && !str.startsWith("0,")) {
                            // A lone 0 becomes empty, and the next pass then clears the To field.
                            String newStr = str.substring(1);
                            fromValueInput.setText(newStr);
                        } else if (str.contains(".")) {
                            String newStr = str.replaceAll("\\.", ",");
                            fromValueInput.setText(newStr);
                            fromValueInput.setSelection(fromValueInput.getText().length());
                        } else if (str.startsWith(",")) {
                            String newStr = "0" + str;
                            fromValueInput.setText(newStr);
                            fromValueInput.setSelection(fromValueInput.getText().length());
                        } else if (str.endsWith(",") && str.indexOf(",") != str.lastIndexOf(",")) {
                            String newStr = str.substring(0, str.lastIndexOf(","));
                            fromValueInput.setText(newStr);
                            fromValueInput.setSelection(fromValueInput.getText().length());
                        } else {
                            convert(fromValueInput);
                        }
                    }

                }
            });
            fromValueInput.requestFocus();
            toValueInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same focus rule as the From watcher, with output going the other way.
                    if (toValueInput.hasFocus()) {

                        String str = toValueInput.getText().toString();

                        if (TextUtils.isEmpty(str)) {
                            fromValueInput.setText("");
                        } else if (str.startsWith("0") && str.length() == 1) {
                            String newStr = str.substring(1);
                            toValueInput.setText(newStr);
                        } else if (str.contains(".")) {
                            String newStr = str.replaceAll("\\.", ",");
                            toValueInput.setText(newStr);
                            toValueInput.setSelection(toValueInput.getText().length());
                        } else if (str.startsWith(",")) {
                            String newStr = "0" + str;
                            toValueInput.setText(newStr);
                            toValueInput.setSelection(toValueInput.getText().length());
                        } else if (str.endsWith(",") && str.indexOf(",") != str.lastIndexOf(",")) {
                            String newStr = str.substring(0, str.lastIndexOf(","));
                            toValueInput.setText(newStr);
                            toValueInput.setSelection(toValueInput.getText().length());
                        } else {
                            convert(toValueInput);
                        }
                    }

                }
            });
            fromButton.setOnClickListener(this);
            toButton.setOnClickListener(this);
            // A value of -1 is treated as nothing saved and replaced by the defaults below.
            int from = UserPreferences.getUiData("currency_from");
            int to = UserPreferences.getUiData("currency_to");
            int value = UserPreferences.getUiData("currency_value");
            from = from == -1 ? DEFAULT_FROM_ID : from;
            fromCodeText.setText(codes[from]);
            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(flags[from]), fromFlagImage);

            to = to == -1 ? DEFAULT_TO_ID : to;
            toCodeText.setText(codes[to]);
            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(flags[to]), toFlagImage);
            value = value == -1 ? DEFAULT_CURRENCY_VALUE : value;

            // If the earlier requestFocus gave this field focus, its watcher sees the restored
            // amount and starts the first conversion.
            fromValueInput.setText(value + "");
            fromValueInput.setSelection(fromValueInput.getText().length());

            // Text colour is forced to black only on API level 10 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                fromValueInput.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void cleanup() {
    }


    /**
     * The source field fixes the direction. Typed in From, the rate is requested from the From
     * code to the To code and the result goes to the To field; typed in To, both are reversed. An
     * empty source is first refilled with 100, and a negative or unparsable amount (parseAmount
     * gives -1) ends the call before any request.
     */
    public final void convert(final EditText source) {

        cleanup();
        final boolean isFrom = source.getId() == R.id.currency_value_from;
        if (source.getText().length() == 0) {
            source.setText("100");
            source.setSelection(source.getText().length());
        }
        if (!(parseAmount(source) >= 0)) {
            return;
        }
        // Without a network a long toast is shown, but the request is still made.
        if (!WebData.isNetworkAvailable()) {
            if (toast != null) {
                toast = null;
            }
            toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG);
            toast.show();
        }
        progressBar.setVisibility(View.VISIBLE);

        String from = "";
        String to = "";
        // With From set to USD and To set to EUR, typing in To requests EUR to USD.
        from = isFrom ? from + fromCodeText.getText().toString() : from + toCodeText.getText().toString();
        to = isFrom ? to + toCodeText.getText().toString() : to + fromCodeText.getText().toString();


        // The request runs on the io scheduler and both callbacks run on the main thread, because
        // they touch views. A rate of -1 or an error puts the error string into the opposite
        // field. The progress bar and any active pull header are closed either way.
        FinanceRest.getCurrency(activity, from, to).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Float>() {
            @Override
            public void onSuccess(Float rate) {
                try {
                    progressBar.setVisibility(View.GONE);

                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        mPullToRefreshAttacher.getHeaderView().setVisibility(View.GONE);
                    }

                    if (rate == -1) {
                        if (isFrom) {
                            toValueInput.setText(R.string.err_foursquare);
                        } else {
                            fromValueInput.setText(R.string.err_foursquare);
                        }
                    } else {
                        applyRate(rate, isFrom);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                try {
                    progressBar.setVisibility(View.GONE);

                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        mPullToRefreshAttacher.getHeaderView().setVisibility(View.GONE);
                    }

                    if (isFrom) {
                        toValueInput.setText(R.string.err_foursquare);
                    } else {
                        fromValueInput.setText(R.string.err_foursquare);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fromValueInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(toValueInput.getWindowToken(), 0);
    }

    /**
     * Swaps the comma for a dot before parsing, so 12,5 gives 12.5. Empty or malformed text is
     * logged and gives -1, which callers read as no valid amount.
     */
    public final double parseAmount(EditText et) {
        double amount = -1d;
        try {
            amount = Double.parseDouble(et.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Throwable ignore) {
        }
        return amount;
    }

    public final void applyRate(double rate, boolean isFrom) {
        // A NaN or positive-infinite rate shows n/a in the opposite field and in both summary
        // lines.
        if (Double.isNaN(rate) || rate == Double.POSITIVE_INFINITY) {
            if (isFrom) {
                toValueInput.setText(activity.getResources().getString(
                        R.string.n_a));
            } else {
                fromValueInput.setText(activity.getResources().getString(
                        R.string.n_a));
            }
            exchangeRateText.setText("1 " + fromCodeText.getText().toString()
                    + " = "
                    + activity.getResources().getString(R.string.n_a)
                    + " " + toCodeText.getText().toString() + "\n" + 1 + " "
                    + toCodeText.getText().toString() + " = "
                    + activity.getResources().getString(R.string.n_a) + " "
                    + fromCodeText.getText().toString());

        } else {

            if (isFrom) {
                // The result is rounded to two decimals, and its decimal separator follows the
                // device's default locale.
                toValueInput.setText(String.format("%.2f", parseAmount(fromValueInput) * rate));
            } else {
                fromValueInput.setText(String.format("%.2f", parseAmount(toValueInput) * rate));
            }
            // From the To field the rate is to→from, so the from→to line uses its inverse.
            double fromToRate = isFrom ? rate : 1 / rate;
            // For example, with From USD and To EUR, typing 50 in To with a rate of 1.10 gives
            // 55.00 in From. fromToRate is then about 0.91, so the summary reads 1 USD = 0.91 EUR
            // and 1 EUR = 1.10 USD.
            exchangeRateText.setText("1 " + fromCodeText.getText().toString()
                    + " = "
                    + String.format("%.2f", fromToRate)
                    + " " + toCodeText.getText().toString() + "\n" + 1 + " "
                    + toCodeText.getText().toString() + " = "
                    + String.format("%.2f", (1 / fromToRate)) + " "
                    + fromCodeText.getText().toString());
        }

        // When offline, a note shows the date of the stored rates, formatted with SDF_PARSE_SHORT.
        // When online the note is hidden.
        if (!WebData.isNetworkAvailable()) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(activity.getResources().getText(R.string.currencies_message) + " " + MultiRestStrategy.SDF_PARSE_SHORT.format(WebDataCurrencyYahoo.getCURRENSY_DATE()));
        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the whole days between now and someDate after zeroing the latter's seconds and
     * milliseconds. The result is an absolute value, so future dates count too. Integer division
     * truncates, so a date 49 hours away gives 2. A null date gives 0, and any exception gives -1.
     */
    public static long howOldCache(Date someDate) {
        try {
            Calendar c = (Calendar) Calendar.getInstance().clone();
            if (someDate == null) return 0;
            c.setTime(someDate);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return Math.abs((Calendar.getInstance().getTimeInMillis() - c.getTimeInMillis()) / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
