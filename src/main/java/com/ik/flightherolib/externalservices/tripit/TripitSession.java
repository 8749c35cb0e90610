package com.ik.flightherolib.externalservices.tripit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Storing the social media token/key and secret key in SharedPrefererences
 */
@SuppressLint("CommitPrefEdits") 
public class TripitSession {
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	public static final String SHARED = "Tripit_Preferences";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TripitSession(final Context context) {
		//Set up the save file and the editor object which actually writes to the save file.
		prefs = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		// One editor is shared by every store and reset call. Each call commits synchronously.
		editor = prefs.edit();
	}

	/**
	 * Get the stored access token
	 * @return
	 */
	public String getAccessToken(){
		// If there's no key then return null
		return prefs.getString("TripItAccessToken", null);
	}
	
	/**
	 * Get the stored token secret
	 * @return
	 */
	public String getTokenSecret(){
		// If there's no key then return null
		return prefs.getString("TripItTokenSecret", null);
	}
	
	/**
	*Check if the tripit has been authorized
	*@return boolean authorized
	*/
	public boolean isAuthorized(){
		// Checks only for null, so empty strings still count as authorized, unlike isData.
		return (getAccessToken() != null && getTokenSecret() != null);
	}
	
	public boolean isData(){
		
		final String token = getAccessToken();
		final String secret = getTokenSecret();
		
		// TextUtils.isEmpty treats null and "" alike.
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret);
	}

	/**
	 * This method resets the stored keys
	 */
	public void resetAccessToken() {
		// Putting null removes the keys, so both getters return null afterwards.
		editor.putString("TripItAccessToken", null).putString("TripItTokenSecret", null).commit();
	}
	
	/**
	 * Stores the Access Token and Secret Key
	 * @param token
	 * @param secret
	 */
	public void storeAccessToken(String token, String secret){
		editor.putString("TripItAccessToken", token).putString("TripItTokenSecret", secret).commit();
	}
	
	/**
	 * Stores the Access Token
	 * @param token
	 */
	public void storeAccessToken(String token){
		// The stored secret is left unchanged.
		editor.putString("TripItAccessToken", token).commit();
	}
	

}
