/*
 * Base screen that shows one item's details as icon tabs, each tab swapping its fragment into a
 * shared content area, with pull-to-refresh and periodic reloading. onCreate reads the intent
 * extras into item, subtitle and screenName, then initUI builds the tab helper and has the
 * subclass add tabs in setupTabs, and finally starts the data loader. The loader runs local work,
 * then network work when online, on a thread pool. While it runs, a token list shared with
 * fragments keeps the loading flag and refresh header on. When it ends, every
 * BaseInformationFragment tab is told to refresh.
 */
package com.ik.flightherolib.information;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.seltavo.PullToRefreshAttacher;
import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.info.airports.AirportNewsFragment;
import com.ik.flightherolib.info.airports.AirportNotesFragment;
import com.ik.flightherolib.information.airport.AirportCommentActivity;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.phantoms.AutoRefreshPhantom;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.views.MenuItemCompat;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstactInformationActivity<T extends BaseGroupObject> extends BaseFragmentActivity implements PullToRefreshAttacher.OnRefreshListener {

    public static final String ITEM = "item";
    public static final String EXTRAS_TITLE = "title";

    public static final String SCREEN_NAME = "SCREEN_NAME";

    public T item = null;
    public Toast toast = null;
    public InformationFragmentHelper fragmentHelper;

    public TabLayout tabs;

    public boolean loading = false;
    public com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher pullToRefreshAttacher;

    public String screenName = "";
    public List<Object> loadIndicators = new ArrayList<Object>();
    public String currentPositionKey;

    public abstract void setupTabs();

    /**
     * Resolves titleId to a string and calls the helper's four-argument addFragment, so the tab
     * gets a toolbar title. fragmentHelper only exists once initUI has built it, so this is meant
     * to be called from setupTabs.
     */
    public void addFragment(BaseFragment item, int resId, String text, int titleId) {
        fragmentHelper.addFragment(item, resId, text, getResources().getString(titleId));
    }

    public abstract void addToFavorites();

    public abstract void removeFromFavorites();

    public void removeFragment(String text) {
        if (fragmentHelper != null) {
            fragmentHelper.removeFragment(text);
        }

    }

    /**
     * Each auto-refresh tick reruns the loader through onRefreshStarted. The phantom is started in
     * onCreate, follows onPause/onResume and is stopped in onDestroy.
     */
    public AutoRefreshPhantom autoRefreshPhantom = new AutoRefreshPhantom(new AutoRefreshPhantom.AutoRefreshable() {

        @Override
        public void onAutoRefreshed() {
            onRefreshStarted(null);
        }
    });

    /**
     * Clears the loading flag and hides the refresh header, but leaves loadIndicators untouched;
     * stopLoadIndicator calls it only once that list has emptied.
     */
    public void forceStopLoad() {
        loading = false;
        if (pullToRefreshAttacher != null && pullToRefreshAttacher.isRefreshing()) {
            pullToRefreshAttacher.setRefreshComplete();
            pullToRefreshAttacher.getHeaderView().setVisibility(View.GONE);
        }
    }

    public T getInitObject() {
        return item;
    }

    public com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher getPullToRefreshAttacher() {
        return pullToRefreshAttacher;
    }

    /**
     * Order matters: the helper's constructor looks up the tab layout, so the content view must
     * already be set. setupTabs then fills the tabs. The loader starts only if one was set by this
     * point and at least one tab exists.
     */
    public final void initUI() {
        fragmentHelper = new InformationFragmentHelper();
        tabs = (TabLayout) findViewById(R.id.tabanim_tabs);
        setupTabs();
        if (dataLoaderCreator != null && fragmentHelper.getCount() > 0) {
            dataLoaderCreator.execute();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onBackPressed() {
        // Stores -1 under "photo_page" in the app-wide preferences before leaving; the toolbar's
        // navigation click does the same.
        FlightHero.getInstance().getSharedPreferences(FlightHero.getInstance().getPackageName(), MODE_PRIVATE).edit().putInt("photo_page", -1).commit();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information, false, true);
        pullToRefreshAttacher = com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher.get(this);

        AnalyticsHelper.getAnalyticsEngine().activityStart(this);

        // removeNews is restored before initUI so setupTabs can read it; onSaveInstanceState
        // stores it as true when no tab is named after AirportNewsFragment.
        if (savedInstanceState != null) {
            removeNews = savedInstanceState.getBoolean(REMOVE_NEWS, false);
        }

        readExtras(getIntent().getExtras());
        initUI();

        autoRefreshPhantom.start();

        // The saved tab key is applied after the tabs exist. The comment-screen and notes keys go
        // into screenName, and the loader's progress callback selects that tab later if it is
        // present. Any other key is selected right away, but only if a tab with that name is still
        // present.
        if (savedInstanceState != null) {
            currentPositionKey = savedInstanceState.getString("CURRENT_POSITION_KEY");

            if (AirportCommentActivity.class.getName().equals(currentPositionKey) || AirportNotesFragment.class.getName().equals(currentPositionKey))
                screenName = currentPositionKey;
            else if (fragmentHelper.added(currentPositionKey))
                fragmentHelper.setSelected(fragmentHelper.getPosition(currentPositionKey));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        autoRefreshPhantom.stop();
        if (dataLoaderCreator != null) {
            // cancel acts on the creator it is given, which here is this same one, and stops its
            // running task with interruption.
            dataLoaderCreator.cancel(dataLoaderCreator);
            dataLoaderCreator = null;
        }
        if (fragmentHelper != null) {
            fragmentHelper.stop();
        }

        // Resets the "MapTarget" preferences (latitude, longitude, zoom) to 0 when the screen is
        // destroyed.
        getSharedPreferences("MapTarget", MODE_PRIVATE).edit().putFloat("TargetLat", 0).putFloat("TargetLng", 0).putFloat("Zoom", 0).commit();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readExtras(intent.getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Sets the check mark to the opposite of the current isFav value, then adds or removes the
        // item. this.item is dereferenced without a check; onPrepareOptionsMenu hides this group
        // while item is null.
        if (item.getItemId() == R.id.menu_item_favorite) {
            item.setChecked(!this.item.isFav);
            if (this.item.isFav) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        autoRefreshPhantom.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The favourite group is hidden while loading or while no item exists. stopLoadIndicator
        // invalidates the menu, so the group reappears once loading ends.
        if (loading || item == null) {

            menu.setGroupVisible(R.id.menu_item_favorite_group, false);
        } else {
            menu.setGroupVisible(R.id.menu_item_favorite_group, true);
            MenuItemCompat.setFavoriteAction(menu, item.isFav);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlightHero.getInstance().getSharedPreferences(FlightHero.getInstance().getPackageName(), MODE_PRIVATE).edit().putInt("photo_page", -1).commit();
                finish();
            }
        });
    }

    /**
     * Called when a loader task finishes. It asks every tab fragment that is a
     * BaseInformationFragment to refresh, and does nothing while item is null.
     */
    public final void onRefreshFinished() {
        if (item == null) return;

        int count = fragmentHelper.getCount();
        for (int i = 0; i < count; i++) {
            BaseFragment fragment = fragmentHelper.getItem(i);
            if (fragmentHelper.getItem(i) != null
                    && fragment instanceof BaseInformationFragment) {
                fragment.onRefresh();
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        if (dataLoaderCreator != null) {
            dataLoaderCreator.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefreshPhantom.onResume();
    }

    private static final String REMOVE_NEWS = "REMOVE_NEWS";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getSelectedTabPosition is negative when no tab is selected, so the key is saved only
        // when getCurrentItem can index names.
        if (fragmentHelper.tabLayout.getSelectedTabPosition() >= 0) {
            outState.putString("CURRENT_POSITION_KEY", fragmentHelper.getCurrentItem());
        }
        outState.putBoolean(REMOVE_NEWS, !(fragmentHelper.added(AirportNewsFragment.class.getName())));
    }

    public void setDataLoaderCreator(DataLoaderCreator dataLoaderCreator) {
        this.dataLoaderCreator = dataLoaderCreator;
    }

    public void showNoFoundText() {
        findViewById(R.id.txt_no_data_found).setVisibility(View.VISIBLE);
    }

    /**
     * Tokens may repeat, since the list keeps duplicates. The header is shown when the first token
     * arrives and stays until the list empties. Example: the loader adds
     * AbstractInfoActivity.class and a news list adds AbstractNewsFragment.class, giving a size of
     * 2. Removing one leaves 1, so the spinner stays.
     */
    public void startLoadIndicator(Object token) {
        loadIndicators.add(token);
        if (pullToRefreshAttacher != null && !pullToRefreshAttacher.isRefreshing()) {
            pullToRefreshAttacher.setRefreshing(true);
            pullToRefreshAttacher.getHeaderView().setVisibility(View.VISIBLE);
        }

        if (!loading) {
            loading = true;
        }
        L.log("startLoadIndicator " + loadIndicators.size(), token);
    }

    /**
     * remove drops only one occurrence of the token. Loading is stopped only when no token is
     * left, and the menu is rebuilt each time so the favourite group can reappear.
     */
    public void stopLoadIndicator(Object token) {
        loadIndicators.remove(token);
        if (loadIndicators.isEmpty()) {
            forceStopLoad();
        }
        this.invalidateOptionsMenu();
        L.log("stopLoadIndicator " + loadIndicators.size(), token);
    }

    public String subTitle;
    public DataLoaderCreator dataLoaderCreator;
    public boolean removeNews = false;

    /**
     * Runs on create and on each new intent. A bundle without ITEM sets item to null, and without
     * SCREEN_NAME it resets screenName to "". The parcelable cast to T is unchecked.
     */
    public final void readExtras(Bundle args) {
        if (args != null) {
            subTitle = args.getString(EXTRAS_TITLE);
            setSubTitle(subTitle);

            item = (T) args.getParcelable(ITEM);

            screenName = args.getString(SCREEN_NAME, "");
        }
    }

    /**
     * Lets a fragment ask whether it may show content; it reports ready only while the activity is
     * not loading.
     */
    public class FragmentLoadReady implements BaseInfoItem.FragmentReadyListener {
        @Override
        public boolean isReady() {
            return !isActivityLoading(AbstactInformationActivity.this);
        }
    }

    public static boolean isActivityLoading(AbstactInformationActivity abstactInformationActivity) {
        return abstactInformationActivity.loading;
    }

    /**
     * Keeps parallel lists that share tab-position indexes, with names as the lookup keys. Every
     * add and remove must touch each list at the same index to keep them aligned. titles is filled
     * only by the four-argument addFragment.
     */
    public class InformationFragmentHelper {
        public final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        public final List<Integer> resIds = new ArrayList<Integer>();
        public final List<String> names = new ArrayList<String>();
        public final List<String> titles = new ArrayList<String>();
        public TabLayout tabLayout;

        public InformationFragmentHelper() {
            tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);

            // Tab selection work is posted to the main thread's queue rather than done inside the
            // callback. It swaps in the fragment at the tab's position and sets the matching
            // title. commitAllowingStateLoss avoids an exception if the state was already saved.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragment_info_content, getItem(tab.getPosition()));
                            ft.commitAllowingStateLoss();
                            getOuterActivity().setTitle(getTitle(tab.getPosition()));
                        }
                    });
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        /**
         * Unlike the four-argument version, this adds no title entry.
         */
        public void addFragment(BaseFragment item, int resId, String text) {
            fragments.add(item);
            resIds.add(resId);
            names.add(text);
            tabLayout.addTab(tabLayout.newTab().setIcon(resId));
        }

        public boolean added(String name) {
            return names.indexOf(name) >= 0;
        }

        final AbstactInformationActivity getOuterActivity() {
            return AbstactInformationActivity.this;
        }

        public int getCount() {
            return fragments.size();
        }

        /**
         * Needs a selected tab; with none, the position is -1 and get throws.
         */
        public String getCurrentItem() {
            return names.get(tabLayout.getSelectedTabPosition());
        }

        /**
         * The name must already be added; an unknown name gives index -1 and get throws.
         */
        public BaseFragment getFragment(String name) {
            return fragments.get(names.indexOf(name));
        }

        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public String getName(int position) {
            return names.get(position);
        }

        public int getPosition(String text) {
            return names.indexOf(text);
        }

        public int getResId(int position) {
            return resIds.get(position);
        }

        public String getTitle(int position) {
            return titles.isEmpty() ? "" : titles.get(position);
        }

        /**
         * Removes the entry at the named position from the tab layout and from each list. Each
         * removal is guarded by that collection's size; unknown names are ignored.
         */
        public void removeFragment(String name) {
            if (added(name)) {
                int position = getPosition(name);
                if (tabLayout.getTabCount() > position)
                    tabLayout.removeTabAt(position);
                if (fragments.size() > position) fragments.remove(position);
                if (resIds.size() > position) resIds.remove(position);
                if (titles.size() > position) titles.remove(position);
                if (names.size() > position) names.remove(position);
            }
        }

        /**
         * Out-of-range positions are ignored. Callers check added() first, so the -1 from
         * getPosition is not passed in.
         */
        public void setSelected(int position) {
            if (tabLayout.getTabCount() > position) {
                tabLayout.getTabAt(position).select();
                tabLayout.setScrollPosition(position, 0, true);
            }
        }

        /**
         * Detaches the selection listener on destroy so no further fragment swaps are posted.
         */
        public void stop() {
            tabLayout.clearOnTabSelectedListeners();
        }

        public void addFragment(BaseFragment item, int resId, String text, String title) {
            fragments.add(item);
            resIds.add(resId);
            names.add(text);
            titles.add(title);
            tabLayout.addTab(tabLayout.newTab().setIcon(resId));
        }
    }

    /**
     * execute cancels any running task, adds the loader token, then hands the task creation to
     * preLoad. preLoad runs it at once unless a subclass overrides it. Each started task removes
     * exactly one token when it ends, whether cancelled or finished. Example: two quick refreshes
     * leave tokens [X, X]. The first task is cancelled, leaving [X], and the second completes,
     * leaving [], which stops loading.
     */
    public abstract class DataLoaderCreator {
        public AsyncTask task;

        public abstract DataLoader create();

        public void cancel(DataLoaderCreator dataLoaderCreator) {
            dataLoaderCreator.cancelTask();
        }

        public void execute() {
            cancelTask();

            startLoadIndicator(AbstractInfoActivity.class);

            preLoad(new Runnable() {
                @Override
                public void run() {
                    task = create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        public void preLoad(Runnable createAction) {
            if (createAction != null) {
                createAction.run();
            }
        }

        public final void cancelTask() {
            if (task != null) {
                task.cancel(true);
                task = null;
            }
        }
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so both paths
     * remove the loader token.
     */
    public abstract class DataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            doInBackgroundLocal();
            // Progress is published after the local step and again after the network step, so
            // onProgressUpdate can select the requested tab as soon as local data exists.
            publishProgress();

            if (WebData.isNetworkAvailable()) {
                doInBackgroundNetwork();
            }

            publishProgress();
            return null;
        }

        public abstract void doInBackgroundLocal();

        public abstract void doInBackgroundNetwork();

        @Override
        public void onCancelled() {
            super.onCancelled();
            stopLoadIndicator(AbstractInfoActivity.class);
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            stopLoadIndicator(AbstractInfoActivity.class);
            finishRefresh(AbstactInformationActivity.this);
            // Shows the offline notice after loading if the network is unavailable, because the
            // network step was skipped.
            if (!WebData.isNetworkAvailable())
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG)
                        .show();
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread and selects the tab named by screenName when such a tab
            // exists; an empty name leaves the selection alone.
            if (!TextUtils.isEmpty(screenName) && fragmentHelper.added(screenName)) {
                fragmentHelper.setSelected(fragmentHelper.getPosition(screenName));
            }
        }
    }

    public static void finishRefresh(AbstactInformationActivity abstactInformationActivity) {
        abstactInformationActivity.onRefreshFinished();
    }
}
