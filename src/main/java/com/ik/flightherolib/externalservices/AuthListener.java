/*
 * Callback an AuthDialog uses to report the result of a sign-in, either success or an
 * AuthException.
 */
package com.ik.flightherolib.externalservices;

public interface AuthListener {
	public void onConnect();
	public void onError(AuthException ex);
}
