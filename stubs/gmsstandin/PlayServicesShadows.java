/*
 * Stand-in for the Google Play services host program (not rebuilt here), installed as Robolectric
 * shadows by src/test/resources/robolectric.properties: the places where the Play services
 * libraries ask the host are answered on this device. Play services count as present, the maps
 * library gets its delegates from StandInMap, GoogleApiClient.Builder builds a StandInApiClient,
 * and the fused location and location settings answer from Android's LocationManager.
 */
package gmsstandin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.internal.zze;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayServicesShadows {

    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
    public static class Availability {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
            // Success whatever the minimum version, where the real check reports missing or
            // outdated services.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(className = "com.google.android.gms.maps.internal.zzbz")
    public static class MapsCreator {
        @Implementation
        protected static zze zza(Context context) {
            return StandInMap.creator();
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        @RealObject
        GoogleApiClient.Builder builder;

        @Implementation
        @SuppressWarnings("unchecked")
        protected GoogleApiClient build() throws ReflectiveOperationException {
            List<GoogleApiClient.OnConnectionFailedListener> failed = new ArrayList<>((List<GoogleApiClient.OnConnectionFailedListener>) field("zacg"));
            if (field("zacc") != null) failed.add((GoogleApiClient.OnConnectionFailedListener) field("zacc"));
            // No check that any API was added, unlike the real build, which throws
            // IllegalArgumentException when none was.
            StandInApiClient client = new StandInApiClient((Context) field("mContext"),
                    (List<GoogleApiClient.ConnectionCallbacks>) field("zacf"), failed,
                    (Map<Api<?>, Api.ApiOptions>) field("zabz"), builder.buildClientSettings());
            // an auto-managed client is connected for its activity
            if (field("zaca") != null) client.connect();
            return client;
        }

        Object field(String name) throws ReflectiveOperationException {
            Field f = GoogleApiClient.Builder.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(builder);
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return StandInApiClient.lastLocation(client);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            StandInApiClient.requestUpdates(client, request.getInterval(), listener);
            // Only the interval is passed on, and success comes at once whatever the request's
            // priority or other settings.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            StandInApiClient.removeUpdates(client, listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzbk")
    public static class LocationSettings {
        /** Satisfied while the device's location is on; otherwise the user would be asked to turn it on. */
        @Implementation
        protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Only whether location is on at all is checked, not what the request asks for, and
            // the failing status carries no resolution intent.
            return PendingResults.immediatePendingResult(new LocationSettingsResult(new Status(lm.isLocationEnabled()
                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
        }
    }
}
