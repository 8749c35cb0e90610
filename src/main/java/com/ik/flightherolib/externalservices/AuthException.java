/*
 * Base checked exception for sign-in failures, whose subclasses turn their own state into a
 * user-facing message.
 */
package com.ik.flightherolib.externalservices;

import android.content.Context;

public abstract class AuthException extends Exception{
	public static final long serialVersionUID = -7701750834092199895L;
	
	abstract public String getMessage(Context context);
}
