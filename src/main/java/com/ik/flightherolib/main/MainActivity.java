/*
 * Runs the app's main screen: it checks a stored privacy-policy flag, builds the drawer layout,
 * registers on the event bus, sends notification extras to a detail screen, and requests location
 * permission for a Google Play services location client. Extras from both the launching intent and
 * later intents go through handleNotificationExtras, which clears the cached notification, passes
 * the notification type to the left drawer and opens the matching information activity. The
 * location client connects in onStart and disconnects in onStop. Once it is connected and
 * permission is granted, the last known location is stored through FlightHero. setContentView must
 * run before anything that touches leftDrawer, rightDrawer or drawerLayout, because setupDrawer
 * creates them.
 */
package com.ik.flightherolib.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher;
import com.talmetec.AnalyticsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.PrivacyActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.dialogs.WelcomeDialog;
import com.ik.flightherolib.information.account.ProfileActivity;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.news.NewsCore;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.phantoms.GcmIntentPhantom;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.GCMUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.ttrss.util.HeadlinesUtils;

import java.util.Timer;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

public class MainActivity extends BaseFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = MainActivity.class.getName();
    public static final String ADD_INTERSTITIAL_SHOWED_COUNTER_KEY = "ADD_INTERSTITIAL_SHOWED_COUNTER";
    /**
     * Extras key whose int value picks the notification type; a missing key reads as 0.
     */
    public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";

    public PullToRefreshAttacher pullToRefreshAttacher;
    public RightDrawerDecorator rightDrawer;
    /**
     * Last notification type read from extras, 0 when absent; handed to the left drawer on every
     * call of handleNotificationExtras.
     */
    public int isFromNotification;

    /**
     * Built once per activity instance in onCreate, then connected in onStart and disconnected in
     * onStop, so location callbacks only arrive while the activity is started.
     */
    public GoogleApiClient googleApiClient;

    /**
     * Created lazily and reused if onCreate finds it already set.
     */
    public WelcomeDialog welcomeDialog;

    public LeftDrawerDecorator leftDrawer;
    public DrawerLayout drawerLayout;

    /**
     * Cancelled and cleared in onStop, so after a restart the field is null until something
     * assigns it again.
     */
    public Timer timer;

    public static String FLIGHT_SEARCH_INTERSTITIAL = "FLIGHT_SEARCH_INTERSTITIAL";
    public static String FLIGHT_SEARCH_INTERSTITIAL_FIRST = "FLIGHT_SEARCH_INTERSTITIAL_FIRST";
    public static String BOARD_INTERSTITIAL = "BOARD_INTERSTITIAL";
    public static String BOARD_INTERSTITIAL_FIRST = "BOARD_INTERSTITIAL_FIRST";


    /**
     * Does nothing for a null bundle. Otherwise it resets the cached notification, updates the
     * left drawer, broadcasts a delete action and may start one detail activity. Callers must have
     * run setupDrawer first, or leftDrawer is still null.
     */
    public final void handleNotificationExtras(Bundle bundle) {
        if (bundle != null) {
            Bundle extras = bundle;

            // -1 is the default for a missing id, and only ids above zero reach the cache reset.
            int notificationID = -1;
            if (extras != null) {
                notificationID = extras.getInt("notification_id", -1);
            }
            if (notificationID > 0) {
                GcmIntentPhantom.GcmCache.getInstance(MainActivity.this, notificationID).reset();
            }
            // For example, extras without FROM_NOTIFICATION give 0, which matches no case below,
            // so no activity starts but the drawer is still told 0.
            isFromNotification = bundle.getInt(FROM_NOTIFICATION, 0);
            leftDrawer.setFromNotification(isFromNotification);
            if (isFromNotification > 0) {
                // Any positive type, including ones the switch does not handle, sends the delete
                // broadcast.
                sendBroadcast(new Intent("com.ik.flightherolib.utils.ResetNotificationReceiver.DELETE"));
            }
            Intent in = null;
            // 102 and 101 open the profile, 2 a flight, 3 an airline and 4 an airport; any other
            // value starts nothing.
            switch (isFromNotification) {
                case 102:
                    in = new Intent(MainActivity.this, ProfileActivity.class);
                    // Only type 102 forwards the notification code and the user parcelable to the
                    // profile screen.
                    in.putExtra(FROM_NOTIFICATION, 102);
                    in.putExtra("SCREEN_NAME", extras.getString("SCREEN_NAME"));
                    in.putExtra("user", (Parcelable) extras.getParcelable("user"));
                    startActivity(in);
                    break;
                case 101:
                    in = new Intent(MainActivity.this, ProfileActivity.class);
                    in.putExtra("SCREEN_NAME", extras.getString("SCREEN_NAME"));
                    startActivity(in);
                    break;
                case 2:
                    String flightCode = extras.getString("FLIGHT_CODE", "");
                    String title = extras.getString("title", "");
                    extras.getString("sub_title", "");
                    FlightItem flight = (FlightItem) extras.getParcelable("ITEM");
                    // An empty or missing FLIGHT_CODE means no flight screen is opened for type 2.
                    if (!TextUtils.isEmpty(flightCode)) {
                        // The parcelled flight's changed field is set to 0 before it is passed to
                        // the flight screen.
                        flight.changed = 0;
                        in = new Intent(MainActivity.this, FlightInformationActivity.class);
                        in.putExtra("FLIGHT_CODE", flightCode);
                        in.putExtra("item", flight);
                        in.putExtra("title", title);
                        in.putExtra("SCREEN_NAME", extras.getString("SCREEN_NAME"));
                        startActivity(in);
                    }
                    break;

                case 3:
                    in = new Intent(MainActivity.this, AirlineInformationActivity.class);
                    in.putExtra("title", extras.getString("title"));
                    in.putExtra("sub_title", extras.getString("sub_title"));
                    in.putExtra("code", extras.getString("code"));
                    in.putExtra("item", (Parcelable) extras.getParcelable("item"));
                    in.putExtra("SCREEN_NAME", extras.getString("SCREEN_NAME"));
                    startActivity(in);
                    break;

                case 4:
                    in = new Intent(MainActivity.this, AirportInformationActivity.class);
                    in.putExtra("title", extras.getString("title"));
                    in.putExtra("code", extras.getString("code"));
                    in.putExtra("item", (Parcelable) extras.getParcelable("item"));
                    in.putExtra("SCREEN_NAME", extras.getString("SCREEN_NAME"));
                    startActivity(in);
                    break;
            }
        }
    }

    public void addDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        // Before setupDrawer has assigned drawerLayout, the listener is silently dropped rather
        // than queued.
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(drawerListener);
        }
    }

    public PullToRefreshAttacher getPullToRefreshAttach() {
        // Null until onCreate has run PullToRefreshAttacher.get.
        return pullToRefreshAttacher;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BaseFragmentActivity reposts the result on the bus, so registered subscribers receive it
        // once.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration to TipsHelper so the tips it manages can react.
        TipsHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors and the version helper are set up before the layout is inflated below.
        FlightHeroUtils.setupColors(this);
        VersionDependency.getInstance().getVersionHelper().onMainActivityCreate(this);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing flag counts as not accepted.
        boolean privacyPolicyAccepted = prefs.getBoolean("privacy_policy_accepted", false);
        if (!privacyPolicyAccepted) {
            // Starting PrivacyActivity does not stop this method; the main screen is still built
            // underneath it.
            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
        } else if (SettingsDataHelper.getData("consent") == -1) {
            SettingsDataHelper.saveSettingsData("consent", 1);
        }

        // This override also runs setupDrawer, which must happen before onNewIntent below because
        // handleNotificationExtras uses leftDrawer.
        setContentView(R.layout.activity_main, false, true);
        // Paired with the unregister call in onDestroy.
        BusProvider.register(this);
        // The launching intent goes through the same notification handling as intents delivered
        // later.
        onNewIntent(getIntent());
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("enter to app", "Main screen", "create", null);


        // The welcome dialog appears on every create until no_longer_offer is stored as true; the
        // isFinishing check avoids showing it on a closing activity.
        boolean isNoLongerOffer = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("no_longer_offer", false);
        if (!isNoLongerOffer && !isFinishing()) {
            if (welcomeDialog == null) {
                welcomeDialog = new WelcomeDialog(MainActivity.this);
            }
            welcomeDialog.show();
        }

        pullToRefreshAttacher = PullToRefreshAttacher.get(this);
        GCMUtils.gcmRegister(this);
        HeadlinesUtils.getFeeds(this, HeadlinesUtils.getAirportSubCatId());
        HeadlinesUtils.getFeeds(this, HeadlinesUtils.getAirlineSubCatId());

        // The null check keeps a single client per instance. Connection itself waits for onStart.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The two free variants also ask for external storage; every variant asks for fine
        // location.
        if (VersionDependency.getInstance() == VersionDependency.FREE || VersionDependency.getInstance() == VersionDependency.FREE_360) {
            PermissionsHelper.requestPermissionsIfNeed(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PermissionsHelper.MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE, PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
        } else {
            PermissionsHelper.requestPermissionsIfNeed(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
        }
        // Registers the right-menu tip against the toolbar. onResume starts it by the same key,
        // and opening the right drawer marks it done.
        TipsHelper.addIntro(
                this,
                getToolbar(),
                "tip_right_menu",
                R.string.tip_right_menu,
                TourGuide.Technique.HORIZONTAL_LEFT, Overlay.Style.RECTANGLE, Gravity.RIGHT);
        // Paired with activityPaused in onDestroy, so FlightHero treats the app as active for this
        // activity's whole lifetime, not just while resumed.
        FlightHero.activityResumed();
        FlightHeroUtils.updatePlannedFlights();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending REST calls are cancelled and listeners torn down after the superclass teardown.
        AppRest.cancelAll();
        BusProvider.unregister(this);
        leftDrawer.onDestroy();
        rightDrawer.destroy();
        NewsCore.getInstance().destroy();
        GCMUtils.destroy();
        FlightHero.activityPaused();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation is only called with fine location granted, so a denied permission leaves
        // the stored location untouched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // A null last location keeps whatever location was stored before.
            if (location != null) {
                FlightHero.setLocation(location);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationExtras(intent.getExtras());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VersionDependency.getInstance().getVersionHelper().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsHelper.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
            // Both request codes fall through to the same handling.
            case PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {

                    // Until the client has connected, onConnected reads the last location instead.
                    if (googleApiClient.isConnected()) {
                        onConnected(null);
                    }
                    // Subscribers are told about the grant whether or not the client has connected
                    // yet.
                    BusProvider.post(new AccessFineLocationEvent());
                    refreshData();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // The right-menu tip is started before super.onResume runs.
        TipsHelper.start("tip_right_menu");
        super.onResume();
        VersionDependency.getInstance().getVersionHelper().onMainActivityResume(this);
        // Starts the same authorize tip as opening the left drawer, for when the drawer is already
        // open on resume.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer)) && !GlobalUser.getInstance().isLoggedIn()) {
            TipsHelper.start("tip_authorize");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which reads the last location if permission allows.
        googleApiClient.connect();
        refreshData();
    }

    @Override
    public void onStop() {
        // Disconnected before super.onStop, so no location callback arrives while the activity is
        // stopped.
        googleApiClient.disconnect();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID, boolean hasDrawer, boolean hasToolBar) {
        super.setContentView(layoutResID, hasDrawer, hasToolBar);
        // Runs after the superclass has inflated the layout, so findViewById can find
        // drawer_layout.
        setupDrawer();
    }

    public final void setupDrawer() {
        drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        // The toggle ties the toolbar's navigation icon to the drawer layout using the open and
        // close description strings.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The keyboard hiding and both tip actions only run when some view holds focus at
                // the moment the drawer opens.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                    if (drawerView.getId() == R.id.right_drawer) {
                        // Opening the right drawer completes the tip registered in onCreate.
                        TipsHelper.onActionDone("tip_right_menu");
                    }

                    if (drawerView.getId() == R.id.left_drawer && !GlobalUser.getInstance().isLoggedIn()) {
                        // A left drawer opened by a user who is not logged in starts the authorize
                        // tip.
                        TipsHelper.start("tip_authorize");
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        DrawerArrowDrawable drawable = new DrawerArrowDrawable(this);
        // The arrow icon is drawn in white.
        drawable.setColor(ContextCompat.getColor(this, android.R.color.white));
        drawerToggle.setDrawerArrowDrawable(drawable);
        drawerLayout.addDrawerListener(drawerToggle);

        // Aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        // Both decorators are built only after the layout exists, and each call to setupDrawer
        // replaces them with new instances.
        leftDrawer = new LeftDrawerDecorator(MainActivity.this);
        rightDrawer = new RightDrawerDecorator(MainActivity.this);
    }


    public final void refreshData() {
    }

    @Override
    public void onFragmentResult(Bundle args) {
    }
}
