/*
 * Base class for airport info fragments that need a Foursquare login. checkCredentialsForsquare
 * gates that work. With no network it shows a toast and backs out of the activity. With no
 * authorized session it opens the login dialog, with this fragment as auth and cancel listener,
 * and then calls the subclass's onBadCredentials. A cancelled dialog or an auth error also ends in
 * a back press. getAirportLocation turns the airport's stored point into a Location.
 */
package com.ik.flightherolib.info.airports;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.AuthException;
import com.ik.flightherolib.externalservices.AuthListener;
import com.ik.flightherolib.externalservices.foursquare.FoursquareDialog;
import com.ik.flightherolib.externalservices.foursquare.FoursquareSession;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.webdata.WebData;

public abstract class AbstractFoursquareFragment extends BaseInfoFragment<AirportInfoActivity> implements AuthListener,
        DialogInterface.OnCancelListener{

    /**
     * Returns true only when the network is up and the session is already authorized. On false the
     * caller should stop, since the activity is either being left or a login dialog is showing.
     */
    public boolean  checkCredentialsForsquare() {
        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            getInnerActivity().onBackPressed();
            return false;
        }

        FoursquareSession session = new FoursquareSession(getInnerActivity());

        if (!session.isAuthorized()) {
            FoursquareDialog dialog = new FoursquareDialog(getInnerActivity(), true, this);
            dialog.setAuthListener(this);
            dialog.show();
            // Runs right after show() returns, while the dialog is still open, not after the user
            // finishes logging in.
            onBadCredentials();
           return false;
        }
        return true;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        getInnerActivity().onBackPressed();
    }

    public abstract void onBadCredentials();

    @Override
    public void onError(AuthException authException) {
        Toast.makeText(FlightHero.getInstance(), authException.getMessage(getInnerActivity()), Toast.LENGTH_LONG).show();
        getInnerActivity().onBackPressed();
    }

    public Location getAirportLocation() {
        // The "gps" provider string is only a label; only latitude and longitude are filled, taken
        // from the airport's point.
        Location location = new Location("gps");
        location.setLongitude(getInnerActivity().getInitObject().point.longitude);
        location.setLatitude(getInnerActivity().getInitObject().point.latitude);
        return location;
    }
}
