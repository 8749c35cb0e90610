/*
 * Keeps the app's integer settings in one private SharedPreferences file named settings, and
 * mirrors registered keys in two in-memory Hashtables of Setting objects: one for app settings and
 * one for user settings. Startup may run preinitData and then runs initData. initData registers
 * the defaults, writes them on the first ever launch (taking language and unit defaults from the
 * device locale) and loads every value into the maps. Getters read the maps first and fall back to
 * storage, while savers commit to storage and then update the matching map entry. Booking search
 * parameters are cached separately in BookingSettings, and the app-settings map can be exported to
 * JSON and restored from it.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.info.BaseBookingFragment;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.io.IOException;
import java.util.Hashtable;

public final class SettingsDataHelper {

	public static final String LUMINATI_SDK = "luminati_sdk";

	public static final String CONSENT = "consent";
	/**
	 * Persists the last booking search parameters in the same settings file and caches them in
	 * lastParams.
	 */
	public static class BookingSettings {

		public static final String IATA = "booking_iata";
		public static final String CHECKIN = "booking_checkin";
		public static final String CHECKOUT = "booking_checkout";
		public static final String RADIUS = "booking_radius";
		public static final String STARS = "booking_stars";
		public static final String SORTBY = "booking_sortby";
		public static final String CURRENCY = "booking_currency";

		/**
		 * Loads lazily. The first call that finds a stored IATA code builds SearchParams from the
		 * stored fields, using -1 for any missing int, and caches the result. While no code is
		 * stored it returns null and caches nothing, so later calls read storage again. initData
		 * must already have set the preferences.
		 */
		public static BaseBookingFragment.SearchParams getLastParams () {
			if (lastParams==null) {
				String iata = getPreferences().getString(IATA, "");
				if (TextUtils.isEmpty(iata)) {
					return null;
				}
				lastParams = new BaseBookingFragment.SearchParams(iata);
				lastParams.setCheckin(getPreferences().getString(CHECKIN, ""));
				lastParams.setCheckout(getPreferences().getString(CHECKOUT, ""));
				lastParams.radius = getPreferences().getInt(RADIUS, -1);
				lastParams.stars = getPreferences().getInt(STARS, -1);
				lastParams.sortby = getPreferences().getInt(SORTBY, -1);
				lastParams.currency = getPreferences().getInt(CURRENCY, -1);
			}
			return lastParams;
		}

		/**
		 * Replaces the cache and writes every field in one synchronous commit, so the next
		 * getLastParams returns this object without touching storage.
		 */
		public static void setLastParams(BaseBookingFragment.SearchParams lastParams) {
			BookingSettings.lastParams = lastParams;
			SettingsDataHelper.getPreferences().edit()
			.putString(IATA, lastParams.iata)
			.putString(CHECKIN, lastParams.getCheckin())
			.putString(CHECKOUT, lastParams.getCheckout())
			.putInt(RADIUS, lastParams.radius)
			.putInt(STARS, lastParams.stars)
			.putInt(SORTBY, lastParams.sortby)
			.putInt(CURRENCY, lastParams.currency).commit();
		}

		/**
		 * Shared cache for the two methods above; setting it to null makes the next getLastParams
		 * reload from storage.
		 */
		public static BaseBookingFragment.SearchParams lastParams;
	}

	public static final int DEFAULT_ACTIVITY = 1;
	public static final int DEFAULT_PRECIP = 0;
	public static final int DEFAULT_ALTITUDE = 0;
    public static final int DEFAULT_DISPLAYING_CONFIGURATION = 2;
    public static final int DEFAULT_FRIENDS = 1;
	public static final int DEFAULT_TP = 2;
	public static final int DEFAULT_SC = 2;
	public static final int DEFAULT_NC = 2;
	public static final int DEFAULT_GCM_FREE = 2;
	public static final int DEFAULT_GCM_PRO = 60;
	public static final int DEFAULT_NETWORK_PRO = 60;
	public static final int DEFAULT_NETWORK_FREE = 44;
    public static final int DEFAULT_REFRESH = 1;
	public static final int DEFAULT_STATISTICS = 1;
    public static final int DEFAULT_PHOTOS = 1;
	public static final int DEFAULT_GET_DATA = 0;
    public static final int DEFAULT_THEME = 0;
	public static final int DEFAULT_CALENDAR_SYNCHRONISATION = 0;
	public static final int DEFAULT_DELETE_FROM_CALENDAR = 0;
    public static final int DEFAULT_NOTIFICATION = 28;
    public static final int DEFAULT_SOUND = 28;
	public static final int DEFAULT_VERT_VEL = 0;
	public static final int DEFAULT_LANGUAGE = 0;
	public static final int DEFAULT_TRIPIT_PREF = 0;
	public static final int DEFAULT_TRIPIT_SYNCHRONISATION = 0;
	public static final int DEFAULT_PUSH = 2;
    public static final int DEFAULT_SPEED = 0;
	public static final int DEFAULT_DISTANCE = 0;
	public static final int DEFAULT_PRESSURE = 0;
    public static final int DEFAULT_TEMPERATURE = 0;
	public static final int DEFAULT_UNITS = 3;
	public static final int DEFAULT_USER_PUSH = 2;

	public static final String FACEBOOK = "Facebook";
    public static final String DISPLAYING_DATA = "Displaying Data";
    public static final String DD_ANIMATION = "Displaying Data animation";
    public static final String DD_CODESHARES = "Displaying Data codeshares";
	public static final String DD_DELETE_OLD_FLIGHTS = "Displaying Data delete old flights";
    public static final String GET_DATA = "Get Data";
    public static final String LANGUAGE = "Language";
    public static final String PRECIP = "Precip";
    public static final String ALTITUDE = "Altitude";
    public static final String PRESSURE = "Pressure";
    public static final String DISTANCE = "Distance";
    public static final String DELETE_FROM_CALENDAR = "Delete from calendar";
    public static final String SPEED = "Speed";
    public static final String CALENDAR = "Calendar";
    public static final String CALENDAR_SYNCHRONISATION = "Calendar Synchronisation";
    public static final String NETWORK_CONFIGURATION = "Network Configuration";
    public static final String NC_UPDATE = "Update favorites auto";
    public static final String NC_PRELOAD = "Preload additional content";
    public static final String NC_DEFAULT = "Network Configuration default";
    public static final String NC_MAX = "Max data usage";
    public static final String TEMPERATURE = "Temperature";
    public static final String NOTIFICATION = "Notification";
    public static final String REFRESH = "Refresh";
    public static final String SHOW_STATISTICS = "Show statistics";
    public static final String SHOW_PHOTOS = "Show photos";
    public static final String SHOW_FRIENDS = "Show friends";
    public static final String SHOW_ACTIVITY = "Show activity";
    public static final String TWITTER = "Twitter";
    public static final String THEME = "Theme";
	public static final String USER_LANGUAGE = "User Language";
	public static final String PUSH_NOTIFICATION = "Push Notification";
	public static final String VERT_VEL = "Vert_vel";
    public static final String SC_DEFAULT = "Sound Configuration default";
    public static final String SC_STARTUP = "Startup Sound";
	public static final String PH_DEFAULT = "Push Notification default";
	public static final String PH_STATUS = "Push Notification status changed";
	public static final String PH_TERM = "Push Notification terminal or gate changed";
	public static final String PH_TIME = "Push Notification time changed";
	public static final String PH_MESSAGE = "Push Notification message";
	public static final String PH_FRIEND = "Push Notification friends";
	public static final String PH_REVIEW = "Push Notification review";
    public static final String SC_SERVICE = "Service Sounds";
    public static final String SOUND_CONFIGURATION = "Sound Configuration";
	public static final String TP_DEFAULT = "TripitPreference default";
	public static final String TP_SYNC = "Synchronize completed flights";
	public static final String TP_AUTO = "Automatically delete flights once completed both from Favorites and TripIt";
	public static final String TP_DELETE = "Flights deleted from Favorites get both flight and associated trip deleted in TripIt";
	public static final String TP_SHARED = "Sync shared trips";
	public static final String TIPS = "tips";
	public static final String TRIPIT_PREFERENCE = "TripitPreference";
	public static final String TRIPIT_SYNCHRONISATION = "TripitSynchronisation";
	
	public static final String UNITS = "units";
	public static final String USER_PH_DEFAULT = "User Push Notification default";
	public static final String USER_PH_CHAT = "User Push Notification chat changed";
	public static final String USER_PH_COMMENTS = "User Push Notification comments changed";;
	public static final String USER_PH_INVITE = "User Push Notification invite changed";
    public static final String USER_PUSH_NOTIFICATION = "User Push Notification";

    public static final String SDK_FACTUAL = "SDK_FACTUAL";
	public static final String SDK_PLACED = "SDK_PLACED";
	public static final String SDK_ELEPHANT_DATA = "SDK_ELEPHANT_DATA";
	public static final String SDK_CUEBIQ = "SDK_CUEBIQ";

    /**
     * Null until initData assigns it; the getters and savers here read through it, so they must
     * not run before initData.
     */
    public static SharedPreferences sharedSettings;

    public static SharedPreferences getPreferences() {
        return sharedSettings;
    }

    public static SharedPreferences getSharedSettings() {
        return sharedSettings;
    }

	public static final String SETTINGS = "settings";
    /**
     * Cache of registered app settings keyed by preference key, read by getData and isMultiData
     * before storage. initDefaults rebuilds it and fromJson replaces it whole.
     */
    public static Hashtable<String, Setting> settingsMap = new Hashtable<>();
	/**
	 * Cache of user settings read by getUserData; unregistered keys report -1 there instead of
	 * falling back to storage.
	 */
	public static Hashtable<String, Setting> userSettingsMap = new Hashtable<>();

    /**
     * Maps a zero-based option index to its bit in a multi-choice value as 2^(i+1): index 0 gives
     * 2 and index 3 gives 16, so bit 1 is never produced.
     */
    public static int getIndexForMultiDataFromSimpleIndex(int i) {
        return (int) Math.pow(2, i+1);
    }

    /**
     * Makes the network configuration value available before initData by reading it straight from
     * the context's settings file, since sharedSettings may still be null. One Setting instance
     * goes into both maps under different keys until initDefaults clears them. Calling this after
     * initData throws IllegalAccessError.
     */
    public static void preinitData(Context context) {
		if (initialized)
			throw new IllegalAccessError("Must be called before initData");
        settingsMap.clear();
		userSettingsMap.clear();
		Setting networkSets = new Setting(NETWORK_CONFIGURATION, DEFAULT_NETWORK_FREE);
		networkSets.value = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getInt(networkSets.key, DEFAULT_NETWORK_FREE);
		settingsMap.put(NETWORK_CONFIGURATION, networkSets);
		userSettingsMap.put(USER_PUSH_NOTIFICATION, networkSets);
	}

	/**
	 * Set by initData and never reset in this class, so preinitData works only before the first
	 * initData.
	 */
	public static boolean initialized = false;

    /**
     * The flag is set first so preinitData refuses afterwards. Defaults must be registered before
     * saveDefaultSettings walks the maps. Each value is then reloaded from storage, with the
     * registered default where a key is absent (consent and user settings still get -1).
     */
    public static void initData(Context context) {
		initialized = true;
        initDefaults();
        // Must be assigned before isFirstStart and saveDefaultSettings, which read through
        // getSharedSettings.
        sharedSettings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// isFirstStart also clears its stored flag, so defaults are written on the first launch
		// only.
		if (isFirstStart()) {
            saveDefaultSettings(context);
		}

        // Stored values override defaults. CONSENT alone stays -1 when absent, which
        // isConsentEnable treats as off.
        for(Setting setting: settingsMap.values())
        	setting.value = getSharedSettings().getInt(setting.key, setting.key.equals(CONSENT) ? -1 : setting.defaultValue);

		// User settings get -1 when absent rather than their defaults, so the chat, comment and
		// invite checks then report off.
		for (Setting setting: userSettingsMap.values())
			setting.value = getSharedSettings().getInt(setting.key, -1);

    }

    /**
     * Registered keys come from the cache; any other key is read from storage, with -1 when
     * missing.
     */
    public static int getData(String key) {
    	if (settingsMap.get(key)!=null)
    		return settingsMap.get(key).value;
        return getSharedSettings().getInt(key, -1);
    }

    /**
     * Consults only the cache, so an unregistered key returns -1 even if saveUserSettingsData
     * stored a value under it.
     */
    public static int getUserData(String key) {
    	if (userSettingsMap.get(key)!=null)
    		return userSettingsMap.get(key).value;
        return -1;
    }

    /**
     * commit writes synchronously before the cache is updated. An unregistered key is still
     * persisted, and getData then sees it through its storage fallback.
     */
    public static void saveSettingsData(String key, int value) {
        getSharedSettings().edit().putInt(key, value).commit();
        if (settingsMap.get(key)!=null)
        	settingsMap.get(key).value = value;
    }

	/**
	 * Uses the same settings file as saveSettingsData, so a key present in both maps has one
	 * stored value; only the user cache is updated here.
	 */
	public static void saveUserSettingsData(String key, int value) {
		getSharedSettings().edit().putInt(key, value).commit();
		if (userSettingsMap.get(key)!=null)
			userSettingsMap.get(key).value = value;
	}

	/**
	 * Writes disabled_ads only when the flag changes, as 1 for true and 0 for false, so repeated
	 * calls with the same argument cause no commit.
	 */
	public static void savePurchase(boolean quicktrip) {
		if (isAdsDisabled()!=quicktrip) {
			saveSettingsData("disabled_ads", quicktrip?1:0);
		}
	}

    /**
     * Reads isFirstEverStart (true when absent) and, when true, stores false at once. Only the
     * first call per install returns true, so a second call in the same launch already returns
     * false.
     */
    public static boolean isFirstStart() {
		boolean isFirstStart = getSharedSettings().getBoolean("isFirstEverStart", true);
		if (isFirstStart)
			getSharedSettings().edit().putBoolean("isFirstEverStart", false).commit();
		return isFirstStart;
	}

	/**
	 * Queues every write on one editor and commits them at the end. With no stored LANGUAGE it
	 * configures from the device: the language index comes from the locale and the unit defaults
	 * from getRegionCode. Otherwise it only fills keys whose stored value is -1 or absent, keeping
	 * existing choices.
	 */
	public static void saveDefaultSettings(Context c) {
		SharedPreferences.Editor edit = getSharedSettings().edit();
		// -1 serves as the absent marker here; a stored language index means settings were written
		// earlier.
		boolean doSmartConfig = getSharedSettings().getInt(LANGUAGE, -1)==-1;
		if (doSmartConfig) {
			int language = LocaleController.getLocaleIndex(c.getResources().getConfiguration().locale.getLanguage());
			edit.putInt(LANGUAGE, language);
			int regionCode = getRegionCode(c);
			for(Setting setting: settingsMap.values()) {
				// LANGUAGE was already put above with the locale index, so the loop skips it
				// rather than overwrite it with the registered default.
				if (setting.key.equals(LANGUAGE))
					;
				else {
					// Each unit setting takes the region code as its default when the country is
					// known: a US locale gives 0, a FR locale gives 1, and an empty country keeps
					// the registered default. The Setting's defaultValue is changed in memory as
					// well.
					if ((setting.key.equals(TEMPERATURE) || setting.key.equals(SPEED) ||
							setting.key.equals(DISTANCE) || setting.key.equals(ALTITUDE) ||
							setting.key.equals(PRESSURE) || setting.key.equals(PRECIP) || setting.key.equals(VERT_VEL)) && regionCode>=0) {
						setting.defaultValue = regionCode;
					}
					edit.putInt(setting.key, setting.defaultValue);
				}
			}
			// USER_LANGUAGE mirrors the detected language index; every other user setting gets its
			// registered default.
			for (Setting setting: userSettingsMap.values()) {
				if (setting.key.equals(USER_LANGUAGE))
					edit.putInt(USER_LANGUAGE, language);
				else 
					edit.putInt(setting.key, setting.defaultValue);
			}
		}
		else {
			// Only keys reading -1 are filled, so a value already stored is kept even when its
			// default differs.
			for(Setting setting: settingsMap.values()) {
				if (getSharedSettings().getInt(setting.key, -1)==-1)
					edit.putInt(setting.key, setting.defaultValue);
			}
			for(Setting setting: userSettingsMap.values()) {
				if (getSharedSettings().getInt(setting.key, -1)==-1)
					edit.putInt(setting.key, setting.defaultValue);
			}
		}
		// One synchronous commit covers all the puts, and nothing reaches storage if an exception
		// occurs before it.
		edit.commit();
	}	
	
	/**
	 * Returns 0 for US, GB and LR, 1 for any other non-empty country code, and -1 when the locale
	 * has no country. API levels up to N read the single configuration locale; later levels take
	 * the first entry of the locale list.
	 */
	public static int getRegionCode(Context c) {
		String country = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
			country = c.getResources().getConfiguration().locale.getCountry();
		else
			country = c.getResources().getConfiguration().getLocales().get(0).getCountry();

		int pref;
		if (!TextUtils.isEmpty(country)) {
			if (country.equals("US") || country.equals("GB") || country.equals("LR")) {
				pref = 0;
			} else {
				pref = 1;
			}
		} else {
			pref = -1;
		}
		return pref;
	}

	/**
	 * Clears both maps, dropping anything preinitData added, and registers each key with its
	 * default. FREE and FREE_360 builds get network 44 and push 2; other builds get 60 for both.
	 */
	public static void initDefaults() {
		boolean free = VersionDependency.getInstance() == VersionDependency.FREE
				|| VersionDependency.getInstance() == VersionDependency.FREE_360;
		settingsMap.clear();
		userSettingsMap.clear();

		settingsMap.put(LANGUAGE, new Setting(LANGUAGE, DEFAULT_LANGUAGE));
		settingsMap.put(REFRESH, new Setting(REFRESH, DEFAULT_REFRESH));
        settingsMap.put(THEME, new Setting(THEME, DEFAULT_THEME));
        settingsMap.put(NOTIFICATION, new Setting(NOTIFICATION, DEFAULT_NOTIFICATION));
        settingsMap.put(NETWORK_CONFIGURATION, new Setting(NETWORK_CONFIGURATION, free ? DEFAULT_NETWORK_FREE : DEFAULT_NETWORK_PRO));
		settingsMap.put(SOUND_CONFIGURATION, new Setting(SOUND_CONFIGURATION, DEFAULT_SOUND));
		settingsMap.put(PUSH_NOTIFICATION, new Setting(PUSH_NOTIFICATION, free ? DEFAULT_GCM_FREE : DEFAULT_GCM_PRO));
		settingsMap.put(UNITS, new Setting(UNITS, DEFAULT_UNITS));
		settingsMap.put(TEMPERATURE, new Setting(TEMPERATURE, DEFAULT_TEMPERATURE)); 
		settingsMap.put(SPEED, new Setting(SPEED, DEFAULT_SPEED));
		settingsMap.put(DISTANCE, new Setting(DISTANCE, DEFAULT_DISTANCE));
		settingsMap.put(ALTITUDE, new Setting(ALTITUDE, DEFAULT_ALTITUDE));
		settingsMap.put(PRESSURE, new Setting(PRESSURE, DEFAULT_PRESSURE));
		settingsMap.put(PRECIP, new Setting(PRECIP, DEFAULT_ALTITUDE));
		settingsMap.put(VERT_VEL, new Setting(VERT_VEL, DEFAULT_VERT_VEL));
		settingsMap.put(TRIPIT_SYNCHRONISATION, new Setting(TRIPIT_SYNCHRONISATION, DEFAULT_TRIPIT_SYNCHRONISATION));
		settingsMap.put(TRIPIT_PREFERENCE, new Setting(TRIPIT_PREFERENCE, DEFAULT_TRIPIT_PREF));
		settingsMap.put(GET_DATA, new Setting(GET_DATA, DEFAULT_GET_DATA));
		settingsMap.put(CALENDAR_SYNCHRONISATION, new Setting(CALENDAR_SYNCHRONISATION, DEFAULT_CALENDAR_SYNCHRONISATION));
		settingsMap.put(DELETE_FROM_CALENDAR, new Setting(DELETE_FROM_CALENDAR, DEFAULT_DELETE_FROM_CALENDAR));
		// A default of -1 matches the absent marker, so these read as unset through getData until
		// something saves them.
		settingsMap.put(FACEBOOK, new Setting(FACEBOOK, -1));
		settingsMap.put(TWITTER, new Setting(TWITTER, -1));

		settingsMap.put(DISPLAYING_DATA, new Setting(DISPLAYING_DATA, DEFAULT_DISPLAYING_CONFIGURATION));
		settingsMap.put(TIPS, new Setting(TIPS, 1));
		// The default 1 is written on first start, but initData loads -1 for this key whenever it
		// is absent from storage.
		settingsMap.put(CONSENT, new Setting(CONSENT, 1));
		settingsMap.put(NC_MAX, new Setting(NC_MAX, 1));
		settingsMap.put(NC_UPDATE, new Setting(NC_UPDATE, 1));
		settingsMap.put(NC_PRELOAD, new Setting(NC_PRELOAD, 1));
		settingsMap.put(NC_DEFAULT, new Setting(NC_DEFAULT, 1));	
		settingsMap.put(SC_STARTUP, new Setting(SC_STARTUP, 1));
		settingsMap.put(SC_SERVICE, new Setting(SC_SERVICE, 1));
		settingsMap.put(SC_DEFAULT, new Setting(SC_DEFAULT, 1));
		settingsMap.put(PH_TIME,new Setting(PH_TIME, 1));
		settingsMap.put(PH_STATUS, new Setting(PH_STATUS, 1));
		settingsMap.put(PH_TERM, new Setting(PH_TERM, 1));
		settingsMap.put(PH_DEFAULT, new Setting(PH_DEFAULT, 1));
		settingsMap.put(PH_MESSAGE, new Setting(PH_MESSAGE, 1));	
		settingsMap.put(PH_FRIEND, new Setting(PH_FRIEND, 1));
		settingsMap.put(PH_REVIEW, new Setting(PH_REVIEW, 1));
		settingsMap.put(DD_ANIMATION, new Setting(DD_ANIMATION, 0));
		settingsMap.put(DD_CODESHARES, new Setting(DD_CODESHARES, 1));
		settingsMap.put(DD_DELETE_OLD_FLIGHTS, new Setting(DD_DELETE_OLD_FLIGHTS, 0));
		settingsMap.put(TP_SYNC, new Setting(TP_SYNC, 0));
		settingsMap.put(TP_AUTO,  new Setting(TP_AUTO, 0));
		settingsMap.put(TP_DELETE, new Setting(TP_DELETE, 0));
		settingsMap.put(TP_DEFAULT, new Setting(TP_DEFAULT, 0));
		settingsMap.put(TP_SHARED, new Setting(TP_SHARED, 0));
		// Backs isAdsDisabled and savePurchase; registering it keeps the cache in step when
		// saveSettingsData changes it.
		settingsMap.put("disabled_ads", new Setting("disabled_ads", 0));
		settingsMap.put(LUMINATI_SDK, new Setting(LUMINATI_SDK, 0));
		settingsMap.put(START_LUMINATI_SHOWED, new Setting(START_LUMINATI_SHOWED, 0));

		userSettingsMap.put(USER_PH_CHAT,new Setting(USER_PH_CHAT, 1));
		userSettingsMap.put(USER_PH_COMMENTS, new Setting(USER_PH_COMMENTS, 1));
		userSettingsMap.put(USER_PH_INVITE, new Setting(USER_PH_INVITE, 1));
		userSettingsMap.put(USER_PH_DEFAULT, new Setting(USER_PH_DEFAULT, 1));	
		// Uses the pro push default whatever the build variant, unlike PUSH_NOTIFICATION in
		// settingsMap.
		userSettingsMap.put(USER_PUSH_NOTIFICATION, new Setting(USER_PUSH_NOTIFICATION, DEFAULT_GCM_PRO));

		userSettingsMap.put(SHOW_FRIENDS, new Setting(SHOW_FRIENDS, DEFAULT_FRIENDS));
		userSettingsMap.put(SHOW_STATISTICS, new Setting(SHOW_STATISTICS, DEFAULT_STATISTICS));
		userSettingsMap.put(SHOW_PHOTOS, new Setting(SHOW_PHOTOS, DEFAULT_PHOTOS));
		userSettingsMap.put(SHOW_ACTIVITY, new Setting(SHOW_ACTIVITY, DEFAULT_ACTIVITY));
		userSettingsMap.put(USER_LANGUAGE, new Setting(USER_LANGUAGE, DEFAULT_LANGUAGE));
		// SDK flags live in the user map, but getSDKData reads settingsMap, so for these keys it
		// falls back to storage with default 1.
		userSettingsMap.put(SDK_FACTUAL, new Setting(SDK_FACTUAL, 1));
		userSettingsMap.put(SDK_PLACED, new Setting(SDK_PLACED, 1));
		userSettingsMap.put(SDK_ELEPHANT_DATA, new Setting(SDK_ELEPHANT_DATA, 1));
		userSettingsMap.put(SDK_CUEBIQ, new Setting(SDK_CUEBIQ, 1));

	}
	
	/**
	 * True only when the time, status and terminal flags are all above zero; a missing value of -1
	 * counts as off.
	 */
	public static boolean isGcmAllSettingsEnabled() {
		return isGcmTimeSettingsEnabled() && isGcmStatusSettingsEnabled() && isGcmTerminalSettingsEnabled();
	}

	/**
	 * True only when chat, invite and comments user flags are all above zero; unregistered or
	 * unloaded values give -1 and count as off.
	 */
	public static boolean isGcmAllUserSettingsEnabled() {
		return isGcmChatSettingsEnabled() && isGcmInviteSettingsEnabled() && isGcmCommentsSettingsEnabled();
	}

	public static boolean isGcmTimeSettingsEnabled() {
		return getData(PH_TIME)>0;
	}

	public static boolean isGcmStatusSettingsEnabled() {
		return getData(PH_STATUS)>0;
	}

	public static boolean isGcmTerminalSettingsEnabled() {
		return getData(PH_TERM)>0;
	}
	
	public static boolean isGcmChatSettingsEnabled() {
		return getUserData(USER_PH_CHAT)>0;
	}
	
	public static boolean isGcmCommentsSettingsEnabled() {
		return getUserData(USER_PH_COMMENTS)>0;
	}
	
	public static boolean isGcmInviteSettingsEnabled() {
		return getUserData(USER_PH_INVITE)>0;
	}
	
	public static boolean isGcmDefaultuUserSettingsEnabled() {
		return getUserData(USER_PH_DEFAULT)>0;
	}
	
	public static boolean isGcmDefaultSettingsEnabled() {
		return getData(PH_DEFAULT)>0;
	}
	
	/**
	 * Compares the stored language index with 1.
	 */
	public static boolean isRussianLang() {
		return getData(LANGUAGE)==1;
	}

	/**
	 * Tests the option's bit in a registered value. For example, value 12 holds bits 4 and 8, so
	 * simpleIndex 1 and 2 give true and simpleIndex 0 gives false. Unregistered keys give false
	 * without reading storage.
	 */
	public static boolean isMultiData(String key, int simpleIndex) {
		int index = getIndexForMultiDataFromSimpleIndex(simpleIndex);
		if (settingsMap.get(key)!=null) {
			int value = settingsMap.get(key).value;
		    if ((value & index) == index)
		    	return true;
		}
		return false;
	}

	/**
	 * Serializes the app-settings map with Jackson, leaving out user settings. On a processing
	 * error it prints the trace and returns an empty string.
	 */
	public static String toJson() {
		String jsonString = "";
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			jsonString = objectMapper.writeValueAsString(settingsMap);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Ignores null or empty input. The parsed map replaces settingsMap only after readValue
	 * succeeds, so a parse error leaves the old map in place. Keys missing from the JSON drop out
	 * of the cache, and getData then reads them from storage.
	 */
	public static void fromJson(String json) {
    	if (!android.text.TextUtils.isEmpty(json)) {
			JsonFactory factory = new JsonFactory();
			ObjectMapper objectMapper = new ObjectMapper(factory);
			TypeReference<Hashtable<String,Setting>> typeReference = new TypeReference<Hashtable<String,Setting>>() {};
			try {
				settingsMap = objectMapper.readValue(json, typeReference);
				for (Setting setting: settingsMap.values()) {
					// Commits each entry separately, using the key stored inside the Setting
					// rather than the map key.
					saveSettingsData(setting.key, setting.value);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}

	/**
	 * Works like getData, except that a key neither registered nor stored defaults to 1, so SDK
	 * flags count as enabled until they are set to 0.
	 */
	public static int getSDKData(String key) {
		if (settingsMap.get(key)!=null) {
			return settingsMap.get(key).value;
		}
		return getSharedSettings().getInt(key, 1);
	}

	public static boolean isLuminatiSdkEnable() {
		return getData(LUMINATI_SDK) > 0;
	}

	/*
	 * Preferences SDK
	 * */
	public static boolean getSdkLuminati() {
		return true;
	}

	/**
	 * Non-debuggable builds always get true; only debuggable builds consult the stored flag, which
	 * defaults to enabled.
	 */
	public static boolean getSdkFactual() {
		return !FlightHero.isDebuggable() || getSDKData(SettingsDataHelper.SDK_FACTUAL) > 0;
	}

	public static boolean getSdkPlaced() {
		return !FlightHero.isDebuggable() || getSDKData(SettingsDataHelper.SDK_PLACED) > 0;
	}

	public static boolean getSdkElephantData() {
		return !FlightHero.isDebuggable() || getSDKData(SettingsDataHelper.SDK_ELEPHANT_DATA) > 0;
	}

	public static boolean getSdkCuebiq() {
		return !FlightHero.isDebuggable() || getSDKData(SettingsDataHelper.SDK_CUEBIQ) > 0;
	}

	/*
	 * /Preferences
	 * */

	/*
	 * Ads disabling
	 * */
	public static final String START_LUMINATI_SHOWED = "start_luminati_showed";

	public static boolean isAdsDisabled() {
		return getData("disabled_ads") > 0;
	}

	public static boolean isAnimationEnable() {
		return getData(DD_ANIMATION) > 0;
	}

	public static boolean isConsentEnable() {
		return getData(CONSENT) > 0;
	}

	public static boolean isCodeshareEnable() {
		return true;
	}

	/**
	 * Enabled when the refresh value is positive; getRefreshMs scales the same value.
	 */
	public static boolean isRefresnEnabled() {
		return getData(REFRESH) > 0;
	}

	public static boolean isTipsEnable() {
		return getData(TIPS) > 0;
	}

	public static boolean isDeleteOldEnable() {
		return getData(DD_DELETE_OLD_FLIGHTS) > 0;
	}

	/**
	 * Reads storage directly instead of the cache, with 0 when absent.
	 */
	public static boolean isTripItSyncEnabled() {
		return getSharedSettings().getInt(TRIPIT_SYNCHRONISATION, 0) > 0;
	}

	/**
	 * The value counts five-minute steps: 1 gives 300000 ms and 3 gives 900000 ms. The product is
	 * computed in int and widened to long on return.
	 */
	public static long getRefreshMs() {
		return getData(REFRESH)*5*60*1000;
	}
}
