/*
 * Fetches a route between two points from the Google Directions web service and draws it on a
 * GoogleMap as one polyline. requestDirections builds the URL, cancels any running load, removes
 * drawn lines and starts a RouteLoadTask. That task downloads and parses the JSON off the main
 * thread, then, back on the main thread, draws the first route's first leg and reports to the
 * OnLoadCompleteListener. The drawn lines and the running task are static, so a new request from
 * any instance replaces the previous one. Line colour and width are looked up per travel mode.
 */
package com.ik.flightherolib.googlemaps;

import com.ik.flightherolib.utils.UserPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ik.flightherolib.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectionsHelper {

    /**
     * Keyed by the request URL's hashCode. Because clearAll runs before every draw, it holds at
     * most one line.
     */
    public static SparseArray<Polyline> polylines = new SparseArray<>();
    public static SparseArray getPolylines() {
        return polylines;
    }

    /**
     * The only load whose result onPostExecute will draw. Results from any other task are not
     * drawn.
     */
    public static AsyncTask currentTask;
    public static AsyncTask getCurrentTask() {
        return currentTask;
    }

    public final static String GOOGLEAPIS_URL = "https://maps.googleapis.com/maps/api/directions/";

    /**
     * Each value string is the mode parameter sent in the URL. The parser matches response modes
     * against the same strings, ignoring case.
     */
    public enum Mods {
        DRIVING("driving"),
        BICYCLING("bicycling"),
        WALKING("walking");

        public final String value;

        Mods(String v) {
            value = v;
        }

    }

    public Map<Mods, Integer> lineColors = new HashMap<>();
    public Map<Mods, Float> lineWidths;
    public final GoogleMap map;

    /**
     * All three modes start blue with width 3. Because every mode has an entry, the setters that
     * take no mode change all three.
     */
    public DirectionsHelper(GoogleMap map) {
        lineColors.put(Mods.BICYCLING, Color.BLUE);
        lineColors.put(Mods.WALKING, Color.BLUE);
        lineColors.put(Mods.DRIVING, Color.BLUE);
        lineWidths = new HashMap<>();
        lineWidths.put(Mods.BICYCLING, 3f);
        lineWidths.put(Mods.WALKING, 3f);
        lineWidths.put(Mods.DRIVING, 3f);
        this.map = map;
    }

    /**
     * Nothing is requested when either point is null.
     */
    public void loadDirections(LatLng firstPoint, LatLng destination, Mods modes) {
        if(firstPoint != null && destination != null) {
            List<LatLng> coords = new ArrayList<>();
            coords.add(firstPoint);
            coords.add(destination);
            requestDirections(coords, modes);
        }
    }

    public void setLineColor(int color) {
        for (Mods m: lineColors.keySet()) {
            lineColors.put(m, color);
        }
    }

    public void setLineColor(Mods mod, int color) {
        lineColors.put(mod, color);
    }

    public void setLineWidth(float width) {
        for (Mods m: lineWidths.keySet()) {
            lineWidths.put(m, width);
        }
    }

    public void setLineWidth(Mods mod, float width) {
        lineWidths.put(mod, width);
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    public OnLoadCompleteListener getOnLoadCompleteListener() {
        return loadCompleteListener;
    }
    public OnLoadCompleteListener loadCompleteListener;

    public interface OnLoadCompleteListener {
        public void onSuccess(Polyline polyline, List<Route> routes);
        public void onError(String error);
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded load is
     * never drawn.
     */
    public static void cancelLoading() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    public static void clearAll() {
        for (int i = 0; i < polylines.size(); i++) {
            Polyline pl = polylines.valueAt(i);
            pl.remove();
        }
        polylines.clear();
    }

    public static void setDirectionVisible(boolean value) {
        for (int i = 0; i < polylines.size(); i++) {
            Polyline pl = polylines.valueAt(i);
            pl.setVisible(value);
        }
    }

    /**
     * Only the first two entries of coords are used, and a shorter list throws. cancelLoading and
     * clearAll run before the new task so that an older route does not stay on screen.
     */
    public final void requestDirections(List<LatLng> coords,  Mods mod) {
        String url = buildUrl(mod, coords.get(0), coords.get(1));
        cancelLoading();
        clearAll();
        currentTask = new RouteLoadTask().execute(url);
    }

    /**
     * For example, from (1.5, 2.5) to (3.0, 4.0) with WALKING this gives GOOGLEAPIS_URL followed
     * by json?origin=1.5,2.5&destination=3.0,4.0&sensor=false&mode=walking. A null mode drops the
     * mode part.
     */
    public final String buildUrl(Mods mod, LatLng from, LatLng to) {
        StringBuilder url = new StringBuilder();
        url.append(GOOGLEAPIS_URL)
                .append("json?")
                .append("origin=")
                .append(from.latitude)
                .append(",")
                .append(from.longitude)
                .append("&")
                .append("destination=")
                .append(to.latitude)
                .append(",")
                .append(to.longitude)
                .append("&")
                .append("sensor=false");
        if(mod != null) {
            url.append("&")
                    .append("mode=")
                    .append(mod.value);
        }
        return url.toString();
    }

    /**
     * Only the first route's first leg is drawn, with all its step points joined in order into one
     * line. Width and colour come from the mode of the last step, or DRIVING if the leg has no
     * steps; for example, steps WALKING then DRIVING use the DRIVING settings. Returns null for a
     * null or empty list.
     */
    public final Polyline drawPolyline(List<Route> routes) {
        if(routes != null && !routes.isEmpty()) {
            PolylineOptions lineOptions = new PolylineOptions();
            Route.Leg currentPath = routes.get(0).legs.get(0);
            Mods mod = Mods.DRIVING;
            for(int i = 0; i< currentPath.steps.size(); i++){
                Route.Step step = currentPath.steps.get(i);

                mod = step.mode;

                for(int j=0; j<step.points.size(); j++){
                    lineOptions.add(step.points.get(j));
                }
            }

            lineOptions.width(lineWidths.get(mod));
            lineOptions.color(lineColors.get(mod));

            return map.addPolyline(lineOptions);
        }
        return null;
    }

    /**
     * Returns the body with its line breaks removed. If anything in the request fails, the
     * exception is logged and swallowed and an empty string is returned. The URL is first passed
     * through UserPreferences.route. The stream and connection are released in finally, so only a
     * failing close can throw IOException out of this method.
     */
    public final String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(UserPreferences.route(strUrl));

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Leg and Step are inner classes, so they are created through createLeg and createStep on an
     * existing Route.
     */
    public static class Route {

        public Leg createLeg() {
            return new Leg();
        }

        public Step createStep() {
            return new Step();
        }

        public List<Leg> legs = new ArrayList<>();

        public class Leg {
            public List<Step> steps = new ArrayList<>();
        }


        public class Step {
            public Mods mode;
            public List<LatLng> points = new ArrayList<>();
        }
    }



    public class RouteLoadTask extends AsyncTask<String, Void, List<Route>> {

        public String url = "";

        public String response = "";
        @Override
        public List<Route> doInBackground(String... params) {
            List<Route> routes = null;
            url = params[0];
            try{
                response = downloadFrom(DirectionsHelper.this, url);
                L.log("data", response);
                if(!TextUtils.isEmpty(response)) {
                    DirectionsJSONParser parser = new DirectionsJSONParser();

                    try {
                        routes = parser.parse(response);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }


            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return routes;
        }

        @Override
        public void onPostExecute(List<Route> result) {
            clearAll();
            if(currentTask == this) {
                Polyline pl = null;
                int key = url.hashCode();
                pl = drawPolylineOf(DirectionsHelper.this, result);
                if(pl!=null) {
                    polylines.append(key, pl);
                }
                if(listenerOf(DirectionsHelper.this) != null) {
                    if(result == null) {
                        listenerOf(DirectionsHelper.this).onError(response);
                    } else {
                        listenerOf(DirectionsHelper.this).onSuccess(pl, result);
                    }
                }
            }
            setDirectionVisible(MapObject.isDirectionsEnabled());
            super.onPostExecute(result);
        }

    }


    /**
     * Static forwarders that let the inner task reach instance methods.
     */
    public static Polyline drawPolylineOf(DirectionsHelper directionsHelper, List<Route> routes) {
        return directionsHelper.drawPolyline(routes);
    }

    public static OnLoadCompleteListener listenerOf(DirectionsHelper directionsHelper) {
        return directionsHelper.loadCompleteListener;
    }

    public static String downloadFrom(DirectionsHelper directionsHelper, String url) throws IOException  {
        return directionsHelper.downloadUrl(url);
    }
}
