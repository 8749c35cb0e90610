/*
 * Fills a fixed detail panel with the readings of one flight. setFlight stores the FlightItem and
 * runs getView for each of the 18 field positions, and each position writes one view of the
 * ViewHolder built from the root view. Six numeric fields (altitude, speed, vertical velocity,
 * course, latitude, longitude) keep the previous reading and a ValueAnimator. For these, a new
 * reading is shown as a 20-second count from the old value to the new one, with the text refreshed
 * about every half second. The other fields are written directly, using the uppercased n/a string
 * for missing values, and the country row also loads a flag image.
 */
package com.ik.flightherolib.adapters;

import android.animation.IntEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

/**
 * One instance is tied to one root view and reused across setFlight calls, which is what lets the
 * last* fields carry readings from one call to the next.
 */
public class FlightDetailAdapter {

    /**
     * Replaced by each setFlight; every getView case reads its flightRecord.
     */
    public FlightItem flightItem = new FlightItem();

    public ViewHolder viewHolder;

    /**
     * Uppercased n/a resource string, read once in the constructor and shown wherever a field has
     * no usable value.
     */
    public String notAvailable;
    public Context context;

    /**
     * Static accessors used by the animator listeners and the image callback to reach this
     * instance through FlightDetailAdapter.this; they read the fields at call time, so a listener
     * sees whatever item the latest setFlight stored.
     */
    public static ViewHolder getViewHolder(FlightDetailAdapter flightDetailAdapter) {
        return flightDetailAdapter.viewHolder;
    }

    public static FlightItem getFlightItem(FlightDetailAdapter flightDetailAdapter) {
        return flightDetailAdapter.flightItem;
    }

    public static String getNotAvailable(FlightDetailAdapter flightDetailAdapter) {
        return flightDetailAdapter.notAvailable;
    }

    public static Context getContext(FlightDetailAdapter flightDetailAdapter) {
        return flightDetailAdapter.context;
    }

    /**
     * Holder for the flight detail views.
     */
    public static class ViewHolder {
        /**
         * One view per detail field, looked up once; positions 0 to 16 of getView each write one
         * of these, and position 17 writes both tvCountry and flag.
         */
        public TextView tvAltitude;
        public TextView tvVelocity;
        public TextView tvVertVel;
        public TextView tvCourse;
        public TextView tvIcaoCode;
        public TextView tvAge;
        public TextView tvRegistration;
        public TextView tvSquawk;
        public TextView tvLatitude;
        public TextView tvLongitude;
        public TextView tvSpecies;
        public TextView tvAirPressure;
        public TextView tvAircraftEngine;
        public TextView tvModel;
        public TextView tvSerial;
        public TextView tvWakeTurbulence;
        public TextView tvType;
        public TextView tvCountry;
        public ImageView flag;

        /**
         * Every id must exist under the given view; findViewById returns null otherwise, and the
         * matching getView case fails when it writes to it.
         */
        public ViewHolder(View view) {
            tvAltitude = (TextView) view.findViewById(R.id.value_alt);
            tvVelocity = (TextView) view.findViewById(R.id.value_velocity);
            tvVertVel = (TextView) view.findViewById(R.id.value_vert_vel);
            tvCourse = (TextView) view.findViewById(R.id.value_course);
            tvIcaoCode = (TextView) view.findViewById(R.id.value_icao_code);
            tvAge = (TextView) view.findViewById(R.id.value_age);
            tvRegistration = (TextView) view.findViewById(R.id.value_registration);
            tvSquawk = (TextView) view.findViewById(R.id.value_squawk);
            tvLatitude = (TextView) view.findViewById(R.id.value_latitude);
            tvLongitude = (TextView) view.findViewById(R.id.value_longitude);
            tvSpecies = (TextView) view.findViewById(R.id.value_species);
            tvAirPressure = (TextView) view.findViewById(R.id.value_air_pressure);
            tvAircraftEngine = (TextView) view.findViewById(R.id.value_aircraft_engine);
            tvModel = (TextView) view.findViewById(R.id.value_model);
            tvSerial = (TextView) view.findViewById(R.id.value_serial);
            tvWakeTurbulence = (TextView) view.findViewById(R.id.value_wake_turbulence);
            tvType = (TextView) view.findViewById(R.id.value_type);
            tvCountry = (TextView) view.findViewById(R.id.value_country);
            flag = (ImageView) view.findViewById(R.id.image_flag);
        }
    }

    public FlightDetailAdapter(Context context, View rootView) {
        this.context = context;
        this.notAvailable = context.getResources().getString(R.string.n_a).toUpperCase();

        this.viewHolder = new ViewHolder(rootView);
    }

    /**
     * Refreshes the whole panel for a new reading; because it writes views and starts animators it
     * has to run on the UI thread. Calling it again before 20 s have passed ends the running
     * animations and starts new ones from the previous readings.
     */
    public void setFlight(FlightItem flightItem) {
        this.flightItem = flightItem;

        // One pass per case in getView, 0 to 17; a position added to the switch needs this count
        // raised too.
        int nbView = 18;

        for (int i = 0; i < nbView; i++) {
            getView(i);
        }
    }

    /**
     * Readings from the previous setFlight, used as the start of the next animation. 0 means no
     * reading yet, so the first call seeds them with the current reading and nothing moves; a real
     * reading of exactly 0 is treated the same way.
     */
    public int lastSpeed = 0;
    public int lastCourse = 0;
    public int lastAltitude = 0;
    public int lastVertVel = 0;
    public double lastLatitude = 0;
    public double lastLongitude = 0;

    /**
     * Current animator per field; null until the field is first shown, which is how getView tells
     * a first display (write the text at once) from an update (end the old animation).
     */
    public ValueAnimator speedAnimator;
    public ValueAnimator courseAnimator;
    public ValueAnimator altitudeAnimator;
    public ValueAnimator vertVelAnimator;
    public ValueAnimator latitudeAnimator;
    public ValueAnimator longitudeAnimator;

    /**
     * Play time, in ms, of each animator's last text write; listeners write again only after more
     * than 499 ms, and the value is reset to 0 whenever an old animator is dropped.
     */
    public long speedUpdateTime;
    public long courseUpdateTime;
    public long altitudeUpdateTime;
    public long vertVelUpdateTime;
    public long latitudeUpdateTime;
    public long longitudeUpdateTime;

    /**
     * The animated cases share one order: seed the last value, end the old animator or write the
     * text directly, animate from last to current, then store current as last. Storing it after
     * the animator is built is what makes the next call start where this one is heading.
     */
    public void getView(int position) {

        switch (position) {
            case 0: // Altitude
                if (lastAltitude == 0) {
                    lastAltitude = flightItem.flightRecord.altitudeFt;
                }

                // end() jumps the running animation to its target before it is dropped, so only
                // one count per field is ever running.
                if (altitudeAnimator != null) {
                    altitudeAnimator.end();
                    altitudeAnimator = null;
                    altitudeUpdateTime = 0;
                } else {
                    viewHolder.tvAltitude.setText(flightItem.flightRecord.altitudeFt > 0 ? LocaleController.getLocaleWeight(flightItem.flightRecord.altitudeFt) : notAvailable);
                }

                // IntEvaluator interpolates between the two integers over 20 s; with lastAltitude
                // 30000 and a new 31000, the text moves from 30000 to 31000 in about 40 writes
                // spaced roughly 500 ms apart.
                altitudeAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastAltitude, flightItem.flightRecord.altitudeFt);

                altitudeAnimator.addUpdateListener(animation -> {
                    // The n/a test here looks at the item's current altitude, not at the animated
                    // value.
                    if (animation.getCurrentPlayTime() - altitudeUpdateTime > 499) {
                        getViewHolder(FlightDetailAdapter.this).tvAltitude.setText(getFlightItem(FlightDetailAdapter.this).flightRecord.altitudeFt > 0 ? LocaleController.getLocaleWeight((int) animation.getAnimatedValue()) : getNotAvailable(FlightDetailAdapter.this));

                        altitudeUpdateTime = animation.getCurrentPlayTime();
                    }
                });
                altitudeAnimator.setDuration(20000);
                altitudeAnimator.start();

                lastAltitude = flightItem.flightRecord.altitudeFt;

                break;
            case 1: // Speed
                // The unit index selects both the LightConvertor conversion and the label in
                // R.array.speed_new; it is read once and captured by the listener, so a settings
                // change shows on the next setFlight.
                int format = SettingsDataHelper.getData("Speed");

                if (lastSpeed == 0) {
                    lastSpeed = flightItem.flightRecord.speedMph;
                }

                if (speedAnimator != null) {
                    speedAnimator.end();
                    speedAnimator = null;
                    speedUpdateTime = 0;
                } else {
                    viewHolder.tvVelocity.setText(flightItem.flightRecord.speedMph > 0 ? LightConvertor.getSpeedOrDistanceFromMph(flightItem.flightRecord.speedMph, format) + " " + context.getResources().getStringArray(R.array.speed_new)[format] : notAvailable);
                }

                speedAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastSpeed, flightItem.flightRecord.speedMph);
                speedAnimator.addUpdateListener(animation -> {
                    // Here the n/a test uses the animated value, so a count that reaches 0 shows
                    // n/a.
                    if (animation.getCurrentPlayTime() - speedUpdateTime > 499) {
                        getViewHolder(FlightDetailAdapter.this).tvVelocity.setText((int) animation.getAnimatedValue() > 0 ? LightConvertor.getSpeedOrDistanceFromMph((int) animation.getAnimatedValue(), format) + " " + getContext(FlightDetailAdapter.this).getResources().getStringArray(R.array.speed_new)[format] : getNotAvailable(FlightDetailAdapter.this));

                        speedUpdateTime = animation.getCurrentPlayTime();
                    }
                });
                speedAnimator.setDuration(20000);
                speedAnimator.start();

                lastSpeed = flightItem.flightRecord.speedMph;

                break;
            case 2: // Vertical Velocity
                // Vertical velocity can be 0 or negative, so its value is never tested; the row
                // shows n/a only when the record has no ICAO code.
                if (lastVertVel == 0) {
                    lastVertVel = flightItem.flightRecord.verVel;
                }

                if (vertVelAnimator != null) {
                    vertVelAnimator.end();
                    vertVelAnimator = null;
                    vertVelUpdateTime = 0;
                } else {
                    viewHolder.tvVertVel.setText(!TextUtils.isEmpty(flightItem.flightRecord.ICAO) ? LocaleController.getLocaleVertVel(flightItem.flightRecord.verVel) : notAvailable);
                }

                vertVelAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastVertVel, flightItem.flightRecord.verVel);
                vertVelAnimator.addUpdateListener(animation -> {
                    if (animation.getCurrentPlayTime() - vertVelUpdateTime > 499) {
                        getViewHolder(FlightDetailAdapter.this).tvVertVel.setText(!TextUtils.isEmpty(getFlightItem(FlightDetailAdapter.this).flightRecord.ICAO) ? LocaleController.getLocaleVertVel((int) animation.getAnimatedValue()) : getNotAvailable(FlightDetailAdapter.this));

                        vertVelUpdateTime = animation.getCurrentPlayTime();
                    }
                });
                vertVelAnimator.setDuration(20000);
                vertVelAnimator.start();

                lastVertVel = flightItem.flightRecord.verVel;

                break;
            case 3: // Course
                if (lastCourse == 0) {
                    lastCourse = flightItem.flightRecord.heading;
                }

                if (courseAnimator != null) {
                    courseAnimator.end();
                    courseAnimator = null;
                    courseUpdateTime = 0;
                    lastCourse = flightItem.flightRecord.heading;
                } else {
                    // A heading of 0 shows n/a, here and in the listener; other values get a
                    // degree sign appended.
                    viewHolder.tvCourse.setText(flightItem.flightRecord.heading > 0 ? flightItem.flightRecord.heading + "°" : notAvailable);
                }

                courseAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastCourse, flightItem.flightRecord.heading);
                courseAnimator.addUpdateListener(animation -> {
                    if (animation.getCurrentPlayTime() - courseUpdateTime > 499) {
                        getViewHolder(FlightDetailAdapter.this).tvCourse.setText((int) animation.getAnimatedValue() > 0 ? animation.getAnimatedValue() + "°" : getNotAvailable(FlightDetailAdapter.this));

                        courseUpdateTime = animation.getCurrentPlayTime();
                    }
                });
                courseAnimator.setDuration(20000);
                courseAnimator.start();

                lastCourse = flightItem.flightRecord.heading;

                break;
            case 4: // ICAO Code
                viewHolder.tvIcaoCode.setText(!TextUtils.isEmpty(flightItem.flightRecord.ICAO) ? flightItem.flightRecord.ICAO : notAvailable);

                break;
            case 5: // Age
                // Age is the current year from the device calendar minus the record's year; a year
                // of 0 or less means unknown.
                viewHolder.tvAge.setText((flightItem.flightRecord.year > 0) ? "" + (Calendar.getInstance().get(Calendar.YEAR) - flightItem.flightRecord.year) : notAvailable);

                break;
            case 6: // Registration
                viewHolder.tvRegistration.setText(!TextUtils.isEmpty(flightItem.flightRecord.registration) ? flightItem.flightRecord.registration : notAvailable);

                break;
            case 7: // Squawk
                // A squawk of 0 counts as missing; other values print as plain integers.
                viewHolder.tvSquawk.setText(flightItem.flightRecord.squawk > 0 ? "" + flightItem.flightRecord.squawk : notAvailable);

                break;
            case 8: // Latitude
                if (lastLatitude == 0) {
                    lastLatitude = flightItem.flightRecord.lat;
                }

                if (latitudeAnimator != null) {
                    latitudeAnimator.end();
                    latitudeAnimator = null;
                    latitudeUpdateTime = 0;
                    lastLatitude = flightItem.flightRecord.lat;
                } else {
                    // Coordinates use != 0 rather than > 0 because southern and western values are
                    // negative; only an exact 0 shows n/a.
                    viewHolder.tvLatitude.setText(flightItem.flightRecord.lat != 0 ? flightItem.flightRecord.lat + "" : notAvailable);
                }

                // ofObject hands boxed doubles to DoubleEvaluator; the text is the raw double, so
                // values written during the count print with all their decimals.
                latitudeAnimator = ValueAnimator.ofObject(new DoubleEvaluator(), lastLatitude, flightItem.flightRecord.lat);
                latitudeAnimator.addUpdateListener(animation -> {
                    if (animation.getCurrentPlayTime() - latitudeUpdateTime > 499) {
                        getViewHolder(FlightDetailAdapter.this).tvLatitude.setText((double) animation.getAnimatedValue() != 0 ? animation.getAnimatedValue() + "" : getNotAvailable(FlightDetailAdapter.this));

                        latitudeUpdateTime = animation.getCurrentPlayTime();
                    }
                });
                latitudeAnimator.setDuration(20000);
                latitudeAnimator.start();

                lastLatitude = flightItem.flightRecord.lat;

                break;
            case 9: // Longitude
                if (lastLongitude == 0) {
                    lastLongitude = flightItem.flightRecord.lon;
                }

                if (longitudeAnimator != null) {
                    longitudeAnimator.end();
                    longitudeAnimator = null;
                    longitudeUpdateTime = 0;
                    lastLongitude = flightItem.flightRecord.lon;
                } else {
                    viewHolder.tvLongitude.setText(flightItem.flightRecord.lon != 0 ? flightItem.flightRecord.lon + "" : notAvailable);
                }

                longitudeAnimator = ValueAnimator.ofObject(new DoubleEvaluator(), lastLongitude, flightItem.flightRecord.lon);
                longitudeAnimator.addUpdateListener(animation -> {
                    if (animation.getCurrentPlayTime() - longitudeUpdateTime > 499) {
                        getViewHolder(FlightDetailAdapter.this).tvLongitude.setText((double) animation.getAnimatedValue() != 0 ? animation.getAnimatedValue() + "" : getNotAvailable(FlightDetailAdapter.this));

                        longitudeUpdateTime = animation.getCurrentPlayTime();
                    }
                });
                longitudeAnimator.setDuration(20000);
                longitudeAnimator.start();

                lastLongitude = flightItem.flightRecord.lon;

                break;
            case 10: // Species
                // getSpecies, getEngType and getWTC turn stored codes into text; a code of 0 or
                // less shows n/a without calling them.
                viewHolder.tvSpecies.setText(flightItem.flightRecord.species > 0 ? flightItem.flightRecord.getSpecies() : notAvailable);

                break;
            case 11: // Air pressure
                // A pressure of 0 means unknown; otherwise the Pressure setting picks both the
                // unit conversion and the label index, and it is read once for each use.
                viewHolder.tvAirPressure.setText(flightItem.flightRecord.airPressure == 0 ? notAvailable : LightConvertor.getPressure(flightItem.flightRecord.airPressure, SettingsDataHelper.getData("Pressure")) + " " + context.getResources().getStringArray(R.array.pressure)[SettingsDataHelper.getData("Pressure")]);

                break;
            case 12: // Aircraft Engine
                viewHolder.tvAircraftEngine.setText(flightItem.flightRecord.engType > 0 ?  flightItem.flightRecord.getEngType() : notAvailable);

                break;
            case 13: // Model
                viewHolder.tvModel.setText(!TextUtils.isEmpty(flightItem.flightRecord.model) ? flightItem.flightRecord.model : notAvailable);

                break;
            case 14: // Serial
                viewHolder.tvSerial.setText(!TextUtils.isEmpty(flightItem.flightRecord.cNum) ? flightItem.flightRecord.cNum : notAvailable);

                break;
            case 15: // Wake turbulence
                viewHolder.tvWakeTurbulence.setText(flightItem.flightRecord.wtc > 0 ? flightItem.flightRecord.getWTC() : notAvailable);

                break;
            case 16: // Type
                // No n/a fallback: the text is whatever getIsMilitary returns.
                viewHolder.tvType.setText(flightItem.flightRecord.getIsMilitary());

                break;
            case 17: // Country
                viewHolder.tvCountry.setText(!TextUtils.isEmpty(flightItem.flightRecord.country) ? flightItem.flightRecord.country : notAvailable);
                // Made visible on every bind because a failed load hides the flag with GONE, which
                // would otherwise carry over to the next flight.
                viewHolder.flag.setVisibility(View.VISIBLE);

                // The country code is mapped through DBConnector to a flag name and then to an
                // asset path; only the failure callback acts, collapsing the flag so no empty
                // image slot remains.
                ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(DBConnector.getFlagByCountyCode(flightItem.flightRecord.country)), viewHolder.flag, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        getViewHolder(FlightDetailAdapter.this).flag.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                break;
        }
    }

    /**
     * Linear interpolation for doubles: start 10.0, end 12.0 and fraction 0.25 give 10.0 + 0.25 ×
     * 2.0 = 10.5.
     */
    public class DoubleEvaluator implements TypeEvaluator<Double> {
        @Override
        public Double evaluate(float fraction, Double startValue, Double endValue) {
            return startValue + fraction * (endValue - startValue);
        }
    }
}
