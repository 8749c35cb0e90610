/*
 * Turns a Directions web service JSON response into DirectionsHelper.Route objects, one per route,
 * each holding its legs and steps, and decodes each step's encoded polyline into LatLng points.
 * Nothing is thrown to the caller: an error ends parsing, and whatever was built so far is
 * returned.
 */
package com.ik.flightherolib.googlemaps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {

    /**
     * Implements the published encoded polyline format. Each character minus 63 gives a 5-bit
     * chunk, low bits first, and bit 0x20 means another chunk follows. The low bit of the
     * assembled value is the sign: 4 gives +2, and 3 gives ~1, which is -2. Each value is a change
     * from the previous point in units of 1e-5 degrees, so lat and lng accumulate. A truncated
     * string throws.
     */
    public final List<LatLng> decodePolyline(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

    public List<DirectionsHelper.Route> parse(String json) {
        List<DirectionsHelper.Route> routes = new ArrayList<>();
        JSONArray pathArray;
        JSONObject rootObject;
        try {
            rootObject = new JSONObject(json);
            pathArray = rootObject.getJSONArray("routes");
            for (int i = 0; i < pathArray.length(); i++) {
                DirectionsHelper.Route route = new DirectionsHelper.Route();
                // Each route and leg is added to the list before its contents are filled, so a
                // missing key leaves a partly built entry in the returned list.
                routes.add(route);
                JSONArray legs = pathArray.getJSONObject(i).getJSONArray("legs");
                for(int leg = 0; leg < legs.length(); leg++) {
                    DirectionsHelper.Route.Leg newLeg = route.createLeg();
                    route.legs.add(newLeg);
                    JSONArray steps = legs.getJSONObject(leg).getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        DirectionsHelper.Route.Step newStep = route.createStep();
                        newLeg.steps.add(newStep);
                        JSONObject path = steps.getJSONObject(k);
                        // Any travel mode other than walking or bicycling is stored as DRIVING.
                        String travelMode = path.getString("travel_mode");
                        if(DirectionsHelper.Mods.WALKING.value.equalsIgnoreCase(travelMode)) {
                            newStep.mode = DirectionsHelper.Mods.WALKING;
                        } else if(DirectionsHelper.Mods.BICYCLING.value.equalsIgnoreCase(travelMode)) {
                            newStep.mode = DirectionsHelper.Mods.BICYCLING;
                        } else {
                            newStep.mode = DirectionsHelper.Mods.DRIVING;
                        }

                        String pointsJSON = path.getJSONObject("polyline").getString("points");
                        newStep.points = decodePolyline(pointsJSON);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // do nothing
        }
        return routes;
    }
}
