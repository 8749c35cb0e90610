/*
 * Abstract Application base that starts process-wide services in onCreate and keeps app-wide state
 * in static fields, which other code reads through static getters. onCreate sets instance first.
 * It then runs settings, routing, SDK, database, API, locale, logging, image, notification,
 * billing and receiver setup in a fixed order. The subclass hook onVersionInit runs last. Billing
 * is asynchronous: initBilling starts setup, and only a successful setup triggers the inventory
 * query whose listener saves the purchase flag. Two receivers write to preferences: one records
 * the locale's country, the other tracks battery drain.
 */
package com.ik.flightherolib;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.talmetec.AnalyticsHelper;
import com.apihelper.ApiHelper;
import com.apihelper.utils.DevUtils;
import com.facebook.FacebookSdk;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.externalservices.tripit.TripitSession;
import com.ik.flightherolib.purchase.util.IabHelper;
import com.ik.flightherolib.purchase.util.IabResult;
import com.ik.flightherolib.purchase.util.Inventory;
import com.ik.flightherolib.purchase.util.Purchase;
import com.ik.flightherolib.utils.CalendarSyncHelper;
import com.ik.flightherolib.utils.CheckCheckedFlightService;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.SoundManager;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public abstract class FlightHero extends MultiDexApplication {
    public static final String BATTERY_AVG = "BATTERY_AVG";
    public static final String BATTERY_PERCENT = "BATTERY_PERCENT";
    public static final String BATTERY_TIME = "BATTERY_TIME";
    public static final int MODE_AIRPLANE = 1;
    public static final String YOUR_APPLICATION_ID = "YOUR_APPLICATION_ID_PLACEHOLDER";
    public static final String YOUR_CLIENT_ID = "YOUR_CLIENT_ID_PLACEHOLDER";
    public static int appMode = 0;
    public static boolean appStarted = false;
    public static String deviceId = "";
    public static boolean deviceTablet = false;
    public static NotificationManager notificationManager = null;
    /**
     * Starts at 1. This class only stores and returns it through the getter and setter pair.
     */
    public static int notificationLastId = 1;
    public static Vibrator vibrator = null;
    public static Location location = null;
    public static IabHelper iabHelper;
    public static boolean skipSplashStart = false;
    public static boolean activityVisible = false;
    /**
     * Null until onCreate runs, so requireInstance and getInstance return null before that.
     */
    public static FlightHero instance;
    public static boolean geoPointAvailable = true;
    public Point displaySize = new Point();
    public boolean addWiFiVisible = false;
    /**
     * Registered for locale changes in onCreate. It stores the current default locale's country
     * code in the "Setting_country" preferences with a synchronous commit.
     */
    public BroadcastReceiver countryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String country = Locale.getDefault().getCountry();
            context.getSharedPreferences("Setting_country", Context.MODE_PRIVATE).edit().putString("Country", country).commit();
        }
    };
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Percent truncated to a whole number: level 37 of scale 50 gives 74.0.
            float batteryPct = (int) (((float) level) / scale * 100.0f);
            float prevPercent = (float) SharedPreferencesHelper.getInt(FlightHero.BATTERY_PERCENT, -1);
            // No stored percent yet: this reading becomes the baseline, with its time and an
            // average of 0.
            if (prevPercent < 0.0f) {
                SharedPreferencesHelper.edit().putInt(FlightHero.BATTERY_PERCENT, (int) batteryPct).apply();
                SharedPreferencesHelper.edit().putLong(FlightHero.BATTERY_TIME, System.currentTimeMillis()).apply();
                SharedPreferencesHelper.edit().putFloat(FlightHero.BATTERY_AVG, 0.0f).apply();
            } else if (batteryPct == prevPercent) {
            } else {
                // A rise (charging) resets the baseline to this reading and clears the average.
                if (batteryPct > prevPercent) {
                    SharedPreferencesHelper.edit().putInt(FlightHero.BATTERY_PERCENT, (int) batteryPct).apply();
                    SharedPreferencesHelper.edit().putLong(FlightHero.BATTERY_TIME, System.currentTimeMillis()).apply();
                    SharedPreferencesHelper.edit().putFloat(FlightHero.BATTERY_AVG, 0.0f).apply();
                    return;
                }
                long lastTime = SharedPreferencesHelper.getLong(FlightHero.BATTERY_TIME, -1);
                long currentTime = System.currentTimeMillis();
                if (lastTime < 0L) {
                    return;
                }
                // Integer division gives whole minutes, so 95 seconds counts as 1.
                float minutes = (float) ((currentTime - lastTime) / 60000L);
                // The average is stored only after at least 30 minutes. It is drop per hour from
                // the last baseline, which a fall does not move: 80% to 70% over 40 minutes gives
                // 10 / 40 * 60 = 15.
                if (minutes >= 30.0f) {
                    SharedPreferencesHelper.edit().putFloat(FlightHero.BATTERY_AVG, (prevPercent - batteryPct) / minutes * 60.0f).apply();
                }
            }
        }
    };
    public IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Starts true and is cleared only when neither the monthly nor the yearly SKU has a
            // purchase.
            boolean hasPurchase = true;
            L.log("QueryInventoryFinishedListener", "Query inventory finished.");
            // On failure the saved purchase flag is left as it was.
            if (result.isFailure()) {
                L.log("QueryInventoryFinishedListener", "Failed to query inventory: " + result);
                return;
            }
            L.log("QueryInventoryFinishedListener", "Query inventory was successful.");
            String purchaseString = FlightHero.this.getResources().getString(R.string.sku_ads_disable_month);
            String purchaseString2 = FlightHero.this.getResources().getString(R.string.sku_ads_disable_year);
            Purchase purchaseMonthly = inventory.getPurchase(purchaseString);
            Purchase purchaseYearly = inventory.getPurchase(purchaseString2);
            boolean isPaid;
            if (purchaseMonthly == null && purchaseYearly == null) {
                hasPurchase = false;
            }
            isPaid = hasPurchase;
            SettingsDataHelper.savePurchase(isPaid);
        }
    };

    /**
     * Same field as getInstance; null before onCreate.
     */
    public static FlightHero requireInstance() {
        return instance;
    }

    /**
     * Returns the same field as getIabHelper; it is null until initBilling runs.
     */
    public static IabHelper getBillingHelper() {
        return iabHelper;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    /**
     * geoPointAvailable starts true and is set false only when the class cannot be loaded; nothing
     * here sets it back to true.
     */
    public static void checkGeoPointAvailable() {
        try {
            Class.forName("com.google.android.maps.GeoPoint");
        } catch (ClassNotFoundException ex) {
            geoPointAvailable = false;
        }
    }

    public static void setAppStarted(boolean started) {
        appStarted = started;
    }

    public static boolean isAppStarted() {
        return appStarted;
    }

    public static int getNotificationLastID() {
        return notificationLastId;
    }

    public static String getDeviceID() {
        return deviceId;
    }

    public static IabHelper getIabHelper() {
        return iabHelper;
    }

    public static FlightHero getInstance() {
        return instance;
    }

    public static Location getLocation() {
        return location;
    }

    public static NotificationManager getMyNotificationManager() {
        return notificationManager;
    }

    public static Vibrator getVibr() {
        return vibrator;
    }

    /**
     * Returns false before instance is set, whatever the build flags are.
     */
    public static boolean isDebuggable() {
        if (instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isDeviceTablet() {
        return deviceTablet;
    }

    public static boolean isGeoPoint() {
        return geoPointAvailable;
    }

    public static boolean isSkipSplashStart() {
        return skipSplashStart;
    }

    public static void setAppMode(int mode) {
        appMode = mode;
    }

    /**
     * Null is ignored, so the last stored location is kept.
     */
    public static void setLocation(Location loc) {
        if (loc != null) {
            location = loc;
        }
    }

    public static void setNotificationLastID(int lastId) {
        notificationLastId = lastId;
    }

    public static void setSkipSplashStart(boolean skip) {
        skipSplashStart = skip;
    }

    /**
     * Empty or null messages are dropped. The toast is posted to the main looper, so this may be
     * called from any thread, and it uses the application instance as its context.
     */
    public static void showToast(String message, boolean isLong) {
        if (!TextUtils.isEmpty(message)) {
            final String tmpMessage = message;
            final boolean tmpIsLong = isLong;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (tmpIsLong) {
                        Toast.makeText(FlightHero.requireInstance(), tmpMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FlightHero.requireInstance(), tmpMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Tries a tuned configuration first. If its builder throws IllegalArgumentException, it falls
     * back to a default configuration. If that also fails, the error is logged and ImageLoader
     * stays uninitialised.
     */
    public final void initImageLoader(Context context) {
        ImageLoaderConfiguration config = null;
        try {
            config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new Router.StandInImageDownloader(context)).build();
        } catch (IllegalArgumentException e1) {
            try {
                config = new ImageLoaderConfiguration.Builder(this).build();
            } catch (Exception ex) {
                Log.e(FlightHero.class.getName(), ex.getMessage(), ex);
            }
        }
        if (config != null) {
            ImageLoader.getInstance().init(config);
        }
    }

    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate starts.
        MultiDex.install(this);
    }

    /**
     * Fills displaySize in place with the default display's size in pixels; onCreate calls it
     * once.
     */
    public final void updateDisplaySize() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(this.displaySize);
    }

    public final void updateDeviceTablet() {
        // The size bits are compared as values, so both large and xlarge layouts count as tablets.
        deviceTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void finalize() throws Throwable {
        super.finalize();
    }

    public int getAppMode() {
        return appMode;
    }

    /**
     * Yields "android-<versionName>-free" or "-pro". If the package lookup fails, the result is
     * "android-free" or "android-pro".
     */
    public String getVersionName() {
        String version = "android";
        try {
            version = "android-" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // fall back to the bare platform prefix
        }
        return version + "-" + (VersionDependency.getInstance() == VersionDependency.FREE ? "free" : "pro");
    }

    public Point getDisplaySize() {
        return this.displaySize;
    }

    public boolean isAddWiFiVisible() {
        return this.addWiFiVisible;
    }

    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that helpers called below can reach the application
        // through the static getters.
        instance = this;
        deviceId = DevUtils.getDeviceId(this);
        updateDeviceTablet();
        // Both preinitData calls run before either initData call.
        SettingsDataHelper.preinitData(this);
        UserPreferences.preinitData(this);
        SettingsDataHelper.initData(this);
        UserPreferences.initData(this);
        Router.init(this);
        // On a device the SDK's FacebookInitProvider (manifest) has done this before onCreate;
        // Robolectric creates providers only on first use. A second call does nothing.
        FacebookSdk.sdkInitialize(getApplicationContext());
        DBConnector.initialize(this);
        ApiHelper.init(this);
        LocaleController.init();
        FacebookSdk.setIsDebugEnabled(true);
        Fabric.with(this, new Twitter(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET")));
        // Debug logging follows FLAG_DEBUGGABLE. It must be set before initBilling, which reads
        // L.isDebugMode for the billing helper's logging.
        if (isDebuggable()) {
            L.setDebugMode(true);
        } else {
            L.setDebugMode(false);
        }
        TipsHelper.init(this);
        updateDisplaySize();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        SoundManager.initSounds(getApplicationContext());
        SoundManager.loadSounds();
        initImageLoader(getApplicationContext());
        checkGeoPointAvailable();
        // Moves legacy TripIt tokens: only when both are non-empty are they stored through
        // TripitSession. The old preferences are then cleared, so this runs once, and the sync
        // setting is turned on.
        SharedPreferences preferences = getSharedPreferences("TripIt", Context.MODE_PRIVATE);
        String token = preferences.getString("oauth_token", "");
        String tokenSecret = preferences.getString("oauth_token_secret", "");
        if (token.length() > 0 && tokenSecret.length() > 0) {
            new TripitSession(this).storeAccessToken(token, tokenSecret);
            getSharedPreferences("TripIt", Context.MODE_PRIVATE).edit().clear().apply();
            SettingsDataHelper.saveSettingsData("TripitSynchronisation", 1);
        }
        // Launch counter, increased by one on each process start.
        int appStartCount = SharedPreferencesHelper.getInt("app_started_count");
        SharedPreferencesHelper.edit().putInt("app_started_count", appStartCount + 1).apply();
        initBilling();
        // The subclass hook runs after all shared initialisation, including the start of billing.
        onVersionInit();
        IntentFilter filter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
        registerReceiver(this.countryReceiver, filter);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("UI", "SETTINGS", "calendar_sync", CalendarSyncHelper.isSyncEnable() ? 1L : 0L);
        // Resets is_dialog_showed on each process start.
        getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putBoolean("is_dialog_showed", false).commit();
        // The platform can refuse to start a service while the app is in the background and throw
        // IllegalStateException; that is caught and only printed.
        try {
            startService(new Intent(this, CheckCheckedFlightService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Battery tracking is on only for debuggable free builds. BATTERY_CHANGED is a sticky
        // broadcast, so registering delivers the current level at once.
        if (VersionDependency.getInstance() == VersionDependency.FREE && isDebuggable()) {
            registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
    }

    /**
     * Replaces iabHelper each time it is called. If setup fails, no inventory query runs and the
     * saved purchase flag is not updated.
     */
    public final void initBilling() {
        iabHelper = new IabHelper(this, getResources().getString(R.string.public_key));
        iabHelper.enableDebugLogging(L.isDebugMode());
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    FlightHero.getBillingHelper().queryInventoryAsync(false, null, FlightHero.this.inventoryListener);
                }
            }
        });
    }

    public void setAddWiFiVisible(boolean visible) {
        this.addWiFiVisible = visible;
    }

    /**
     * Called once at the end of onCreate for edition-specific setup.
     */
    public abstract void onVersionInit();
}
