/*
 * Bus event carrying whether the user is authorized and which screen triggered the check, given as
 * MAIN or one of the FROM_ constants. The one-argument constructor fills in MAIN, which is 0.
 */
package com.ik.flightherolib.bus;

public class AuthorizationEvent {

    // from who
    public static final int MAIN = 0;
    public static final int FROM_TRIPS = 1;
    public static final int FROM_LEFT_DRAWER = 2;
    public static final int FROM_SETTINGS = 3;
    public static final int FROM_COMMENTS = 4;
    public static final int FROM_WELCOME = 5;

    public int whoCall = 0;
    public boolean isAuthorized = false;

    public AuthorizationEvent(boolean isAuth, int whoCall) {
        isAuthorized = isAuth;
        this.whoCall = whoCall;
    }

    public AuthorizationEvent(boolean isAuth) {
        isAuthorized = isAuth;
        whoCall = MAIN;
    }

}
