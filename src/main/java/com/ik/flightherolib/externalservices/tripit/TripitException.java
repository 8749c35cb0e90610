/*
 * Auth error for the TripIt flow whose state picks the localised message; one factory method
 * exists per state.
 */
package com.ik.flightherolib.externalservices.tripit;

import android.content.Context;

import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.AuthException;

public class TripitException extends AuthException {

	public static final long serialVersionUID = 1572541156490278685L;

	public enum State {
		NO_NET,
		REQUEST_TOKEN,
		UNDEFINED
	}; 
	
	/**
	 * Starts as UNDEFINED, which is also the state newUndefinedEx leaves it in.
	 */
	public State state = State.UNDEFINED;
	
	public static TripitException newNoNetEx (){
		TripitException ex = new TripitException();
		ex.state = State.NO_NET;
		
		return ex;
	}
	
	public static TripitException newRequestTokenEx (){
		TripitException ex = new TripitException();
		ex.state = State.REQUEST_TOKEN;
		
		return ex;
	}
	
	public static TripitException newUndefinedEx (){
		TripitException ex = new TripitException();
		ex.state = State.UNDEFINED;
		
		return ex;
	}
	
	@Override
	public String getMessage(final Context context) {
		
		// Each state maps to a string resource; UNDEFINED and any other state fall to the default
		// err_foursquare string.
		switch (state) {
		case NO_NET:{
        	return context.getString(R.string.inet_off);
		}
		case REQUEST_TOKEN:{
        	return context.getString(R.string.error_tripit_request_token);
		}
		default:{
        	return context.getString(R.string.err_foursquare);
		}
		}
	}

}
