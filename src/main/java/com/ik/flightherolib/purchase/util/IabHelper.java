/*
 * Runs the in-app billing flow over IInAppBillingService: binding, purchasing and inventory
 * queries. startSetup must succeed first, because setupDone and service gate every later call. A
 * purchase is started by launchPurchaseFlow and completed by handleActivityResult, which share
 * requestCode, purchaseListener and purchasingItemType. queryInventory pages through owned
 * purchases and optional SKU details, and queryInventoryAsync runs it off the main thread. dispose
 * unbinds and sets disposed, which silences late connection and inventory callbacks. Results are
 * reported as IabResult codes, store codes being zero or positive and this helper's own codes
 * -1001 and below.
 */
package com.ik.flightherolib.purchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3). Setup binds the service; where no service
 * answers the bind intent, setup reports "billing unavailable" and nothing is bought. Purchases count
 * only when their signature verifies against the app's public key.
 */
public class IabHelper {
    /**
     * Response codes from the store, 0 to 8; getResponseDesc uses them directly as indexes into
     * its message list.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * This helper's own codes count down from here, so getResponseDesc finds the message at
     * IABHELPER_ERROR_BASE - code.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Keys of the Bundles and Intents exchanged with the store.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Item types passed as the type argument of the service calls.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Bind action for the billing service; startSetup limits the intent to STORE_PACKAGE.
     */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final String TAG = "IabHelper";
    /**
     * Billing API version sent with every service call.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public boolean debugLog = false;
    /**
     * True only between a successful isBillingSupported check and a disconnect or dispose.
     */
    public boolean setupDone = false;
    /**
     * Once true it is never reset, so a disposed helper stays inert even if the connection arrives
     * late.
     */
    public boolean disposed = false;
    public boolean subscriptionsSupported = false;
    /**
     * Set for the life of one queryInventoryAsync worker; a second call while it is set is
     * refused.
     */
    public boolean asyncInProgress = false;

    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConn;
    /**
     * The X.509 public key, base64-encoded, that verifyPurchase checks every purchase against.
     */
    public String signatureBase64;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * requestCode, purchasingItemType and purchaseListener describe the one pending purchase, and
     * handleActivityResult consumes them.
     */
    public int requestCode;
    public String purchasingItemType;
    public OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept when available, so the helper and its binding don't hold
        // on to an Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * Binds the store's billing service. The listener hears success once billing is supported, or
     * the reason it is not (no service on the device, bind refused, billing unsupported).
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second setup does not rebind; it reports success at once.
        if (setupDone) {
            report(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            return;
        }
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // Checking for a matching service first gives a clear "unavailable" result on devices
        // without the store instead of a silent failed bind.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            logDebug("No billing service on this device.");
            report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and the listener is not told.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    // Billing counts as available only when in-app items are supported;
                    // subscription support only sets a flag.
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        report(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    // setupDone is set before the listener is told, so the listener can start
                    // queries at once.
                    setupDone = true;
                } catch (RemoteException e) {
                    // A RemoteException leaves setupDone false, so later calls still report
                    // billing as not set up.
                    report(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                report(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                setupDone = false;
            }
        };
        boolean bound = false;
        try {
            // A SecurityException from bindService is logged and counts as a failed bind.
            bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w(TAG, e);
        }
        if (!bound) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            serviceConn = null;
            report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Safe to call more than once, since a second unbind is skipped because serviceConn is null.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection it does not know,
                // and that is ignored here.
                context.unbindService(serviceConn);
            } catch (IllegalArgumentException ignored) {
            }
        }
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * This short form buys a subscription with an empty developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, "");
    }

    /**
     * Asks the store for the buy screen of sku and starts it; the answer arrives through
     * handleActivityResult, which the activity must call from onActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Each early exit reports through the listener when one is given and starts nothing.
        if (!setupDone || service == null) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing not set up."), null);
            }
            return;
        }
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            }
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A null Bundle becomes IABHELPER_BAD_RESPONSE here, so the Bundle is non-null past
            // this check.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                }
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The pending state is stored before the buy screen starts, so handleActivityResult
            // can match the result when it returns.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener on failure keeps a later onActivityResult from reporting this
            // purchase a second time.
            purchaseListener = null;
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
            }
        } catch (RemoteException e) {
            purchaseListener = null;
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
            }
        }
    }

    /**
     * Returns false when the result is not for the pending purchase; otherwise reports the purchase
     * (or why there is none) to the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no purchase is pending, are left to
        // the caller.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is taken and cleared first, so each purchase is reported at most once.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, matching getResponseCodeFromBundle.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // For example, RESULT_OK with code 7 skips this branch and reports 7 with no purchase,
        // while RESULT_CANCELED reports IABHELPER_USER_CANCELLED.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A purchase that fails verification is still passed to the listener, but with
            // IABHELPER_VERIFICATION_FAILED, which is not a success code.
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Blocking, with binder calls, so run it off the main thread or use queryInventoryAsync.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setupDone || service == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing not set up.");
        }
        try {
            Inventory inv = new Inventory();
            // Steps run in a fixed order, in-app purchases, in-app details, then the same for
            // subscriptions; the first non-OK code stops the rest and is thrown.
            int r = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            // Subscriptions are queried only when setup found them supported.
            if (subscriptionsSupported) {
                r = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSkus);
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            // Binder and JSON failures are wrapped as IabExceptions carrying this helper's own
            // codes.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Runs queryInventory on a worker thread and reports on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The busy result is posted to the main thread like any other inventory result.
        if (asyncInProgress) {
            if (listener != null) {
                report(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "Another async operation is in progress."), null);
            }
            return;
        }
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the exception's result when the query
                // fails.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                // The flag is cleared on the worker before the report is posted, so the listener
                // may start another query at once.
                asyncInProgress = false;
                // A helper disposed during the query drops the result without telling the
                // listener.
                if (!disposed && listener != null) {
                    report(listener, result, inv);
                }
            }
        }, "iab-inventory").start();
    }

    /**
     * Adds verified purchases of one item type to inv and returns a response code; purchases from
     * pages read before a failure stay in inv.
     */
    public int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        String continueToken = null;
        do {
            // The first request has a null token; later pages pass the token the previous page
            // returned.
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // Any page without all three lists is answered with IABHELPER_BAD_RESPONSE.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are paired by index, so the signature list must be at
            // least as long as the data list.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Purchases whose signature does not verify are left out without failing the
                // query.
                if (verifyPurchase(signatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    logDebug("Purchase signature verification failed; purchase not added.");
                }
            }
            // Paging ends when the token is null or empty.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks the store for the details of every owned SKU of this type plus moreSkus, and adds them
     * to inv.
     */
    public int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs come first, then each extra SKU not already listed, so none is asked for
        // twice.
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask about, no service call is made and the result is OK.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, querySkus);
        // A reply without a details list is an error even when its code says OK; that case becomes
        // IABHELPER_BAD_RESPONSE.
        if (skuDetails == null || !skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        for (String thisResponse : responseList) {
            inv.addSkuDetails(new SkuDetails(itemType, thisResponse));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Takes RESPONSE_CODE from an Integer or a Long, cast to int.
     */
    public static int getResponseCodeFromBundle(Bundle b) {
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        // A Bundle with no RESPONSE_CODE counts as OK.
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        // A null Bundle or a code of any other type gives IABHELPER_BAD_RESPONSE.
        return IABHELPER_BAD_RESPONSE;
    }

    public static int getResponseCodeFromIntent(Intent i) {
        // An Intent without extras counts as OK, like a missing code.
        Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Human-readable text for a billing response code or one of this helper's own (negative) codes.
     */
    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available").split("/");
        // For example, -1003 gives index -1000 - (-1003) = 3 and "-1003:Purchase signature
        // verification failed", while -1010 is past the list and gets the "Unknown IAB Helper
        // Error" text.
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabhelperMsgs.length) {
                return iabhelperMsgs[index];
            }
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the given
     * X.509 (base64) public key. An empty or unreadable key verifies nothing.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument fails before any key is parsed.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Base64.DEFAULT decoding is used for both the key and the signature.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature not verified: " + e.getMessage());
            return false;
        }
    }

    /**
     * Setup results are delivered on the calling thread, and a null listener is only logged.
     */
    private void report(final OnIabSetupFinishedListener listener, final IabResult result) {
        logDebug("Setup: " + result);
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Inventory results always go through the main looper, whichever thread finished the query.
     */
    private void report(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inv) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Logs at debug level only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
