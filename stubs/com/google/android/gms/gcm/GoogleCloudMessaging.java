/*
 * Stand-in for the Google Cloud Messaging client of play-services-gcm, which no registry serves.
 * Only the calls the app makes. Registration asks Google Play services on the device, as the
 * client does; without them it fails with SERVICE_NOT_AVAILABLE, the client's own error for that
 * case. Pushes arrive as c2dm RECEIVE broadcasts, which getMessageType classifies.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String GMS_PACKAGE = "com.google.android.gms";

    private static GoogleCloudMessaging instance;

    private Context context;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Hands the registration to Google Play services, which answers with a REGISTRATION broadcast
     * carrying "registration_id". No id is known at this point, so none is returned.
     */
    public String register(String... senderIds) throws IOException {
        if (context == null) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(id);
        }
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(GMS_PACKAGE);
        intent.putExtra("sender", senders.toString());
        intent.putExtra("app_package", context.getPackageName());
        if (context.startService(intent) == null) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * MESSAGE_TYPE_MESSAGE for a push unless it names another type; null for other intents.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public void close() {
        context = null;
    }
}
