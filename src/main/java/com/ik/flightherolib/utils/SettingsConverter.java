/*
 * Moves integer settings out of the private "settings" preferences into SettingsDataHelper, once
 * per install. convert() runs a fixed series of per-key ports, each wrapped so that a failure is
 * logged and the rest still run. The port helpers copy a value only when it differs from both the
 * given default and -1. A "settings_are_ported" flag is written in a finally block, so later calls
 * return at once.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ik.flightherolib.VersionDependency;

public class SettingsConverter {

	public static final String TAG = "SettingsConverter";

	public SharedPreferences preferences;
	public Context context;

	public SettingsConverter(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * When both keys match, the value is read back from SettingsDataHelper instead of preferences.
	 * For example, with a default of 28, a stored 28 is skipped but 5 is saved under newKey.
	 * Exceptions are logged and swallowed.
	 */
	public final void portSettingData(String oldKey, String newKey, int defaultValue) {
		int value;
		try {
			if (oldKey.equals(newKey)) {
				value = SettingsDataHelper.getData(newKey);
			} else {
				value = preferences.getInt(oldKey, defaultValue);
			}
			if (value != defaultValue && value != -1) {
				SettingsDataHelper.saveSettingsData(newKey, value);
			}
		} catch (Exception e) {
			L.logE(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Follows the same rule as portSettingData, but uses the user-level getUserData and
	 * saveUserSettingsData.
	 */
	public final void portUserSettingData(String oldKey, String newKey, int defaultValue) {
		int value;
		try {
			if (oldKey.equals(newKey)) {
				value = SettingsDataHelper.getUserData(newKey);
			} else {
				value = preferences.getInt(oldKey, defaultValue);
			}
			if (value != defaultValue && value != -1) {
				SettingsDataHelper.saveUserSettingsData(newKey, value);
			}
		} catch (Exception e) {
			L.logE(TAG, e.getMessage(), e);
		}
	}

	public void convert() {
		// The flag is set in finally even after a partial failure, so the run is never repeated.
		if (preferences.getBoolean("settings_are_ported", false)) return;

		try {
			try {
				// Any stored Theme other than -1 is reset to 0.
				if(SettingsDataHelper.getData("Theme") != -1){

					SettingsDataHelper.saveSettingsData("Theme", 0);
				}
			} catch (Exception e) {
				L.logE(TAG, e.getMessage(), e);
			}
			try {
				// The value under the key spelled "Visiblity" is moved to "Distance".
				int visibility = preferences.getInt("Visiblity", -1);
				if(visibility != -1){
					SettingsDataHelper.saveSettingsData("Distance", visibility);
				}
			} catch (Exception e) {
				L.logE(TAG, e.getMessage(), e);
			}
			portSetting("Notification", 28);

			// The default is 44 for FREE and FREE_360, and 60 otherwise.
			portSetting("Network Configuration", (VersionDependency.getInstance() == VersionDependency.FREE || VersionDependency.getInstance() == VersionDependency.FREE_360) ? 44 
					: 60);
			portSetting("Sound Configuration", 28);
			portSetting("Show friends", 1);
			portSetting("Show statistics", 1);
			portSetting("Push Notification", (VersionDependency.getInstance() == VersionDependency.FREE || VersionDependency.getInstance() == VersionDependency.FREE_360) ? 2 
					: 60);
			portUserSetting("User Push Notification", 60);
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences("calendar", Context.MODE_PRIVATE);
				String cid = sharedPreferences.getString("c_id", null);
				// A stored calendar id turns synchronisation on and is copied to the shared
				// settings.
				if (cid != null) {
					SettingsDataHelper.saveSettingsData("Calendar Synchronisation", 1);
					SettingsDataHelper.getSharedSettings().edit().putString("Calendar", cid).commit();
				}
			} catch (Exception e) {
				L.logE(TAG, e.getMessage(), e);
			}
			try {
				portSettingData("PreferenceTripIt", "TripitPreference", 0);
			} catch(Exception e){
				L.logE(TAG, e.getMessage(), e);
			}
		} catch (Exception e) {
			L.logE(TAG, e.getMessage(), e);
		} finally {
			try {
				preferences.edit().putBoolean("settings_are_ported", true).commit();
			} catch (Exception e) {
				L.logE(TAG, e.getMessage(), e);
			}
		}
	}

	public final void portSetting(String key, int defaultValue) {
		portSettingData(key, key, defaultValue);
	}

	public final void portUserSetting(String key, int defaultValue) {
		portUserSettingData(key, key, defaultValue);
	}
}
