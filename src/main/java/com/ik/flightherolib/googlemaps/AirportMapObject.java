/*
 * Wraps one airport as a map object that supplies its position and marker icon and places itself
 * on the map, through the cluster manager or as a direct marker. A marker click starts a
 * background task that fetches weather, and delays if none are held, then refreshes the weather
 * row of a lazily built info view. Clicks and, optionally, focus request driving directions from
 * the device's location. The info view shows name, location, flag, local time and UTC offset.
 * destroy clears the airport reference and cancels the pending task.
 */
package com.ik.flightherolib.googlemaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataWorldWeather;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AirportMapObject extends MapObject {
    public static final int AIRPORT_MARKER_RES = R.drawable.ic_map_marker;

    public AirportItem mAirport;

    /**
     * When true, focus() also requests driving directions after centering on the airport.
     */
    public boolean directionOnFocus = false;
    public boolean customMarker = false;

    /**
     * Built once by getInfoView and reused; updateWeather does nothing while it is null.
     */
    public View infoView;

    /**
     * Shared by the flag and weather icon loads; only the completion callback does anything.
     */
    public ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The view's tag holds the last URI handled, so the info window is re-shown once per
            // newly loaded image rather than on every completion of the same URI.
            if (!imageUri.equals(view.getTag())) {
                view.setTag(imageUri);

                // A clustered airport gets no marker in inflateOnMap, so it is looked up from the
                // cluster renderer before the window can be re-shown.
                if (marker == null && mapInflater != null && shouldBeClustered) {
                    marker = mapInflater.renderer.getMarker(AirportMapObject.this);
                }

                Marker marker = AirportMapObject.this.marker;
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    public AsyncTask<Void, Void, Void> loadInfoTask;

    public AirportMapObject(AirportItem airport) {
        this(airport, false);
    }

    public AirportMapObject(AirportItem airport, boolean directionOnFocus) {
        super();
        mAirport = airport;
        this.directionOnFocus = directionOnFocus;
    }

    public AirportMapObject(AirportItem airport, boolean directionOnFocus, boolean isClusterable, boolean customMarker) {
        super();
        mAirport = airport;
        this.directionOnFocus = directionOnFocus;
        this.shouldBeClustered = isClusterable;
        this.customMarker = customMarker;
    }

    @Override
    public LatLng getPosition() {
        return mAirport.point;
    }

    @Override
    public List<LatLng> getLocations() {
        List<LatLng> locations = new ArrayList<LatLng>(1);
        locations.add(mAirport.point);
        return locations;
    }

    @Override
    public void fillMarkerOptions(MarkerOptions markerOptions) {
        markerOptions.position(mAirport.point);

        try {
            // customMarker gives the inflated name label; otherwise a radar object gets the
            // marker_airport drawable converted to a bitmap, and anything else the
            // AIRPORT_MARKER_RES resource.
            markerOptions.icon(!customMarker ?
                    (radarObject ? BitmapDescriptorFactory.fromBitmap(
                            FlightHeroUtils.drawableToBitmap(FlightHero.getInstance()
                                    .getResources()
                                    .getDrawable(R.drawable.marker_airport)))
                            : BitmapDescriptorFactory.fromResource(AIRPORT_MARKER_RES))
                    : createMarkerIcon());
            markerOptions.anchor(0.5f, 0.5f);

        } catch (OutOfMemoryError ex) {
            // Out-of-memory while building the bitmap is logged and swallowed, leaving the options
            // with a position but possibly no icon or anchor.
            Log.e(AirportMapObject.class.getName(), ex.getMessage(), ex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void inflateOnMap(MapInflater mapInflater) {
        // 1. add marker for airport
        if (mAirport.point != null) {
            // The cluster manager creates clustered markers itself, so marker stays null until the
            // renderer is asked for it; unclustered airports get their marker here.
            if (shouldBeClustered)
                mapInflater.clusterManager.addItem(this);

            else
                marker = mapInflater.mClusterMarkers.addMarker(getMarkerOptions());
        }

        super.inflateOnMap(mapInflater);
    }

    @Override
    public boolean onMarkerClick() {
        // Each click reloads info, cancels any running directions load before requesting a new
        // route, and returns false so the click is not marked as consumed.
        loadInfo();
        DirectionsHelper.cancelLoading();
        buildDirection();

        return false;
    }

    @Override
    public void focus() {
        if (mapInflater != null)
            MapHelper.centerMarkersOnScreen(mapInflater.googleMap, getLocations());
        if (directionOnFocus)
            buildDirection();
    }

    /**
     * Silently does nothing without a device location, an airport point or a directionsHelper;
     * route visibility follows the global directions setting.
     */
    public void buildDirection() {
        Location location = FlightHero.getLocation();
        if (location == null || mAirport.point == null || directionsHelper == null)
            return;

        directionsHelper.loadDirections(new LatLng(location.getLatitude(), location.getLongitude()),
                mAirport.point, DirectionsHelper.Mods.DRIVING);
        DirectionsHelper.setDirectionVisible(MapObject.isDirectionsEnabled());
    }

    public void loadInfo() {
        loadInfo(true);
    }

    /**
     * Cancels the earlier run so only the latest load is tracked, and uses the thread pool
     * executor so it runs alongside other AsyncTasks instead of queuing behind them.
     */
    public void loadInfo(boolean forceReload) {
        if (loadInfoTask != null)
            loadInfoTask.cancel(true);
        loadInfoTask = new LoadInfo(forceReload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public View getInfoWindow() {
        return null;
    }

    @Override
    public void destroy() {
        // A LoadInfo already in doInBackground checks its own copy of this reference, so clearing
        // it makes later runs skip their network work.
        mAirport = null;

        if (loadInfoTask != null) {
            loadInfoTask.cancel(true);
            loadInfoTask = null;
        }
    }

    @Override
    public View getInfoView() {
        // Built only on the first call; later calls return the same view without refreshing the
        // local time.
        if (infoView == null) {
            infoView = layoutInflater.inflate(R.layout.bottomsheet_airport_info, null);
            ((TextView) infoView.findViewById(R.id.airport_name)).setText(mAirport.getOriginName());
            ((TextView) infoView.findViewById(R.id.airport_location)).setText(mAirport.getLocation());
            Router.getBitmapFromAsset(Router.getAssetsCountryFlagPath(mAirport.logoFilename),
                    (ImageView) infoView.findViewById(R.id.IVCityFlag), imageLoadingListener);

            // Example offsets: 5.5 shows as "UTC +5.5", 3 as "UTC +3", -4 as "UTC -4" through the
            // number's own sign, and 0 as "UTC 0".
            TimeZone timeZone = LightConvertor.numberToTimeZone((float) mAirport.timeZoneOffset);
            StringBuilder localBuilder = new StringBuilder(
                    layoutInflater.getContext().getResources().getString(R.string.loc_time));
            localBuilder.append(" ");
            localBuilder.append(LightConvertor.formatTime(new Date(), timeZone));
            localBuilder.append(", ");
            localBuilder.append(LightConvertor.formatDateWithoutYear(new Date(), timeZone));
            localBuilder.append(", UTC ");
            if (mAirport.timeZoneOffset > 0)
                localBuilder.append("+");
            if (mAirport.timeZoneOffset % 1 == 0)
                localBuilder.append((int) mAirport.timeZoneOffset);
            else
                localBuilder.append(mAirport.timeZoneOffset);

            ((TextView) infoView.findViewById(R.id.localTime)).setText(localBuilder.toString());

            // Fills the weather row from data already held; LoadInfo calls updateWeather again
            // once fresh data arrives.
            updateWeather();

            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInfoWindowClick();
                }
            });
        }

        return infoView;
    }

    @Override
    public boolean onInfoWindowClick() {
        ActionsController.startAirportInfo(mapInflater.activity, mAirport);
        return false;
    }

    public void updateWeather() {
        if (infoView == null)
            return;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(LightConvertor.numberToTimeZone((float) mAirport.timeZoneOffset));
        int localHour = cal.get(Calendar.HOUR_OF_DAY);
        // Local hours 22-23 and 0-5 count as night; hour 23 picks the "_on.png" icon variant, hour
        // 21 the plain ".png".
        int isNight = (localHour > 21 || localHour < 6) ? 1 : 0;

        TextView tempTxt = (TextView) infoView.findViewById(R.id.temp_0);
        ImageView iconImg = (ImageView) infoView.findViewById(R.id.weather_icn0);
        // Without a current condition both temperature and icon are hidden rather than left
        // showing old values.
        if (!ObjectUtils.isEmpty(mAirport.weatherCurrentCondition)) {
            tempTxt.setText(LightConvertor.getTemperatureString(mAirport.weatherCurrentCondition.tempF));
            Router.getBitmapFromAsset(
                    Router.getAssetsWeatherBlackIconPath(mAirport.weatherCurrentCondition.weatherCode + (isNight != 0 ? "_on.png" : ".png")),
                    iconImg, imageLoadingListener);
            tempTxt.setVisibility(View.VISIBLE);
            iconImg.setVisibility(View.VISIBLE);
        } else {
            tempTxt.setVisibility(View.GONE);
            iconImg.setVisibility(View.GONE);
        }
    }

    public BitmapDescriptor createMarkerIcon() {
        LayoutInflater inflater = (LayoutInflater) FlightHero.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerLayout = inflater.inflate(R.layout.marker_layout_airport, null);
        TextView name = (TextView) markerLayout.findViewById(R.id.name);
        name.setText(mAirport.getOriginName());

        return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerLayout));
    }

    /**
     * Runs the network lookups off the main thread, then refreshes the info view on it.
     */
    public class LoadInfo extends AsyncTask<Void, Void, Void> {
        public LoadInfo(boolean forceReload) {
        }

        @Override
        public Void doInBackground(Void... params) {
            // Read once into a local so a destroy during the request cannot null it between the
            // check and its use.
            AirportItem airport = mAirport;
            if (airport != null && WebData.isNetworkAvailable()) {
                WebDataWorldWeather.findWeather(airport);
                // Weather is fetched on every run, delays only when none are held, so existing
                // delays persist across clicks.
                if (airport.delays == null || airport.delays.isEmpty())
                    airport.delays = MultiRestStrategy.request().airportDelaysSync(airport.code);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Same renderer lookup as in the image listener, so a clustered airport's marker is
            // known once data has arrived.
            if (marker == null && mapInflater != null && shouldBeClustered)
                marker = mapInflater.renderer.getMarker(AirportMapObject.this);

            updateWeather();
        }
    }
}
