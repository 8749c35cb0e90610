/*
 * Lets the user check in at the shown airport on Foursquare. The button only asks the base
 * fragment to check Foursquare credentials; onBadCredentials disables the button, and onConnect
 * enables it, builds check-in and venue-search criteria from the airport location, the visibility
 * checkbox and the optional shout, and starts a CheckinTask. The task checks in at a venue id
 * stored in the checkin table under the airport code. If none is stored, it searches nearby
 * venues, stores the first one with a category named "Airport" and checks in there. At most one
 * task is kept: starting a new one cancels the old one, and onDestroy cancels any pending one.
 */
package com.ik.flightherolib.info.airports;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.AnalyticsHelper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.externalservices.foursquare.FoursquareSession;
import com.ik.flightherolib.externalservices.foursquare.criterias.BroadCastType;
import com.ik.flightherolib.externalservices.foursquare.criterias.CheckInCriteria;
import com.ik.flightherolib.externalservices.foursquare.criterias.VenuesCriteria;
import com.ik.flightherolib.externalservices.foursquare.models.Category;
import com.ik.flightherolib.externalservices.foursquare.models.Checkin;
import com.ik.flightherolib.externalservices.foursquare.models.Items;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;
import com.ik.flightherolib.information.AbstractFoursquareFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.webdata.WebDataFoursquare;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AirportFoursquareCheckinFragment extends AbstractFoursquareFragment {

    public EditText shoutInput;
    public CheckBox publicCheckBox;
    /**
     * Holds the running check-in task, or null. onConnect cancels any earlier task before
     * replacing it, and onPostExecute and onDestroy clear it.
     */
    public AsyncTask<Void, Void, Checkin> checkinTask;
    /**
     * Set in onViewCreated from the host activity's init object. Its code keys the stored venue
     * id, and its name and code form the venue search query.
     */
    public AirportItem airport;
    public Button checkinButton;

    /**
     * The layout resource is handed to the base class through setArguments; no other arguments are
     * set.
     */
    public static AirportFoursquareCheckinFragment newInstance() {
        AirportFoursquareCheckinFragment fragment = new AirportFoursquareCheckinFragment();
        fragment.setArguments(R.layout.fragment_info_airport_foursquare);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the soft keyboard opened for the shout field before the base class handles back.
        hideKeyboard(shoutInput);
        return super.onBackPressed();
    }

    @Override
    public void onBadCredentials() {
        // Only onConnect enables the button again, so no further check-in can be started until
        // then.
        checkinButton.setEnabled(false);
    }

    @Override
    public void onConnect() {
        checkinButton.setEnabled(true);

        Location location = getAirportLocation();

        CheckInCriteria checkInCriteria = new CheckInCriteria();

        // The checkbox picks the broadcast type: checked sends PUBLIC, unchecked sends PRIVATE.
        if(publicCheckBox.isChecked()) {
            checkInCriteria.setBroadcast(BroadCastType.PUBLIC);
        } else {
            checkInCriteria.setBroadcast(BroadCastType.PRIVATE);
        }

        checkInCriteria.setLocation(location);
        String shout = shoutInput.getText().toString();
        // An empty shout is left unset rather than sent as an empty string.
        if(!TextUtils.isEmpty(shout)) {
            checkInCriteria.setShout(shout);
        }

        VenuesCriteria venuesCriteria = new VenuesCriteria();
        venuesCriteria.setLocation(location);
        // Example: for code "JFK" the query ends in "&nbsp;(JFK)", after the HTML-escaped airport
        // name.
        venuesCriteria.setQuery(LightConvertor.escapeHtml(airport.name) + "&nbsp;" + "(" + airport.code + ")");
        // Only one venue is asked for, within radius 1000, limited to the single category id added
        // on the next line.
        venuesCriteria.setQuantity(1);
        venuesCriteria.setRadius(1000);
        venuesCriteria.getCategories().add("4bf58dd8d48988d1ed931735");

        // cancel(true) may interrupt the earlier task's background thread, and a cancelled task
        // reports through onCancelled instead of onPostExecute.
        if(this.checkinTask != null) {
           checkinTask.cancel(true);
            checkinTask = null;
        }

        checkinTask = new CheckinTask(checkInCriteria, venuesCriteria).execute();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps the task's callbacks from touching this destroyed fragment's
        // views. The load indicator the task started is stopped here as well.
        if(this.checkinTask != null) {
            this.checkinTask.cancel(true);
            this.checkinTask = null;
            getInnerActivity().stopLoadIndicator(AirportFoursquareCheckinFragment.class);
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       // Must be set before onConnect runs, because onConnect and the task both read the airport's
       // name and code.
       airport = getInnerActivity().getInitObject();

        shoutInput = (EditText) view.findViewById(R.id.fs_shout);
        final TextView signCounter = (TextView) view.findViewById(R.id.sign_counter);
        publicCheckBox = (CheckBox) view.findViewById(R.id.fs_public);

        // The counter starts at 140 and, on each change, shows 140 minus the current length. For
        // example, 25 typed characters show 115.
        signCounter.setText("140");
        shoutInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                signCounter.setText(140 - s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        checkinButton = (Button) view.findViewById(R.id.fs_checkin);
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only starts the credential check; the actual check-in begins in
                // onConnect.
                checkCredentialsForsquare();
            }
        });

        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info",
                "Enter to fragment",
                "Checkin", null);
    }

    /**
     * Looks up the venue and checks in off the main thread, then reports the outcome as toasts.
     * Its progress update is used only to signal that no airport venue was found.
     */
    public class CheckinTask extends AsyncTask<Void, Void, Checkin> {

        public CheckInCriteria checkinCriteria;
        public VenuesCriteria venuesCriteria;
        public String accessToken;

        public CheckinTask(CheckInCriteria checkinCriteria, VenuesCriteria venuesCriteria) {
            super();

            // The token is read once, when onConnect builds the task on the main thread, so
            // doInBackground uses that fixed value.
            accessToken = new FoursquareSession(getInnerActivity()).getAccessToken();
            this.checkinCriteria = checkinCriteria;
            this.venuesCriteria = venuesCriteria;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Started here and stopped in onPostExecute or onCancelled.
            getInnerActivity().startLoadIndicator(AirportFoursquareCheckinFragment.class);
        }

        @Override
        public Checkin doInBackground(Void... params) {
            Checkin checkin = null;
            try {
                // Lookup keyed by airport code. A hit skips the venue search and checks in
                // directly at the stored venue id.
                final NameValuePair nameValuePair = StorageHelper.getInstance().getCheckinTable().select(airport.code);
                if (nameValuePair != null) {
                    checkinCriteria.setVenueId(nameValuePair.getValue());
                    checkin = WebDataFoursquare.checkin(checkinCriteria, accessToken);
                } else {
                    final String url = WebDataFoursquare.createFoursquareAirportCheckinUrl(venuesCriteria, accessToken);
                    final ArrayList<VenueShort> venues = WebDataFoursquare.getVenues(url);
                    if (venues != null) {
                        // The first venue with any category named "Airport", ignoring case, wins.
                        // Its id is stored under the airport code so later check-ins take the
                        // stored path, and the check-in result is returned at once.
                        for (VenueShort venue : venues) {
                            for (Category category : venue.getCategories()) {
                                if (category.getName().equalsIgnoreCase("Airport")) {
                                    checkinCriteria.setVenueId(venue.getId());
                                    StorageHelper.getInstance().getCheckinTable().insert(new BasicNameValuePair(airport.code, venue.getId()));
                                    checkin = WebDataFoursquare.checkin(checkinCriteria, accessToken);
                                    return checkin;
                                }
                            }
                        }
                        // Reached only when venues came back but none has an Airport category. The
                        // progress update disables the button and tells the user, and checkin
                        // stays null, so onPostExecute also shows the failure toast. A null venue
                        // list skips this and shows only the failure toast.
                        publishProgress(new Void[0]);
                    }
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return checkin;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            // Runs on the main thread. The button stays disabled until onConnect enables it again.
            checkinButton.setEnabled(false);
            Toast.makeText(getInnerActivity(), R.string.foursquare_no_airport, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPostExecute(Checkin checkin) {
            super.onPostExecute(checkin);

            getInnerActivity().stopLoadIndicator(AirportFoursquareCheckinFragment.class);

            // There are three outcomes. Null means failure. A badge count other than zero gives a
            // custom toast listing the badges. Anything else gives the plain success toast.
            if (checkin == null) {
                Toast.makeText(getInnerActivity(), R.string.foursquare_checkin_failed, Toast.LENGTH_LONG).show();
            } else if (checkin.getBadges() != null && checkin.getBadges().getCount() != 0) {

                Toast toast = new Toast(getInnerActivity());
                LinearLayout layout = (LinearLayout) View.inflate(getInnerActivity(), R.layout.fragment_info_airport_foursquare_toast, null);

                ((TextView) layout.findViewById(R.id.txt_status)).setText(R.string.foursquare_checkin_successful);

                // Each badge adds a row with its name followed by a suffix string. When the badge
                // has an image, it is loaded into the row asynchronously from its URL.
                if (checkin.getBadges().getItems() != null) {
                    for (Items badge : checkin.getBadges().getItems()) {
                        View badgeView = View.inflate(getInnerActivity(), R.layout.fragment_info_airport_foursquare_badge, null);

                        if(badge.getImage() != null) {
                            ImageView img = (ImageView) badgeView.findViewById(R.id.img_badge);
                            ImageLoader.getInstance().displayImage(badge.getImage().getUrl(), img);
                        }
                        ((TextView) badgeView.findViewById(R.id.txt_badge)).setText(badge.getName() + " " + getString(R.string.foursquare_txt_badge));
                        layout.addView(badgeView);
                    }
                }
                toast.setView(layout);
                toast.show();
            } else {
                Toast.makeText(getInnerActivity(), R.string.foursquare_checkin_successful, Toast.LENGTH_LONG).show();
            }

            // Clears the fragment's reference so onDestroy finds no task left to cancel.
            checkinTask.cancel(true);
            checkinTask = null;
        }

        @Override
        public void onCancelled(Checkin checkin) {
            // A cancelled task skips onPostExecute, so the load indicator is stopped here instead.
            getInnerActivity().stopLoadIndicator(AirportFoursquareCheckinFragment.class);
        }
    }
}
