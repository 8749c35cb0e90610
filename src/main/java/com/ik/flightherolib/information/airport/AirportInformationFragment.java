/*
 * Shows the airport information screen: it fills the layout from the airport held by the host
 * activity, keeps a local-time line updated every minute, and lets the user check in at the
 * airport on Foursquare. populateViews reads the activity's airport, comments and link fields and
 * binds them into rootView; it runs once from onViewCreated and again on each successful
 * onRefresh. The check-in path goes from the floating button to showCheckinDialog, which builds
 * check-in and venue-search criteria, logging in first if needed, and starts AirportCheckinTask.
 * The task finds a venue id, either from a stored table keyed by airport code or through a venue
 * search, then posts the check-in. airportTimer and checkinTask are shared fields; each is
 * cancelled before it is replaced, and both are cancelled in onDestroy.
 */
package com.ik.flightherolib.information.airport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.externalservices.AuthException;
import com.ik.flightherolib.externalservices.AuthListener;
import com.ik.flightherolib.externalservices.foursquare.FoursquareDialog;
import com.ik.flightherolib.externalservices.foursquare.FoursquareSession;
import com.ik.flightherolib.externalservices.foursquare.criterias.BroadCastType;
import com.ik.flightherolib.externalservices.foursquare.criterias.CheckInCriteria;
import com.ik.flightherolib.externalservices.foursquare.criterias.VenuesCriteria;
import com.ik.flightherolib.externalservices.foursquare.models.Category;
import com.ik.flightherolib.externalservices.foursquare.models.Checkin;
import com.ik.flightherolib.externalservices.foursquare.models.Items;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;
import com.ik.flightherolib.info.airports.AirportFoursquareCheckinFragment;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.InfoView;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataFoursquare;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.CheckBox;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AirportInformationFragment extends BaseInformationFragment<AirportInformationActivity> {

    /**
     * Radius handed to the venue search around the airport location when no venue id is cached for
     * this airport.
     */
    public static final int RADIUS = 1000;

    /**
     * Clock timer that rewrites the local-time text. populateViews creates a new one on each call
     * after cancelling the old one, so only the latest instance writes to the view; onDestroy
     * cancels it.
     */
    public CountDownTimer airportTimer;

    /**
     * The running check-in task, or null. A new check-in cancels and replaces it; onPostExecute
     * and onDestroy set it back to null.
     */
    public AsyncTask<Void, Void, Checkin> checkinTask;

    /**
     * Assigned in populateViews, which also sets its click handler to open the check-in dialog.
     */
    public FloatingActionButton checkinButton;

    /**
     * The fragment's view, stored in onViewCreated. It is null until then, and onRefresh checks it
     * before rebinding.
     */
    public View rootView;

    /**
     * Builds a Location from the airport's point coordinates; the "gps" provider string is only a
     * label. The result is both the check-in location and the centre of the venue search.
     */
    public Location getAirportLocation() {
        Location airportLocation = new Location("gps");
        airportLocation.setLongitude(getInnerActivity().getInitObject().point.longitude);
        airportLocation.setLatitude(getInnerActivity().getInitObject().point.latitude);
        return airportLocation;
    }

    /**
     * Factory that passes the layout resource to the base class through setArguments(int) instead
     * of a Bundle.
     */
    public static AirportInformationFragment newInstance() {
        AirportInformationFragment f = new AirportInformationFragment();
        f.setArguments(R.layout.fragment_information_airport_information);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        // Logs an analytics event every time the fragment is attached.
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment", "InfoAirport", null);
    }

    @Override
    public void onDestroy() {
        // Stops the clock so it no longer writes into views that are going away.
        if (airportTimer != null) {
            airportTimer.cancel();
        }

        // Cancels a pending check-in with interruption; a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, which still stops the load indicator.
        if (checkinTask != null) {
            checkinTask.cancel(true);
            checkinTask = null;
        }

        super.onDestroy();

    }

    @Override
    public boolean onRefresh() {
        // Rebinds only while the fragment is attached and its view exists; returning false tells
        // the caller nothing was refreshed.
        if (isAdded() && rootView != null) {
            populateViews();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before populateViews, because every view lookup goes through rootView.
        rootView = view;
        populateViews();
    }

    /**
     * Inflates a dialog with a public checkbox, checked by default, and a message field. On
     * confirm: offline, it shows a toast and closes; when the Foursquare session is not
     * authorized, it shows the login dialog and runs the check-in from onConnect; otherwise it
     * runs the check-in at once. Both branches build identical criteria, so a change to one must
     * be copied into the other.
     */
    public final void showCheckinDialog() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_checkin, null, false);
        final CheckBox box = (CheckBox) dialogView.findViewById(R.id.checkbox);
        final EditText shoutInput = (EditText) dialogView.findViewById(R.id.message);

        box.setText(getResources().getString(R.string.foursquare_checkbox_public));
        box.setCheckedImmediately(true);

        new MaterialDialog.Builder(getContext()).title(R.string.foursquare_btn_checkin).customView(dialogView, true)
                .positiveText(R.string.foursquare_btn_checkin).negativeText(R.string.cancel).theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Checked first so that no login dialog or task is started without a
                        // network.
                        if (!WebData.isNetworkAvailable()) {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            return;
                        }

                        FoursquareSession session = new FoursquareSession(getInnerActivity());
                        if (!session.isAuthorized()) {
                            // Cancelling the login dialog only dismisses it; no check-in starts.
                            final FoursquareDialog foursquareDialog = new FoursquareDialog(getInnerActivity(), true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                            foursquareDialog.setAuthListener(new AuthListener() {

                                @Override
                                public void onError(AuthException e) {
                                    Toast.makeText(FlightHero.getInstance(), e.getMessage(getInnerActivity()), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConnect() {
                                    Location airportLocation = getAirportLocation();
                                    CheckInCriteria checkInCriteria = new CheckInCriteria();

                                    // Checked gives a PUBLIC broadcast, unchecked gives PRIVATE.
                                    if (box.isChecked()) {
                                        checkInCriteria.setBroadcast(BroadCastType.PUBLIC);
                                    } else {
                                        checkInCriteria.setBroadcast(BroadCastType.PRIVATE);
                                    }
                                    checkInCriteria.setLocation(airportLocation);
                                    String msg = shoutInput.getText().toString();
                                    // An empty message leaves the shout unset rather than sending
                                    // empty text.
                                    if (!TextUtils.isEmpty(msg)) {
                                        checkInCriteria.setShout(msg);
                                    }

                                    BaseObject airport = getInnerActivity().getInitObject();
                                    VenuesCriteria venuesCriteria = new VenuesCriteria();
                                    venuesCriteria.setLocation(airportLocation);
                                    // The search query is the HTML-escaped name followed by the
                                    // code, e.g. name "Kent" and code "KNT" give
                                    // "Kent&nbsp;(KNT)".
                                    venuesCriteria.setQuery(LightConvertor.escapeHtml(airport.name) + "&nbsp;(" + airport.code + ")");
                                    // Asks for a single result within RADIUS of the airport.
                                    venuesCriteria.setQuantity(1);
                                    venuesCriteria.setRadius(RADIUS);
                                    // Limits the venue search to this one category id.
                                    venuesCriteria.getCategories().add("4bf58dd8d48988d1ed931735");

                                    // Cancels any earlier check-in so that only one task at a time
                                    // is held in checkinTask.
                                    if (checkinTask != null) {
                                        checkinTask.cancel(true);
                                        checkinTask = null;
                                    }
                                    checkinTask = new AirportCheckinTask(checkInCriteria, venuesCriteria).execute();
                                }
                            });
                            foursquareDialog.show();
                        } else {
                            // Already authorized: the same criteria as the onConnect branch, built
                            // and sent right away.
                            Location airportLocation = getAirportLocation();
                            CheckInCriteria checkInCriteria = new CheckInCriteria();

                            if (box.isChecked()) {
                                checkInCriteria.setBroadcast(BroadCastType.PUBLIC);
                            } else {
                                checkInCriteria.setBroadcast(BroadCastType.PRIVATE);
                            }
                            checkInCriteria.setLocation(airportLocation);
                            String msg = shoutInput.getText().toString();
                            if (!TextUtils.isEmpty(msg)) {
                                checkInCriteria.setShout(msg);
                            }

                            BaseObject airport = getInnerActivity().getInitObject();
                            VenuesCriteria venuesCriteria = new VenuesCriteria();
                            venuesCriteria.setLocation(airportLocation);
                            venuesCriteria.setQuery(LightConvertor.escapeHtml(airport.name) + "&nbsp;(" + airport.code + ")");
                            venuesCriteria.setQuantity(1);
                            venuesCriteria.setRadius(RADIUS);
                            venuesCriteria.getCategories().add("4bf58dd8d48988d1ed931735");

                            if (checkinTask != null) {
                                checkinTask.cancel(true);
                                checkinTask = null;
                            }
                            checkinTask = new AirportCheckinTask(checkInCriteria, venuesCriteria).execute();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).theme(Theme.LIGHT).show();
    }

    /**
     * Runs the venue lookup and the check-in off the main thread. It returns the Checkin, or null
     * when the lookup fails, when no airport venue is found, or when any caught exception occurs.
     */
    public class AirportCheckinTask extends AsyncTask<Void, Void, Checkin> {

        public CheckInCriteria checkInCriteria;

        public VenuesCriteria venuesCriteria;

        /**
         * Read in the constructor, so on the thread that creates the task, before doInBackground
         * starts.
         */
        public String accessToken;

        public AirportCheckinTask(CheckInCriteria checkInCriteria, VenuesCriteria venuesCriteria) {
            this.checkInCriteria = checkInCriteria;
            this.venuesCriteria = venuesCriteria;
            accessToken = new FoursquareSession(getInnerActivity()).getAccessToken();
        }

        @Override
        public Checkin doInBackground(Void... voids) {
            // Stays null unless a check-in call returns, so every failure path ends in the failure
            // toast.
            Checkin result = null;
            try {

                // Looks up a venue id stored for this airport code; a hit skips the venue search
                // entirely.
                NameValuePair pair = StorageHelper.getInstance().getCheckinTable().select(getInnerActivity().getInitObject().code);
                if (pair != null) {
                    checkInCriteria.setVenueId(pair.getValue());
                    result = WebDataFoursquare.checkin(checkInCriteria, accessToken);
                } else {
                    ArrayList<VenueShort> venuesShorts = WebDataFoursquare
                            .getVenues(WebDataFoursquare.createFoursquareAirportCheckinUrl(venuesCriteria, accessToken));

                    if (venuesShorts != null) {
                        // The first venue with any category named "Airport" (case ignored) wins.
                        // Its id is stored under the airport code so later check-ins take the
                        // cached path, and the check-in result is returned right away.
                        for (VenueShort shortVenue : venuesShorts) {

                            for (Category category : shortVenue.getCategories()) {
                                if (category.getName().equalsIgnoreCase("Airport")) {
                                    checkInCriteria.setVenueId(shortVenue.getId());
                                    StorageHelper.getInstance().getCheckinTable().insert(new BasicNameValuePair(getInnerActivity().getInitObject().code, shortVenue.getId()));
                                    return WebDataFoursquare.checkin(checkInCriteria, accessToken);
                                }
                            }
                        }
                        // no venue of the airport category was found
                        publishProgress();
                    }
                }
            } catch (IllegalArgumentException e) {
                // Exceptions are only logged; the null result makes onPostExecute show the failure
                // toast.
                e.printStackTrace();
            } catch (JsonParseException jpe) {
                jpe.printStackTrace();
            } catch (JsonMappingException jme) {
                jme.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // When venues came back but none was an airport, the user sees the no-airport toast
            // from onProgressUpdate and then the failure toast.
            return result;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            // Runs on the main thread after publishProgress, which is called only when the search
            // returned venues but none matched.
            Toast.makeText(getInnerActivity(), R.string.foursquare_no_airport, Toast.LENGTH_LONG).show();
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The indicator is keyed by the check-in fragment class; onPostExecute and onCancelled
            // stop it with the same key.
            getInnerActivity().startLoadIndicator(AirportFoursquareCheckinFragment.class);
        }

        @Override
        public void onPostExecute(Checkin checkin) {
            super.onPostExecute(checkin);
            getInnerActivity().stopLoadIndicator(AirportFoursquareCheckinFragment.class);
            // A null result shows the failure toast. A non-zero badge count shows a custom toast
            // listing the badges. Anything else shows the plain success toast.
            if (checkin == null) {
                Toast.makeText(getInnerActivity(), R.string.foursquare_checkin_failed, Toast.LENGTH_LONG).show();
            } else if (checkin.getBadges() != null && checkin.getBadges().getCount() != 0) {
                // Custom toast view: a status line, then one inflated row per badge with its image
                // when present and its name followed by the badge label string.
                Toast toast = new Toast(getInnerActivity());
                LinearLayout container = (LinearLayout) View.inflate(getInnerActivity(), R.layout.fragment_info_airport_foursquare_toast, null);
                TextView txt = (TextView) container.findViewById(R.id.txt_status);
                txt.setText(R.string.foursquare_checkin_successful);

                if (checkin.getBadges().getItems() != null) {

                    for (Items item : checkin.getBadges().getItems()) {
                        View view = View.inflate(getInnerActivity(), R.layout.fragment_info_airport_foursquare_badge, null);
                        if (item.getImage() != null) {
                            ImageView imgBadge = (ImageView) view.findViewById(R.id.img_badge);
                            ImageLoader.getInstance().displayImage(item.getImage().getUrl(), imgBadge);
                        }
                        TextView txtBadge = (TextView) view.findViewById(R.id.txt_badge);
                        txtBadge.setText(item.getName() + " " + getString(R.string.foursquare_txt_badge));
                        container.addView(view);
                    }
                }
                toast.setView(container);
                toast.show();
            } else {
                Toast.makeText(getInnerActivity(), R.string.foursquare_checkin_successful, Toast.LENGTH_LONG).show();
            }
            // Clears the shared field once the task has finished, so onDestroy and the next
            // check-in find nothing to cancel.
            checkinTask.cancel(true);
            checkinTask = null;
        }

        @Override
        public void onCancelled(Checkin checkin) {
            // Cancelled tasks skip onPostExecute, so the load indicator has to be stopped here as
            // well.
            getInnerActivity().stopLoadIndicator(AirportFoursquareCheckinFragment.class);
        }
    }

    /**
     * Binds every section from the activity's AirportItem: flag and name, class line, local clock,
     * delays, weather, link rows, check-in button, and rating with comment previews. It can run
     * more than once, because it clears the link rows and replaces the timer before binding again.
     */
    public final void populateViews() {
        final AirportItem initObject = getInnerActivity().getInitObject();

        View root = rootView;
        ImageView airportInfoFlag = (ImageView) root.findViewById(R.id.airportInfoFlag);
        TextView airportName = (TextView) root.findViewById(R.id.airportName);
        TextView airportClass = (TextView) root.findViewById(R.id.airportClass);
        final TextView airportTime = (TextView) root.findViewById(R.id.airportTime);
        TextView airportDelaysArrival = (TextView) root.findViewById(R.id.airportDelaysArrival);
        TextView airportDelaysDeparture = (TextView) root.findViewById(R.id.airportDelaysDeparture);
        RatingBar delay_dep = (RatingBar) root.findViewById(R.id.delay_dep);
        RatingBar delay_arr = (RatingBar) root.findViewById(R.id.delay_arr);
        final TextView airportWeatherText = (TextView) root.findViewById(R.id.airportWeatherText);
        final ImageView airportWeatherIcon = (ImageView) root.findViewById(R.id.airportWeatherIcon);

        final LinearLayout airlineInfoContent = (LinearLayout) rootView.findViewById(R.id.airline_info_content);
        checkinButton = (FloatingActionButton) rootView.findViewById(R.id.checkin);
        View ratingContainer = rootView.findViewById(R.id.rating_view);
        View commentWriteContainer = rootView.findViewById(R.id.empty_comment);

        // Removes rows added by an earlier call; without this, each onRefresh would append the
        // link rows again.
        airlineInfoContent.removeAllViewsInLayout();

        ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(initObject.logoFilename), airportInfoFlag);
        airportName.setText(initObject.getOriginName());

        String romanClass = LightConvertor.getRomanNumber(initObject.classification);

        // Class line examples: a Roman class "II" on a major airport gives "II <class label>,
        // <major label>"; a major airport with no class gives only "<major label>"; with neither,
        // the view is hidden.
        StringBuilder claasText = new StringBuilder();
        if (!TextUtils.isEmpty(romanClass)) {
            claasText.append(romanClass).
                    append(" ").append(getResources().getString(R.string.airport_info_class));

            if (initObject.isMajorAirport) {
                claasText.append(", ");
            }
        }

        if (initObject.isMajorAirport) {
            claasText.append(getResources().getString(R.string.major_airport));
        }

        String classLine = claasText.toString();
        if (!TextUtils.isEmpty(classLine)) {
            airportClass.setText(classLine);
            airportClass.setVisibility(View.VISIBLE);
        } else {
            airportClass.setVisibility(View.GONE);
        }

        // The major-airport icon follows the same flag as the class line text.
        root.findViewById(R.id.airportMajorIcon).setVisibility(initObject.isMajorAirport ? View.VISIBLE : View.GONE);

        // Picks the 12- or 24-hour formatter to match the setting, then gives it the airport's
        // time zone so that formatting the current Date prints airport local time.
        final DateFormat sdf;
        if (LightConvertor.is12hour()) {
            sdf = FlightItem.SDF_ADAPTER_ITEM_TIME_12;
        } else {
            sdf = FlightItem.SDF_ADAPTER_ITEM_TIME_24;
        }
        sdf.setTimeZone(TimeZone.getTimeZone(initObject.timeZone));

        if (airportTimer != null) {
            airportTimer.cancel();
            airportTimer = null;
        }

        // The very long duration keeps the timer running for the life of the view. onTick fires
        // right after start and then once a minute, so the time text appears at once.
        airportTimer = new CountDownTimer(1000000000L, DateUtils.MINUTE_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getResources().getString(R.string.loc_time)).append(" ");
                stringBuilder.append(sdf.format(new Date())).append(", UTC ");


                // Offset examples: 3.0 gives "UTC +3", 5.5 gives "UTC +5.5", -4.0 gives "UTC -4"
                // because the sign comes from the number itself, and 0 gives "UTC 0".
                if (initObject.timeZoneOffset > 0) {
                    stringBuilder.append("+");
                }
                if (initObject.timeZoneOffset % 1.0d == 0d) {
                    stringBuilder.append((int) initObject.timeZoneOffset);
                } else {
                    stringBuilder.append(initObject.timeZoneOffset);
                }

                airportTime.setText(stringBuilder.toString());
            }

            @Override
            public void onFinish() {

            }
        };
        airportTimer.start();

        View delays = root.findViewById(R.id.delays);
        // The delays block is shown only when delays exist and are not empty; each index fills
        // both a text field and a star rating.
        if (initObject.delays != null && !initObject.delays.isEmpty()) {
            delays.setVisibility(View.VISIBLE);
            airportDelaysDeparture.setText(initObject.delays.departureIndex + "");
            airportDelaysArrival.setText(initObject.delays.arrivalIndex + "");
            delay_dep.setRating((float) initObject.delays.departureIndex);
            delay_arr.setRating((float) initObject.delays.arrivalIndex);
        } else {
            delays.setVisibility(View.GONE);
        }

        if (!ObjectUtils.isEmpty(initObject.weatherCurrentCondition)) {
            airportWeatherText.setVisibility(View.VISIBLE);
            airportWeatherIcon.setVisibility(View.VISIBLE);
            // The temperature is built from the Fahrenheit value; LightConvertor decides how it is
            // shown.
            airportWeatherText.setText(LightConvertor.getTemperatureString(initObject.weatherCurrentCondition.tempF));

            TimeZone gmtTime = TimeZone.getTimeZone("GMT");
            Calendar calendar = Calendar.getInstance(gmtTime);

            Date d = calendar.getTime();
            // Works out the airport's local hour. getTimezoneOffset is in minutes, UTC minus
            // device local, so adding it turns the device-zone reading into the UTC wall clock.
            // Example: on a UTC+2 device at 12:00 UTC the offset is -120, so cal reads 12:00; an
            // airport offset of -5 then gives hour 7, which is daytime.
            long gmtMiliseconds = d.getTime() + (d.getTimezoneOffset() * DateUtils.MINUTE_IN_MILLIS);

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date((gmtMiliseconds + (long) (initObject.timeZoneOffset * 3600000))));
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // Night runs from 22:00 through 05:59. Night icons use the weather code with an
            // "_on.png" suffix, day icons plain ".png".
            boolean nightTimeOfDay = hour > 21 || hour < 6;

            String path;

            if (nightTimeOfDay) {
                path = Router.getAssetsWeatherBlackIconPath(initObject.weatherCurrentCondition.weatherCode + "_on.png");
            } else {
                path = Router.getAssetsWeatherBlackIconPath(initObject.weatherCurrentCondition.weatherCode + ".png");
            }
            ImageLoader.getInstance().displayImage(path, airportWeatherIcon);
        } else {
            airportWeatherText.setVisibility(View.GONE);
            airportWeatherIcon.setVisibility(View.GONE);
        }
        List<WiFiPoint> wifis = new ArrayList<>();

        wifis = getInnerActivity().wifiPoints;
        // Each non-empty link field adds one InfoView row; the Twitter handle is shown with an "@"
        // prefix instead of going through getSite.
        if (!TextUtils.isEmpty(initObject.www)) {
            airlineInfoContent.addView(new InfoView(getActivity(), R.drawable.icn_color_homepage, R.string.txt_website, initObject.getSite(initObject.www)));
        }
        if (!TextUtils.isEmpty(initObject.wiki)) {
            airlineInfoContent.addView(new InfoView(getActivity(), R.drawable.icn_color_wikipedia, R.string.wiki, initObject.getSite(initObject.wiki)));
        }
        if (!TextUtils.isEmpty(initObject.facebook)) {
            airlineInfoContent.addView(new InfoView(getActivity(), R.drawable.icn_color_facebook, R.string.facebook, initObject.getSite(initObject.facebook)));
        }
        if (!TextUtils.isEmpty(initObject.twitter)) {
            airlineInfoContent.addView(new InfoView(getActivity(), R.drawable.icn_color_twitter, R.string.txt_twitter, "@" + initObject.twitter));
        }

        // Every call replaces the click handler, so the button always opens showCheckinDialog.
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckinDialog();
            }
        });

        //rate

        if (!getInnerActivity().allComments.isEmpty()) {
            // Averages all comment ratings as a float. Example: ratings 4, 5 and 3 give 12/3f =
            // 4.0, shown as "4" by the "#.#" pattern; ratings 4 and 5 give 4.5, shown as "4.5".
            int rate = 0;
            for (CommentWrapper wrapper : getInnerActivity().allComments) {
                rate += wrapper.item.rating;
            }
            float averageRating = rate / (float)getInnerActivity().allComments.size();
            RatingBar userRating = (RatingBar) rootView.findViewById(R.id.raiting);
            userRating.setRating(averageRating);

            DecimalFormat format = new DecimalFormat("#.#");
            ((TextView)rootView.findViewById(R.id.tv_rating)).setText(format.format(averageRating));
            ((TextView)rootView.findViewById(R.id.comment_count)).setText(LocaleController.getLocaleComments(getInnerActivity().allComments.size()));

            // When comments exist, the rating block replaces the empty write-a-comment prompt.
            ratingContainer.setVisibility(View.VISIBLE);
            commentWriteContainer.setVisibility(View.GONE);

            // Previews the first two comments in the comment1 and comment2 slots; comment2 is
            // hidden when there is only one comment.
            final List<CommentWrapper> firstWrappers = getInnerActivity().allComments;

            if (firstWrappers.size() > 0) {
                View first = rootView.findViewById(R.id.comment1);
                first.setVisibility(View.VISIBLE);
                CommentWrapper wrapper = firstWrappers.get(0);
                ((TextView)first.findViewById(R.id.user_name)).setText(wrapper.user.getName());
                ((TextView)first.findViewById(R.id.date_info)).setText(wrapper.item.getStringDate());
                ((TextView)first.findViewById(R.id.text)).setText(wrapper.item.textComment);

                FlightHeroUtils.setPhoto(wrapper.user, ((ImageView)first.findViewById(R.id.user_photo)));
                ((RatingBar)first.findViewById(R.id.raiting)).setRating(wrapper.item.rating);
            }

            if (firstWrappers.size() > 1) {
                View second = rootView.findViewById(R.id.comment2);
                second.setVisibility(View.VISIBLE);
                CommentWrapper wrapper = firstWrappers.get(1);
                ((TextView)second.findViewById(R.id.user_name)).setText(wrapper.user.getName());
                ((TextView)second.findViewById(R.id.date_info)).setText(wrapper.item.getStringDate());
                ((TextView)second.findViewById(R.id.text)).setText(wrapper.item.textComment);

                FlightHeroUtils.setPhoto(wrapper.user, ((ImageView)second.findViewById(R.id.user_photo)));
                ((RatingBar)second.findViewById(R.id.raiting)).setRating(wrapper.item.rating);
            } else {
                rootView.findViewById(R.id.comment2).setVisibility(View.GONE);
            }

            // "See all" opens AirportCommentActivity with the airport passed as the "item" extra.
            rootView.findViewById(R.id.comment_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AirportCommentActivity.class);
                    intent.putExtra("item", initObject);
                    startActivity(intent);
                }
            });

        } else {
            // With no comments, the rating block is hidden and the empty prompt opens the same
            // comment screen with the same extra.
            ratingContainer.setVisibility(View.GONE);
            commentWriteContainer.setVisibility(View.VISIBLE);

            commentWriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AirportCommentActivity.class);
                    intent.putExtra("item", initObject);
                    startActivity(intent);
                }
            });
        }
    }

}
