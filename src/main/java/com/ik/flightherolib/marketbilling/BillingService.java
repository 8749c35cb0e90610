package com.ik.flightherolib.marketbilling;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import unnamed.BillingRequest;
import unnamed.CheckBillingSupportedRequest;
import unnamed.ConfirmNotificationsRequest;
import unnamed.MarketBillingInterface;
import unnamed.MarketBillingStub;
import unnamed.PurchaseData;
import unnamed.PurchaseInformationRequest;
import unnamed.PurchaseRequest;
import unnamed.PurchaseStateRequest;
import unnamed.PurchaseStore;
import unnamed.ResponseCode;
import unnamed.SignedDataParser;

/**
 * This class demonstrates how to contact Android Market <br>
 * and perform an in-app billing transaction.
 */
public class BillingService extends Service implements ServiceConnection {

	/** The service connection to the remote MarketBillingService. */
	 private static MarketBillingInterface marketService;
    /**
     * The list of requests that are pending while we are waiting for the service
     * to be connected.
     */
    private static LinkedList pendingRequests = new LinkedList();

    /**
     * The list of requests that we have sent to Market but the response has
     * not come back yet.
     */
    private static HashMap runningRequests = new HashMap();

  
    /**
     * Gives a directly constructed instance a base context so that bindService, unbindService and
     * stopSelf have a context to run against. ContextWrapper accepts a base context only once, so
     * use this only on instances the system did not create.
     */
    public void attachToContext(Context conext){
    	attachBaseContext(conext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
       // No binder is returned, so clients cannot bind to this service. Commands arrive only as
       // start intents.
       return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand2(intent, startId);
    }
    /**
     * Handles a command received from an application.
     * 
     * @param intent an intent containing a command to process
     * @param startId the start ID for this command
     */
    public void handleCommand2(Intent intent, int startId) {
        // A null intent or an intent without an action is ignored, and this startId is not passed
        // to stopSelf here.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Log.i("BillingService", "handleCommand() action: " + action);
        if ("com.ik.flightherolib.marketbilling.subscriptions.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra(
                    "notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("com.ik.flightherolib.marketbilling.subscriptions.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            // A single id is wrapped in an array. If the extra is missing, the array holds one
            // null.
            requestPurchaseInformation(startId, new String[] { notifyId });
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            processPurchaseData(startId, signedData, signature);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // Defaults to -1 when the extra is missing. The request is then found only if one was
            // stored under that key.
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing code defaults to RESULT_ERROR's ordinal, so fromCode receives the error
            // index.
            int responseCodeIndex = intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal());
            handleResponseCode(requestId, ResponseCode.fromCode(responseCodeIndex));
        }
    }

    /**
     * Binds to the MarketBillingService and returns true if the bind
     * succeeded.
     * @return true if the bind succeeded; false otherwise
     */
    private boolean bindMarketService() {
        try {
            Log.i("BillingService", "binding to Market billing service");
            // BIND_AUTO_CREATE starts the remote service if needed. True means only that the bind
            // was accepted. marketService is set later, in onServiceConnected.
            boolean bindResult = bindService(
                    new Intent("com.android.vending.billing.MarketBillingService.BIND"),
                    this,  // ServiceConnection.
                    Context.BIND_AUTO_CREATE);

            if (bindResult) {
                return true;
            } else {
                Log.e("BillingService", "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
        }
        return false;
    }

    /**
     * Modifies the static field marketService with the provided
     * MarketBillingInterface. If a null value is passed,
     * this will set marketService to null.

     * @param mMarketService - the MarketBillingService to set the field
     *     to.
     */
    public static MarketBillingInterface setMarketService(MarketBillingInterface mMarketService)
    {
        // The field is static, so the most recent connection from any instance replaces it for all
        // of them.
        marketService = mMarketService;
        return mMarketService;
    }
    
    public static boolean bindToMarket(BillingService service)
    {
    	return service.bindMarketService();
    }
    

	/**
	 * Returns the shared list itself, so callers' changes affect the queue that runPendingRequests
	 * drains.
	 */
	public static LinkedList getPendingRequests() {
		return pendingRequests;
	}

	public static MarketBillingInterface getMarketService() {
		return marketService;
	}

	public static HashMap getRunningRequests() {
		return runningRequests;
	}

	/**
     * Requests that the given item be offered to the user for purchase.
     *
     * @param productId an identifier for the item being offered for purchase
     * @return true if the request was successful; false otherwise
     */
    public boolean requestPurchase(String productId) {
        return new PurchaseRequest(this, productId).execute();
    }
    
    /**
     * Acknowledges that the purchase occurred correctly.
     * 
     * @param productId an identifier for the item being offered for purchase
     * @param orderId the order ID for the transaction that corresponds to this purchase
     * @param developerPayload the developer payload 
     * @return true if the request was successful; false otherwise
     */
    public boolean acknowledgePurchase(String productId, String orderId, String developerPayload) {
        return new PurchaseStateRequest(this, productId, orderId, developerPayload).execute();
    }

    /**
     * Queries the Market app to determine if in-app billing is supported.
     *  
     * @return true if the request was successful; false otherwise
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupportedRequest(this).execute();
    }

    /**
     * Confirms to the Market that the given notifications were received.
     *
     * @param startId the start ID for this command
     * @param notifyIds the notification IDs to confirm
     * @return true if the request succeeded; false otherwise
     */
    private boolean confirmNotifications(int startId, String[] notifyIds) {
        return new ConfirmNotificationsRequest(this, startId, notifyIds).execute();
    }

    /**
     * Requests purchase information for a given list of notifications.
     *
     * @param startId the start ID for this command
     * @param notifyIds a list of "notification IDs" that identify
     *     which information to return.
     * @return true if the request was successful; false otherwise
     */
    private boolean requestPurchaseInformation(int startId, String[] notifyIds) {
        return new PurchaseInformationRequest(this, startId, notifyIds).execute();
    }
    
    /**
     * Called when this service receives a purchase state change.
     * Stores each parsed purchase and confirms the notifications
     * found in the signed data.
     *
     * @param startId the start ID for this command
     * @param signedData the signed JSON string
     * @param signature the signature for signedData
     */
    private void processPurchaseData(int startId, String signedData, String signature) {
        // If parsing gives null, nothing is stored and no notification is confirmed.
        ArrayList<PurchaseData> purchases = SignedDataParser.parse(signedData, signature);
        if (purchases == null) {
            return;
        }

        ArrayList<String> notifyList = new ArrayList<String>();
        // Purchases without a notification id are still stored but are left out of the
        // confirmation.
        for (PurchaseData pd: purchases) {
            if (pd.notificationId != null) {
                notifyList.add(pd.notificationId);
            }
            // update the local store
            PurchaseStore.storePurchase(this, pd.purchaseState, pd.productId, pd.orderId, pd.purchaseTime, pd.developerPayload);
        }
        // ask and acknowledge those purchases
        if (!notifyList.isEmpty()) {
            String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
            confirmNotifications(startId, notifyIds);
        }
    }

    /**
     * Called when we receive a response code from Market for a given purchase.
     * This is the reply we receive for a purchase request.
     * @param requestId the identifier of the request we sent previously
     * @param responseCode the response code that we received for this request
     */
    private void handleResponseCode(long requestId, ResponseCode responseCode) {
        // The long is boxed to Long for this lookup, so keys must have been stored as Long to
        // match.
        BillingRequest request = (BillingRequest) runningRequests.get(requestId);
        if (request != null) {
            Log.d("BillingService", request.getClass().getSimpleName() + ": " + responseCode);
            request.handleResponse(responseCode);
        }
        // The entry is removed whether or not it was found, so a request handles at most one
        // response code.
        runningRequests.remove(requestId);
    }

    /**
     * Runs any pending requests that are waiting for a connection to the
     * service to be established.
     */
    private void runPendingRequests() {
        // Tracks the highest startId among finished requests. stopSelf(startId) stops the service
        // only if no newer start has arrived since.
        int maxStartId = -1;
        for (;;) {
            // peek leaves the head in place, so an unfinished request keeps its position and the
            // order behind it.
            BillingRequest request = (BillingRequest) pendingRequests.peek();
            if (request == null) {
                break;
            }
            if (request.isFinished()) {
                pendingRequests.remove();
                // This is done here so that we do not stop this service
                // in the middle of executing a request.
                if (maxStartId < request.getStartId()) {
                    maxStartId = request.getStartId();
                }
            } else {
                // Not connected: bind again and leave the rest pending.
                bindMarketService();
                return;
            }
        }
        // -1 means no request finished, and the service keeps running.
        if (maxStartId >= 0) {
            Log.i("BillingService", "stopping service, startId: " + maxStartId);
            stopSelf(maxStartId);
        }
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("BillingService", "Billing service connected");
        // The interface is replaced before the queue is drained, so pending requests run against
        // this connection.
        marketService = MarketBillingStub.asInterface(service);
        runPendingRequests();
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        // Stays null until the next onServiceConnected.
        marketService = null;
    }
    
    public void unbindMarketService() {
    	// unbindService throws when this connection is not bound. The exception is ignored, so
    	// calling this twice or before binding has no effect.
    	try{
    		this.unbindService(this);
    	}catch(Exception ex){}
    }
}
