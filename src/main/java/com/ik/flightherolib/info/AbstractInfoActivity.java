/*
 * Base activity for an info screen that lists info items and shows the fragment of the selected
 * item next to them, while loading its data in two phases: local first, then network. Intent
 * extras supply the title, the subtitle, the screen name and a parcelable item; the list is then
 * rebuilt and, if it has items, the subclass's DataLoaderCreator runs. Loading state is a list of
 * indicator tokens: each start adds one and turns the pull-to-refresh spinner on, and loading
 * clears only once the list is empty. Pull-to-refresh and auto-refresh both go through
 * onRefreshStarted, which re-runs the loader and cancels any running task. The favorites menu
 * stays hidden while loading or while no item is set.
 */
package com.ik.flightherolib.info;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.interfaces.FragmentActivityBinder;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.phantoms.AutoRefreshPhantom;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.views.ListLinearLayout;
import com.ik.flightherolib.views.MenuItemCompat;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class AbstractInfoActivity<T extends BaseGroupObject> extends BaseFragmentActivity implements AdapterView.OnItemClickListener, BaseInfoFragment.BaseInfoMediator, FragmentActivityBinder, PullToRefreshAttacher.OnRefreshListener, BookingHistory {
    public ListLinearLayout infoList;
    public BaseInfoItemAdapter adapter;
    public PullToRefreshLayout ptrLayout;
    public com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher pullToRefreshAttacher;
    public Toast toast = null;


    public static final String TAG = "infotag";
    public BaseFragment lastFragment;
    public T item = null;

    public String title = "";
    public String extraTitle = "";
    public int screenName = -1;
    public String bookingUrl;

    public DataLoaderCreator dataLoaderCreator;

    /**
     * Set to true at the end of onListCreated and never reset in this class.
     */
    public boolean listCreated = false;
    public boolean loading = false;
    /**
     * False from a DataLoader's onPreExecute until its local phase has finished; true otherwise.
     */
    public boolean localLoadReady = true;
    public List<CommentWrapper> commentWrappers = new ArrayList<CommentWrapper>();
    public List<NoteItem> notes = new ArrayList<NoteItem>();

    public static final String EXTRAS_TITLE = "title";
    public static final String EXTRAS_SUB_TITLE = "sub_title";
    public static final String SCREEN_NAME = "SCREEN_NAME";
    public static final String ITEM = "item";

    @Override
    public void setBookingUrl(String url) {
        this.bookingUrl = url;
    }

    @Override
    public String getBookingUrl() {
        return bookingUrl;
    }


    /**
     * Lets an info item become ready as soon as locally stored data has been loaded, before the
     * network phase ends.
     */
    public class FragmentLocalLoadReady implements BaseInfoItem.FragmentReadyListener {

        @Override
        public boolean isReady() {
            return localLoadReady;
        }
    }

    /**
     * Lets an info item become ready only when no load indicator token is outstanding.
     */
    public class FragmentLoadReady implements BaseInfoItem.FragmentReadyListener {

        @Override
        public boolean isReady() {
            return !loading;
        }
    }

    public T getInitObject() {
        return item;
    }

    /**
     * Tokens of running loads. Duplicates are allowed, and each remove takes out one occurrence.
     * For example, the DataLoader adds AbstractInfoActivity.class and a news fragment adds
     * AbstractNewsFragment.class; loading stays true until both have been removed.
     */
    public List<Object> loadIndicators = new ArrayList<>();

    public void startLoadIndicator(Object indicatorObject) {
        loadIndicators.add(indicatorObject);

        // The spinner is switched on only if it is not already refreshing, so nested starts do not
        // restart it.
        if (pullToRefreshAttacher != null && !pullToRefreshAttacher.isRefreshing()) {
            pullToRefreshAttacher.setRefreshing(true);
        }
        if (!loading) loading = true;
    }

    public void stopLoadIndicator(Object indicatorObject) {
        // List.remove(Object) drops the first equal token; removing a token that is not in the
        // list changes nothing.
        loadIndicators.remove(indicatorObject);

        if (loadIndicators.isEmpty()) forceStopLoad();

        // Called on every stop so onPrepareOptionsMenu can show the favorites group again once
        // loading ends.
        invalidateOptionsMenu();
    }

    /**
     * Clears the loading flag and the spinner without emptying loadIndicators, so tokens still
     * listed stay there.
     */
    public void forceStopLoad() {
        loading = false;

        if (pullToRefreshAttacher != null)
            pullToRefreshAttacher.setRefreshing(false);
    }

    public boolean isListCreated() {
        return listCreated;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Back button.
     */
    @Override
    public void onBackPressed() {
        if (lastFragment != null) {
            if (lastFragment.onBackPressed()) return;
        }

        if (lastFragment != null && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            pullToRefreshAttacher.setEnabled(true);
            removeLastFragment();
            updateTitleViews();
            return;
        } else FlightHero.getInstance().getSharedPreferences(FlightHero.getInstance().getPackageName(),
                FlightHero.getInstance().MODE_PRIVATE).edit().putInt("photo_page", -1).commit();

        super.onBackPressed();
    }

    /**
     * Add new fragment to fragment host
     *
     * @param fragment     Fragment to add
     * @param backToParent Is this fragment can come back to his parent or not
     */
    @Override
    public void addFragment(Fragment fragment, boolean backToParent) {
        FragmentTransaction transaction;
        FragmentManager manager;

        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_info_content, fragment);
        if (backToParent)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Requires lastFragment to be non-null. The fragment's own back handling runs first and its
     * result is ignored; then it is removed and forgotten.
     */
    public final void removeLastFragment() {
        lastFragment.onBackPressed();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(lastFragment);
        transaction.commit();
        lastFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefresh.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        autoRefresh.onPause();

    }

    /**
     * Auto-refresh takes the same path as a pull gesture, with a null view.
     */
    public AutoRefreshPhantom autoRefresh = new AutoRefreshPhantom(new AutoRefreshPhantom.AutoRefreshable() {

        @Override
        public void onAutoRefreshed() {
            onRefreshStarted(null);
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);

        // The attacher has to exist before initUI, because initUI connects ptrLayout to it.
        pullToRefreshAttacher = com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher.get(this);
        initUI();

        applyExtras(getIntent().getExtras());
        autoRefresh.start();
    }


    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        applyExtras(intent.getExtras());
    }

    /**
     * Runs on create and on every new intent. Missing string keys leave the titles null and
     * screenName falls back to -1. The list is rebuilt even when extras is null, and the loader
     * starts only if the adapter holds at least one item afterward.
     */
    public final void applyExtras(final Bundle extras) {
        if (extras != null) {
            title = extras.getString(EXTRAS_TITLE);
            extraTitle = extras.getString(EXTRAS_SUB_TITLE);

            updateTitleViews();
            screenName = extras.getInt(SCREEN_NAME, -1);

            item = extras.getParcelable(ITEM);
        }
        onListCreate(extras, infoList);
        onListCreated(infoList);

        if (dataLoaderCreator != null && adapter.getCount() > 0) dataLoaderCreator.execute();
    }

    public void onListCreate(Bundle savedInstanceState, ListLinearLayout infoList) {
        // Empties the items first, so a new intent does not keep the previous item set.
        clearItemList();
        infoList.setOnItemClickListener(AbstractInfoActivity.this);
        infoList.setAdapter(adapter);
    }

    public void onListCreated(ListLinearLayout infoList) {
        notifyAdapter();
        listCreated = true;

        // A positive screen name opens the comments entry automatically, if it exists and is not
        // hidden.
        if (screenName > 0) {
            BaseInfoItem commentsItem = getItem(R.string.info_fragment_comments_title);

            if (commentsItem != null && !commentsItem.isHided()) commentsItem.performClick();
        }
    }

    public final void initUI() {
        adapter = new BaseInfoItemAdapter(this);

        infoList = (ListLinearLayout) findViewById(R.id.info_list);
        ptrLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ptrLayout.setPullToRefreshAttacher(pullToRefreshAttacher, this);
    }

    /**
     * Listener to notify about item has been selected.
     */
    @Override
    public void onNewItemSelected(BaseInfoItem item) {
        if (item.getItemFragment() != null && !Validator.isSimilarClassses(lastFragment, item.getItemFragment())) {
            lastFragment = item.getItemFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_info_content, lastFragment, TAG);
            transaction.commitAllowingStateLoss();

            titleTextView.setVisibility(View.GONE);
            extraTitleTextView.setVisibility(View.VISIBLE);

            // The attacher stays disabled until onBackPressed re-enables it.
            if (!item.isPullToRefreshEnabled())
                pullToRefreshAttacher.setEnabled(false);
        }
    }

    /**
     * Listener for info list click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseInfoItem item = (BaseInfoItem) adapter.getItem(position);

        // Clicks on items whose ready listener still reports false are ignored.
        if (item.isReady()) {
            onNewItemSelected(item);
        }
    }

    public void addItem(BaseInfoItem item) {
        if (adapter != null)
            adapter.addItem(item);
    }

    @Override
    public List<BaseInfoItem> getItemsList(Fragment excludedFragment) {
        List<BaseInfoItem> list = new ArrayList<BaseInfoItem>();
        if (adapter == null || adapter.getCount() <= 0) return list;

        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            BaseInfoItem item = (BaseInfoItem) adapter.getItem(i);

            if (!item.isHided() && !item.containsFragment(excludedFragment) && item.getItemFragment() != null) {
                list.add(item);
            }
        }

        return list;
    }

    public void clearItemList() {
        // Notifies the adapter only if something was actually removed.
        if (!adapter.getItems().isEmpty()) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Для вызова при обновлении адаптера. например в {@link BaseInfoFragment}
     * <p/>
     * Внимание, синхронизация не используется!
     */
    public void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Use this method to check if info_pane is containing info_pane adapter and it is filled
     */
    public boolean isAdapterFilled() {
        return adapter != null && adapter.getCount() > 0;
    }

    public void setListViewDivider(Drawable divider) {
        infoList.setDivider(divider);
    }

    /**
     * Matches items by their name string resource id.
     */
    public boolean containsItem(int itemNameStringId) {
        if (adapter == null) return false;

        List<BaseInfoItem> items = adapter.getItems();

        for (BaseInfoItem item : items) {
            if (item.getItemNameStringId() == itemNameStringId) return true;
        }
        return false;
    }

    /**
     * Get item info from info page
     *
     * @param itemNameStringId info item string id
     * @return info item object
     */
    public BaseInfoItem getItem(int itemNameStringId) {
        if (adapter == null) return null;

        List<BaseInfoItem> items = adapter.getItems();

        for (BaseInfoItem item : items) {
            if (item.getItemNameStringId() == itemNameStringId) return item;
        }
        return null;
    }

    /**
     * Removes only the first matching item and stops iterating right after the removal.
     */
    public void removeItem(int titleRes) {
        List<BaseInfoItem> items = adapter.getItems();
        for (BaseInfoItem item : items) {
            if (item.getItemNameStringId() == titleRes) {
                adapter.getItems().remove(item);
                notifyAdapter();
                break;
            }
        }
    }

    public abstract void addToFavorites();

    public abstract void removeFromFavorites();

    /**
     * Two-phase background load: publishProgress runs once after the local phase and once after
     * the network phase, so results can be shown before the network answers.
     */
    public abstract class DataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            localLoadReady = false;
        }

        @Override
        public Void doInBackground(Void... params) {

            doInBackgroundLocal();
            // showing localy loaded value
            publishProgress();

            // Marked ready once the local phase is done, whether or not the network phase runs.
            localLoadReady = true;

            // Offline, the network phase is skipped but progress is still published a second time.
            if (WebData.isNetworkAvailable())
                doInBackgroundNetwork();

            publishProgress();

            return null;
        }

        public abstract void doInBackgroundNetwork();

        public abstract void doInBackgroundLocal();

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopLoadIndicator(AbstractInfoActivity.class);
            onRefreshFinished();

            if (!WebData.isNetworkAvailable()) {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            stopLoadIndicator(AbstractInfoActivity.class);
        }
    }

    /**
     * Subclasses supply the DataLoader. Each execute adds one AbstractInfoActivity.class token,
     * which that loader's onPostExecute or onCancelled removes.
     */
    public abstract class DataLoaderCreator {
        public AsyncTask task;

        /**
         * Any running task is cancelled first, and the token is added before preLoad, so the
         * spinner shows even while preLoad defers creating the task.
         */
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

        public abstract DataLoader create();

        /**
         * By default the task starts immediately. An override has to run the runnable eventually,
         * otherwise the added token is never removed and loading stays true.
         */
        public void preLoad(Runnable runnable) {
            if (runnable != null) runnable.run();
        }

        /**
         * cancel(true) may interrupt the background thread; with no task this does nothing.
         */
        public final void cancelTask() {
            if (task != null) {
                task.cancel(true);
                task = null;
            }
        }
    }

    public void setDataLoaderCreator(DataLoaderCreator dataLoaderCreator) {
        this.dataLoaderCreator = dataLoaderCreator;
    }

    /**
     * Re-registers the list as refreshable, then calls onRefresh on the fragment of every item
     * that has one.
     */
    public void onRefreshFinished() {
        pullToRefreshAttacher.addRefreshableView(infoList, this);

        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            BaseInfoItem item = (BaseInfoItem) adapter.getItem(i);
            if (item != null && item.getItemFragment() != null)
                item.getItemFragment().onRefresh();
        }
    }

    public com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher getPullToRefreshAttacher() {
        return pullToRefreshAttacher;
    }

    /**
     * Extra title in info fragments menu item title for example: ORD- CHICAGO, ONARE, USA
     */
    public void initTitle(String common, String extra) {
        title = common;
        extraTitle = extra;
        updateTitleViews();
    }

    public void initTitle(int commonRes, int extraRes) {
        title = getString(commonRes);
        extraTitle = getString(extraRes);
        updateTitleViews();
    }

    /**
     * Only hides views. For example, title "ORD" with extraTitle "ORD" hides the subtitle view,
     * because it would repeat the title.
     */
    public final void updateTitleViews() {
        if (TextUtils.isEmpty(title)) titleTextView.setVisibility(View.GONE);
        else setTitle(title);

        setSubTitle(extraTitle);

        if (TextUtils.isEmpty(extraTitle) || extraTitle.equals(title))
            extraTitleTextView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        autoRefresh.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the loader and drops the creator.
        if (dataLoaderCreator != null) {
            dataLoaderCreator.cancelTask();
            dataLoaderCreator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefreshStarted(View view) {
        if (dataLoaderCreator != null) dataLoaderCreator.execute();
    }

    public void setComments(List<CommentWrapper> comments) {
        commentWrappers.clear();
        // Reverses the caller's list in place before copying it: [a, b, c] is stored as [c, b, a],
        // and the caller's list is left reversed too.
        Collections.reverse(comments);
        commentWrappers.addAll(comments);
    }

    public void setNotes(List<NoteItem> notes) {
        this.notes.clear();
        this.notes.addAll(notes);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rerun after each stopLoadIndicator through invalidateOptionsMenu.
        if (loading || item == null) {
            menu.setGroupVisible(R.id.menu_item_favorite_group, false);

        } else {
            menu.setGroupVisible(R.id.menu_item_favorite_group, true);
            MenuItemCompat.setFavoriteAction(menu, item.isFav);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_favorite) {
            // The checked state is set to the opposite of the current isFav, then the matching
            // abstract method runs; super is still called for every item.
            item.setChecked(!this.item.isFav);

            if (this.item.isFav) removeFromFavorites();
            else addToFavorites();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both methods look up txt_no_data_found and change only its visibility.
     */
    public void showNoFoundText() {
        TextView tv = (TextView) findViewById(R.id.txt_no_data_found);
        tv.setVisibility(View.VISIBLE);
    }

    public void hideNoFoundText() {
        TextView tv = (TextView) findViewById(R.id.txt_no_data_found);
        tv.setVisibility(View.GONE);
    }
}
