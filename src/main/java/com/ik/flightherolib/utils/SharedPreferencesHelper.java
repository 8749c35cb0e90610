/*
 * Wraps a separate private preferences file, flighthero.appdata, which is opened lazily from the
 * application instance and cached, with typed getters that supply fixed defaults.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ik.flightherolib.FlightHero;

public class SharedPreferencesHelper {

	public static final String APP_STARTED_COUNT = "app_started_count";

	public static SharedPreferences cachedPreferences;

	public static SharedPreferences getPreferences() {
        // The first call needs FlightHero.getInstance() to return the application; later calls
        // reuse the cached object.
        if (cachedPreferences == null) {
            cachedPreferences = FlightHero.getInstance().getSharedPreferences("flighthero.appdata", Context.MODE_PRIVATE);
        }
        return cachedPreferences;
    }

    public static SharedPreferences.Editor edit() {
    	return getPreferences().edit();
    }

	/**
	 * A missing key reads as false here, as -1 in the one-argument getInt and getLong, and as an
	 * empty string in getString.
	 */
	public static boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

    public static float getFloat(String key, int defaultValue) {
		return getPreferences().getFloat(key, defaultValue);
	}
    
    public static int getInt(String key) {
		return getInt(key, -1);
	}
    
    public static long getLong(String key) {
		return getLong(key, -1);
	}
    
    public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

    public static int getInt(String key, int defaultValue) {
    	return getPreferences().getInt(key, defaultValue);
    }
    
    public static long getLong(String key, int defaultValue) {
    	return getPreferences().getLong(key, defaultValue);
    }
   
}
