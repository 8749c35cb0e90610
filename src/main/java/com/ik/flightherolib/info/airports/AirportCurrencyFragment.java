/*
 * Currency converter tab for an airport. It hands the work to a CurrencyPhantom created in
 * onCreate and forwards lifecycle calls to it: view creation, resume, view destruction and back
 * presses. After the view exists, it derives a currency code from the airport's country code and,
 * if one is found, sets the converter's source currency.
 */
package com.ik.flightherolib.info.airports;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.phantoms.CurrencyPhantom;

import java.util.Currency;
import java.util.Locale;

public class AirportCurrencyFragment extends BaseInformationFragment<AirportInformationActivity> {

    public CurrencyPhantom currencyPhantom;
    public String airportCurrency;

    public static AirportCurrencyFragment newInstance() {
        AirportCurrencyFragment fragment = new AirportCurrencyFragment();
        fragment.setArguments(R.layout.fragment_currency);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // The back press counts as consumed only when the phantom exists and handles it itself.
        return currencyPhantom != null && currencyPhantom.onBackPressed();
    }

    @Override
    public boolean onRefresh() {
        // Reports the refresh as handled without doing any work.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currencyPhantom = new CurrencyPhantom(getActivity(), getInnerActivity().getPullToRefreshAttacher());
        currencyPhantom.onCreate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currencyPhantom.onViewCreated(view);
        if (!TextUtils.isEmpty(getInnerActivity().getInitObject().countryCode)) {
            try {
                // A Locale with empty language and only the country lets Currency look up that
                // country's currency, e.g. "US" gives "USD". Unsupported country codes throw
                // IllegalArgumentException, which is printed and leaves airportCurrency as it was.
                airportCurrency = Currency.getInstance(new Locale("", getInnerActivity().getInitObject().countryCode)).getCurrencyCode();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(airportCurrency)) {
            // The field computed above only decides whether setFrom is called; the code passed is
            // read from the host activity's own airportCurrency field.
            currencyPhantom.setFrom(getInnerActivity().airportCurrency);
        }

    }


    @Override
    public void onDestroyView() {
        try {
            // The phantom's teardown declares InterruptedException; catching it here ensures
            // super.onDestroyView still runs.
            currencyPhantom.onDestroyView();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        currencyPhantom.onResume();
    }

}
