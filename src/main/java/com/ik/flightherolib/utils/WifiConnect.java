/*
 * Joins a Wi-Fi network by SSID and password and reports the result through ConnectionListener.
 * connect turns Wi-Fi on if needed, blocks while it is still enabling, removes any saved network
 * with the same SSID, builds a configuration, and passes it to registerConnectionReceiver. That
 * method adds and enables the network through the context's WifiManager, then listens to
 * connectivity and supplicant broadcasts. The receiver unregisters itself on success, on an
 * authentication error or on an exception. The three-argument createWifiInfo builds open, WEP or
 * WPA configurations from the cipher constants, while connect uses the two-argument form.
 */
package com.ik.flightherolib.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class WifiConnect {

    public WifiManager wifiManager;

    /**
     * Only the three-argument createWifiInfo reads these constants. WIFICIPHER_INVALID makes it
     * return null, and any unmatched value returns a configuration with only the SSID set.
     */
    public static final int WIFICIPHER_NOPASS = 0x03;

    public static final int WIFICIPHER_WEP = 0x01;

    public static final int WIFICIPHER_WPA = 0x02;

    public static final int WIFICIPHER_INVALID = 0x04;

    /**
     * connect calls onConnectionFailed directly when Wi-Fi cannot be enabled or no configuration
     * was built; otherwise both callbacks come from the broadcast receiver.
     */
    public interface ConnectionListener {
        void onConnectionFailed();

        void onConnectionSuccess();
    }

    public WifiConnect(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public final boolean ensureWifiEnabled() {
        // Short-circuits, so setWifiEnabled is asked only when Wi-Fi is off; false means the
        // enable request was refused.
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    public void connect(@NonNull Context context, @NonNull String SSID,
            @NonNull String password, ConnectionListener connectionListener) {
        if (!ensureWifiEnabled()) {
            if (connectionListener != null) {
                connectionListener.onConnectionFailed();
            }
            return;
        }

        // Sleeps in 100 ms steps on the calling thread until the state leaves ENABLING. An
        // interrupt is printed and the wait goes on.
        while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        WifiConfiguration existingConfiguration = findConfiguration(SSID);
        // The saved entry is removed first so that the new configuration, with this password,
        // takes its place.
        if (existingConfiguration != null) {
            wifiManager.removeNetwork(existingConfiguration.networkId);
        }

        WifiConfiguration result = createWifiInfo(SSID, password);
        if (result == null && connectionListener != null) {
            connectionListener.onConnectionFailed();
        }

        registerConnectionReceiver(context, result, connectionListener);
    }

    public final WifiConfiguration findConfiguration(String SSID) {
        WifiConfiguration result = null;
        for (WifiConfiguration existingConfig : wifiManager
                .getConfiguredNetworks()) {
            // Saved SSIDs are held in quotes, so the plain SSID is wrapped before comparing. The
            // first match is returned, or null if none matches.
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }

        return result;
    }

    public final void registerConnectionReceiver(Context context,
            WifiConfiguration result, ConnectionListener connectionListener) {
        // Both location permissions are required; if either is missing, the method returns without
        // adding the network or calling the listener.
        if (ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        WifiManager systemWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Uses the context's system service rather than the wifiManager field. enableNetwork with
        // true disables the other networks, and the disconnect and reconnect calls make the device
        // switch to the new one.
        int networkID = systemWifiManager.addNetwork(result);
        systemWifiManager.disconnect();
        systemWifiManager.enableNetwork(networkID, true);
        systemWifiManager.reconnect();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @SuppressLint("UseValueOf")
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // CONNECTIVITY_ACTION and SUPPLICANT_STATE_CHANGED_ACTION are handled.
                    // Scan-result broadcasts are received and ignored.
                    switch (intent.getAction()) {
                        case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                        case ConnectivityManager.CONNECTIVITY_ACTION:
                            // A broadcast whose NetworkInfo reports connected means success. A
                            // supplicant broadcast with no NetworkInfo but with an error extra
                            // means failure. Any other case keeps the receiver waiting.
                            final NetworkInfo info = intent
                                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            if (info != null) {
                                if (info.isConnected()) {
                                    L.log("Debug", "Completed");
                                    context.unregisterReceiver(this);
                                    if (connectionListener != null) {
                                        connectionListener
                                                .onConnectionSuccess();
                                    }
                                }
                            } else {
                                if (intent.getAction().equals(
                                        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                                    if (intent.hasExtra(
                                            WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                                        L.log("Error authenticating",
                                                intent.getStringExtra(
                                                        WifiManager.EXTRA_SUPPLICANT_ERROR));
                                        context.unregisterReceiver(this);
                                        if (connectionListener != null) {
                                            connectionListener
                                                    .onConnectionFailed();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An exception unregisters the receiver without calling the listener.
                    context.unregisterReceiver(this);
                }

            }
        };

        context.registerReceiver(receiver, filter);
        // The scan produces scan-results broadcasts, which reach the receiver and are ignored by
        // its switch.
        systemWifiManager.startScan();
    }

    public WifiConfiguration createWifiInfo(String SSID, String Password,
            int Type) {
        // Clears every bitset and then fills them by Type. The key and SSID are wrapped in quotes
        // so that the password is taken as text.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = String.format("\"%s\"", SSID);

        switch (Type) {
            case WIFICIPHER_NOPASS:
                config.wepKeys[0] = "";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WEP:
                // A quoted WEP key is read as a text key, not a hex key.
                config.wepKeys[0] = String.format("\"%s\"", Password);
                config.hiddenSSID = true;
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = String.format("\"%s\"", Password);
                config.hiddenSSID = true;
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.status = WifiConfiguration.Status.ENABLED;
                break;
            case WIFICIPHER_INVALID:
                return null;
        }
        return config;
    }

    public WifiConfiguration createWifiInfo(String SSID, String Password) {
        // Sets only the quoted SSID and the quoted preSharedKey, and leaves every key-management,
        // cipher and protocol bitset empty.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = String.format("\"%s\"", SSID);

        config.preSharedKey = String.format("\"%s\"", Password);
        return config;
    }
}
