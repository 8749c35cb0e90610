/*
 * Stand-in for a GoogleApiClient connected to the Google Play services host program (not rebuilt
 * here): connect() connects and calls the connection callbacks on the main thread, as with Play
 * services present. The fused location and settings calls are answered from the device's Android
 * LocationManager (PlayServicesShadows); the places calls go on to the places stand-in.
 */
package gmsstandin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StandInApiClient extends GoogleApiClient {

    final Context context;
    final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    /** The APIs the app added with their options, and the settings their clients are built with. */
    final Map<Api<?>, Api.ApiOptions> apis;
    final ClientSettings settings;
    boolean connected;

    /** Android location listeners standing for the app's fused-location listeners. */
    static final Map<com.google.android.gms.location.LocationListener, android.location.LocationListener> UPDATES = new HashMap<>();

    StandInApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failed,
            Map<Api<?>, Api.ApiOptions> apis, ClientSettings settings) {
        this.context = context;
        this.apis = apis;
        this.settings = settings;
        this.callbacks.addAll(callbacks);
        this.failedListeners.addAll(failed);
    }

    @Override
    public void connect() {
        // connected turns true here before onConnected runs, and no failure ever reaches the
        // failed listeners, unlike the library's client, which connects asynchronously, stays
        // unconnected until its callbacks fire and can fail.
        if (!connected) {
            connected = true;
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                StandInMap.post(() -> {
                    if (connected) c.onConnected(null);
                });
            }
        }
    }

    @Override
    public ConnectionResult blockingConnect() {
        connect();
        // Always SUCCESS without waiting here, while the library's blocking connect waits for the
        // connection and can return a failure.
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    @Override
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        // The timeout is ignored in this stub.
        return blockingConnect();
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        reconnect();
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /**
     * An added API's own client, built from the app's options (the Google sign-in client makes its
     * sign-in intent from them; no sign-in service answers it here).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <C extends Api.Client> C getClient(Api.AnyClientKey<C> key) {
        for (Map.Entry<Api<?>, Api.ApiOptions> api : apis.entrySet()) {
            if (api.getKey().getClientKey() == key) {
                // Each call builds a new client with callbacks that do nothing, rather than
                // returning the one client the library's GoogleApiClient connected for that API.
                return (C) ((Api.AbstractClientBuilder<?, Api.ApiOptions>) api.getKey().zai()).buildClient(context,
                        getLooper(), settings, api.getValue(), new ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                            }
                        }, result -> { });
            }
        }
        throw new IllegalArgumentException("API not added to this client");
    }

    /**
     * Does nothing in this stub, while the library's client stops being managed by the activity's
     * lifecycle.
     */
    @Override
    public void stopAutoManage(FragmentActivity activity) {
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        return connected;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks c) {
        // A callback added after connect() is only stored here, while the library's client calls
        // its onConnected at once when already connected.
        callbacks.add(c);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
        return callbacks.contains(c);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
        callbacks.remove(c);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener l) {
        failedListeners.add(l);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) {
        return failedListeners.contains(l);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
        failedListeners.remove(l);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Looper getLooper() {
        return Looper.getMainLooper();
    }

    /** The fused location's last location: the device's newest. */
    static Location lastLocation(GoogleApiClient client) {
        return client.isConnected() ? StandInMap.deviceLocation(client.getContext()) : null;
    }

    /** Fused updates come from every provider of the device's LocationManager. */
    static void requestUpdates(GoogleApiClient client, long interval, final com.google.android.gms.location.LocationListener listener) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        removeUpdates(client, listener);
        android.location.LocationListener bridge = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        UPDATES.put(listener, bridge);
        for (String provider : lm.getAllProviders()) {
            try {
                lm.requestLocationUpdates(provider, interval, 0, bridge, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission for this provider
            }
        }
    }

    static void removeUpdates(GoogleApiClient client, com.google.android.gms.location.LocationListener listener) {
        android.location.LocationListener bridge = UPDATES.remove(listener);
        if (bridge != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(bridge);
        }
    }
}
