/*
 * Stand-in for the Play services Places API (com.google.android.gms.location.places), which no
 * registry serves. Written from the app's calls: suggestions and place details come from
 * android.location.Geocoder, so a query finds the addresses the device geocoder knows.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends ListBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> items) {
        super(status, items);
    }
}
