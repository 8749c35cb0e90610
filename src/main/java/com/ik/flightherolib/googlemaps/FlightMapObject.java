/*
 * Draws one flight on a Google map: a plane marker, its departure and arrival airports, and the
 * route line between them. The constructors build airport objects and, when both airports have
 * coordinates, fill routLatLng with great-circle points and set percentageOfList from the elapsed
 * share of the trip. getPosition, getRotate and drawRoute then read that shared list and index.
 * When the flight carries a live record with an ICAO code, the live point, heading and trail
 * samples are used instead. inflateOnMap places or animates the marker and then inflates both
 * airports. In favourite mode, trails are cleared and a compact info window with live speed,
 * altitude and bearing is shown.
 */
package com.ik.flightherolib.googlemaps;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.FlightProgress;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FlightMapObject extends MapObject {
    /**
     * The last "no info" toast, kept so that a new click cancels it before showing another.
     */
    public Toast toast = null;
    // resources
    public static final int PLANE_MARKER_RES = R.drawable.ic_plane;
    /**
     * Altitude-banded plane icons used by getPlaneRes; the band limits in feet match the suffixes
     * 1K to 40K and the bands in getColorAltitude.
     */
    public static final int PLANE_MARKER_1K = R.drawable.plane_default_c00;
    public static final int PLANE_MARKER_4K = R.drawable.plane_default_c01;
    public static final int PLANE_MARKER_6K = R.drawable.plane_default_c02;
    public static final int PLANE_MARKER_8K = R.drawable.plane_default_c03;
    public static final int PLANE_MARKER_20K = R.drawable.plane_default_c04;
    public static final int PLANE_MARKER_30K = R.drawable.plane_default_c05;
    public static final int PLANE_MARKER_40K = R.drawable.plane_default_c06;
    /**
     * Localized status strings; drawRoute compares the flight's statusLocale with entry 2 to skip
     * drawing the elapsed part.
     */
    public String[] statusNames;
    public View infoView;
    public View favInfoWindow;
    /**
     * Float approximation of pi, used for every degree/radian conversion in the route builders so
     * that the scaling and the crossing test stay consistent.
     */
    public final float M_PI = 3.1415927F;
    /**
     * Gray remaining-route line and colored elapsed-route line from the last drawRoute call,
     * removed before they are redrawn.
     */
    public Polyline routePolyline;
    public Polyline elapsedPolyline;
    public FlightItem mFlight;
    public AirportMapObject mDepAirport;
    public AirportMapObject mArrAirport;
    public AnimatorSet animatorSet;
    public FlightData flightData = new FlightData();
    /**
     * Great-circle route points from departure to arrival; empty unless both airports have points.
     * It is shared by getPosition, getRotate and drawRoute.
     */
    public List<LatLng> routLatLng = new ArrayList<>();
    /**
     * Index into routLatLng of the plane's estimated position, set by initTraversedPath; 0 means
     * the plane sits at departure.
     */
    public int percentageOfList = 0;
    public boolean showPlane = true;
    public boolean favouriteMode = false;
    public boolean drawElapsedPolyline = true;


    /**
     * Every polyline added by drawRoute, so the next call can remove the earlier drawing from the
     * map.
     */
    public List<Polyline> polylines = new ArrayList<>();


    /**
     * Builds airports and route for scheduled flights only; for a FlightPosition they are skipped
     * because the argument becomes false.
     */
    public FlightMapObject(FlightItem flight) {
        statusNames = FlightHero.getInstance().getResources().getStringArray(R.array.status);
        this.mFlight = flight;
        routLatLng.clear();
        initAirportsAndRoute(!(mFlight instanceof FlightPosition));
    }


    /**
     * Same setup, but with clustering turned off and the caller choosing whether airports and
     * route are built.
     */
    public FlightMapObject(FlightItem flight, boolean initAirports) {
        statusNames = FlightHero.getInstance().getResources().getStringArray(R.array.status);
        this.mFlight = flight;
        routLatLng.clear();
        setShouldBeClustered(false);
        initAirportsAndRoute(initAirports);
    }

    /**
     * Creates both airport objects as radar objects and builds the route when both airports and
     * the arrival point exist. createGeoPoint must run before initTraversedPath, because
     * percentageOfList is scaled by the route size. The arrival airport loads its info only when
     * it is not empty and this is not a FlightPositionMapObject.
     */
    public final void initAirportsAndRoute(boolean initAirports) {
        if (initAirports) {
            if (mFlight.airportDep != null) {
                mDepAirport = new AirportMapObject(mFlight.airportDep);
                mDepAirport.setRadarObject(true);
            }
            if (mFlight.airportArr != null) {
                mArrAirport = new AirportMapObject(mFlight.airportArr);
                mArrAirport.setRadarObject(true);
                if (mArrAirport.mAirport.isEmpty() || this instanceof FlightPositionMapObject) {
                } else {
                    mArrAirport.loadInfo(false);
                }
            }
            if (mFlight.airportArr != null && mFlight.airportDep != null && mFlight.airportArr.point != null && mFlight.airportDep != null) {
                createGeoPoint();
                initTraversedPath();
            }
        }
    }

    /**
     * Static accessor for showPlane, used from the camera callback in focusFlightMarker.
     */
    public static boolean isShouldShowPlane(FlightMapObject flightMapObject) {
        return flightMapObject.showPlane;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Appends departure, 59 intermediate points and arrival to routLatLng, so there are 61 points,
     * plus 2 more at the antimeridian crossing. Each intermediate latitude uses the great-circle
     * formula atan((tan(lat2)·sin(L−L1) + tan(lat1)·sin(L2−L)) / sin(L2−L1)) at evenly spaced
     * longitudes L. It adds points without clearing, so a second call doubles the list.
     */
    public void createGeoPoint() {
        if (mFlight.airportArr.point != null && mFlight.airportDep.point != null) {
            routLatLng.add(mFlight.airportDep.point);
            double Lat1 = (mFlight.airportDep.point.latitude / 180) * M_PI;
            double Long1 = (mFlight.airportDep.point.longitude / 180) * M_PI;
            double Lat2 = (mFlight.airportArr.point.latitude / 180) * M_PI;
            double Long2 = (mFlight.airportArr.point.longitude / 180) * M_PI;

            // When the longitude gap exceeds 180°, the negative endpoint is shifted by 360° so the
            // route takes the shorter way across the antimeridian. Example: 170° to −176° becomes
            // 170° to 184°, a 14° span, instead of a 346° span the other way.
            if (Math.abs(Long2 - Long1) > M_PI) {
                if (Long1 < 0) Long1 = Long1 + 2 * M_PI;
                if (Long2 < 0) Long2 = Long2 + 2 * M_PI;
            }
            // Step per point. In the 170° to 184° example it is 14/60 ≈ 0.233°, so point 42 is at
            // 179.8° and point 43 at 180.03°. That is where the crossing is detected.
            double interval = (Long2 - Long1) / (60);
            // Tracks whether the previous longitude lay past 180° in the shifted range; it starts
            // from the departure side.
            Boolean swap = Long1 > M_PI;
            // great-circle points at evenly spaced longitudes
            for (int i = 1; i < 60; i++) {
                double Long = i * interval + Long1;
                Boolean currswap = Long > M_PI;
                // split the line where the route crosses the antimeridian
                if (currswap != swap) {
                    // Going eastward past 180°, the two seam points are added in order +180 side
                    // then −180 side. Going back under 180° (the departure was shifted instead),
                    // the order is reversed. The polyline then meets the map edge on both sides.
                    if (currswap) {
                        double edgeLat = Math.atan(Math.tan(Lat2) * Math.sin(3.141591741012573 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.141591741012573) / Math.sin(Long2 - Long1)) / M_PI * 180;
                        routLatLng.add(new LatLng(edgeLat, 179.99994270422206));
                        edgeLat = Math.atan(Math.tan(Lat2) * Math.sin(3.1415937410125734 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.1415937410125734) / Math.sin(Long2 - Long1)) / M_PI * 180;
                        routLatLng.add(new LatLng(edgeLat, -179.99994270422206));
                    } else {
                        double edgeLat = Math.atan(Math.tan(Lat2) * Math.sin(3.1415937410125734 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.1415937410125734) / Math.sin(Long2 - Long1)) / M_PI * 180;
                        routLatLng.add(new LatLng(edgeLat, -179.99994270422206));
                        edgeLat = (float) Math.atan(Math.tan(Lat2) * Math.sin(3.141591787338257 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.141591787338257) / Math.sin(Long2 - Long1));
                        routLatLng.add(new LatLng(edgeLat / M_PI * 180, 179.99994535848816));
                    }
                }
                // Uses the unnormalized L so the formula matches Long1/Long2. Only afterwards is L
                // folded back into −180°..180° for the LatLng.
                float lat = (float) Math.atan(Math.tan(Lat2) * Math.sin(Long - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - Long) / Math.sin(Long2 - Long1));
                if (Long > M_PI) Long = Long - 2 * M_PI;
                LatLng hold = new LatLng((double) (lat / M_PI) * 180, Long / M_PI * 180);
                routLatLng.add(hold);
                swap = currswap;
            }
            // The arrival point closes the list, so its last entry is always the exact airport
            // location.
            routLatLng.add(mFlight.airportArr.point);
        }
    }

    @Override
    public List<LatLng> getLocations() {
        List<LatLng> latLngs = new ArrayList<>();
        if (mDepAirport != null && mDepAirport.mAirport != null && mDepAirport.mAirport.point != null) {
            latLngs.add(mDepAirport.mAirport.point);
        }
        if (mArrAirport != null && mArrAirport.mAirport != null && mArrAirport.mAirport.point != null) {
            latLngs.add(mArrAirport.mAirport.point);
        }
        if (getPosition() != null && showPlane) {
            latLngs.add(getPosition());
        }
        return latLngs;
    }

    @Override
    public void destroy() {
        mFlight = null;
        mDepAirport = null;
        mArrAirport = null;
        flightData = null;
        if (routLatLng != null) {
            routLatLng.clear();
        }
    }

    /**
     * Draws the route in one of two ways. With no trail samples, it draws the great-circle list
     * split at percentageOfList into gray remaining and colored elapsed parts. With trail samples,
     * it draws one geodesic segment per consecutive pair, colored by altitude. It then links the
     * airports to existing map objects keyed by airport point, or creates and registers new ones,
     * and finally re-inflates this object. A null trail list returns before anything is drawn.
     */
    public void drawRoute(GoogleMap map) {
        if (mFlight.flightRecord.fullTrails == null)
            return;
        if (polylines != null)
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        try {
            if (routLatLng != null && !routLatLng.isEmpty() && mapInflater != null) {
                if (mFlight.flightRecord.fullTrails.isEmpty()) {
                    // The remaining part runs from the plane index to arrival. With 61 points and
                    // index 30, that is points 30 to 60.
                    PolylineOptions polylineOptions = new PolylineOptions().addAll(routLatLng.subList(percentageOfList, routLatLng.size())).width(7).color(Color.GRAY);
                    if (routePolyline != null) {
                        routePolyline.remove();
                    }
                    polylines.add(routePolyline = map.addPolyline(polylineOptions));
                    // For the status at index 2, the method returns here, so the elapsed line,
                    // airport linking and marker inflation are all skipped.
                    if (mFlight.statusLocale.equals(statusNames[2])) {
                        return;
                    }
                    if (percentageOfList > 0) {
                        // The elapsed part includes the plane's point so it joins the gray line;
                        // index 30 gives subList(0, 31). The end is clamped to the list size at
                        // the last point. With drawElapsedPolyline off, the elapsed part is also
                        // gray.
                        polylineOptions = new PolylineOptions().addAll(routLatLng.subList(0, percentageOfList + 1 > routLatLng.size() ? routLatLng.size() : percentageOfList + 1)).width(7).color(drawElapsedPolyline ? ContextCompat.getColor(FlightHero.getInstance(), R.color.map_route) : Color.GRAY);
                        if (elapsedPolyline != null) {
                            elapsedPolyline.remove();
                        }
                        polylines.add(elapsedPolyline = map.addPolyline(polylineOptions));
                    }

                } else {
                    PolylineOptions polylineOptions;
                    if (mFlight.airportDep != null) {
                        // First segment goes from the departure airport to the first trail sample,
                        // colored by that sample's altitude.
                        polylineOptions = new PolylineOptions().add(mFlight.airportDep.point).add(mFlight.flightRecord.fullTrails.get(0).latLng).width(7).geodesic(true).color(getColorAltitude(mFlight.flightRecord.fullTrails.get(0).altitude));
                        polylines.add(map.addPolyline(polylineOptions));
                    }
                    for (int i = 0; i < mFlight.flightRecord.fullTrails.size() - 1; i++) {
                        // Each segment takes the color of its starting sample, so the color
                        // changes at each sample.
                        polylineOptions = new PolylineOptions().add(mFlight.flightRecord.fullTrails.get(i).latLng).add(mFlight.flightRecord.fullTrails.get(i + 1).latLng).width(7).geodesic(true).color(getColorAltitude(mFlight.flightRecord.fullTrails.get(i).altitude));
                        polylines.add(map.addPolyline(polylineOptions));
                    }

                    // Gray closing segment from the latest sample to the arrival airport, the part
                    // not yet flown.
                    polylineOptions = new PolylineOptions().add(mFlight.flightRecord.fullTrails.get(mFlight.flightRecord.fullTrails.size() - 1).latLng).add(mFlight.airportArr.point).width(7).geodesic(true).color(Color.GRAY);
                    polylines.add(map.addPolyline(polylineOptions));
                }
                if (mFlight.airportDep != null) {
                    // Reuses an airport object the inflater already holds for this point, so the
                    // same airport is not added twice.
                    if (mapInflater.getMapObjects().containsKey(mFlight.airportDep.point)) {
                        mDepAirport = (AirportMapObject) mapInflater.getMapObjects().get(mFlight.airportDep.point);
                        mDepAirport.inflateOnMap(mapInflater);
                    } else {

                        mDepAirport = new AirportMapObject(mFlight.airportDep, false, false, false);
                        mDepAirport.setRadarObject(true);
                        mDepAirport.inflateOnMap(mapInflater);
                        mapInflater.addAirport(mDepAirport);
                    }
                }
                if (mFlight.airportArr != null) {
                    if (mapInflater.getMapObjects().containsKey(mFlight.airportArr.point)) {
                        mArrAirport = (AirportMapObject) mapInflater.getMapObjects().get(mFlight.airportArr.point);
                    } else {
                        mArrAirport = new AirportMapObject(mFlight.airportArr, false, false, false);
                        mArrAirport.setRadarObject(true);
                        mArrAirport.inflateOnMap(mapInflater);
                        mapInflater.addAirport(mArrAirport);
                    }
                }
            }
            inflateOnMap(mapInflater);

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void focus() {
        MapHelper.centerMarkersOnScreen(mapInflater.googleMap, getLocations());
    }


    public void focusFlightMarker() {
        // Frames departure, arrival and plane with the map_padding dimension.
        // LatLngBounds.Builder.build needs at least one included point. The animation waits for
        // the map-loaded callback, runs for 400 ms and then centers on the plane if it is shown.
        LatLngBounds.Builder bc = new LatLngBounds.Builder();
        List<LatLng> latLngs = getLocations();
        for (LatLng latLng : latLngs) {
            if (latLng != null) {
                bc.include(latLng);
            }
        }
        int padding = FlightHero.getInstance().getResources().getDimensionPixelOffset(R.dimen.map_padding);
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bc.build(), padding);
        mapInflater.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapInflater.googleMap.animateCamera(cu, 400, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (getPosition() != null && FlightMapObject.isShouldShowPlane(FlightMapObject.this)) {
                            mapInflater.googleMap.animateCamera(CameraUpdateFactory.newLatLng(getPosition()));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Maps altitude in feet to a color by linear blending between neighbouring entries of the
     * altitude_color array. That array must hold at least 7 parseable colors. Example: 5000 ft
     * lies in the 4000–6000 band, fraction (5000−4000)/2000 = 0.5, halfway between entries 2 and
     * 3. From 30000 ft up it is entry 6 with no blend.
     */
    public int getColorAltitude(int altitude) {

        String[] clrs = FlightHero.getInstance().getResources().getStringArray(R.array.altitude_color);


        if (mFlight.flightRecord != null)
            if (altitude < 1000) {
                return interpolateColor((altitude / 1000d), Color.parseColor(clrs[0]), Color.parseColor(clrs[1]));
            } else if (altitude < 4000) {
                return interpolateColor(((altitude - 1000) / 3000d), Color.parseColor(clrs[1]), Color.parseColor(clrs[2]));
            } else if (altitude < 6000) {
                return interpolateColor(((altitude - 4000) / 2000d), Color.parseColor(clrs[2]), Color.parseColor(clrs[3]));
            } else if (altitude < 8000) {
                return interpolateColor(((altitude - 6000) / 2000d), Color.parseColor(clrs[3]), Color.parseColor(clrs[4]));
            } else if (altitude < 20000) {
                return interpolateColor(((altitude - 8000) / 12000d), Color.parseColor(clrs[4]), Color.parseColor(clrs[5]));
            } else if (altitude < 30000) {
                return interpolateColor(((altitude - 20000) / 10000d), Color.parseColor(clrs[5]), Color.parseColor(clrs[6]));
            } else
                return Color.parseColor(clrs[6]);
        else
            return PLANE_MARKER_1K;

    }


    public float getDistance() {
        return flightData.distance;
    }


    public float getDistanceDone() {
        return flightData.distanceDone;
    }

    public float getDistanceRemain() {
        return flightData.distanceRemain;
    }

    @Override
    public View getInfoView() {
        // The view is inflated once and cached. Every call first hides all optional rows and then
        // shows only those with data. Distance, altitude, speed, heading, bearing and registration
        // always stay hidden here.
        if (infoView == null) {
            infoView = layoutInflater.inflate(R.layout.bottomsheet_flight_info, null);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfoWindowClick();
                }
            });
        }

        TextView flightName_iata = (TextView) infoView.findViewById(R.id.iata_fn);
        TextView flightName_icao = (TextView) infoView.findViewById(R.id.icao_fn);
        ImageView airlineLogo = (ImageView) infoView.findViewById(R.id.image_logo);

        View directionView = infoView.findViewById(R.id.direction_view);

        TextView airportDepartureName = (TextView) infoView.findViewById(R.id.airportDep);
        TextView airportArrivalName = (TextView) infoView.findViewById(R.id.airportArr);

        FlightProgress flightProgress = (FlightProgress) infoView.findViewById(R.id.flightProgress);


        TextView distance = (TextView) infoView.findViewById(R.id.distance);
        TextView altitude = (TextView) infoView.findViewById(R.id.altitude);
        TextView speed = (TextView) infoView.findViewById(R.id.velocity);
        TextView heading = (TextView) infoView.findViewById(R.id.heading);
        TextView bearing = (TextView) infoView.findViewById(R.id.bearing);
        TextView reg = (TextView) infoView.findViewById(R.id.reg_id);

        flightName_iata.setVisibility(View.GONE);
        flightName_icao.setVisibility(View.GONE);
        airlineLogo.setVisibility(View.GONE);

        flightProgress.setVisibility(View.GONE);
        directionView.setVisibility(View.GONE);

        distance.setVisibility(View.GONE);
        altitude.setVisibility(View.GONE);
        speed.setVisibility(View.GONE);
        heading.setVisibility(View.GONE);
        bearing.setVisibility(View.GONE);
        reg.setVisibility(View.GONE);

        flightName_iata.setText(mFlight.getFlightNameIata());
        flightName_iata.setVisibility(View.VISIBLE);
        flightName_icao.setText(mFlight.getFlightName());
        flightName_icao.setVisibility(View.VISIBLE);

        if (mFlight.airline != null && !mFlight.airline.isEmpty()) {
            ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(mFlight.airline.logoFilename), airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());
            airlineLogo.setVisibility(View.VISIBLE);
        }

        // Both airports must be non-null here; the route row shows only when neither is empty.
        if (!mFlight.airportArr.isEmpty() && !mFlight.airportDep.isEmpty()) {
            directionView.setVisibility(View.VISIBLE);
            airportDepartureName.setText(mFlight.airportDep.code + " " + mFlight.airportDep.getCityStateCountry());
            airportArrivalName.setText(mFlight.airportArr.code + " " + mFlight.airportArr.getCityStateCountry());
        }
        return infoView;
    }

    @Override
    public View getInfoWindow() {
        // Outside favourite mode this returns null. The favourite window is inflated once, and
        // updateFlight relies on it already existing.
        if (!favouriteMode)
            return null;
        if (favInfoWindow == null)
            favInfoWindow = layoutInflater.inflate(R.layout.infowindow_fav_flight, null);
        TextView flightName = (TextView) favInfoWindow.findViewById(R.id.flight_name);
        flightName.setText("" + mFlight.getFlightWithCodeshare());
        return favInfoWindow;
    }

    /**
     * Same great-circle construction as createGeoPoint, but for any two points, returned as a new
     * list without touching routLatLng. Either endpoint being null yields an empty list.
     */
    public List<LatLng> getRoute(LatLng start, LatLng end) {
        if (start == null || end == null) return new ArrayList<>();
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(start);
        double Lat1 = (start.latitude / 180) * M_PI;
        double Long1 = (start.longitude / 180) * M_PI;
        double Lat2 = (end.latitude / 180) * M_PI;
        double Long2 = (end.longitude / 180) * M_PI;

        if (Math.abs(Long2 - Long1) > M_PI) {
            if (Long1 < 0) Long1 = Long1 + 2 * M_PI;
            if (Long2 < 0) Long2 = Long2 + 2 * M_PI;
        }
        double interval = (Long2 - Long1) / (60);
        Boolean swap = Long1 > M_PI;
        // great-circle points at evenly spaced longitudes
        for (int i = 1; i < 60; i++) {
            double Long = i * interval + Long1;
            Boolean currswap = Long > M_PI;
            // split the line where the route crosses the antimeridian
            if (currswap != swap) {
                if (currswap) {
                    double edgeLat = Math.atan(Math.tan(Lat2) * Math.sin(3.141591741012573 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.141591741012573) / Math.sin(Long2 - Long1)) / M_PI * 180;
                    latLngs.add(new LatLng(edgeLat, 179.99994270422206));
                    edgeLat = Math.atan(Math.tan(Lat2) * Math.sin(3.1415937410125734 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.1415937410125734) / Math.sin(Long2 - Long1)) / M_PI * 180;
                    latLngs.add(new LatLng(edgeLat, -179.99994270422206));
                } else {
                    double edgeLat = Math.atan(Math.tan(Lat2) * Math.sin(3.1415937410125734 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.1415937410125734) / Math.sin(Long2 - Long1)) / M_PI * 180;
                    latLngs.add(new LatLng(edgeLat, -179.99994270422206));
                    edgeLat = (float) Math.atan(Math.tan(Lat2) * Math.sin(3.141591787338257 - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - 3.141591787338257) / Math.sin(Long2 - Long1));
                    latLngs.add(new LatLng(edgeLat / M_PI * 180, 179.99994535848816));
                }
            }
            float lat = (float) Math.atan(Math.tan(Lat2) * Math.sin(Long - Long1) / Math.sin(Long2 - Long1) + Math.tan(Lat1) * Math.sin(Long2 - Long) / Math.sin(Long2 - Long1));
            if (Long > M_PI) Long = Long - 2 * M_PI;
            LatLng hold = new LatLng((double) (lat / M_PI) * 180, Long / M_PI * 180);
            latLngs.add(hold);
            swap = currswap;
        }
        latLngs.add(end);

        return latLngs;
    }

    public float getPercentageTraversedPath() {
        return flightData.percentageTraversedPath;
    }

    /**
     * Picks the altitude-band icon only for live flights (record with ICAO). Example: 25000 ft is
     * under 30000 but not under 20000, so it returns PLANE_MARKER_30K. Other flights get the
     * generic plane icon.
     */
    public int getPlaneRes() {
        if (mFlight.flightRecord != null && !TextUtils.isEmpty(mFlight.flightRecord.ICAO)) {
            int altitude = mFlight.flightRecord.altitudeFt;
            if (altitude < 1000)
                return PLANE_MARKER_1K;
            else if (altitude < 4000)
                return PLANE_MARKER_4K;
            else if (altitude < 6000)
                return PLANE_MARKER_6K;
            else if (altitude < 8000)
                return PLANE_MARKER_8K;
            else if (altitude < 20000)
                return PLANE_MARKER_20K;
            else if (altitude < 30000)
                return PLANE_MARKER_30K;
            return PLANE_MARKER_40K;
        }
        return PLANE_MARKER_RES;

    }

    public Bitmap getPlaneWithRotate() {
        return rotateBitmap(PLANE_MARKER_RES, getRotate());
    }

    @Override
    public LatLng getPosition() {
        if (mFlight.flightRecord != null && !TextUtils.isEmpty(mFlight.flightRecord.ICAO)) {
            return mFlight.point;
        } else if (routLatLng.size() > 0) {
            return routLatLng.get(percentageOfList);
        } else
            return mFlight.airportDep.point;
    }


    /**
     * Returns a heading in degrees. For live flights with a positive heading and non-empty trails
     * it is the reported heading. Otherwise it is the initial great-circle bearing between the
     * route point at the plane's index and the one two places ahead, or from the previous point to
     * the last point near the end. atan2 gives −180°..180°, e.g. due east gives 90 and due west
     * gives −90. Routes of two points or fewer give 0.
     */
    public float getRotate() {
        double bearing = 0;
        if (mFlight.flightRecord != null && !TextUtils.isEmpty(mFlight.flightRecord.ICAO) && mFlight.flightRecord.heading > 0 && mFlight.flightRecord.fullTrails != null && !mFlight.flightRecord.fullTrails.isEmpty())
            bearing = mFlight.flightRecord.heading;
        else if (routLatLng.size() > 2) {
            LatLng from, to;
            if (percentageOfList + 2 < routLatLng.size()) {
                from = routLatLng.get(percentageOfList);
                to = routLatLng.get(percentageOfList + 2);
            } else {
                from = routLatLng.get(percentageOfList - 1);
                to = routLatLng.get(routLatLng.size() - 1);
            }
            double longDiff = to.longitude - from.longitude;
            double y = Math.sin(longDiff * Math.PI / 180.0) * Math.cos(to.latitude * Math.PI / 180.0);
            double x = Math.cos(from.latitude * Math.PI / 180.0) * Math.sin(to.latitude * Math.PI / 180.0) -
                Math.sin(from.latitude * Math.PI / 180.0) * Math.cos(to.latitude * Math.PI / 180.0) * Math.cos(longDiff * Math.PI / 180.0);
            bearing = (Math.atan2(y, x) * 180.0) / Math.PI;
        }
        return (float) bearing;
    }

    public long getTimeElapsed() {
        return flightData.timeElapsed;
    }

    public long getTimeRemain() {
        return flightData.timeRemain;
    }

    public long getTimeTotal() {
        return flightData.timeTotal;
    }


    @Override
    public boolean onMarkerClick() {
        return false;
    }

    @Override
    public void inflateOnMap(MapInflater mapInflater) {

        boolean clusterEnable = true;

        if (getPosition() != null && showPlane) {
            if (mFlight.flightRecord == null) {
                if (marker != null) {
                    marker.setPosition(getPosition());
                } else {
                    marker = mapInflater.getGoogleMap().addMarker(getMarkerOptions());
                }
            } else {
                if (marker != null) {
                    LatLng oldPosition = marker.getPosition();
                    LatLng newPosition = getPosition();
                    if (!oldPosition.equals(newPosition)) {
                        if (animatorSet != null) {
                            // Ending the running set snaps the marker to that animation's target
                            // before the new one starts from the marker's current position and
                            // rotation.
                            animatorSet.end();
                            animatorSet = null;
                        }
                        animatorSet = new AnimatorSet();

                        float oldAngle = marker.getRotation();
                        float newAngle = getRotate();

                        ValueAnimator positionAnimator = ValueAnimator.ofObject(new MapObject.LatLngEvaluator(), oldPosition, newPosition);
                        ValueAnimator rotationAnimator = ValueAnimator.ofObject(new MapObject.MyFloatEvaluator(), oldAngle, newAngle);

                        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                // The marker may be removed while the animation runs, so each
                                // frame checks it first.
                                if (marker != null) {
                                    marker.setPosition((LatLng) animator.getAnimatedValue());
                                }
                            }
                        });

                        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                if (marker != null) {
                                    marker.setRotation((Float) animator.getAnimatedValue());
                                }
                            }
                        });

                        animatorSet.setDuration(20000);
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.playTogether(positionAnimator, rotationAnimator);
                        animatorSet.start();
                    }
                } else {
                    marker = mapInflater.getGoogleMap().addMarker(getMarkerOptions());
                }
            }
        }
        super.inflateOnMap(mapInflater);
        if (mDepAirport != null) {
            mDepAirport.setShouldBeClustered(!favouriteMode && shouldBeClustered);
            mDepAirport.inflateOnMap(mapInflater);
        }
        if (mArrAirport != null) {
            mArrAirport.setShouldBeClustered(!favouriteMode && shouldBeClustered && clusterEnable);
            mArrAirport.inflateOnMap(mapInflater);
        }

    }

    /**
     * Gets timing and progress from LightConvertor. On a parse failure flightData keeps its
     * previous value. The progress is scaled to a route index: 61 points at 0.5 gives
     * (int)(60·0.5) = 30. Progress outside 0..1 would give an index outside the list.
     */
    public void initTraversedPath(){
        try {
            flightData = LightConvertor.getTimeFromTotal(mFlight);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (routLatLng.size() > 0) {
            percentageOfList = (int) ((routLatLng.size() - 1) * flightData.percentageTraversedPath);
        }
    }

    @Override
    public boolean onInfoWindowClick() {
        // Opens the aircraft screen when aircraft data exists, otherwise shows a toast near the
        // top. It always returns false.
        if (mFlight.airportArr != null || mFlight.airportDep != null) {
            if (!mFlight.aircraft.isEmpty()) {
                ActionsController.startAircraftActivity(mapInflater.activity, mFlight.getCodeNumberPure(), mFlight.aircraft);
            } else {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(
                    FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(
                        R.string.no_flight_info), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 150);
                toast.show();
            }
            return false;
        }
        return false;
    }

    /**
     * Needs a non-null flight record. Clearing the trails makes drawRoute use the great-circle
     * branch instead of altitude segments.
     */
    public void setFavouriteMode() {
        favouriteMode = true;
        mFlight.flightRecord.fullTrails = new ArrayList<>();
    }

    public void setShouldShowPlane(boolean shouldShowPlane) {
        this.showPlane = shouldShowPlane;
    }

    /**
     * Fills the favourite info window with speed in the user's chosen unit, altitude and bearing.
     * Each row is made visible only when its value is above zero. favInfoWindow must already
     * exist, so getInfoWindow in favourite mode has to run first.
     */
    public void updateFlight() {
        if (mFlight.flightRecord != null) {
            int currentSpeedTypeIndex = SettingsDataHelper.getData("Speed");
            int speedNumber = LightConvertor.getSpeedOrDistanceFromMph(mFlight.flightRecord.speedMph, currentSpeedTypeIndex);
            if (speedNumber > 0) {
                favInfoWindow.findViewById(R.id.map_speed_tv).setVisibility(View.VISIBLE);
                ((TextView) favInfoWindow.findViewById(R.id.map_speed_tv)).setText(speedNumber + "\n" + mapInflater.activity.getResources().getStringArray(R.array.speed_new)[SettingsDataHelper.getData("Speed")]);
            }
            if (mFlight.flightRecord.altitudeFt > 0) {
                favInfoWindow.findViewById(R.id.map_altitude_stat).setVisibility(View.VISIBLE);
                favInfoWindow.findViewById(R.id.map_altitude).setVisibility(View.VISIBLE);
                ((TextView) favInfoWindow.findViewById(R.id.map_altitude)).setText(LocaleController.getLocaleWeight(mFlight.flightRecord.altitudeFt));
            }
            if (mFlight.flightRecord.bearing > 0) {
                favInfoWindow.findViewById(R.id.map_bearing_stat).setVisibility(View.VISIBLE);
                favInfoWindow.findViewById(R.id.map_bearing).setVisibility(View.VISIBLE);
                ((TextView) favInfoWindow.findViewById(R.id.map_bearing)).setText(String.valueOf(mFlight.flightRecord.bearing) + "\u00B0");
            }
        }
    }

    /**
     * Both airport objects must be non-null. Only airports whose info view is on screen are
     * refreshed, then the flight rows.
     */
    public void updateWeather() {
        if (mDepAirport.getInfoView().isShown())
            mDepAirport.updateWeather();
        if (mArrAirport.getInfoView().isShown())
            mArrAirport.updateWeather();
        updateFlight();
    }

    /**
     * Blends each RGB channel linearly; fraction 0 gives startColor and 1 gives endColor. Example:
     * red 0→200 at 0.5 gives 100. Alpha is dropped, so the result is opaque.
     */
    public final int interpolateColor(
        double fraction,
        int startColor,
        int endColor) {
        double d1 = Color.red(startColor);
        double d2 = Color.red(endColor);
        double d3 = Color.red(startColor);
        return Color.rgb(
            (int) (d1 + fraction * (d2 - d3)),
            (int) (Color.green(startColor) + fraction * (Color.green(endColor) - Color.green(startColor))),
            (int) (Color.blue(startColor) + fraction * (Color.blue(endColor) - Color.blue(startColor)))
        );
    }

    @Override
    public void fillMarkerOptions(MarkerOptions markerOptions) {
        markerOptions.position(getPosition());
        markerOptions.anchor(0.5f, 0.5f);
        float rotation = getRotate();
        markerOptions.rotation(rotation);
        markerOptions.flat(true);
        // Moves the info-window anchor around the icon's edge with the rotation. At 0° it is (0.5,
        // 0), top center. At 90° the angle is −π/2, giving (0, 0.5), the left middle.
        double angle = -rotation * Math.PI / 180;
        markerOptions.infoWindowAnchor(
            (float) (0.5 + 0.5 * Math.sin(angle)), (float) -(0.5 * Math.cos(angle) - 0.5));
        // Decoding the bitmap can run out of memory. The error is logged and the options keep no
        // custom icon.
        try {
            if (mFlight.flightRecord != null && !favouriteMode)
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(FlightHero.getInstance().getResources(), getPlaneRes())));
            else
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(FlightHero.getInstance().getResources(), PLANE_MARKER_RES)));
        } catch (OutOfMemoryError e) {
            Log.e(FlightMapObject.class.getName(), e.getMessage(), e);
        }
    }

}
