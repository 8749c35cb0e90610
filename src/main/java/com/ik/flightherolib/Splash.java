/*
 * Launch screen that waits until the application reports it has started, the favourites porting
 * loader is done and the database is initialized, then opens MainActivity and finishes. On a
 * normal start it reads favourites from the old preferences file and ports them through a loader,
 * which clears old search preferences when done; it also runs the settings conversion. Once the
 * window gets focus, a handler re-checks readiness every DELAY_MILLIS, and an AdmobEvent on the
 * bus starts the main screen at once. start sets the skip flag, so later launches in the same
 * process go straight through, as do debuggable builds.
 */
package com.ik.flightherolib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.utils.AdmobEvent;
import com.ik.flightherolib.utils.FavoritePortingLoader;
import com.ik.flightherolib.utils.SettingsConverter;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SoundManager;
import com.squareup.otto.Subscribe;

public class Splash extends FragmentActivity implements LoaderManager.LoaderCallbacks<Void> {

    public static final int DELAY_MILLIS = 1000;

    public static final String OLD_PREF_FAV_LISTS = "fav_lists";
    public static final String OLD_PREF_FAV_AIRPORTS = "fav_airports";
    public static final String OLD_PREF_FAV_FLIGHTS = "fav_flights";

    public static final String TAG = Splash.class.getSimpleName();

    /**
     * Created on the main thread, so posted checks run there; onDestroy drops all of its pending
     * callbacks.
     */
    public Handler handler = new Handler();

    /**
     * Turns true only after the first readiness check fails; until then the back key is ignored.
     */
    public boolean waitingForData = false;

    /**
     * Guards startLoading, which runs on every focus change, so only one polling chain and one
     * intro sound are started.
     */
    public boolean startScheduled = false;

    public String favFlightsData;
    public String favAirportsData;

    public boolean loaderRunning = false;

    @Override
    public void onBackPressed() {
        if (!waitingForData) {
            return;
        }


        if (loaderRunning) {
            // Loader id 0 is the porting loader started by loadFavoritePrefs.
            getSupportLoaderManager().destroyLoader(0);
        }

        finish();
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Needed for admobFail to receive events; paired with unregister in onDestroy.
        BusProvider.register(this);

        if (FlightHero.isDebuggable()) {
            FlightHero.setSkipSplashStart(true);
        }

        // splash already passed (or skipped): start the main screen right away,
        // without the pre-load
        if (FlightHero.isSkipSplashStart()) {
            start();
        } else {
            loadFavoritePrefs();
            new SettingsConverter(this).convert();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
        BusProvider.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on both gaining and losing focus; the startScheduled flag makes extra calls do
        // nothing.
        startLoading();
    }

    /**
     * Plays the intro and schedules the wait for the app, the porting loader and the database,
     * then the main screen. Called by the launcher and on focus.
     */
    public void startLoading() {
        if (!FlightHero.isSkipSplashStart() && !startScheduled) {

            startScheduled = true;

            // The intro plays only when settings are available and the Startup Sound setting is
            // above zero.
            if (SettingsDataHelper.getSharedSettings() != null &&
                    SettingsDataHelper.getSharedSettings().getInt("Startup Sound", 0) > 0) {
                SoundManager.stopLast();
                SoundManager.playSound(R.raw.intro, 1.0F, 5, 0, false);
            }

            Runnable delayedStart = new Runnable() {
                @Override
                public void run() {
                    // Re-posts itself every second while any condition is unmet; the first miss
                    // also lets the back key quit.
                    if (!FlightHero.isAppStarted()
                            || isLoaderRunning(Splash.this) || !DBConnector.isInitialized()) {
                        waitingForData = true;
                        handler.postDelayed(this, DELAY_MILLIS);
                    } else {
                        start();
                    }
                }
            };

            // The first check runs after one second, so the splash stays up at least that long.
            handler.postDelayed(delayedStart, DELAY_MILLIS);
        }
    }

    @Subscribe
    public void admobFail(AdmobEvent event) {
        start();
    }

    public void start() {
        // Set before leaving, so a recreated Splash skips loading and starts straight away.
        FlightHero.setSkipSplashStart(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public final void loadFavoritePrefs() {
        try {
            SharedPreferences prefs = getSharedPreferences(OLD_PREF_FAV_LISTS,
                    MODE_PRIVATE);
            favFlightsData = prefs.getString(OLD_PREF_FAV_FLIGHTS, null);
            favAirportsData = prefs.getString(OLD_PREF_FAV_AIRPORTS, null);
            // The loader starts only when at least one old list is stored; otherwise loaderRunning
            // stays false and nothing blocks start.
            if (favFlightsData != null || favAirportsData != null) {
                getSupportLoaderManager().initLoader(0, null, this);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public final void clearSearchPrefs() {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    "search_res_lists", MODE_PRIVATE);
            SharedPreferences routePrefs = getSharedPreferences(
                    "search_res_lists_route", MODE_PRIVATE);
            SharedPreferences currentPrefs = getSharedPreferences(
                    "current", MODE_PRIVATE);
            // commit writes synchronously, so all three files are empty before onLoadFinished
            // clears loaderRunning.
            prefs.edit().clear().commit();
            routePrefs.edit().clear().commit();
            currentPrefs.edit().clear().commit();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        FavoritePortingLoader loader = new FavoritePortingLoader(this,
                favFlightsData, favAirportsData);
        // The flag is set before the porting runs. The loader starts no work by itself: forceLoad
        // runs the porting on its thread and delivers onLoadFinished, which clears the flag.
        loaderRunning = true;
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Old search results are cleared first, then the flag drops, which lets the next readiness
        // check proceed.
        clearSearchPrefs();
        loaderRunning = false;
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
        // A reset, such as one caused by destroyLoader, also counts as finished.
        loaderRunning = false;
    }

    private static boolean isLoaderRunning(Splash activity) {
        return activity.loaderRunning;
    }
}
