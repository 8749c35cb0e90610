package com.ik.flightherofree;

import android.os.Bundle;

import com.ik.flightherolib.Splash;
import com.ik.flightherolib.utils.AdmobEvent;
import com.squareup.otto.Subscribe;

/**
 * Free-edition entry point; shows the splash layout, then starts loading.
 */
public class Launcher extends Splash {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        startLoading();
    }

    // Otto looks for @Subscribe on the registered class only, so Splash's handler is joined here.
    @Override
    @Subscribe
    public void admobFail(AdmobEvent event) {
        super.admobFail(event);
    }
}
