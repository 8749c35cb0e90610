/*
 * Stand-in for the Play services Places API (com.google.android.gms.location.places), which no
 * registry serves. Written from the app's calls: suggestions and place details come from
 * android.location.Geocoder, so a query finds the addresses the device geocoder knows.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

import java.util.List;

public interface AutocompletePrediction extends Freezable<AutocompletePrediction> {
    CharSequence getFullText(CharacterStyle matchStyle);

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    String getPlaceId();

    List<Integer> getPlaceTypes();
}
