/*
 * Robolectric tests of the ad-removal screen and the billing helper. StandInStore answers the
 * billing service calls in-process, and installStore makes the helper's bind intent resolve to it
 * and connect to it. Without a store, setup reports billing unavailable and the screen offers
 * nothing. With the store, both subscription prices appear, a declined purchase changes nothing,
 * and an owned subscription whose signature does not verify does not count, which also clears the
 * stored ads-disabled flag. The store records the SKU and type of the last buy request so a test
 * can check what was asked for.
 */
package com.ik.flightherolib.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.purchase.util.IInAppBillingService;
import com.ik.flightherolib.purchase.util.IabHelper;
import com.ik.flightherolib.purchase.util.IabResult;
import com.ik.flightherolib.utils.SettingsDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Ad removal: the store offers the two subscriptions, the user does not get them, the app keeps its
 * ads. The store here is the test's own stand-in for the store's billing service.
 */
@RunWith(RobolectricTestRunner.class)
public class DisableAdsTest {

    /** A store that lists both subscriptions with prices, owns what it is told to and declines every purchase. */
    static class StandInStore extends IInAppBillingService.Stub {
        /**
         * These two lists run in parallel: the data at index i goes with the signature at index i.
         * getPurchases returns both for subscription queries.
         */
        final ArrayList<String> ownedData = new ArrayList<>();
        final ArrayList<String> ownedSignatures = new ArrayList<>();
        /**
         * These fields hold the last buy request, so the test can check which SKU and type the
         * month button asked for.
         */
        String askedSku;
        String askedType;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // This returns 0 for every type, so the helper's setup goes on to ask for the offers.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            // Only subscription queries get details. Any other type gets an empty details list.
            if ("subs".equals(type)) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // A SKU ending in "month" is priced "1.99 EUR" and any other SKU "14.99 EUR".
                    // These are the two texts that the offer test expects on screen.
                    String price = sku.endsWith("month") ? "1.99 EUR" : "14.99 EUR";
                    details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}");
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            askedSku = sku;
            askedType = type;
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // FLAG_IMMUTABLE is needed because recent Android versions reject a PendingIntent that
            // states no mutability flag.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("standin.store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            boolean subs = "subs".equals(type);
            ArrayList<String> skus = new ArrayList<>();
            // Each owned data entry is listed under the month SKU, and only for subscription
            // queries.
            for (int i = 0; subs && i < ownedData.size(); i++) {
                skus.add(RuntimeEnvironment.getApplication().getString(R.string.sku_ads_disable_month));
            }
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            // Other queries get empty lists, so only subscriptions can show up as owned.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", subs ? ownedData : new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", subs ? ownedSignatures : new ArrayList<String>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 8;
        }
    }

    private static StandInStore installStore() {
        // The package manager entry makes the bind intent resolve to a service in the store's
        // package. The shadow binding hands this store to whoever binds with that intent, so the
        // helper talks to it as it would to the real billing service.
        Application app = RuntimeEnvironment.getApplication();
        StandInStore store = new StandInStore();
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = IabHelper.STORE_PACKAGE;
        info.serviceInfo.name = "StandInStore";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(IabHelper.STORE_PACKAGE, "StandInStore"), store);
        return store;
    }

    private static DisableAdsActivity openOffer() {
        final DisableAdsActivity activity = Robolectric.buildActivity(DisableAdsActivity.class).setup().get();
        // The month button becomes visible only after setup and the price query have finished, so
        // this waits for the whole offer to load.
        MainTestSupport.waitFor("the offer", () -> activity.monthButton != null && activity.monthButton.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void withoutStoreSetupReportsBillingUnavailableAndNothingIsOffered() {
        final AtomicReference<IabResult> result = new AtomicReference<>();
        // No store is installed here, and the result is read straight after startSetup. The
        // callback therefore has to run before startSetup returns.
        FlightHero.getIabHelper().startSetup(result::set);

        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.get().getResponse());
        assertFalse(FlightHero.getIabHelper().isSetupDone());
        DisableAdsActivity activity = Robolectric.buildActivity(DisableAdsActivity.class).setup().get();
        MainTestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.month).getVisibility());
        // With no offers loaded, the price text stays empty and the stored flag stays false.
        assertEquals("", ((TextView) activity.findViewById(R.id.monthly_price)).getText().toString());
        assertFalse(SettingsDataHelper.isAdsDisabled());
    }

    @Test
    public void adRemovalIsOfferedAndRefusedByTheStore() {
        StandInStore store = installStore();
        DisableAdsActivity activity = openOffer();

        assertEquals("1.99 EUR", ((TextView) activity.findViewById(R.id.monthly_price)).getText().toString());
        assertEquals("14.99 EUR", ((TextView) activity.findViewById(R.id.year_price)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.year).getVisibility());

        // Clicking month asks the store for a buy intent. The store records the month SKU and the
        // "subs" type.
        activity.findViewById(R.id.month).performClick();
        assertEquals(activity.getString(R.string.sku_ads_disable_month), store.askedSku);
        assertEquals("subs", store.askedType);
        // The store's buy screen comes back declined.
        activity.onActivityResult(DisableAdsActivity.RC_REQUEST, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        MainTestSupport.idle();

        // After the declined purchase there is no month purchase and ads stay on. The month button
        // stays visible and the screen stays open, so the user can try again.
        assertNull(activity.monthPurchase);
        assertFalse(SettingsDataHelper.isAdsDisabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.month).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownedSubscriptionWhoseSignatureDoesNotVerifyIsNotCounted() {
        StandInStore store = installStore();
        // The owned purchase is the month subscription, with a purchase time and token. Its
        // signature is set on the next line, and this test expects it not to verify.
        store.ownedData.add("{\"productId\":\"" + RuntimeEnvironment.getApplication().getString(R.string.sku_ads_disable_month)
                + "\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"t1\"}");
        store.ownedSignatures.add("bm90IGEgc2lnbmF0dXJl");
        // The stored flag is set to true beforehand, so the assertion below shows that the store's
        // verified answer overrides it.
        SettingsDataHelper.savePurchase(true);

        DisableAdsActivity activity = openOffer();

        assertNull(activity.monthPurchase);
        assertFalse("the stored flag follows the store's verified answer", SettingsDataHelper.isAdsDisabled());
        // No verified month purchase means there is no next payment date to show.
        assertEquals(View.GONE, activity.findViewById(R.id.next_payment_month).getVisibility());
    }
}
