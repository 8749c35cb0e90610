/*
 * Shows one airport as a tabbed screen built on the generic information activity. Tabs include
 * flight board, information, map, weather, plans, notes, places, currency, Twitter and news. The
 * constructor installs a loader creator, and its loader works in three steps: a local step merges
 * the stored database airport into item and derives a currency code, a network step fetches
 * delays, favourite state and Wi-Fi points, and a final step loads comments and syncs the Twitter
 * tab. Progress updates run refreshFragments, which drops tabs whose data is empty and refreshes
 * the rest. Event-bus registration spans onCreate to onDestroy, so comment-list and temperature
 * events can refresh matching tabs.
 */
package com.ik.flightherolib.information.airport;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.JsonElement;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CommentsListUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.GalleryInfoFragment;
import com.ik.flightherolib.info.airports.AirportCurrencyFragment;
import com.ik.flightherolib.info.airports.AirportDelaysFragment;
import com.ik.flightherolib.info.airports.AirportInfoFragment;
import com.ik.flightherolib.info.airports.AirportNewsFragment;
import com.ik.flightherolib.info.airports.AirportNotesFragment;
import com.ik.flightherolib.info.airports.AirportPlacesFragment;
import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.information.GalleryInformationFragment;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.ttrss.ApiUtils;
import com.ik.ttrss.HeadlinesRequest;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.util.HeadlinesUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AirportInformationActivity extends AbstactInformationActivity<AirportItem> implements ActivityGalleryBinder {
    /**
     * Headline feeds for the airport code in the current locale language. setupTabs sets this list
     * before loadItem iterates it, and the first feed's id seeds the news tab.
     */
    public List<Feed> newsFeeds;

    /**
     * Single instance handed out by getLoadReady.
     */
    public AbstactInformationActivity<AirportItem>.FragmentLoadReady loadReady = new FragmentLoadReady();

    /**
     * Starts empty and is replaced by the network step with the points fetched for the airport
     * code. Those points are also written to the database.
     */
    public List<WiFiPoint> wifiPoints = new ArrayList<>();

    /**
     * Currency code derived from the airport's country code in the local loading step, e.g.
     * country "DE" gives "EUR". It stays null when the country code is empty or rejected, and
     * refreshFragments then drops the currency tab.
     */
    public String airportCurrency;

    /**
     * setComments refills this same list object on each result instead of assigning a new one.
     */
    public List<CommentWrapper> allComments = new ArrayList<>();

    /**
     * Installs the airport-specific loader creator at construction, so it is in place before
     * onCreate runs.
     */
    public AirportInformationActivity() {
        setDataLoaderCreator(new AirportDataLoaderCreator(this));
    }

    @Override
    public void onFragmentResult(Bundle data) {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The optional "title" extra becomes the subtitle. A failure reading it is only logged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                subTitle = bundle.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers receive
        // events only during the activity's lifetime.
        BusProvider.register(this);
        // Without a passed title, the subtitle falls back to item's name with code, read through
        // getInitObject.
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = getInitObject().getNameWithCode();
        }
        setSubTitle(subTitle);
        // When the screen name asks for the comment screen, that activity opens on top with the
        // same item. The information tab, if it was added, is then selected underneath.
        if (!TextUtils.isEmpty(screenName) && screenName.equals(AirportCommentActivity.class.getName())) {
            Intent intent = new Intent(this, AirportCommentActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
            if (fragmentHelper.added(AirportInformationFragment.class.getName())) {
                fragmentHelper.setSelected(fragmentHelper.getPosition(AirportInformationFragment.class.getName()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void setupTabs() {
        // With news disabled the feed list is empty rather than null, so loadItem and the isEmpty
        // check below need no null check.
        if (!removeNews) {
            newsFeeds = HeadlinesUtils.getHeadlinesForCategoryN(item.code, LocaleController.getLocale().getLanguage(), HeadlinesUtils.getAirportSubCatId());
        } else {
            newsFeeds = new ArrayList<>();
        }
        // Headline requests are started only for airports that are not custom.
        if (!item.isCustom) {
            loadItem();
        }
        // The flight board, information, weather, places and currency tabs are added
        // unconditionally; the others depend on the checks below.
        addFragment(AirportFlightBoardFragment.newInstance(), R.drawable.tab_icn_flightboard, AirportFlightBoardFragment.class.getName(), R.string.Flight_board);
        addFragment(AirportInformationFragment.newInstance(), R.drawable.tab_icn_info, AirportInformationFragment.class.getName(), R.string.airport_info_fragment_information_title);
        // The map tab requires Play services, and MapsInitializer runs before the map fragment is
        // created.
        if (FlightHeroUtils.checkPlayServices(this)) {
            MapsInitializer.initialize(this);
            addFragment(AirportMapFragment.newInstance(), R.drawable.tab_icn_map, AirportMapFragment.class.getName(), R.string.airport_info_fragment_map_title);
        }
        addFragment(AirportWeatherFragment.newInstance(), R.drawable.tab_icn_weather, AirportWeatherFragment.class.getName(), R.string.Weather);
        // The plans tab appears only when the airport code has at least one plan image. It is
        // registered under GalleryInfoFragment's name even though its instance is a
        // GalleryInformationFragment, so lookups must use that name.
        if (getPhotoList().size() > 0) {
            addFragment(GalleryInformationFragment.newInstance(0, R.string.airport_info_fragment_plans_title, "transition from airport info", -1), R.drawable.tab_icn_plan, GalleryInfoFragment.class.getName(), R.string.airport_info_fragment_plans_title);
        }
        // The notes tab needs a logged-in user and an airport code.
        if (GlobalUser.getInstance().isLoggedIn() && item != null && item.code != null) {
            addFragment(AirportNotesFragment.newInstance(), R.drawable.tab_icn_notes, AirportNotesFragment.class.getName(), R.string.info_fragment_notes_title);
        }
        addFragment(AirportPlacesFragment.newInstance(), R.drawable.tab_icn_places, AirportPlacesFragment.class.getName(), R.string.airport_info_fragment_places_title);
        addFragment(AirportCurrencyFragment.newInstance(), R.drawable.tab_icn_currency, AirportCurrencyFragment.class.getName(), R.string.currencies);
        if (!TextUtils.isEmpty(item.twitter)) {
            addFragment(AirportTwitterFragment.newInstance(item.twitter), R.drawable.tab_icn_twitter, AirportTwitterFragment.class.getName(), R.string.txt_twitter);
        }
        // The news tab is added up front whenever any feed exists, using the first feed's id.
        // loadItem later removes it if a headline request returns no articles.
        if (!newsFeeds.isEmpty()) {
            addFragment(AirportNewsFragment.newInstance(newsFeeds.get(0).id), R.drawable.tab_icn_news, AirportNewsFragment.class.getName(), R.string.news);
        }
    }

    public AbstactInformationActivity<AirportItem>.FragmentLoadReady getLoadReady() {
        return loadReady;
    }

    @Override
    public void addToFavorites() {
        // Adding and removing both submit the same FAVOURITE-mode database task for item.
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
    }

    @Override
    public void removeFromFavorites() {
        new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
    }

    @Override
    public AirportItem getInitObject() {
        return item;
    }

    @Override
    public List<PhotoItem> getPhotoList() {
        // Built from item's code on every call rather than cached; setupTabs calls it to decide on
        // the plans tab.
        return Router.getImageAirportPlansUrlList(item.code);
    }

    /**
     * Requests the airport's comments. The callback swaps the result into allComments and
     * refreshes the information tab if it exists.
     */
    public void setComments() {
        CommentItem commentItem = new CommentItem();
        commentItem.objType = CommentItem.AIRPORT;
        commentItem.baseObjCode = item.code;
        commentItem.lang = "";
        com.ik.flightherolib.rest.DataLoader.getComments(commentItem, new com.ik.flightherolib.rest.DataLoader.AsyncCallback<List<CommentWrapper>>() {
            @Override
            public void onResult(List<CommentWrapper> result) {
                // Cleared and refilled rather than replaced, so every holder of allComments sees
                // the new comments.
                allComments.clear();
                allComments.addAll(result);
                if (fragmentHelper != null && fragmentHelper.added(AirportInformationFragment.class.getName())) {
                    fragmentHelper.getFragment(AirportInformationFragment.class.getName()).onRefresh();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // The event is posted only when the first result is granted and both fine and
                // coarse location are currently held, so a partial grant posts nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    BusProvider.post(new AccessFineLocationEvent());
                }
                break;
            }
        }
    }

    /**
     * For each non-null feed, obtains a session id and then requests at most one headline (limit
     * 1), treating the feed id as a category that includes nested feeds.
     */
    public void loadItem() {
        for (final Feed feed : newsFeeds) {
            if (feed != null) {
                new ApiUtils().getSessionIdRequest(AirportInformationActivity.this, new ApiUtils.RequestCallback() {
                    @Override
                    public void getSessionIdSuccess(String sessionId) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("op", "getHeadlines");
                        params.put("sid", sessionId);
                        params.put("feed_id", String.valueOf(feed.id));
                        params.put("show_content", "true");
                        params.put("include_attachments", "true");
                        params.put("limit", "1");
                        params.put("skip", "0");
                        params.put("include_nested", "true");
                        params.put("is_cat", "true");
                        new HeadlinesRequest(AirportInformationActivity.this) {
                            @Override
                            public void onPostExecute(JsonElement result) {
                                super.onPostExecute(result);
                                // No articles removes the news tab; otherwise the tab is refreshed
                                // or re-added, always with the first feed's id whichever feed
                                // answered. With several feeds, the last response to arrive
                                // decides whether the tab stays.
                                if (result == null || m_articles == null || m_articles.size() == 0) {
                                    removeFragment(AirportNewsFragment.class.getName());
                                } else {
                                    if (fragmentHelper != null && fragmentHelper.added(AirportNewsFragment.class.getName())) {
                                        fragmentHelper.getFragment(AirportNewsFragment.class.getName()).onRefresh();
                                    } else {
                                        addFragment(AirportNewsFragment.newInstance(newsFeeds.get(0).id), R.drawable.tab_icn_news, AirportNewsFragment.class.getName(), R.string.news);
                                    }
                                }
                            }
                        }.execute(params);
                    }
                    // Session failures and the API-level report are ignored, which leaves the news
                    // tab as setupTabs built it.
                    @Override
                    public void getSessionIdFail(String message) {
                    }
                    @Override
                    public void getApiLevel(int level) {
                    }
                });
            }
        }
    }

    public final void refreshFragments() {
        // Does nothing without a fragment helper or before any tab exists.
        if (fragmentHelper == null) {
            return;
        }
        if (fragmentHelper.getCount() > 0) {
            // The delays tab is removed only once loading has finished with no delays. While
            // loading is still in progress, an empty list keeps the tab, and the delays and
            // information tabs are refreshed.
            if ((item.delays == null || item.delays.isEmpty()) && !isLoading()) {
                removeFragment(AirportDelaysFragment.class.getName());
            } else {
                if (fragmentHelper.added(AirportDelaysFragment.class.getName())) {
                    fragmentHelper.getFragment(AirportDelaysFragment.class.getName()).onRefresh();
                }
                if (fragmentHelper.added(AirportInformationFragment.class.getName())) {
                    fragmentHelper.getFragment(AirportInformationFragment.class.getName()).onRefresh();
                }
            }
            if (fragmentHelper.added(AirportInfoFragment.class.getName())) {
                fragmentHelper.getFragment(AirportInfoFragment.class.getName()).onRefresh();
            }
            if (fragmentHelper.added(AirportWeatherFragment.class.getName())) {
                fragmentHelper.getFragment(AirportWeatherFragment.class.getName()).onRefresh();
            }
            // The currency tab is dropped when no currency code was derived, for example for a
            // custom airport, where the local step skips derivation.
            if (TextUtils.isEmpty(airportCurrency)) {
                removeFragment(AirportCurrencyFragment.class.getName());
            } else {
                if (fragmentHelper.added(AirportCurrencyFragment.class.getName())) {
                    fragmentHelper.getFragment(AirportCurrencyFragment.class.getName()).onRefresh();
                }
            }
            if (fragmentHelper.added(AirportTwitterFragment.class.getName())) {
                fragmentHelper.getFragment(AirportTwitterFragment.class.getName()).onRefresh();
            }
        }
    }

    public void showInterstitial() {
        // Ads run only in free builds, with a call counter persisted in preferences.
        if (VersionDependency.getInstance() == VersionDependency.FREE_360 ||
                VersionDependency.getInstance() == VersionDependency.FREE) {
            int counter = SharedPreferencesHelper.getInt(MainActivity.BOARD_INTERSTITIAL, 0);
            // Trace: the first call moves the counter from 0 to 1. The second call sees 1 with the
            // first-shown flag unset, so it shows the ad, sets the flag and resets to 0. After
            // that, counts 0 to 8 only increment and the call that sees 9 shows again, so one ad
            // appears every tenth call.
            if ((!SharedPreferencesHelper.getBoolean(MainActivity.BOARD_INTERSTITIAL_FIRST) && counter == 1)
                    || counter == 9) {
                advertiseHelper.displayInterstitial(this);
                SharedPreferencesHelper.edit().putBoolean(MainActivity.BOARD_INTERSTITIAL_FIRST, true).apply();
                counter = 0;
            } else {
                counter++;
            }
            SharedPreferencesHelper.edit().putInt(MainActivity.BOARD_INTERSTITIAL, counter).apply();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean res = super.onPrepareOptionsMenu(menu);
        // Custom airports hide the favourite menu group, in line with the loaders, which also skip
        // database work for custom items.
        if (item.isCustom) {
            menu.setGroupVisible(R.id.menu_item_favorite_group, false);
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the configuration change to TipsHelper after the base handling.
        TipsHelper.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void updateComments(CommentsListUpdateEvent event) {
        // Only events for this airport's code reload comments; event.code is dereferenced, so it
        // must be non-null.
        if (event.code.equals(item.code)) {
            setComments();
        }
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only a "Temperature" setting change refreshes the weather tab.
        if (event.settingChanged.equals("Temperature")) {
            if (fragmentHelper != null && fragmentHelper.added(AirportWeatherFragment.class.getName())) {
                fragmentHelper.getFragment(AirportWeatherFragment.class.getName()).onRefresh();
            }
        }
    }

    /**
     * Static nested class that still needs the activity: its superclass is an inner class of the
     * base activity, so it keeps the activity reference for the loaders it creates.
     */
    public static class AirportDataLoaderCreator extends AbstactInformationActivity.DataLoaderCreator {
        final AirportInformationActivity activity;

        public AirportDataLoaderCreator(AirportInformationActivity airportInformationActivity) {
            // Qualified superclass constructor call that binds the inner DataLoaderCreator to this
            // activity as its enclosing instance.
            airportInformationActivity.super();
            this.activity = airportInformationActivity;
        }

        @Override
        public AbstactInformationActivity<AirportItem>.DataLoader create() {
            // Each call returns a new loader that shares this creator's activity.
            return new AirportDataLoader(this);
        }
    }

    public static class AirportDataLoader extends AbstactInformationActivity<AirportItem>.DataLoader {
        private final AirportDataLoaderCreator creator;

        public AirportDataLoader(AirportDataLoaderCreator creator) {
            // The inner DataLoader superclass is bound to the same activity via creator.activity.
            creator.activity.super();
            this.creator = creator;
        }

        @Override
        public void doInBackgroundLocal() {
            // Custom airports skip the database merge and the currency derivation.
            if (!creator.activity.item.isCustom) {
                AirportItem storedAirport = DBConnector.getAirport(creator.activity.item.code);
                if (storedAirport != null) {
                    // The stored record replaces item wholesale, so delays already on item are
                    // copied onto it first to survive the swap.
                    storedAirport.delays = creator.activity.item.delays;
                    creator.activity.item = storedAirport;
                }
                if (!TextUtils.isEmpty(creator.activity.item.countryCode)) {
                    try {
                        // Builds a Locale with an empty language and the country code. Unknown
                        // codes throw IllegalArgumentException, which is logged and leaves
                        // airportCurrency unchanged.
                        creator.activity.airportCurrency = Currency.getInstance(new Locale("",  creator.activity.item.countryCode)).getCurrencyCode();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void doInBackgroundNetwork() {
            // Fetched delays overwrite whatever item held.
            creator.activity.item.delays = MultiRestStrategy.request().airportDelaysSync(creator.activity.item.code);
            DBActionsController.isFavourite(creator.activity.item);
            try {
                // If the fetch throws, the previous points stay. If only the database write
                // throws, the newly fetched points are already assigned. Either failure is only
                // logged.
                creator.activity.wifiPoints = AppRest.getAirportWiFiPointSync(creator.activity.item.code);
                DBActionsController.insertOrUpdateWiFi(creator.activity.wifiPoints);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
                // Comments are requested once loading finishes.
                creator.activity.setComments();
            // The Twitter tab is re-synced here because item may have been replaced by the stored
            // record with a different handle. An empty handle removes the tab; otherwise it is
            // refreshed or added.
            if (TextUtils.isEmpty(creator.activity.item.twitter)) {
                creator.activity.removeFragment(AirportTwitterFragment.class.getName());
            } else {
                if (creator.activity.fragmentHelper.added(AirportTwitterFragment.class.getName())) {
                    creator.activity.fragmentHelper.getFragment(AirportTwitterFragment.class.getName()).onRefresh();
                } else {
                    creator.activity.addFragment(AirportTwitterFragment.newInstance(creator.activity.item.twitter), R.drawable.tab_icn_twitter, AirportTwitterFragment.class.getName(), R.string.txt_twitter);
                }
            }
            // An empty item shows the not-found text; a custom item takes its subtitle and title
            // from its own name with code.
            if (ObjectUtils.isEmpty(creator.activity.item)) {
                creator.activity.showNoFoundText();
            } else {
                if (creator.activity.item.isCustom) {
                    creator.activity.subTitle = creator.activity.item.getNameWithCode();
                    creator.activity.setTitle(creator.activity.item.getNameWithCode());
                }
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Each progress update refreshes the tabs once item has content.
            if (!ObjectUtils.isEmpty(creator.activity.item)) {
                creator.activity.refreshFragments();
            }
        }
    }
}
