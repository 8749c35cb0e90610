/*
 * Handles push registration for the device and for the flights it follows. gcmRegister checks the
 * Push Notification setting and Play Services, and reuses a registration id stored for the current
 * app version. Without one, registerInBackground obtains a new id and reports it to the push
 * server; on success the id is saved in memory and in preferences. The static registrationId is
 * shared state: addFlightOnServer, removeFlightFromServer and registerUser act only while it is
 * non-empty, so gcmRegister has to have succeeded first.
 */
package com.ik.flightherolib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.apihelper.ApiHelper;
import com.apihelper.JsonRequest;
import com.apihelper.Request;
import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.GCMRest;

import java.io.IOException;
import java.text.SimpleDateFormat;

public final class GCMUtils {

    /**
     * Request code given to the Play Services error dialog, so the activity can recognise the
     * dialog's result.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String SENDER_ID_AZURE = "YOUR_AZURE_SENDER_ID";
    public static final String PROPERTY_REG_ID_AZURE = "registration_id";

    /**
     * Same preference key as PROPERTY_REG_ID_AZURE; the stored id lives under it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String logTag = GCMUtils.class.getName();
    public static GoogleCloudMessaging gcmClient = null;
    
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        
    /**
     * Empty means not registered; isRegistered and the flight calls check exactly this.
     */
    public static String registrationId = "";
    
    public static void addFlightOnServer(FlightItem flightItem) {
        // Does nothing when push is off or no id exists yet; otherwise sends the flight together
        // with the current id.
        if (!isSettingsEnabled()) {
            return;
        }
        
        if (isRegistered()) {
            GCMRest.registerFlight(registrationId, flightItem);
        }
    }

    public static void destroy() {
        // Closes and clears the client; registerInBackground creates a new one when it finds none.
        if (gcmClient != null) {
            gcmClient.close();
        }
        gcmClient = null;
    }

    public static GoogleCloudMessaging getGcmClient() {
        return gcmClient;
    }

    public static GoogleCloudMessaging setGcmClient(GoogleCloudMessaging gcmClient) {
        GCMUtils.gcmClient = gcmClient;
        return gcmClient;
    }

    public static void gcmRegister(Context context) {
        if (!isSettingsEnabled()) {
            return;
        }
        
        // This resolves to the Context overload of checkPlayServices at compile time, so no error
        // dialog appears here even when an Activity is passed.
        if (checkPlayServices(context)) {
            try {
                gcmClient = GoogleCloudMessaging.getInstance(context);
                // An id stored under another app version comes back empty, which triggers a fresh
                // registration.
                registrationId = getStoredRegistrationId(context);
    
                if (TextUtils.isEmpty(registrationId)) {
                    registerInBackground(context);
                }
            } catch (Exception ex) {
                // Any failure is logged, and registrationId keeps its last value.
                Log.w("gcmRegister", ex.getMessage(), ex);
            }
        }
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    public static String setRegistrationId(String registrationId) {
        GCMUtils.registrationId = registrationId;
        return registrationId;
    }

    public static boolean isRegistered() {
        return !TextUtils.isEmpty(registrationId);
    }

    public static boolean isSettingsEnabled() {
        // Values 0, -1 and 2 of the Push Notification setting count as off; any other value counts
        // as on.
        int d = SettingsDataHelper.getData("Push Notification");
        
        return !(d == 0 || d == -1 || d == 2);
    }

    /**
     * Sends the id to the push server. A response without an error key keeps the id in memory and
     * in preferences. An error or failed request clears the in-memory id, so isRegistered turns
     * false. An empty id sends nothing.
     */
    public static void registerOnServer(final Context context, final String regId) {
        L.log("regid", regId);
        if (!TextUtils.isEmpty(regId)) {
            
            sendGetRequest(String.format("http://flighthero.example/push/RegUser?user=%1$s", regId), new OnExecuteController() {
                
                @Override
                public void onPostExecute(boolean success) {
                    if (success) {
                        setRegistrationId(regId);
                        saveRegistrationId(context, regId);
                    }
                    else setRegistrationId("");
                }
            });
        }
        
    }

    /**
     * Runs the blocking register call off the main thread. The id is set before the server
     * confirms it, and registerOnServer's callback may clear it again.
     */
    public static void registerInBackground(final Context context) {
        
        new AsyncTask<Void, String, String>() {

            @Override
            public String doInBackground(Void... arg0) {

                String msg = "";
                try {
                    if (gcmClient == null) {
                        setGcmClient(GoogleCloudMessaging.getInstance(context));
                    }
                    String regid = gcmClient.register("YOUR_GCM_SENDER_ID");
                    setRegistrationId(regid);
                    registerOnServer(context, regid);
                    msg = "Device registered, registration ID=" + getRegistrationId();

                } catch (IOException ex) {
                    // An IOException ends the task with only an error message, leaving
                    // registrationId unchanged.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            
        }.execute();
        
    }

    public static void saveRegistrationId(Context context, String regId) {
        storeRegistrationId(context, regId);
    }

    public static void registerUser() {
        // Sends the token to the app backend only for a logged-in user who holds a non-empty id.
        if (GlobalUser.getInstance().isLoggedIn() && GCMUtils.isRegistered()) {
            AppRest.registerPushToken(GCMUtils.getRegistrationId());
        }
    }

    public static void removeFlightFromServer(FlightItem flightItem) {
        if (!isSettingsEnabled()) {
            return;
        }
        
        if (isRegistered()) {
            GCMRest.unregisterFlight(flightItem);
        }
    }

    public static SharedPreferences getGcmPreferences(Context context) {
        // The preferences file is named after this class and is private to the app; it holds the
        // id and the app version it was saved under.
        return context.getSharedPreferences(GCMUtils.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity ac) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ac);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable errors show the Play Services dialog tied to
            // PLAY_SERVICES_RESOLUTION_REQUEST; other errors get a toast and a log line, and both
            // cases return false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, ac, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {

                Toast.makeText(ac, "This device is not supported Google Play Services APK.", Toast.LENGTH_LONG).show();
                Log.i(logTag, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        return resultCode == ConnectionResult.SUCCESS;
    }

    public static void storeRegistrationId(Context context, String regId) {
        
        // Saves the id together with the current versionCode, so getStoredRegistrationId can
        // reject it after an app update; commit writes synchronously.
        final SharedPreferences prefs = getGcmPreferences(context);
        
        int appVersion = getAppVersion(context);
        
        Log.i(logTag, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package becomes an unchecked exception, which gcmRegister's catch
            // logs.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getStoredRegistrationId(Context context) {
        
        final SharedPreferences prefs = getGcmPreferences(context);
        
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(logTag, "Registration not found.");
            return "";
        }
        
        // An ID stored under another app version is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version reads as Integer.MIN_VALUE and so differs from the installed
        // versionCode.
        if (registeredVersion != currentVersion) {
            Log.i(logTag, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public interface OnExecuteController {
        void onPostExecute(boolean result);
    }

    /**
     * Issues a JSON request and reports success to callback when the parsed response has no error
     * key; anything delivered to the error listener reports false. callback must be non-null.
     */
    public static void sendGetRequest(String url, final OnExecuteController callback) {
        ApiHelper.request(new JsonRequest<>(url, new JsonParser<JsonNode>() {}, new Request.Listener<JsonNode>() {

            @Override
            public void onResponse(JsonNode response) {
                Log.e("sendGetRequest result =", response + " ");
                boolean success = response.has("error") ? false : true;

                callback.onPostExecute(success);
            }
        }, new Request.ErrorListener() {

            @Override
            public void onError(com.apihelper.Error error) {
                callback.onPostExecute(false);
            }
        }));

    }

    public static void test(final OnExecuteController callback) {
        // Queries the server with the current registrationId and hands the same success rule to
        // callback.
        sendGetRequest(String.format("http://flighthero.example/push/GetRegId?rid=%1$s", registrationId), callback);
    }
}
