/*
 * A Foursquare sign-in failure whose State chooses its message. The two factories set NO_NET or
 * UNDEFINED, and getMessage maps NO_NET to the offline string and any other state to the generic
 * Foursquare error.
 */
package com.ik.flightherolib.externalservices.foursquare;

import android.content.Context;

import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.AuthException;

public class FoursquareException extends AuthException {
	public static final long serialVersionUID = -2096409584903073871L;
	public enum State {NO_NET, UNDEFINED}
	/**
	 * Defaults to UNDEFINED, so an instance built without a factory still gets the generic
	 * message.
	 */
	public State state = State.UNDEFINED;
	
	public static FoursquareException newNoNetEx(){
		FoursquareException ex = new FoursquareException();
		ex.state = State.NO_NET;
		return ex;
	}

	public static FoursquareException newUndefinedEx(){
		FoursquareException ex = new FoursquareException();
		ex.state = State.UNDEFINED;
		return ex;
	}

	@Override
	public String getMessage(Context context){
		switch (state) {
		case NO_NET:
			return context.getString(R.string.inet_off);
		default:
			return context.getString(R.string.err_foursquare);
		}
	}
}
