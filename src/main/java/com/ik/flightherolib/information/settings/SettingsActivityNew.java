/*
 * Builds a two-tab settings screen: tab 0 holds general settings, and tab 1 holds either profile
 * settings when a user is logged in or an authorization page when not. onCreate reads the starting
 * tab from the intent, builds the pager in initUI and then registers on the event bus. The login
 * and logout handlers and onResume compare the name stored for tab 1 with the current login state.
 * When they disagree, the activity relaunches itself on the same tab and finishes, so the account
 * tab is rebuilt. On destroy, a logged-in user's visibility settings are copied into the user item
 * and sent through DataLoader.updateUser.
 */
package com.ik.flightherolib.information.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.InformationViewPagerAdapter;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.information.account.AuthorizeActivity;
import com.ik.flightherolib.information.account.AuthorizeFragment;
import com.ik.flightherolib.information.account.ProfileActivity;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivityNew extends BaseFragmentActivity{

    /**
     * Intent extra holding the tab index to open; onCreate reads it, and every self-relaunch
     * writes the current pager position into it.
     */
    public static final String IS_USER = "is_user";
    /**
     * Extra read by SettingsChangePassActivity to override its default title.
     */
    public static final String TITLE_TEXT = "TITLE_TEXT";
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public InformationViewPagerAdapter pagerAdapter;
    public ProgressBar progressBar;
    /**
     * Outstanding load requests; the progress bar stays visible until each token passed to
     * startLoadIndicator has been removed again.
     */
    public List<Object> loadingTokens = new ArrayList<>();
    /**
     * Tab shown first; stays 0 unless the launching intent carries IS_USER.
     */
    public int selectedTab = 0;

    @Subscribe
    public void addSettingUser(AuthorizationEvent event) {
        // Acts only when tab 1 still holds the authorization page, the user is now logged in, and
        // the login came from this settings screen. Relaunching rebuilds tab 1 as profile settings
        // on the current tab.
        if (event.isAuthorized && pagerAdapter.getName(1).equals(AuthorizeActivity.class.getName())
                && GlobalUser.getInstance().isLoggedIn() && event.whoCall == AuthorizationEvent.FROM_SETTINGS) {
            Intent intent = new Intent(SettingsActivityNew.this, SettingsActivityNew.class);
            intent.putExtra(IS_USER, viewPager.getCurrentItem());
            startActivity(intent);
            SettingsActivityNew.this.finish();
        }
    }

    /**
     * setupWithViewPager runs before pages are added. notifyDataSetChanged then makes the
     * TabLayout create one tab per page, so setupTabIcons finds both tabs.
     */
    public final void initUI() {
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        progressBar = (ProgressBar)findViewById(R.id.progress_indeterminante);
        pagerAdapter = new InformationViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager();
        pagerAdapter.notifyDataSetChanged();
        setupTabIcons();
        viewPager.setCurrentItem(selectedTab);
        setTitle(pagerAdapter.getTitle(selectedTab));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTitle(pagerAdapter.getTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-posts every activity result on the bus so subscribers receive results of activities
        // started from this screen.
        BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings, true, false);
        setTitle(R.string.settings);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        AnalyticsHelper.getAnalyticsEngine().sendViewName("Settings");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedTab = extras.getInt(IS_USER, 0);
            // Set by onResume's relaunch after a login; opens the profile on top only if the user
            // is logged in and has data.
            if (extras.getInt("START_PROFILE", 0) > 0) {
                if (GlobalUser.getInstance().isLoggedIn() && !(GlobalUser.getInstance().isEmpty())) {
                    startActivity(new Intent(SettingsActivityNew.this, ProfileActivity.class));
                }
            }
        }
        // initUI must come before registering, because the bus handlers read pagerAdapter and
        // viewPager.
        initUI();
        BusProvider.register(this);
    }




    /**
     * Static accessor for the adapter of the given activity.
     */
    public static InformationViewPagerAdapter getPagerAdapter(SettingsActivityNew activity) {
        return activity.pagerAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Settings values above 0 mean enabled. The update is sent without a callback, so its
        // result is ignored.
        if(GlobalUser.getInstance().isLoggedIn()) {
            GlobalUser.getInstance().getUserItem().showFriends = SettingsDataHelper.getUserData("Show friends") > 0;
            GlobalUser.getInstance().getUserItem().showStat = SettingsDataHelper.getUserData("Show statistics") > 0;
            GlobalUser.getInstance().getUserItem().showActivity =  SettingsDataHelper.getUserData("Show activity") > 0;
            GlobalUser.getInstance().getUserItem().showPhotos = SettingsDataHelper.getUserData("Show photos") > 0;
            DataLoader.updateUser(GlobalUser.getInstance().getUserItem(), null);
        }
        BusProvider.unregister(this);
    }

    @Subscribe
    public void removeSettingUser(LogoutEvent event) {
        // Mirror of addSettingUser: the user logged out while tab 1 still shows profile settings.
        // It resets the last-joined marker and requests the users count, then restarts with the
        // same intent plus the current tab.
        if (!GlobalUser.getInstance().isLoggedIn() && pagerAdapter.getName(1).equals(ProfileSettingsFragment.class.getName())) {
            UserPreferences.clearLastJoinedUpdate();
            DataLoader.getUsersCount(this);
            finish();
            Intent intent = getIntent();
            intent.putExtra(IS_USER, viewPager.getCurrentItem());
            startActivity(intent);
        }
    }

    @Override
    public void onPrepareToolBar(Toolbar mToolbar) {
        super.onPrepareToolBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        // Catches a login that finished while this screen was not in front, with no check of where
        // it came from. START_PROFILE=1 makes the new instance open the profile.
        if (pagerAdapter.getName(1).equals(AuthorizeActivity.class.getName()) && GlobalUser.getInstance().isLoggedIn()) {
            Intent intent = new Intent(SettingsActivityNew.this, SettingsActivityNew.class);
            intent.putExtra(IS_USER, viewPager.getCurrentItem());
            intent.putExtra("START_PROFILE", 1);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }

    public interface AllLogoutListener {
        void onLogoutResult(boolean status);
    }

    /**
     * Page order is fixed: general at index 0, account at index 1. The name stored for index 1
     * (ProfileSettingsFragment or AuthorizeActivity) is what the login checks compare against.
     */
    public void setupViewPager() {
        pagerAdapter.addFragment(GeneralSettingsFragment.newInstance(), R.drawable.tab_icn_general_settings,
                GeneralSettingsFragment.class.getName(),
                getResources().getString(R.string.overall_settings));
        BaseFragment accountFragment;
        String name;
        if (GlobalUser.getInstance().isLoggedIn()) {
            accountFragment = ProfileSettingsFragment.newInstance();
            name = ProfileSettingsFragment.class.getName();
        } else {
            accountFragment = AuthorizeFragment.newInstance(AuthorizationEvent.FROM_SETTINGS);
            name = AuthorizeActivity.class.getName();
        }
        pagerAdapter.addFragment(accountFragment, R.drawable.tab_icn_profile_settings,
                name,
                getResources().getString(R.string.account_settings));
    }

    /**
     * Null check covers calls made before initUI. A bar that is GONE rather than INVISIBLE is left
     * hidden.
     */
    public void startLoadIndicator(Object token) {
        loadingTokens.add(token);
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.INVISIBLE)
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List.remove drops one matching entry, so a token added twice must be stopped twice; an
     * unknown token changes nothing. The options menu is refreshed on every call.
     */
    public void stopLoadIndicator(Object token) {
        loadingTokens.remove(token);
        if (loadingTokens.isEmpty()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        invalidateOptionsMenu();
    }

    /**
     * Icon resources come from the adapter in page order, so tab i gets the icon passed with the
     * i-th addFragment call.
     */
    public final void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(pagerAdapter.getResId(i));
        }
    }
}
