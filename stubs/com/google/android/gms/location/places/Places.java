/*
 * Stand-in for the Play services Places API (com.google.android.gms.location.places), which no
 * registry serves. Written from the app's calls: suggestions and place details come from
 * android.location.Geocoder, so a query finds the addresses the device geocoder knows.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

public final class Places {
    /** The client connection the geo data calls need; they ride on the location API's client. */
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocationServices.API;

    public static final GeoDataApi GeoDataApi = new GeocoderGeoDataApi();

    private Places() {
    }
}
