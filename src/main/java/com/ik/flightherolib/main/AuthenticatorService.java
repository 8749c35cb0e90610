/*
 * On each bind, builds a new AppAuthenticator for the application context and the Splash class,
 * then returns that authenticator's binder.
 */
package com.ik.flightherolib.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.apihelper.auth.AppAuthenticator;
import com.ik.flightherolib.Splash;

public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AppAuthenticator authenticator = new AppAuthenticator(getApplicationContext(), Splash.class);
        return authenticator.getIBinder();
    }

}
