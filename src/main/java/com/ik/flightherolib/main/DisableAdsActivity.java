/*
 * Shows the prices of the monthly and yearly ad-removal subscriptions and lets the user buy either
 * one through the in-app billing helper. onCreate starts billing setup if needed and then queries
 * the inventory for both SKUs. queryInventoryListener stores the SKU details and any existing
 * purchases in fields, and initUI builds the screen from them. A finished purchase goes through
 * onActivityResult to purchaseFinishedListener, which saves the purchase flag, posts an ad event
 * on the bus and rebuilds the screen with initUI.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.purchase.util.IabHelper;
import com.ik.flightherolib.purchase.util.IabResult;
import com.ik.flightherolib.purchase.util.Inventory;
import com.ik.flightherolib.purchase.util.Purchase;
import com.ik.flightherolib.purchase.util.SkuDetails;
import com.ik.flightherolib.utils.AdmobEvent;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DisableAdsActivity extends BaseFragmentActivity {

    public static final int RC_REQUEST = 10001; // request code for the purchase flow

    public Button monthButton;
    public Button yearButton;

    public TextView monthlyPriceText;
    public TextView yearPriceText;

    public TextView nextPaymentYearText;
    public TextView nextPaymentMonthText;


    /**
     * Filled only by a successful inventory query and stay null until then. A null details field
     * makes initUI leave that plan's price and button untouched.
     */
    public SkuDetails monthSkuDetails;
    public SkuDetails yearSkuDetails;

    /**
     * A non-null purchase hides that plan's buy button and shows its next payment date instead.
     */
    public Purchase monthPurchase;
    public Purchase yearPurchase;


    /**
     * Handles the result of a purchase started from either button. Failures return without
     * changing anything. Only the two ad-disabling SKUs save the purchase flag and post
     * AdmobEvent(true) to turn ads off. The purchase is stored in the matching field before initUI
     * runs, so that plan's button is replaced by its next payment date.
     */
    public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            if (purchase.getSku().equals(getResources().getString(R.string.sku_ads_disable_month)) || purchase.getSku().equals(getResources().getString(R.string.sku_ads_disable_year))) {
                SettingsDataHelper.savePurchase(true);
                BusProvider.post(new AdmobEvent(true));
                if (purchase.getSku().equals(getResources().getString(R.string.sku_ads_disable_month))) {
                    monthPurchase = purchase;
                } else if (purchase.getSku().equals(getResources().getString(R.string.sku_ads_disable_year))) {
                    yearPurchase = purchase;
                }
                initUI();
            }
        }
    };


    /**
     * Runs after queryInventoryAsync in onCreate. On failure, the fields and the stored purchase
     * flag are left as they were. On success, both SKUs' details and purchases are read from the
     * inventory. The stored flag is then set to true if either plan is owned and false if neither
     * is.
     */
    public IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            L.log("QueryInventoryFinishedListener", "Query inventory finished.");
            if (result.isFailure()) {
                L.log("QueryInventoryFinishedListener", "Failed to query inventory: " + result);
                return;
            }

            L.log("QueryInventoryFinishedListener", "Query inventory was successful.");
            L.log("result",result.getMessage());
            monthSkuDetails = inv.getSkuDetails(getResources().getString(R.string.sku_ads_disable_month));
            yearSkuDetails = inv.getSkuDetails(getResources().getString(R.string.sku_ads_disable_year));
            monthPurchase = inv.getPurchase(getResources().getString(R.string.sku_ads_disable_month));
            yearPurchase = inv.getPurchase(getResources().getString(R.string.sku_ads_disable_year));

            initUI();
            SettingsDataHelper.savePurchase(monthPurchase != null || yearPurchase != null);
        }
    };

    /**
     * Looks up all views on each call, so it can run again after every inventory query or
     * purchase. For each plan with known SKU details it sets the price, then either shows a buy
     * button or, once bought, the next payment date.
     */
    public final void initUI() {
        monthButton = (Button) findViewById(R.id.month);
        yearButton = (Button) findViewById(R.id.year);

        monthlyPriceText = (TextView) findViewById(R.id.monthly_price);
        yearPriceText = (TextView) findViewById(R.id.year_price);

        nextPaymentYearText= (TextView) findViewById(R.id.next_payment_year);
        nextPaymentMonthText= (TextView) findViewById(R.id.next_payment_month);

        if (yearSkuDetails != null) {
            yearPriceText.setText(yearSkuDetails.getPrice());

            // Not bought: the button starts the store purchase flow for the yearly SKU. The result
            // comes back through onActivityResult.
            if(yearPurchase==null) {
                yearButton.setVisibility(View.VISIBLE);
                yearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlightHero.getIabHelper().launchPurchaseFlow(DisableAdsActivity.this, getResources().getString(R.string.sku_ads_disable_year),
                                RC_REQUEST, purchaseFinishedListener);
                    }
                });
            }else{
                // The next payment is the purchase time plus 12 months, so a purchase on 15 March
                // shows 15 March of the following year.
                Calendar calendar= Calendar.getInstance();
                calendar.setTimeInMillis(yearPurchase.getPurchaseTime());
                calendar.add(Calendar.MONTH,12);
                nextPaymentYearText.setVisibility(View.VISIBLE);
                nextPaymentYearText.setText(String.format(getResources().getString(R.string.next_payment),LightConvertor.DATE_MEDIUM_FORMAT.format(calendar.getTime())));
                yearButton.setVisibility(View.GONE);
            }
        }

        if (monthSkuDetails != null) {

            monthlyPriceText.setText(monthSkuDetails.getPrice());

            if(monthPurchase==null) {
                monthButton.setVisibility(View.VISIBLE);
                monthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception thrown while starting the monthly flow is printed, and the
                        // click does nothing more.
                        try {
                            FlightHero.getIabHelper().launchPurchaseFlow(DisableAdsActivity.this, getResources().getString(R.string.sku_ads_disable_month),
                                    RC_REQUEST, purchaseFinishedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                // Adds one calendar month. Calendar clamps the day, so a purchase on 31 January
                // shows 28 or 29 February.
                Calendar calendar= Calendar.getInstance();
                calendar.setTimeInMillis(monthPurchase.getPurchaseTime());
                calendar.add(Calendar.MONTH,1);
                nextPaymentMonthText.setVisibility(View.VISIBLE);
                nextPaymentMonthText.setText(String.format(getResources().getString(R.string.next_payment), LightConvertor.DATE_MEDIUM_FORMAT.format(calendar.getTime())));
                monthButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_ads,true,false);

        // Both SKUs are queried together, with details, so one inventory answer fills all four
        // fields.
        final List<String> skus = new ArrayList<>();
        skus.add(getResources().getString(R.string.sku_ads_disable_month));
        skus.add(getResources().getString(R.string.sku_ads_disable_year));

        if (FlightHero.getIabHelper().isSetupDone()) {
            FlightHero.getIabHelper().queryInventoryAsync(true, skus, queryInventoryListener);
        } else {
            // If setup fails, no query is made and initUI is never called, so no prices are filled
            // in.
            FlightHero.getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) return;
                    FlightHero.getIabHelper().queryInventoryAsync(true, skus, queryInventoryListener);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's answer to the purchase flow goes to the billing helper, which reports it to
        // purchaseFinishedListener.
        if (!FlightHero.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPrepareToolBar(Toolbar bar) {
        super.onPrepareToolBar(bar);
        bar.setNavigationIcon(R.drawable.icn_white_close);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(R.string.disable_ads);
    }
}
