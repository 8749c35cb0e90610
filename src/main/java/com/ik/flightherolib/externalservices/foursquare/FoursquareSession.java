/*
 * Wraps a private SharedPreferences file holding the Foursquare access token and username. One
 * Editor is created per session object, and every write method commits it synchronously.
 */
package com.ik.flightherolib.externalservices.foursquare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lint warning is suppressed because the editor is kept as a field and committed later, inside
 * each write method.
 */
@SuppressLint("CommitPrefEdits")
public class FoursquareSession {

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	public FoursquareSession(Context context) {
		preferences = context.getSharedPreferences("Foursquare_Preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public String getAccessToken() {
		return preferences.getString("access_token", null);
	}

	public String getUsername() {
		return preferences.getString("username", null);
	}

	public boolean isAuthorized() {
		// Authorization depends only on a stored token, and the username may still be null.
		return getAccessToken() != null;
	}

	public void resetAccessToken() {
		// Putting null removes the key, so both getters then return null and isAuthorized becomes
		// false.
		editor.putString("access_token", null);
		editor.putString("username", null);
		editor.commit();
	}

	public void storeAccessToken(String access_token, String username) {
		editor.putString("access_token", access_token);
		editor.putString("username", username);
		editor.commit();
	}

	public void storeAccessToken(String access_token) {
		editor.putString("access_token", access_token);
		editor.commit();
	}
}
