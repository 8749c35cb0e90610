/*
 * Base for airport tabs that use Foursquare. Before acting, checkCredentialsForsquare requires a
 * network connection and an authorized session. Without a connection it shows the offline notice.
 * Without authorization it opens the sign-in dialog, with this fragment handling its auth result
 * and cancel, and calls onBadCredentials. Auth errors are shown as toasts.
 */
package com.ik.flightherolib.information;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.AuthException;
import com.ik.flightherolib.externalservices.AuthListener;
import com.ik.flightherolib.externalservices.foursquare.FoursquareDialog;
import com.ik.flightherolib.externalservices.foursquare.FoursquareSession;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.webdata.WebData;

public abstract class AbstractFoursquareFragment extends BaseInformationFragment<AirportInformationActivity> implements AuthListener, DialogInterface.OnCancelListener {

	public static final int RADIUS = 1000;

	public abstract void onBadCredentials();

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Returns true only when online and already authorized. In the unauthorized case the dialog is
	 * still open when this returns false.
	 */
	public boolean checkCredentialsForsquare() {
		if (!WebData.isNetworkAvailable()) {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
			return false;
		} else if (!new FoursquareSession(getInnerActivity()).isAuthorized()) {
			FoursquareDialog foursquareDialog = new FoursquareDialog(getInnerActivity(), true, this);
			foursquareDialog.setAuthListener(this);
			foursquareDialog.show();
			onBadCredentials();
			return false;
		}
		return true;
	}

	/**
	 * Builds a Location from the airport's stored point; the "gps" provider name is only a label
	 * on the object.
	 */
	public Location getAirportLocation() {
		Location mAirportLocation = new Location("gps");
		mAirportLocation.setLongitude(getInnerActivity().getInitObject().point.longitude);
		mAirportLocation.setLatitude(getInnerActivity().getInitObject().point.latitude);
		return mAirportLocation;
	}

	@Override
	public void onError(AuthException e) {
		Toast.makeText(FlightHero.getInstance(), e.getMessage(getInnerActivity()), Toast.LENGTH_LONG).show();
	}
}
