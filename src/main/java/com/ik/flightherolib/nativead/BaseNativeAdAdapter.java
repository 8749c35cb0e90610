/*
 * Wraps each row view handed to getView in an inflated item layout that also holds a
 * NativeExpressAdView, and decides by list position whether that ad is shown. getView builds a new
 * wrapper on every call, while updateView applies the same rule to a wrapper that already exists.
 * Both read the shared adsEnabled flag, so an ad appears only when the flag is true and the
 * position passes the modulo test.
 */
package com.ik.flightherolib.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ik.flightherolib.R;

public abstract class BaseNativeAdAdapter extends BaseAdapter {

  /**
   * Ads go at multiples of this value that are not also multiples of 10, so positions 5, 15 and 25
   * get one, while 0, 10 and 20 do not.
   */
  public static final int EXPRESS_AD_VIEW_POSITION = 5;

  /**
   * Set to true to have ads shown in this list, if added.
   */

  public boolean adsEnabled = false;

  /**
   * A fresh wrapper is inflated on each call, so the passed view goes into a new container and
   * must not already have a parent, or addView throws.
   */
  @Override
  public View getView(final int position, View view, ViewGroup parent) {

    final Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);

    View rootView = inflater.inflate(R.layout.adapter_item_ad, parent, false);

    FrameLayout contentView = (FrameLayout) rootView.findViewById(R.id.content_view);
    final NativeExpressAdView adView = (NativeExpressAdView) rootView.findViewById(R.id.adView);

    contentView.addView(view);

    if (adsEnabled) {

      if ((position % EXPRESS_AD_VIEW_POSITION) == 0 && position % 10 != 0) {

        adView.setVisibility(View.VISIBLE);

        // When loading fails, the ad is hidden so the row shows only its content.
        adView.setAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            adView.setVisibility(View.GONE);
          }
        });

        AdRequest adRequest = new AdRequest.Builder()
            .build();

        adView.loadAd(adRequest);
      } else {
        adView.setVisibility(View.GONE);
      }
    } else {
      adView.setVisibility(View.GONE);
    }

    return rootView;
  }


  public void setWithAds(boolean add) {
  }

  public boolean isAddAds() {
    return adsEnabled;
  }

  /**
   * Expects a view built by getView; a null v throws at once, and a view without R.id.adView would
   * fail at the first visibility call.
   */
  public View updateView(final int position, View v, ViewGroup parent) {

    if (v == null) throw new NullPointerException();
    final NativeExpressAdView adView = (NativeExpressAdView) v.findViewById(R.id.adView);
    if (adsEnabled) {
      if (((position % EXPRESS_AD_VIEW_POSITION == 0)) && (position % 10 != 0)) {
        adView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
            .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            adView.setVisibility(View.GONE);
          }
        });
      } else {
        adView.setVisibility(View.GONE);
      }
    } else {
      adView.setVisibility(View.GONE);
    }
    return v;
  }
}
