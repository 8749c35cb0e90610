/*
 * Shows a leaderboard as two swipeable pages, beginners and global, each listing travel or social
 * ratings as picked in the activity's toolbar spinner, plus a row with the signed-in user's own
 * rank. A LeaderBoardTask fetches the lists on a thread pool and pushes them into four
 * LeaderboardAdapter instances held in the adapters map, keyed by page position followed by rating
 * type. Every page is rebuilt when the spinner, the login state or the first load changes, and
 * each rebuild reads the shared rating fields and the map. Event-bus handlers react to login,
 * logout and user connection, and the chosen spinner item and tab are saved in UserPreferences.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CustomSpinnerAdapter;
import com.ik.flightherolib.adapters.LeaderboardAdapter;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.UserConnectedEvent;
import com.ik.flightherolib.information.account.UserProfileActivity;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardFragment extends BaseFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    //all available ratings
    public SparseArray<List<UserRatingItem>> globalRatings = new SparseArray<>();
    /**
     * Full rating lists per page, keyed by rating type; the task replaces both wholesale on each
     * fetch.
     */
    public SparseArray<List<UserRatingItem>> beginnersRatings = new SparseArray<>();

    //current user ratings
    public SparseArray<UserRatingItem> globalUserRatings = new SparseArray<>();
    /**
     * The signed-in user's own rating per type; emptied on logout and refilled by the task.
     */
    public SparseArray<UserRatingItem> beginnersUserRatings = new SparseArray<>();

    /**
     * One list adapter per page and rating type, keyed by page position then ratingType, so "10"
     * is the global page's first type; every pair must be present because pages look adapters up
     * by this key.
     */
    public Map<String, LeaderboardAdapter> adapters = new HashMap<>();

    public Spinner spinner;
    public ViewPagerAdapter pagerAdapter;

    /**
     * Spinner position doubles as the rating type and the second half of each adapter key.
     */
    public int ratingType = UserRatingItem.TRAVEL;

    /**
     * Offset of the next rating page requested from AppRest, in steps of 100; it stays 0 until
     * "load more" asks for more.
     */
    public int loadedCount = 0;
    /**
     * Set on the background thread once a ratings fetch has run, so a later login reloads only the
     * user's own ratings.
     */
    public boolean dataLoaded = false;

    /**
     * Row the user tapped; kept across a login prompt so the profile can still be opened after
     * connecting.
     */
    public UserItem selectedUser;
    public AsyncTask loadTask;

    public ProgressBar progressBar;
    public Toast toast;

    /**
     * Fills the spinner with the two rating types and restores the last choice; picking an item
     * switches the type and rebuilds both pages.
     */
    public void addItemsToSpinner() {

        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.traveling));
        list.add(getResources().getString(R.string.social_activity));

        if (spinner != null) {
            CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(
                    getContext(), list);
            spinner.setAdapter(dataAdapter);

            // A negative stored value is read as "nothing saved" and falls back to the first item.
            int spinnerData = UserPreferences.getUiData("leader_spinner");

            if (spinnerData < 0) {
                spinnerData = 0;
            }

            spinner.setSelection(spinnerData);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    ratingType = position;
                    // Pages return POSITION_NONE, so this forces both pages to be re-created with
                    // the adapters for the new type.
                    pagerAdapter.notifyDataSetChanged();
                    UserPreferences.saveUiData("leader_spinner", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus handlers stay active even
        // while the view is gone.
        BusProvider.register(this);
        getActivity().setTitle("");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onDestroy() {

        // Cancels a running fetch so it does not write into this fragment after it is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        BusProvider.unregister(this);
        // The spinner belongs to the activity, so it is hidden here to keep it from showing on
        // other screens.
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);

        // The spinner is looked up in the activity, not in this fragment's view, and may be
        // absent.
        spinner = (Spinner) getActivity().findViewById(R.id.spinner_nav);
        viewPager = (ViewPager) view.findViewById(R.id.tabanim_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabanim_tabs);

        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        addItemsToSpinner();

        // The four keys cover both pages times both rating types.
        adapters.put("00", new LeaderboardAdapter(getContext()));
        adapters.put("01", new LeaderboardAdapter(getContext()));
        adapters.put("10", new LeaderboardAdapter(getContext()));
        adapters.put("11", new LeaderboardAdapter(getContext()));

        // Same negative-means-unset rule as the spinner preference.
        int tabData = UserPreferences.getUiData("leader_tab");

        if (tabData < 0) {
            tabData = 0;
        }

        viewPager.setCurrentItem(tabData);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                UserPreferences.saveUiData("leader_tab", page);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
        }

        // Seeds the own-rank row with values from fillFromCash so it shows something before the
        // network answer arrives; doInBackground saves fresh values with saveCash.
        if (GlobalUser.getInstance().isLoggedIn()) {
            //load current user rating data
            globalUserRatings = new SparseArray<>();
            globalUserRatings.put(UserRatingItem.TRAVEL, new UserRatingItem(UserRatingItem.TRAVEL, UserRatingItem.GLOBAL).fillFromCash());
            globalUserRatings.put(UserRatingItem.SOCIAL, new UserRatingItem(UserRatingItem.SOCIAL, UserRatingItem.GLOBAL).fillFromCash());

            beginnersUserRatings = new SparseArray<>();
            beginnersUserRatings.put(UserRatingItem.TRAVEL, new UserRatingItem(UserRatingItem.TRAVEL, UserRatingItem.BEGINNER).fillFromCash());
            beginnersUserRatings.put(UserRatingItem.SOCIAL, new UserRatingItem(UserRatingItem.SOCIAL, UserRatingItem.BEGINNER).fillFromCash());
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // The first load asks for both the rating lists and the user's own ratings.
        loadTask = new LeaderBoardTask(true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs after a user connects: if a row was tapped before logging in and it is not the current
     * user, fetches that profile and opens it.
     */
    @Subscribe
    public void openUserComment(UserConnectedEvent connectedEvent) {
        if (selectedUser != null && !GlobalUser.isCurrent(selectedUser)) {

            DataLoader.getProfile(selectedUser, new DataLoader.AsyncCallback<UserItem>() {
                @Override
                public void onResult(UserItem result) {
                    // The fragment may have left its activity, or the selection may have been
                    // cleared, while the profile loaded.
                    if (selectedUser != null && getActivity() != null) {
                        selectedUser.merge(result);

                        Intent intent = new Intent(getContext(), UserProfileActivity.class);
                        intent.putExtra("user_item", selectedUser);
                        startActivity(intent);

                        // Cleared so a later connection event does not open the same profile
                        // again.
                        selectedUser = null;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads DataLoader's cache 2000 ms after the profile screen
                                // starts.
                                DataLoader.loadCache(true);
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    @Subscribe
    public void removeCurrentRating(LogoutEvent logoutEvent) {

        // Otto delivers events on the posting thread, so view work is moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                globalUserRatings = new SparseArray<>();
                beginnersUserRatings = new SparseArray<>();
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    public void updateCurrentRating(final AuthorizationEvent authEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Authorization started from a row tap passes code 4 and is handled by
                // openUserComment, so only other logins reload here.
                if (authEvent.isAuthorized && authEvent.whoCall != 4) {
                    if (loadTask != null) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }

                    // Rating lists are fetched again only if no earlier fetch finished; the user's
                    // own ratings are always refreshed.
                    loadTask = new LeaderBoardTask(!dataLoaded, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Builds the beginners and global pages; getItemPosition always returns POSITION_NONE, so
     * notifyDataSetChanged drops and re-creates both.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        public static final int BEGINNERS = 0;
        public static final int GLOBAL = 1;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.adapter_item_pager_leaderboard, null);

            ListView list = (ListView) root.findViewById(R.id.list);
            View emptyview = root.findViewById(R.id.empty);

            container.addView(root);

            View footer = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more, null);

            // Example: global page (1) with the spinner on its second item (1) uses key "11",
            // which onProgressUpdate fills from globalRatings' SOCIAL list.
            final LeaderboardAdapter adapter = adapters.get(position + "" + ratingType);

            list.setAdapter(adapter);
            list.setEmptyView(emptyview);


            // The footer is only added while the adapter reports more rows to reveal.
            if (adapter.canLoadMore()) {
                list.addFooterView(footer);
            }

            View button = footer.findViewById(R.id.load_more);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fetch is running, so the click is refused; the previous toast is cancelled
                    // so repeated taps do not queue several.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        if (toast != null) {
                            toast.cancel();
                        }

                        toast = Toast.makeText(getContext(), R.string.waitLoad, Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    // The return value says whether the adapter could show more; if not, only a
                    // redraw is needed.
                    boolean loadData = adapter.addVisibleCount();

                    if (!loadData) {

                        adapter.notifyDataSetChanged();

                    } else {
                        adapter.notifyDataSetChanged();

                        // A full multiple of 100 means the last server page was complete, so
                        // another page may exist: e.g. 200 rows moves loadedCount from 100 to 200
                        // and requests rows 200 to 299. Any other count, such as 137, means the
                        // last page was partial, so the footer goes.
                        if (adapter.getCount() % 100 == 0) {

                            loadedCount += 100;

                            if (loadTask != null) {
                                loadTask.cancel(true);
                                loadTask = null;
                            }

                            // Fetches only rating lists, not the user's own ratings.
                            loadTask = new LeaderBoardTask(true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            list.removeFooterView(footer);
                        }
                    }
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stored before the login check so openUserComment can open this user once
                    // login succeeds.
                    selectedUser = adapter.getItem(position).user;

                    if (!GlobalUser.getInstance().isLoggedIn()) {
                        // The 4 marks this login as started from a row tap; updateCurrentRating
                        // skips reloading for it.
                        ActionsController.startAuthorize(getContext(), 4);
                        return;
                    } else {
                        // Tapping your own row opens nothing.
                        if (!GlobalUser.isCurrent(selectedUser)) {
                            DataLoader.getProfile(selectedUser, new DataLoader.AsyncCallback<UserItem>() {
                                @Override
                                public void onResult(UserItem result) {
                                    // The screen may have been left before the profile came back.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    selectedUser.merge(result);
                                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                                    intent.putExtra("user_item", selectedUser);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            });

            View currUser = root.findViewById(R.id.curr_user);

            if (GlobalUser.getInstance().isLoggedIn()) {
                currUser.setVisibility(View.VISIBLE);

                UserRatingItem item;

                // Picks the own rating for this page and the current type; a null map gives a
                // blank item, while a missing type gives null and leaves the row's fields
                // unfilled.
                if (position == BEGINNERS) {
                    if (beginnersUserRatings != null) {
                        item = beginnersUserRatings.get(ratingType);
                    } else {
                        item = new UserRatingItem();
                    }
                } else {
                    if (globalUserRatings != null) {
                        item = globalUserRatings.get(ratingType);
                    } else {
                        item = new UserRatingItem();
                    }
                }

                if (item != null) {

                    TextView userPosition = (TextView) currUser.findViewById(R.id.user_position);
                    TextView name = (TextView) currUser.findViewById(R.id.text_name);
                    TextView level = (TextView) currUser.findViewById(R.id.lvl);
                    TextView exp = (TextView) currUser.findViewById(R.id.text_experience);
                    ImageView photo = (ImageView) currUser.findViewById(R.id.user_photo);

                    userPosition.setText(item.getPosition());
                    name.setText(GlobalUser.getInstance().getUserItem().getName());
                    level.setText(item.level + "");
                    // Travel and social ratings use different colours and badge backgrounds.
                    level.setTextColor(ContextCompat.getColor(getContext(), item.type == UserRatingItem.TRAVEL ? R.color.dollar_bill2 : R.color.sky_magenta));
                    level.setBackgroundDrawable(getContext().getResources().getDrawable(item.type == UserRatingItem.TRAVEL ? R.drawable.rating_travel : R.drawable.rating_social));
                    exp.setText(item.experience + " / " + item.getExperienceNextLvl() + "");

                    FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), photo);

                }
            } else {
                currUser.setVisibility(View.GONE);
            }

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Always two pages, beginners and global, matching the first digit of the adapter
            // keys.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case BEGINNERS:
                    return getResources().getString(R.string.beginners).toUpperCase();
                case GLOBAL:
                    return getResources().getString(R.string.global).toUpperCase();
            }

            // Any other position gets an empty title.
            return "";
        }
    }

    //loads the leaderboard ratings and the current user's ratings
    public class LeaderBoardTask extends AsyncTask<Void, Void, Void> {
        /**
         * Which parts to fetch: the paged rating lists, the user's own ratings, or both.
         */
        public boolean loadRatings = false;
        public boolean loadUserRatings = false;

        public LeaderBoardTask(boolean loadRatings, boolean loadUserRatings) {
            this.loadRatings = loadRatings;
            this.loadUserRatings = loadUserRatings;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                // While the bar is visible, "load more" taps are refused.
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Void doInBackground(Void... params) {

            if (loadRatings) {
                // Both lists use the same offset and page size of 100, so paging moves the
                // beginners and global lists together.
                beginnersRatings = AppRest.getRatingsBeginners(loadedCount, 100);
                globalRatings = AppRest.getRatingsGlobal(loadedCount, 100);

                dataLoaded = true;

                // Hands the lists to the UI thread right away, so they show before the slower
                // own-rating requests finish.
                publishProgress();
            }

            // Own ratings are fetched only when signed in; each non-null result has both types
            // cached for the next fillFromCash.
            if (loadUserRatings && GlobalUser.getInstance().isLoggedIn()) {
                beginnersUserRatings = AppRest.getRatingUserBeginners();

                if (beginnersUserRatings != null) {
                    beginnersUserRatings.get(0).saveCash();
                    beginnersUserRatings.get(1).saveCash();
                }

                globalUserRatings = AppRest.getRatingUserGlobal();

                if (globalUserRatings != null) {
                    globalUserRatings.get(0).saveCash();
                    globalUserRatings.get(1).saveCash();
                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressBar != null && (getActivity() != null)) {
                progressBar.setVisibility(View.GONE);
            }
            // If the fragment has left its activity, no views are touched.
            if (getActivity() == null) {
                return;
            }

            // Pages are rebuilt only for the first page of data; later pages reach the lists
            // through setItems in onProgressUpdate.
            if (loadedCount == 0) {
                pagerAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onProgressUpdate(Void... values) {
            // Runs on the UI thread after publishProgress and copies each page's travel and social
            // lists into the matching adapter.
            super.onProgressUpdate(values);

            if (beginnersRatings != null && loadRatings) {
                adapters.get("00").setItems(beginnersRatings.get(UserRatingItem.TRAVEL));
                adapters.get("01").setItems(beginnersRatings.get(UserRatingItem.SOCIAL));
            }

            if (globalRatings != null && loadRatings) {
                adapters.get("10").setItems(globalRatings.get(UserRatingItem.TRAVEL));
                adapters.get("11").setItems(globalRatings.get(UserRatingItem.SOCIAL));
            }
        }
    }

}
