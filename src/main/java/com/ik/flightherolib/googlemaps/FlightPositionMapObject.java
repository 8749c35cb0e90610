/*
 * Shows one live flight on a Google Map as a flat, rotated plane marker, and on request draws its
 * route and a bottom-sheet panel of flight figures. A marker click calls drawDirection(), which
 * rebuilds the departure, plane and arrival points and draws the route at once. It then starts
 * background tasks for thumbnails and trails. The trail task writes fullTrails and the plane point
 * into the shared flight record, then redraws the route on the UI thread. The last* fields and the
 * animators carry values from one getInfoView() call to the next, so each refresh animates from
 * the previous figures to the new ones.
 */
package com.ik.flightherolib.googlemaps;

import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.Trail;
import com.ik.flightherolib.rest.VirtualRadarRest;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.FlightProgress;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map object for a single flight position. It also supports a near-flight panel (nearFlight set)
 * and clustered display (shouldBeClustered), which hands the marker layout to the base class.
 */
@SuppressLint("SimpleDateFormat")
public class FlightPositionMapObject
        extends FlightMapObject {
    /**
     * Each animator is created by getInfoView(); the next call ends it and replaces it, so at most
     * one runs per figure.
     */
    public ValueAnimator speedAnimator, headingAnimator, bearingAnimator, altitudeAnimator, distanceAnimator;
    /**
     * Every use checks this for null, so a listener is optional.
     */
    public MarkerActionListener listener;
    /**
     * getInfoView() reads the flight numbers from this without a null check, so it must be set
     * before the panel is built.
     */
    public NearFlight nearFlight;
    /**
     * Holds the latest trail load. Starting a new load first cancels this one, so only one is
     * pending.
     */
    public AsyncTask loadTrailsTask;
    /**
     * infoView2 is inflated once by getInfoView() and reused on later calls.
     */
    public View imageView, infoView2;
    public double altitudeFt = 0d;
    /**
     * Play time at which each animator last wrote its text. It is reset to 0 whenever that
     * animator is replaced.
     */
    public long speedAnimTime, headingAnimTime, bearingAnimTime, altitudeAnimTime, distanceAnimTime;
    public float lastDistance = 0f;
    /**
     * Start values for the next animation. Zero means "no earlier value", so the first animation
     * runs from the current value to itself.
     */
    public int lastSpeed = 0, lastHeading = 0, lastBearing = 0, lastAltitude = 0;
    public AsyncTask loadThumbnailTask;


    /**
     * Appends departure, plane and arrival points in that order without clearing first, so callers
     * such as drawDirection() clear routLatLng before calling.
     */
    @Override
    public void createGeoPoint() {
        if (mFlight.airportArr.point != null && mFlight.airportDep.point != null) {
            routLatLng.add(mFlight.airportDep.point);
            routLatLng.add(mFlight.point);
            routLatLng.add(mFlight.airportArr.point);
        }
    }

    /**
     * Starts a trail load only when no trails are cached; with trails present it does nothing.
     * isUpdate is passed on to LoadTrails, where true forces a new request.
     */
    public void drawDirection(final boolean isUpdate) {
        if (mFlight.flightRecord.fullTrails == null || mFlight.flightRecord.fullTrails.isEmpty()) {
            // Cancelling a running AsyncTask keeps its onPostExecute from running, so only the
            // newest load redraws the route.
            if (loadTrailsTask != null) {
                loadTrailsTask.cancel(true);
                loadTrailsTask = null;
            }
            loadTrailsTask = new LoadTrails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isUpdate);
            if (listener != null)
                listener.onLoadTrailsStart(loadTrailsTask);
        }
    }


    /**
     * Draws only when this flight is the map's clicked mark. It clears all earlier polylines and
     * airports before any other check. A call before trails are loaded therefore leaves the map
     * empty of routes.
     */
    @Override
    public void drawRoute(GoogleMap map) {
        if (map == null) return;
        MapObject clickedMark = mapInflater.clickedMark;
        // Flights are matched by flight record identifier, not by object identity, so a fresh
        // object for the same flight still draws.
        if (clickedMark != null && clickedMark instanceof FlightPositionMapObject && ((FlightPositionMapObject) clickedMark).mFlight.flightRecord.identifier.equals(mFlight.flightRecord.identifier)) {
            mapInflater.clearAllPolylinesAndAirports(false);
            if (mFlight.flightRecord.fullTrails == null)
                return;
            final LatLng planePoint = getPosition();
            // routLatLng is filled only by createGeoPoint() when both airport points exist;
            // without them no route is drawn.
            if (routLatLng == null || routLatLng.isEmpty())
                return;
            // An empty list is what LoadTrails stores when the server returns no trails. The route
            // then falls back to two straight lines around the plane.
            if (mFlight.flightRecord.fullTrails != null
                    && mFlight.flightRecord.fullTrails.isEmpty()) {

                // Gray marks the part still to fly: here from the plane straight to arrival.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .add(planePoint)
                        .add(mFlight.airportArr.point)
                        .width(7)
                        .geodesic(true)
                        .color(Color.GRAY);
                mapInflater.addPolyline(map.addPolyline(polylineOptions));
                // The flown part uses the map route colour and goes from the flight point back to
                // departure, only when both points are known.
                if (mFlight.point != null && mFlight.airportDep != null && mFlight.airportDep.point != null) {
                    polylineOptions = new PolylineOptions()
                            .add(mFlight.point)
                            .add(mFlight.airportDep.point)
                            .width(7)
                            .geodesic(true)
                            .color(ContextCompat.getColor(FlightHero.getInstance(), R.color.map_route));
                    mapInflater.addPolyline(map.addPolyline(polylineOptions));
                }
            } else {
                // With trails, each segment takes the colour of the altitude at its start. For
                // example, three trail points give departure→t0, t0→t1, t1→t2 and a gray
                // t2→arrival, four polylines in all.
                PolylineOptions polylineOptions;
                if (mFlight.airportDep != null) {
                    polylineOptions = new PolylineOptions()
                            .add(mFlight.airportDep.point)
                            .add(mFlight.flightRecord.fullTrails.get(0).latLng)
                            .width(7)
                            .geodesic(true)
                            .color(getColorAltitude(mFlight.flightRecord.fullTrails.get(0).altitude));
                    mapInflater.addPolyline(map.addPolyline(polylineOptions));
                }
                // Stops at size-1 because each pass joins point i to point i+1.
                for (int i = 0; i < mFlight.flightRecord.fullTrails.size() - 1; i++) {
                    polylineOptions = new PolylineOptions()
                            .add(mFlight.flightRecord.fullTrails.get(i).latLng)
                            .add(mFlight.flightRecord.fullTrails.get(i + 1).latLng)
                            .width(7)
                            .geodesic(true)
                            .color(getColorAltitude(mFlight.flightRecord.fullTrails.get(i).altitude));
                    mapInflater.addPolyline(map.addPolyline(polylineOptions));
                }
                // The last trail point is treated as the current position, and the rest of the way
                // to arrival is drawn gray.
                polylineOptions = new PolylineOptions()
                        .add(mFlight.flightRecord.fullTrails.get(mFlight.flightRecord.fullTrails.size() - 1).latLng)
                        .add(mFlight.airportArr.point)
                        .width(7)
                        .geodesic(true)
                        .color(Color.GRAY);
                mapInflater.addPolyline(map.addPolyline(polylineOptions));
            }
            // An airport already on the map, keyed by its point, is reused and re-inflated instead
            // of being added twice. Otherwise a new radar airport object is created and
            // registered.
            if (mFlight.airportDep != null) {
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

            // The arrival airport follows the same lookup, but an existing object is only stored
            // in mArrAirport, not inflated again.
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
    }


    @Override
    public View getInfoWindow() {
        // Returning null here leaves all flight details to the view built by getInfoView().
        return null;
    }

    /**
     * Builds or refreshes the bottom-sheet panel. Every field is hidden first and then shown again
     * only when its data is present, so a reused view never keeps stale fields from an earlier
     * flight.
     */
    @Override
    public View getInfoView() {
        if (infoView2 == null) {
            // Inflated with no parent and kept for reuse. The click listener forwards to
            // onInfoWindowClick() and so to the listener.
            infoView2 = layoutInflater.inflate(R.layout.bottomsheet_flight_info, null);
            infoView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInfoWindowClick();
                }
            });
        }
        final TextView tvIata = (TextView) infoView2.findViewById(R.id.iata_fn);
        final TextView tvIcao = (TextView) infoView2.findViewById(R.id.icao_fn);
        ImageView image = (ImageView) infoView2.findViewById(R.id.image_logo);
        View directionContainer = infoView2.findViewById(R.id.direction_view);
        TextView textViewDepAirport = (TextView) infoView2.findViewById(R.id.airportDep);
        TextView textViewArrAirport = (TextView) infoView2.findViewById(R.id.airportArr);
        FlightProgress fp = (FlightProgress) infoView2.findViewById(R.id.flightProgress);
        final TextView tvDistance = (TextView) infoView2.findViewById(R.id.distance);
        final TextView tvAltitude = (TextView) infoView2.findViewById(R.id.altitude);
        final TextView tvVelocity = (TextView) infoView2.findViewById(R.id.velocity);
        final TextView tvCourse = (TextView) infoView2.findViewById(R.id.heading);
        final TextView tvBearing = (TextView) infoView2.findViewById(R.id.bearing);
        final TextView tvReg = (TextView) infoView2.findViewById(R.id.reg_id);
        tvIata.setVisibility(View.GONE);
        tvIcao.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        fp.setVisibility(View.GONE);
        directionContainer.setVisibility(View.GONE);
        tvDistance.setVisibility(View.GONE);
        tvAltitude.setVisibility(View.GONE);
        tvVelocity.setVisibility(View.GONE);
        tvCourse.setVisibility(View.GONE);
        tvBearing.setVisibility(View.GONE);
        tvReg.setVisibility(View.GONE);
        // The IATA and ICAO flight numbers come from nearFlight and are always shown.
        tvIata.setText(nearFlight.getFlightNumberIata());
        tvIata.setVisibility(View.VISIBLE);
        tvIcao.setText(nearFlight.getFlightNumberIcao());
        tvIcao.setVisibility(View.VISIBLE);

        // The flight's own airline logo wins. The near-flight airline is only a fallback, and with
        // neither the image stays hidden.
        if (!mFlight.airline.isEmpty()) {

            ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(mFlight.airline.logoFilename), image, AirlineItem.DISPLAY_OPTIONS.build());
            image.setVisibility(View.VISIBLE);
        } else if (nearFlight.airlineItem != null) {
            ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(nearFlight.airlineItem.logoFilename), image, AirlineItem.DISPLAY_OPTIONS.build());
            image.setVisibility(View.VISIBLE);
        }
        // Route, progress and distance need both airports to be non-empty; the numbers below also
        // need both airport points.
        if (!mFlight.airportArr.isEmpty() && !mFlight.airportDep.isEmpty()) {
            directionContainer.setVisibility(View.VISIBLE);
            fp.setVisibility(View.VISIBLE);
            tvDistance.setVisibility(View.VISIBLE);
            textViewDepAirport.setText(mFlight.airportDep.code + " " + mFlight.airportDep.getCityStateCountry());
            textViewArrAirport.setText(mFlight.airportArr.code + " " + mFlight.airportArr.getCityStateCountry());
            if (mFlight.airportDep.point != null && mFlight.airportArr.point != null) {
                // all is the departure-to-arrival distance in metres divided by 10000. It is used
                // only as the denominator for progress.
                float[] distances = new float[3];
                Location.distanceBetween(mFlight.airportDep.point.latitude, mFlight.airportDep.point.longitude, mFlight.airportArr.point.latitude, mFlight.airportArr.point.longitude, distances);
                float all = distances[0] / 10000.0f;
                distances = new float[3];
                Location.distanceBetween(mFlight.airportDep.point.latitude, mFlight.airportDep.point.longitude, getPosition().latitude, getPosition().longitude, distances);
                // Metres from departure to the plane, converted to whole kilometres by rounding
                // half up: 123456 m → 123.456 + 0.5 → floor 123.
                float passed = (float) Math.floor(((distances[0]) / 1000.0f) + 0.5);
                // Taking the larger of the old and new value keeps the shown distance from ever
                // going down between refreshes.
                float distance = lastDistance > passed ? lastDistance : passed;
                if (lastDistance == 0) {
                    lastDistance = distance;
                }
                final String distanceTitle = layoutInflater.getContext().getResources().getString(R.string.distance);
                // With an earlier animator running, it is ended and the new one takes over the
                // text. Only on the first call is the text set directly.
                if (distanceAnimator != null) {
                    distanceAnimator.end();
                    distanceAnimator = null;
                    distanceAnimTime = 0;
                } else
                    tvDistance.setText(distanceTitle + ": " + LocaleController.getLocaleDistance((int) distance));
                // Counts from the previous distance to the new one over 20 seconds, and the text
                // is rewritten from the animated value.
                distanceAnimator = ValueAnimator.ofObject(new FloatEvaluator(), lastDistance, distance);
                distanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // refresh the text at most every half second
                        if (animator.getCurrentPlayTime() - distanceAnimTime > 499) {
                            tvDistance.setText(distanceTitle + ": " + LocaleController.getLocaleDistance((int) ((Float) animator.getAnimatedValue()).floatValue()));
                            distanceAnimTime = animator.getCurrentPlayTime();
                        }
                    }
                });
                distanceAnimator.setDuration(20000);
                distanceAnimator.start();
                lastDistance = distance;
                // Progress uses the same /10000 scale as all. For example, departure to arrival
                // 1,000,000 m gives all = 100, and a plane 250,000 m out gives passed = 25, so
                // progress is 0.25. A plane farther from departure than the arrival is hides the
                // bar.
                passed = distances[0] / 10000.0f;
                if (passed <= all) {
                    fp.setProgress(passed / all, LightConvertor.getTimeInHoursMinutesShort((long) passed));
                } else {
                    fp.setVisibility(View.GONE);
                }
            }
        }
        if (mFlight.flightRecord != null) {
            // The speed setting picks both the unit label from R.array.speed_new and the
            // conversion from mph, so it must be a valid index into that array.
            int speedIndex = SettingsDataHelper.getData("Speed");
            // The velocity text is shown only for a positive speed, but the speed animator below
            // is rebuilt and started regardless.
            if (mFlight.flightRecord.speedMph > 0) {
                tvVelocity.setVisibility(View.VISIBLE);
            }
            final String velocityTitle = layoutInflater.getContext().getResources().getString(R.string.velocity);
            final String speedString = layoutInflater.getContext().getResources().getStringArray(R.array.speed_new)[speedIndex];
            if (lastSpeed == 0) {
                lastSpeed = mFlight.flightRecord.speedMph;
            }
            if (speedAnimator != null) {
                speedAnimator.end();
                speedAnimator = null;
                speedAnimTime = 0;
            } else
                tvVelocity.setText(velocityTitle + ": " + LightConvertor.getSpeedOrDistanceFromMph(mFlight.flightRecord.speedMph, speedIndex) + " " + speedString);
            // Like distance, speed animates from the previous reading to the current one over 20
            // seconds, and lastSpeed then takes the new value.
            speedAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastSpeed, mFlight.flightRecord.speedMph);
            speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (animator.getCurrentPlayTime() - speedAnimTime > 499) {
                        tvVelocity.setText(velocityTitle + ": " + LightConvertor.getSpeedOrDistanceFromMph(((Integer) animator.getAnimatedValue()).intValue(), speedIndex) + " " + speedString);
                        speedAnimTime = animator.getCurrentPlayTime();
                    }
                }
            });
            speedAnimator.setDuration(20000);
            speedAnimator.start();
            lastSpeed = mFlight.flightRecord.speedMph;
            // Course is shown only for a positive heading. When a heading animator already exists,
            // lastHeading is first set to the new heading, so that animation starts and ends on
            // the same value.
            if (mFlight.flightRecord.heading > 0) {
                tvCourse.setVisibility(View.VISIBLE);
                if (lastHeading == 0) {
                    lastHeading = mFlight.flightRecord.heading;
                }

                final String headingTitle = layoutInflater.getContext().getResources().getString(R.string.course);
                if (headingAnimator != null) {
                    headingAnimator.end();
                    headingAnimator = null;
                    headingAnimTime = 0;
                    lastHeading = mFlight.flightRecord.heading;
                } else
                    tvCourse.setText(headingTitle + ": " + mFlight.flightRecord.heading + "\u00B0");
                headingAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastHeading, mFlight.flightRecord.heading);
                headingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (animator.getCurrentPlayTime() - headingAnimTime > 499) {
                            tvCourse.setText(headingTitle + ": " + animator.getAnimatedValue() + "\u00B0");
                            headingAnimTime = animator.getCurrentPlayTime();
                        }
                    }
                });
                headingAnimator.setDuration(20000);
                headingAnimator.start();
            }
            // Bearing follows the same pattern as speed, animating from the previous bearing, and
            // is skipped when it is zero or negative.
            if (mFlight.flightRecord.bearing > 0) {
                tvBearing.setVisibility(View.VISIBLE);
                if (lastBearing == 0) {
                    lastBearing = mFlight.flightRecord.bearing;
                }
                final String bearingTitle = layoutInflater.getContext().getResources().getString(R.string.Bearing);
                if (bearingAnimator != null) {
                    bearingAnimator.end();
                    bearingAnimator = null;
                    bearingAnimTime = 0;
                } else
                    tvBearing.setText(bearingTitle + ": " + mFlight.flightRecord.bearing + "\u00B0");
                bearingAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastBearing, mFlight.flightRecord.bearing);
                bearingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (animator.getCurrentPlayTime() - bearingAnimTime > 499) {
                            tvBearing.setText(bearingTitle + ": " + animator.getAnimatedValue() + "\u00B0");
                            bearingAnimTime = animator.getCurrentPlayTime();
                        }
                    }
                });
                bearingAnimator.setDuration(20000);
                bearingAnimator.start();
                lastBearing = mFlight.flightRecord.bearing;
            }
            // Altitude in feet animates the same way. Its text is formatted by
            // LocaleController.getLocaleWeight.
            if (mFlight.flightRecord.altitudeFt > 0) {
                tvAltitude.setVisibility(View.VISIBLE);
                if (lastAltitude == 0) {
                    lastAltitude = mFlight.flightRecord.altitudeFt;
                }
                final String altitudeTitle = layoutInflater.getContext().getResources().getString(R.string.Altitude);
                if (altitudeAnimator != null) {
                    altitudeAnimator.end();
                    altitudeAnimator = null;
                    altitudeAnimTime = 0;
                } else
                    tvAltitude.setText(altitudeTitle + ": " + LocaleController.getLocaleWeight(mFlight.flightRecord.altitudeFt));
                altitudeAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastAltitude, mFlight.flightRecord.altitudeFt);
                altitudeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (animator.getCurrentPlayTime() - altitudeAnimTime > 499) {
                            tvAltitude.setText(altitudeTitle + ": " + LocaleController.getLocaleWeight(((Integer) animator.getAnimatedValue()).intValue()));
                            altitudeAnimTime = animator.getCurrentPlayTime();
                        }
                    }
                });
                altitudeAnimator.setDuration(20000);
                altitudeAnimator.start();
                lastAltitude = mFlight.flightRecord.altitudeFt;
            }

            // The registration is shown only when it is present, with no animation.
            if (!TextUtils.isEmpty(mFlight.flightRecord.registration)) {
                tvReg.setVisibility(View.VISIBLE);
                tvReg.setText(layoutInflater.getContext().getResources().getString(R.string.registration) + ": " + mFlight.flightRecord.registration);
            }
        }

        return infoView2;

    }

    /**
     * Only the plane's own point is reported, not the route or airport points.
     */
    @Override
    public List<LatLng> getLocations() {
        List<LatLng> points = new ArrayList<>();
        points.add(mFlight.point);
        return points;
    }

    @Override
    public Bitmap getPlaneWithRotate() {
        return rotateBitmap(PLANE_MARKER_RES, getRotate());
    }

    @Override
    public float getRotate() {
        if (mFlight.flightRecord.heading > 0) {
            return mFlight.flightRecord.heading;
        }
        return 0f;
    }

    @Override
    public boolean onInfoWindowClick() {
        if (listener != null)
            listener.onInfoWindowClick();
        return false;
    }

    @Override
    public boolean onMarkerClick() {
        drawDirection();
        return false;
    }

    @Override
    public void fillMarkerOptions(MarkerOptions mo) {
        if (nearFlight == null || shouldBeClustered) {
            super.fillMarkerOptions(mo);
        } else {
            mo.position(mFlight.point);
            mo.anchor(.5f, .5f);
            mo.zIndex(1f);
            float angle = getRotate();
            mo.rotation(angle);
            mo.flat(true);
            // keep the info window anchored at the nose of the rotated plane icon
            double s = 0.5;
            // The top-centre point (0.5, 0) is turned around the icon centre by the opposite of
            // the marker rotation. An angle of 0 gives (0.5, 0), 90 gives (0, 0.5) and 180 gives
            // (0.5, 1).
            double r = -angle;
            double infoWAnchorX = s + Math.sin(r * Math.PI / 180.0) * s;
            double infoWAnchorY = Math.cos(r * Math.PI / 180.0) * 0.5d - s;
            mo.infoWindowAnchor((float) infoWAnchorX, (float) -infoWAnchorY);

            // The icon is decoded from getPlaneRes(), not from the rotated bitmap. Here the map
            // rotates the flat marker itself. On OutOfMemoryError the icon is left unset and the
            // error is only logged.
            try {
                mo.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(FlightHero.getInstance().getResources(), getPlaneRes())));
            } catch (OutOfMemoryError e) {
                Log.e(FlightMapObject.class.getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Callbacks for the map screen: panel clicks, finished thumbnail loads, and the start of a
     * trail load so the caller can hold or cancel that task.
     */
    public interface MarkerActionListener {
        void onInfoWindowClick();

        void onThumbNailsLoaded(Map<String, String> thumbs);

        void onLoadTrailsStart(AsyncTask loadTrailsTask);
    }

    /**
     * Fetches the trail history in the background and redraws the route on the UI thread. The
     * Boolean argument forces a new request even when trails are cached.
     */
    public class LoadTrails extends AsyncTask<Boolean, Void, Void> {

        @Override
        public Void doInBackground(Boolean... booleans) {
            // A request is made when forced or when no trails are cached. Otherwise the cached
            // list is kept.
            if (booleans[0] || mFlight.flightRecord.fullTrails == null || mFlight.flightRecord.fullTrails.isEmpty())
                mFlight.flightRecord.fullTrails = new VirtualRadarRest().requestFullTrails(mFlight.callsign, mFlight.flightRecord.ICAO);
            // A failed or empty response becomes an empty list. drawRoute then draws the fallback
            // lines and does not return early on null.
            if (mFlight.flightRecord.fullTrails == null)
                mFlight.flightRecord.fullTrails = new ArrayList<>();
            // With an ICAO code, the plane point moves to the newest trail point, or to the
            // record's lat/lon when there are no trails.
            if (!TextUtils.isEmpty(mFlight.flightRecord.ICAO))
                if (mFlight.flightRecord.fullTrails != null && !mFlight.flightRecord.fullTrails.isEmpty())
                    mFlight.point = mFlight.flightRecord.fullTrails.get(mFlight.flightRecord.fullTrails.size() - 1).latLng;
                else
                    mFlight.point = new LatLng(mFlight.flightRecord.lat, mFlight.flightRecord.lon);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            drawRoute(mapInflater.googleMap);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Leaves nearFlight and listener null, so fillMarkerOptions uses the base class layout and no
     * callbacks fire.
     */
    public FlightPositionMapObject(FlightPosition mFlight) {
        super(mFlight);
    }

    /**
     * Sets every optional collaborator, including whether the marker is handed to clustering.
     */
    public FlightPositionMapObject(FlightPosition mFlight, NearFlight nearFlight, boolean shouldBeClustered, MarkerActionListener listener) {
        super(mFlight);
        this.listener = listener;
        this.nearFlight = nearFlight;
        this.shouldBeClustered = shouldBeClustered;
    }

    /**
     * Sets the near flight and listener but not shouldBeClustered.
     */
    public FlightPositionMapObject(FlightPosition mFlight, NearFlight nearFlight, MarkerActionListener listener) {
        super(mFlight);
        this.listener = listener;
        this.nearFlight = nearFlight;
    }

    /**
     * Click handler: rebuilds the route points only when both airports and their points exist,
     * then draws the route from whatever trails are cached.
     */
    public void drawDirection() {
        if (mFlight.airportArr != null && mFlight.airportDep != null && mFlight.airportArr.point != null && mFlight.airportDep.point != null) {
            routLatLng.clear();
            createGeoPoint();
        }
        drawRoute(mapInflater.googleMap);

        // Any earlier thumbnail load is cancelled so a late result cannot reach the listener.
        if (loadThumbnailTask != null) {
            loadThumbnailTask.cancel(true);
            loadThumbnailTask = null;
        }
        if (mFlight.flightRecord != null) {
            // Cached thumbnails go to the listener at once. Only an empty map starts a new load.
            if (mFlight.flightRecord.thumbNails.isEmpty()) {
                loadThumbnailTask = new LoadThumbnail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (listener != null)
                    listener.onThumbNailsLoaded(mFlight.flightRecord.thumbNails);
            }
        }
        if (loadTrailsTask != null) {
            loadTrailsTask.cancel(true);
            loadTrailsTask = null;
        }
        // false keeps cached trails, so the task only re-derives the plane point and redraws. A
        // new request is made only when no trails are held.
        loadTrailsTask = new LoadTrails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        if (listener != null)
            listener.onLoadTrailsStart(loadTrailsTask);

    }

    /**
     * Loads thumbnails for the flight's ICAO code and hands them to the listener on the UI thread.
     */
    public class LoadThumbnail extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            mFlight.flightRecord.thumbNails = new VirtualRadarRest().getThumbnail(mFlight.flightRecord.ICAO);
            // A null response becomes an empty map, so the next drawDirection() tries again and
            // the listener never receives null.
            if (mFlight.flightRecord.thumbNails == null)
                mFlight.flightRecord.thumbNails = new HashMap<>();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (listener != null)
                listener.onThumbNailsLoaded(mFlight.flightRecord.thumbNails);
            super.onPostExecute(aVoid);
        }
    }
}
