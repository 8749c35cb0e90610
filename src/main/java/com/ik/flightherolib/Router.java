/*
 * Resolves where the app's files and images live: one cache directory fixed by init, subfolders
 * under it for airline seat maps, airport maps and per-user flight tickets, and URI strings for
 * bundled assets and server images. init must run first, because every folder method reads the
 * static instance. The seat map and airport plan lists look for each file in the map subfolder,
 * then in the cache root, and otherwise point at a server URL. Each PhotoItem is tagged with a
 * storage or internet load mode to match. Ticket folders sit under the logged-in user's id, or
 * under default/ when nobody is logged in.
 */
package com.ik.flightherolib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.utils.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Router {

	/**
	 * Set by init and null until then; every static folder method dereferences it.
	 */
	public static Router instance;

	public static final String AIRLINE_MAPS = "airline_maps/";
	public static final String AIRPORT_MAPS = "airport_maps/";
	public static final String FLIGHT_TICKETS = "flight_tickets/";

	public static final String ASSETS_COUNTRY_FLAGS = "assets://flags/32x32/";
	public static final String CLOUD_AIRLINES_LOGOS = "http://203.0.113.10:81/static/content/AirportsParse/logos/";
	public static final String ASSETS_AIRLINES_LOGOS = "assets://airlineslogos/";
	public static final String ASSETS_WEATHER_ICONS = "assets://weather_types_icons/";
	public static final String ASSETS_WEATHER_BLACK_ICONS = "assets://weather_icons_new/";

	public static final String GOOGLE_PLAY_APP_URL = "market://details?id=";
	public static final String GOOGLE_PLAY_WEB_URL = "https://play.google.com/store/apps/details?id=";
	public static final String GOOGLE_PLAY_FLIGHTHERO_PRO_URL = GOOGLE_PLAY_APP_URL + "com.ik.flighthero";
	public static final String SAMS_FLIGHTHERO_PRO_URL = "samsungapps://ProductDetail/com.ik.flighthero";

	public static final String UNIDENTIFIED_DIRECTORY = "unidentified";

	public static void init(Context context) {
		// Relative root handed to StorageUtils, which resolves it to a concrete cache directory
		// when no path has been saved yet.
		String ROOT_DIR = "Android/data/" + context.getPackageName() + "/cache";

		// A saved path is used as is. Only an empty one leads to resolving a new directory and
		// saving it, so the choice made on the first run carries over to later launches.
		String resultPath = UserPreferences.getParamsData("cache_directory");
		File appCacheDir = new File(resultPath);
		if (resultPath.isEmpty()) {
			appCacheDir = StorageUtils.getOwnCacheDirectory(context, ROOT_DIR);
			UserPreferences.saveParamsData("cache_directory", appCacheDir.getAbsolutePath());
		}

		// Each call replaces any earlier instance.
		instance = new Router(appCacheDir);
	}

	public final File cacheDirectory;

	public Router(File cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
	}

	public static File getAppCacheDirectory() {
		return instance.cacheDirectory;
	}

	public static File getAirlineMap() {
		return new File(instance.cacheDirectory, AIRLINE_MAPS);
	}

	public static File getAirportMap() {
		return new File(instance.cacheDirectory, AIRPORT_MAPS);
	}

	public static String getAssetsCountryFlagPath(String path) {
		return ASSETS_COUNTRY_FLAGS + path;
	}

	public static String getAssetsAirlinesLogoPath(String path) {
		return CLOUD_AIRLINES_LOGOS + path;
	}

	public static String getAssetsWeatherIconPath(String iconName) {
		return ASSETS_WEATHER_ICONS + iconName;
	}

	public static String getAssetsWeatherBlackIconPath(String iconName) {
		String path = "weather_l_icn_" + iconName;
		return ASSETS_WEATHER_BLACK_ICONS + path;
	}

	public static void getBitmapFromAsset(String url, ImageView imageView) {
		getBitmapFromAsset(url, imageView, null);
	}

	/**
	 * With no listener, the two-argument displayImage overload is used; the image loader works
	 * asynchronously, so this returns before the image is shown.
	 */
	public static void getBitmapFromAsset(String url, ImageView imageView, ImageLoadingListener listener) {
		if (listener == null) {
			ImageLoader.getInstance().displayImage(url, imageView);
		} else {
			ImageLoader.getInstance().displayImage(url, imageView, listener);
		}
	}

	/**
	 * Splits uri into folder and file name, lists that folder in the APK assets and looks for an
	 * exact name match. For "flags/32x32/ab.png" it lists flags/32x32 and searches for ab.png; a
	 * uri with no folder lists the assets root through the empty path.
	 */
	public static boolean assetExists(AssetManager assets, String uri) {
		try {
			File file = new File(uri);
			String parent = file.getParent();
			String path = parent != null ? parent : "";

			String name = file.getName();

			String[] children = assets.list(path);

			if (children != null && children.length > 0) {
				for (String child : children) {
					if (name.equals(child)) {
						return true;
					}
				}
			}

			return false;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getGooglePlayAppUrl(Context context) {
		return GOOGLE_PLAY_APP_URL + context.getPackageName();
	}

	public static String getGooglePlayWebUrl(Context context) {
		return GOOGLE_PLAY_WEB_URL + context.getPackageName();
	}

	public static List<PhotoItem> getImagesAndAirlinesAircraftSeatMapUrlList(String airlineCode, String aircraftName) {
		List<PhotoItem> list = new ArrayList<>();

		// aircraftSeatMaps[i] is read in step with seatMapAirlines[i], so the two lookups are
		// expected to return arrays of equal length in matching order.
		String[] aircraftSeatMaps = DBConnector.getAircraftSeatMaps(aircraftName);
		String[] seatMapAirlines = DBConnector.getSeatMapAirlines(aircraftName);

		if (aircraftSeatMaps != null) {
			// Every item gets the same label, the airline code joined directly to the aircraft
			// name; for example, XX and A320 give XXA320.
			String name = airlineCode + aircraftName;

			File folder = getAirlineMap();

			for (int i = 0; i < aircraftSeatMaps.length; i++) {
				File file = new File(folder, aircraftSeatMaps[i]);
				File fileCacheDir = new File(instance.cacheDirectory, aircraftSeatMaps[i]);
				// Lookup order is the airline_maps subfolder, then the cache root, then the
				// server; the first hit decides the load mode.
				if (file.exists()) {
					list.add(new PhotoItem(file.getAbsolutePath(), null, name, PhotoItem.IMAGE_LOAD_MODE_STORAGE,
							seatMapAirlines[i]));
				} else if (fileCacheDir.exists()) {
					list.add(new PhotoItem(fileCacheDir.getAbsolutePath(), null, name, PhotoItem.IMAGE_LOAD_MODE_STORAGE,
							seatMapAirlines[i]));
				} else {
					list.add(new PhotoItem("http://203.0.113.10:81/static/content/aircrafts_seatmaps/" + aircraftSeatMaps[i], null, name,
							PhotoItem.IMAGE_LOAD_MODE_INTERNET, seatMapAirlines[i]));
				}
			}
		}

		return list;
	}

	public static List<PhotoItem> getImageAircraftSeatMapUrlList(String airlineCode, String aircraftName) {
		List<PhotoItem> list = new ArrayList<>();

		// If either value is blank, an empty list is returned without touching the database.
		if (TextUtils.isEmpty(airlineCode) || TextUtils.isEmpty(aircraftName)) return list;

		// Unlike the method above, this lookup is narrowed by airline, and the items carry no
		// airline tag.
		String[] aircraftSeatMaps = DBConnector.getAircraftSeatMaps(airlineCode, aircraftName);

		String name = airlineCode + aircraftName;

		if (aircraftSeatMaps != null) {
			File folder = getAirlineMap();

			for (int i = 0; i < aircraftSeatMaps.length; i++) {
				File file = new File(folder, aircraftSeatMaps[i]);
				File fileCacheDir = new File(instance.cacheDirectory, aircraftSeatMaps[i]);
				if (file.exists()) {
					list.add(new PhotoItem(file.getAbsolutePath(), null, name, PhotoItem.IMAGE_LOAD_MODE_STORAGE));
				} else if (fileCacheDir.exists()) {
					list.add(new PhotoItem(fileCacheDir.getAbsolutePath(), null, name, PhotoItem.IMAGE_LOAD_MODE_STORAGE));
				} else {
					list.add(new PhotoItem(
							"http://203.0.113.10:81/static/content/aircrafts_seatmaps/" + aircraftSeatMaps[i],
							null, name, PhotoItem.IMAGE_LOAD_MODE_INTERNET));
				}
			}
		}

		return list;
	}

	public static List<PhotoItem> getImageAirportPlansUrlList(String airportName) {
		List<PhotoItem> list = new ArrayList<>();

		// Plans are looked up by airport name; the items carry only a location and a load mode,
		// with no label.
		String[] AirportPlans = DBConnector.getAirportPlans(airportName);

		if (AirportPlans != null) {
			File folder = getAirportMap();

			for (int i = 0; i < AirportPlans.length; i++) {
				File file = new File(folder, AirportPlans[i]);
				File fileCacheDir = new File(instance.cacheDirectory, AirportPlans[i]);
				if (file.exists()) {
					list.add(new PhotoItem(file.getAbsolutePath(), PhotoItem.IMAGE_LOAD_MODE_STORAGE));
				} else if (fileCacheDir.exists()) {
					list.add(new PhotoItem(fileCacheDir.getAbsolutePath(), PhotoItem.IMAGE_LOAD_MODE_STORAGE));
				} else {
					list.add(new PhotoItem("http://203.0.113.10:81/static/content/airports_maps/" + AirportPlans[i],
							PhotoItem.IMAGE_LOAD_MODE_INTERNET));
				}
			}
		}

		return list;
	}

	/**
	 * Builds flight_tickets/<userId>/ under the cache directory without creating it.
	 */
	public static File getNewUserFolder(String userId) {
		return new File(instance.cacheDirectory, FLIGHT_TICKETS + userId + "/");
	}

	/**
	 * Returns the same folder as getFlightTicketsFolder, that is, the one for the current login
	 * state.
	 */
	public static File getPrevUserFolder() {
		return getFlightTicketsFolder();
	}

	public static File getFlightTicketsFolder() {
		// Logged-in users get flight_tickets/<user_id>/ and everyone else gets
		// flight_tickets/default/; the folder is not created here.
		String uidFolder = GlobalUser.getInstance().isLoggedIn() ? GlobalUser.getInstance().getUserItem().user_id + "/" : "default/";
		return new File(instance.cacheDirectory, FLIGHT_TICKETS + uidFolder);
	}

	/**
	 * Derives one ticket image folder per flight under the user folder and creates it if missing.
	 * A null flightItem maps to unidentified; a flight with airline AB, number 123 and code 7 maps
	 * to "AB 123_7".
	 */
	public static File getFlightTicketsImageFolder(FlightItem flightItem) {
		String uidFolder = GlobalUser.getInstance().isLoggedIn() ? (GlobalUser.getInstance()
				.getUserItem().user_id + "/")
				: "default/";
		String folderName = UNIDENTIFIED_DIRECTORY;
		if (flightItem != null) {
			String flightName;
			if (!flightItem.code.equals("0")) {
				flightName = flightItem.airline.code.toString() + " " + flightItem.flightNumber.toString() + "_"
						+ flightItem.code.toString();
			} else {
				// no flight code: name the folder after the schedule and total time
				FlightSchedule schedule = new FlightSchedule();
				schedule.add(flightItem);
				flightName = schedule.getFlightName() + "_" + String.valueOf(flightItem.totalTime);
			}
			// Codeshare flights get a trailing dash, so they never share a folder with a
			// non-codeshare flight of the same name.
			folderName = flightItem.isCodeshare ? flightName + "-" : flightName;
		}
		File result = new File(instance.cacheDirectory, FLIGHT_TICKETS + uidFolder + folderName);
		// The folder is created only when absent, so repeated calls just return the existing path.
		if (!result.exists()) {
			result.mkdirs();
		}
		return result;
	}

	/**
	 * Dates a stored photo by the file's last-modified time by default. For names starting with
	 * foto, the text between that prefix and a four-character extension is parsed as
	 * ddMMyyyyhhmmss instead. If parsing fails, the last-modified date is kept.
	 */
	@SuppressLint("SimpleDateFormat")
	public static PhotoItem newPhotoItem(File file, String itemName) {
		Date date = new Date(file.lastModified());
		if (file.getName().startsWith("foto")) {
			SimpleDateFormat photoFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
			try {
				date = photoFormat.parse(file.getName().substring(4,
						file.getName().length() - 4));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new PhotoItem(file.getAbsolutePath(), date, itemName, PhotoItem.IMAGE_LOAD_MODE_STORAGE);
	}

	/**
	 * Points at flight_tickets/<user>/<itemName>/<key> without checking that it exists; for a
	 * missing file File.lastModified gives 0, so the date falls back to the epoch.
	 */
	public static PhotoItem getTicket(String itemName, String key) {
		String uidFolder = GlobalUser.getInstance().isLoggedIn() ? (GlobalUser.getInstance()
				.getUserItem().user_id + "/")
				: "default/";
		File file = new File(instance.cacheDirectory, FLIGHT_TICKETS + uidFolder + itemName + "/" + key);
		return newPhotoItem(file, itemName);
	}

	/**
	 * Lists every entry in the item's ticket folder in the order File.listFiles returns them,
	 * which is unspecified. For a missing folder listFiles returns null, and the list stays empty.
	 */
	@SuppressLint("SimpleDateFormat")
	public static List<PhotoItem> getImageFlightTicketsUrlList(String itemName) {
		String uidFolder = GlobalUser.getInstance().isLoggedIn() ? (GlobalUser.getInstance()
				.getUserItem().user_id + "/")
				: "default/";
		List<PhotoItem> list = new ArrayList<>();

		File folder = new File(instance.cacheDirectory, FLIGHT_TICKETS + uidFolder + itemName);

		File[] files = folder.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				PhotoItem photoItem = newPhotoItem(files[i], itemName);
				list.add(photoItem);
			}
		}

		return list;
	}


	/**
	 * Image downloader of the image loader: the server images (airline logos, seat maps, airport
	 * plans) are opened through UserPreferences.route.
	 */
	public static class StandInImageDownloader extends BaseImageDownloader {
		public StandInImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			// Only network fetches pass through UserPreferences.route; asset, file and other
			// schemes keep the base class handling.
			return super.getStreamFromNetwork(UserPreferences.route(imageUri), extra);
		}
	}
}
