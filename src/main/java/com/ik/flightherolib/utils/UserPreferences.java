/*
 * Keeps app settings in a private SharedPreferences file and mirrors two groups of them in memory:
 * integer UI state in uiData and string parameters in paramsData. initData must run first, because
 * it opens the file and fills both caches from the uiKeys and paramsKeys lists, using -1 and ""
 * for absent keys. The getters read only these caches. The save methods write the file with commit
 * and then the cache, so the two stay in step. The review-prompt state, the users-count timestamp
 * and the review-dialog flag go straight to the file, and CurrencyQueue keeps a short recent list
 * in the default preferences instead.
 */
package com.ik.flightherolib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class UserPreferences {

	public static final int SIDE_MENU_RIGHT_FLIGHT = 0;
	public static final int SIDE_MENU_RIGHT_AIRPORT = 1;
	public static final int SIDE_MENU_RIGHT_AIRLINE = 2;

	/**
	 * Maps GoogleMap's map type constants to the app's own MAP_NORMAL, MAP_HYBRID and
	 * MAP_SATELLITE indexes; the static block below fills it once.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, Integer> GOOGLE_MAP_TYPE = new HashMap<>();

	public static final int MAP_NORMAL = 0;
	public static final int MAP_HYBRID = 1;
	public static final int MAP_SATELLITE = 2;

	public static final String SETTINGS = "user_settings";

	/**
	 * Only initData sets this, so every method that calls edit() or a getter on it throws
	 * NullPointerException until initData has run.
	 */
	public static SharedPreferences preferences;

	static {
		GOOGLE_MAP_TYPE.put(GoogleMap.MAP_TYPE_NORMAL, MAP_NORMAL);
		GOOGLE_MAP_TYPE.put(GoogleMap.MAP_TYPE_HYBRID, MAP_HYBRID);
		GOOGLE_MAP_TYPE.put(GoogleMap.MAP_TYPE_SATELLITE, MAP_SATELLITE);
	}

	public static final String SIDE_MENU_LEFT = "side_menu_left";
	public static final String SIDE_MENU_RIGHT = "side_menu_right";
	public static final String BOARD_SWITCH = "board_switch";

	// FOURSQUARE
	public static final String FOURSQUARE_PLACES = "foursquare_places";

	public static final String AIRPORT_INFO_CLOCK = "airport_info_clock";

	public static final String TICKETS_TAB = "tickets_tab";
	public static final String FLIGHT_RESULT_TAB = "flight_result_tab";

	// GOOGLE MAPS OPTIONS
	public static final String MAP_TYPE = "map_type";
	public static final String MAP_BUTTONS = "map_buttons";
	public static final String MAP_DIRECTIONS = "map_directions";
	public static final String MAP_TRAFFIC = "map_traffic";

	public static final String CURRENCY_VALUE = "currency_value";
	public static final String CURRENCY_FROM = "currency_from";
	public static final String CURRENCY_TO = "currency_to";

	public static final String CODESHARES = "codeshares";
	public static final String COMMENT_LANGUAGE = "comment_language";

	// board filter
	public static final String BOARD_FILTER_AIRPORT = "board_filter_airport";
	public static final String BOARD_FILTER_AIRLINE = "board_filter_airline";
	public static final String BOARD_FILTER_STATUS = "board_filter_status";
	public static final String BOARD_FILTER_CODESHARES = "board_filter_codeshares";
	public static final String BOARD_FILTER_TIME_FROM = "board_filter_time_from";
	public static final String BOARD_FILTER_TIME_TO = "board_filter_time_to";

	// TUTORIAL
	public static final String TIPS_FIND = "tips_find";
	public static final String TIPS_SWIPE = "tips_swipe";

	// FLIGHT
	public static final String FLIGHT_PARAMS_DEP = "flight_params_dep";
	public static final String FLIGHT_PARAMS_ARR = "flight_params_arr";
	public static final String FLIGHT_PARAMS_AIRCOMPANY = "flight_params_aircompany";
	public static final String FLIGHT_PARAMS_FLIGHT = "fligth_params_flight";
	public static final String FLIGHT_PARAMS_DATE = "flight_params_date";
	public static final String FLIGHT_PARAMS_DATE_BY_NUMBER = "flight_params_date_by_number";
	public static final String FLIGHT_PARAMS_DATE_BY_ROUTE = "flight_params_date_by_route";
	public static final String FLIGHT_PARAMS_DATE_BY_ROUTE_RETURN = "flight_params_date_by_route_return";
	public static final String TMP_ID = "tmp_id";
	public static final String TMP_EMAIL = "tmp_email";
	public static final String TMP_PASS = "tmp_pass";
	public static final String TMP_TOKEN = "tmp_token";
	public static final String TMP_REFRESH = "tmp_refresh";

	public static final String FB_TOKEN = "fb_token";
	public static final String FB_USER_ID = "fb_user_id";

	public static final String TW_TOKEN = "tw_token";
	public static final String TW_TOCKEN_SECRET = "tw_tocken_secret";
	public static final String TW_USER_ID = "tw_user_id";

	public static final String GOOGLE_TOKEN = "google_token";
	public static final String GOOGLE_USER_ID = "google_user_id";

	public static final String TRIPIT_USER_ID = "tripit_user_id";
	public static final String TRIPIT_TOKEN = "tripit_token";
	public static final String TRIPIT_TOKEN_SECRET = "tripit_token_secret";

	public static final String FSQ_USER_ID = "fsq_user_id";
	public static final String FSQ_TOKEN = "fsq_token";

	// F/R SEARCH
	public static final String RESTORE_TRIP_NAME = "restore_trip_name";
	public static final String RESTORE_TRIP_TYPE = "restore_trip_type";

	// CACHE AND HTTP DATA
	public static final String CACHE_DIRECTORY = "cache_directory";

	// MAP
	public static final String MAP_NEAREST = "map_nearest";
	public static final String MAP_ALTITUDE = "map_altitude";

	public static final String USERS_JOINED = "users_joined";
	public static final String USERS_NOW = "users_now";

	public static final String RADAR_LAT = "radar_lat";
	public static final String RADAR_LNG = "radar_lng";
	public static final String RADAR_DIST = "radar_dist";

	public static final String CAMERA_ZOOM = "camera_zoom";

	public static final String CANCEL_ENABLE_GPS = "cancel_enable_gps";

	public static final String GO_TO_REVIEW = "go_to_review";
	public static final String SHOW_REVIEW_DIALOG = "show_review_dialog";
	public static final String FLIGHT_MENU_CLICK_COUNTER = "flight_menu_click_counter";
	public static final String LIKE_APP = "like_app";
	public static final String SHOW_LIMIT_DIALOG = "show_limit_dialog";
	public static final String SHOW_RESTORE_EDIT_TRIP_DIALOG = "show_restore_edit_trip_dialog";
    public static final String RATING_TAB = "rating_tab";
    public static final String TRIP_VIEW = "trip_view";
    public static final String TRIP_ITEM_SELECTED = "trip_item_selected";

	public static final String LAST_USERS_JOINED_UPDATE = "last_users_joined_update";
	public static final String APP_DOMAIN = "app_domain";
	/** "host:port" of the stand-in servers on this machine that route() sends every outside host to. */
	public static final String STAND_IN_HOST = "stand_in_host";
	public static final String SEARCH_TEXT = "search_text";

	public static final String LEADER_SPINNER = "leader_spinner";
	public static final String LEADER_TAB = "leader_tab";

	/**
	 * initData loads these keys into uiData. A key left out of this list is not loaded after a
	 * restart, so getUiData returns -1 for it until saveUiData stores it again in the running
	 * process.
	 */
	public static final String[] uiKeys = { SIDE_MENU_LEFT, SIDE_MENU_RIGHT, BOARD_SWITCH, FOURSQUARE_PLACES,
			AIRPORT_INFO_CLOCK, TICKETS_TAB, FLIGHT_RESULT_TAB, MAP_TYPE, MAP_BUTTONS, MAP_DIRECTIONS, MAP_TRAFFIC,
			CURRENCY_VALUE, CURRENCY_FROM, CURRENCY_TO, CODESHARES, COMMENT_LANGUAGE, TIPS_FIND, TIPS_SWIPE,
			SHOW_LIMIT_DIALOG, SHOW_RESTORE_EDIT_TRIP_DIALOG, MAP_NEAREST, MAP_ALTITUDE, USERS_JOINED, USERS_NOW,
			RATING_TAB, CANCEL_ENABLE_GPS, TRIP_VIEW, TRIP_ITEM_SELECTED };

	/**
	 * initData loads these keys into paramsData. Any other key reads as "" from getParamsData
	 * until saveParamsData stores it in the running process.
	 */
	public static final String[] paramsKeys = { FLIGHT_PARAMS_DEP, FLIGHT_PARAMS_ARR, FLIGHT_PARAMS_AIRCOMPANY,
			FLIGHT_PARAMS_FLIGHT, FLIGHT_PARAMS_DATE, TMP_ID, TMP_EMAIL, TMP_PASS, TMP_TOKEN, TMP_REFRESH, FB_TOKEN,
			FB_USER_ID, TW_TOKEN, TW_USER_ID, TW_TOCKEN_SECRET, GOOGLE_TOKEN, GOOGLE_USER_ID, TRIPIT_USER_ID,
			TRIPIT_TOKEN, TRIPIT_TOKEN_SECRET, FSQ_TOKEN, FSQ_USER_ID, RESTORE_TRIP_NAME, RESTORE_TRIP_TYPE,
			CACHE_DIRECTORY, RADAR_LAT, RADAR_LNG, RADAR_DIST, CAMERA_ZOOM, APP_DOMAIN, FLIGHT_PARAMS_DATE_BY_NUMBER,
			FLIGHT_PARAMS_DATE_BY_ROUTE, FLIGHT_PARAMS_DATE_BY_ROUTE_RETURN, SEARCH_TEXT, STAND_IN_HOST };

	/**
	 * Both tables start empty here, so the getters return -1 or "" before initData; initData then
	 * replaces both with new tables.
	 */
	public static Hashtable<String, Integer> uiData = new Hashtable<>();
	public static Hashtable<String, String> paramsData = new Hashtable<>();
	/**
	 * initData sets this to true at its start, and preinitData refuses to run once it is set.
	 */
	public static boolean initialized;

	/**
	 * Stays null until getShowReviewDialog first reads the file or setShowReviewDialog sets it;
	 * after that the file is not read again for this flag.
	 */
	public static Boolean cachedShowReviewDialog;

	/**
	 * Returns -1 both for a key never stored and for a key missing from uiData, so a caller cannot
	 * tell either case from a stored -1.
	 */
	public static int getUiData(String key) {
		if (uiData != null && uiData.get(key) != null) {
			return uiData.get(key);
		} else {
			return -1;
		}
	}

	/**
	 * A missing key and a key cleared to "" both come back as "", never as null.
	 */
	public static String getParamsData(String key) {
		return paramsData != null && paramsData.get(key) != null ? paramsData.get(key) : "";
	}

	/**
	 * Commits to the file synchronously before updating the cache, and throws if initData has not
	 * yet set preferences.
	 */
	public static void saveUiData(String key, int value) {
		preferences.edit().putInt(key, value).commit();
		uiData.put(key, value);
	}

	/**
	 * Commits to the file first and then updates the cache. Like saveUiData, it needs initData to
	 * have set preferences.
	 */
	public static void saveParamsData(String key, String value) {
		preferences.edit().putString(key, value).commit();
		if (paramsData != null) {
			paramsData.put(key, value);
		}
	}

	/**
	 * Clearing GO_TO_REVIEW turns showReviewDialog back on. With the counter at 1, the next nine
	 * calls read 1 to 9 and return 0, and the tenth reads 10 and prompts.
	 */
	public static void setUserLikeApp() {
		preferences.edit().putBoolean(GO_TO_REVIEW, false).commit();
		preferences.edit().putInt(FLIGHT_MENU_CLICK_COUNTER, 1).commit();
	}

	/**
	 * While GO_TO_REVIEW is true, showReviewDialog returns 0 and leaves the counter alone, until
	 * setUserLikeApp clears the flag.
	 */
	public static void setUserNotLikeApp() {
		preferences.edit().putBoolean(GO_TO_REVIEW, true).commit();
	}

    /**
     * @param show -- show if TRUE
     */
    public static void setShowReviewDialog(Boolean show) {
        // The cache is set first, so getShowReviewDialog returns this value without reading the
        // file.
        cachedShowReviewDialog = show;
        preferences.edit().putBoolean(SHOW_REVIEW_DIALOG, show).commit();
    }

	/**
	 * @return 0 - no show
	 * 1 - share dialog
	 * 2 - rate dialog
	 */
	public static int showReviewDialog() {
		// GO_TO_REVIEW set means no prompt at all, and the click counter is not advanced.
		if (preferences.getBoolean(GO_TO_REVIEW, false)) {
			return 0;
		} else {
			// Each call reads the counter and stores count+1, wrapping to 0 once the count is
			// above 10; a prompt is chosen only when the value read is 10. From a fresh file,
			// calls 1 to 10 read 0 to 9 and return 0. Call 11 reads 10 with LIKE_APP false, so it
			// returns 1. Nine calls later the counter reads 10 again with LIKE_APP true, so
			// GO_TO_REVIEW is set, 2 is returned, and every later call returns 0.
			int count = preferences.getInt(FLIGHT_MENU_CLICK_COUNTER, 0);
			preferences.edit().putInt(FLIGHT_MENU_CLICK_COUNTER, count > 10 ? 0 : count + 1)
					.commit();
			if (count > 0 && count % 10 == 0) {
				if (!preferences.getBoolean(LIKE_APP, false)) {
					// Overwrites the 11 just stored, so the wait before the next prompt starts
					// again from 1.
					preferences.edit().putInt(FLIGHT_MENU_CLICK_COUNTER, 1).commit();
					preferences.edit().putBoolean(LIKE_APP, true).commit();
					return 1;
				} else {
					preferences.edit().putBoolean(GO_TO_REVIEW, true).commit();
					return 2;
				}
			} else {
				return 0;
			}
		}
	}

	/**
	 * Writes "" instead of removing the keys, which getParamsData treats the same as absent; each
	 * key is committed separately.
	 */
	public static void clearUserInfo() {
		saveParamsData(TMP_ID, "");
		saveParamsData(TMP_EMAIL, "");
		saveParamsData(TMP_PASS, "");
		saveParamsData(TMP_TOKEN, "");
		saveParamsData(TMP_REFRESH, "");

		saveParamsData(FB_TOKEN, "");
		saveParamsData(FB_USER_ID, "");

		saveParamsData(TW_TOKEN, "");
		saveParamsData(TW_USER_ID, "");
		saveParamsData(TW_TOCKEN_SECRET, "");

		saveParamsData(GOOGLE_TOKEN, "");
		saveParamsData(GOOGLE_USER_ID, "");

		saveParamsData(TRIPIT_USER_ID, "");
		saveParamsData(TRIPIT_TOKEN, "");
		saveParamsData(TRIPIT_TOKEN_SECRET, "");

		saveParamsData(FSQ_USER_ID, "");
		saveParamsData(FSQ_TOKEN, "");
	}

	/**
	 * Must run before any save method or direct preference access. Each listed key is read once
	 * into a new table, so calling it again reloads both caches from the file.
	 */
	public static void initData(Context context) {
		initialized = true;

		preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);

		uiData = new Hashtable<>(uiKeys.length);
		for (int i = 0; i < uiKeys.length; i++) {
			uiData.put(uiKeys[i], preferences.getInt(uiKeys[i], -1));

            // If MAP_NEAREST is negative or absent, it is read again with 1 as the default. An
            // absent key therefore becomes 1, which turns isNearestEnabled on by default, while a
            // stored negative value is kept as it is.
            if (uiKeys[i].equals(MAP_NEAREST) && preferences.getInt(uiKeys[i], -1) < 0) {
                uiData.put(uiKeys[i], preferences.getInt(uiKeys[i], 1));
            }
        }

		paramsData = new Hashtable<>(paramsKeys.length);
		for (int i = 0; i < paramsKeys.length; i++) {
			paramsData.put(paramsKeys[i], preferences.getString(paramsKeys[i], ""));
		}
	}

	public static void preinitData(Context context) {
        // Allowed only before initData; it empties both caches so that the getters return their
        // defaults.
        if (initialized) {
            throw new IllegalAccessError("Must be called before initData");
        }

        uiData.clear();
        paramsData.clear();
    }

    public static boolean isTipCompleted(String tipName) {
        // Unset (-1), 0 and 1 all count as not completed; only 2 or more counts as completed.
        return getUiData(tipName) > 1;
    }

    public static void updateLastUsersUpdate() {
        preferences.edit().putLong(LAST_USERS_JOINED_UPDATE, System.currentTimeMillis()).commit();
    }

    public static void clearLastJoinedUpdate() {
        // A stored -1 makes updateUsersCount return true on its next call, and USERS_JOINED is
        // reset to 0 in both the file and the cache.
        preferences.edit().putLong(LAST_USERS_JOINED_UPDATE, -1).commit();
        saveUiData(USERS_JOINED, 0);
    }

    public static boolean updateUsersCount() {
        long lastUpdate = preferences.getLong(LAST_USERS_JOINED_UPDATE, -1);
        // update when never done or older than 24 hours
        return (lastUpdate <= 0 || (System.currentTimeMillis() - lastUpdate) > 86400000L);
    }

    /**
     * With STAND_IN_HOST set, scheme://host[:port]/path becomes http://STAND_IN_HOST/host[:port]/path;
     * unset, or for a URL already on that host, the URL stays as it is.
     */
    public static String route(String url) {
        String standIn = getParamsData(STAND_IN_HOST);
        int start = url == null ? -1 : url.indexOf("://");
        if (TextUtils.isEmpty(standIn) || start < 0 || url.startsWith(standIn, start + 3)) {
            return url;
        }
        return "http://" + standIn + "/" + url.substring(start + 3);
    }

    public static String getDomain() {
        // If APP_DOMAIN is unset or "", this falls back to a fixed host and port.
        String domainParamsData = getParamsData(APP_DOMAIN);
        return !TextUtils.isEmpty(domainParamsData) ? domainParamsData : "203.0.113.1:81";
    }

    public static Boolean getShowReviewDialog(){
        // Reads the file at most once per process; true is the default when the flag was never
        // stored.
        if (cachedShowReviewDialog == null) {
            cachedShowReviewDialog = preferences.getBoolean(SHOW_REVIEW_DIALOG, true);
        }
        return cachedShowReviewDialog;
    }

    public static Boolean isNearestEnabled(){
        // Needs a positive value, so unset (-1) and 0 both count as off.
        return getUiData(MAP_NEAREST) > 0;
    }

    public static Boolean isAltitudeViewEnabled(){
        // Tests != 0, so unset (-1) counts as enabled, unlike isNearestEnabled.
        return getUiData(MAP_ALTITUDE) != 0;
    }

    /**
     * Cache for to save last N currencies numbers
     * */
    public static class CurrencyQueue {
        /**
         * Kept in the default shared preferences rather than the SETTINGS file, as one
         * comma-joined string.
         */
        public static final String PREF_RECENT = "pref_currency_recent";
        public static final int COUNT_RECENT = 5;

        /**
         * volatile, together with the double-checked lock in getInstance, lets only one instance
         * be built; the context from the first call is used and later contexts are ignored.
         */
        public static volatile CurrencyQueue instance = null;
        //singleton implements
        public static CurrencyQueue getInstance(Context context) {
            if (instance == null) {
                synchronized (CurrencyQueue.class) {
                    if (instance == null) {
                        instance = new CurrencyQueue(context);
                    }
                }
            }
            return instance;
        }

        public SharedPreferences preferences;
        public ArrayList<String> queue = new ArrayList<>();
        /**
         * The constructor is public, so building the queue directly gives a separate instance with
         * its own list that reads and writes the same key.
         */
        public CurrencyQueue(Context context) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            loadQueue();
        }

        public final void loadQueue(){
            queue.clear();
            final String recents = preferences.getString(PREF_RECENT, null);
            if (recents == null){
                return;
            }
            // Split on ",", so an entry containing a comma comes back as several entries.
            queue = new ArrayList<>(Arrays.asList(recents.split(",")));
        }

        public final void saveQueue(){
            preferences.edit().putString(PREF_RECENT, LightConvertor.join(queue, ",")).commit();
        }

        /**
         * Moves an entry that is already present to the end instead of adding a duplicate, then
         * drops the oldest at index 0 when the list is full, then saves. From [A,B,C,D,E], push C
         * removes C, leaving four items, so nothing is dropped and the result is [A,B,D,E,C]. Push
         * F drops A, giving [B,C,D,E,F].
         */
        public void push(String string) {

            if (!queue.isEmpty()) {
                try{
                    final Iterator<String> iterator = queue.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().equals(string)){
                            iterator.remove();
                        }
                    }
                }catch (Exception e){
                    L.logE(e);
                }
            }

            // keep count of recent to max COUNT_RECENT items
            if (queue.size() >= COUNT_RECENT) {
                queue.remove(0);
            }
            
            queue.add(string);
            saveQueue();
        }

        public void reset() {
            queue.clear();
            // putString with null removes the key, so loadQueue later sees null and leaves the
            // queue empty.
            preferences.edit().putString(PREF_RECENT, null).commit();
        }
    }
}
