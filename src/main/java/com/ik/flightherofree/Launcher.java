package com.ik.flightherofree;

import android.os.Bundle;

import com.ik.flightherolib.Splash;

/**
 * Free-edition entry point; shows the splash layout, then starts loading.
 */
public class Launcher extends Splash {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        startLoading();
    }
}
