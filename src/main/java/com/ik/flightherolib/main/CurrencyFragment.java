/*
 * Fragment whose work is all done by a CurrencyPhantom: the phantom is created in onCreate with
 * the host activity's pull-to-refresh attachment, and it then supplies the view, the resume and
 * destroy-view steps, and the back-press answer.
 */
package com.ik.flightherolib.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.phantoms.CurrencyPhantom;

public class CurrencyFragment extends BaseFragment{
    private CurrencyPhantom currencyPhantom;


    @Override
    public boolean onBackPressed() {
        return currencyPhantom.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to MainActivity, so any other host activity throws ClassCastException
        // here.
        currencyPhantom = new CurrencyPhantom(getActivity(), ((MainActivity)getActivity()).getPullToRefreshAttach());
        currencyPhantom.onCreate();
        AnalyticsHelper.getAnalyticsEngine().sendViewName("Currency");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.currencies);
        return currencyPhantom.onCreateView(inflater, container);
    }

    @Override
    public void onDestroyView() {
        // An InterruptedException is printed and swallowed, so super.onDestroyView still runs.
        try {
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
