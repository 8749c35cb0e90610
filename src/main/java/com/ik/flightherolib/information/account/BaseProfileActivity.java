/*
 * Shows a user's profile as a collapsing header (avatar, name, "active since" date) above a tab
 * strip and pager, with tabs chosen by whether the profile belongs to the signed-in user and by
 * that user's visibility flags. onCreate reads the intent extras, falls back to the global user,
 * sets ownProfile, and only then calls initUI. initUI finds the views, sizes the header, builds
 * the tabs through setupViewPager and, for other users, fills the header through updateUI. While
 * the app bar scrolls, onOffsetChanged recomputes the pager's bottom margin and records whether
 * the bar is fully expanded. The activity is registered with the event bus from onCreate until
 * onDestroy.
 */
package com.ik.flightherolib.information.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.DisableAppBarLayoutBehavior;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.InformationViewPagerAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;

public abstract class BaseProfileActivity extends BaseFragmentActivity implements AppBarLayout.OnOffsetChangedListener{

    /**
     * Intent extra key for the parcelable UserItem whose profile is shown; when it is absent, the
     * signed-in user is shown.
     */
    public static final String USER_ITEM = "user_item";



    public UserItem userItem;
    public UserItem chatUser;

    public ImageView avatarIV;
    public TextView activeSinceText;
    public TextView nameText;
    public AppBarLayout appBarLayout;
    /**
     * True only while the app bar offset is exactly 0; onOffsetChanged updates it on every scroll.
     */
    public boolean appBarIsExpanded;
    public TabLayout tabLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public InformationViewPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public Spinner spinnerNav;
    /**
     * Decided in onCreate before initUI runs, because the header's expanded state, its drag
     * behaviour and the set of tabs all read it.
     */
    public boolean ownProfile = false;
    public int statusBarHeight = 0;
    /**
     * Header height in pixels, set in initUI from the display width; onOffsetChanged also uses it
     * to size the pager.
     */
    public int expandedHeight = 0;
    public String screenName = "";
    /**
     * Read from the FROM_NOTIFICATION extra and defaults to 0; initUI opens ChatActivity only when
     * it equals 102.
     */
    public int fromNotification;

    /**
     * Shared image options: the view is cleared before each load, images are cached in memory,
     * stretched exactly to the view and decoded as RGB_565.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Stores the status bar height for later use by onOffsetChanged, then enables tinting of the
     * status and navigation bars with a single colour.
     */
    public final void applySystemBarTint(){
        statusBarHeight = getStatusBarHeight();
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        int color =  Color.parseColor("#80000000");
        tintManager.setTintColor(color);
    }

    /**
     * Must run after the adapter has its fragments and the TabLayout is bound to the pager,
     * because tab i gets the icon the adapter stored at position i.
     */
    public final void setTabIcons() {
        for(int i=0; i<tabLayout.getTabCount(); i++){
            tabLayout.getTabAt(i).setIcon(pagerAdapter.getResId(i));
        }
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 if that resource is not
     * found. Below Lollipop the value is doubled, so a 24 px resource gives 48.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result *= 2;
        }
        return result;
    }

    public UserItem getUserItem() {
        return userItem;
    }

    /**
     * Order matters here: views are looked up first, the adapter is attached and bound to the tabs
     * before fragments are added, and icons are set only after notifyDataSetChanged has created
     * the tabs.
     */
    public void initUI() {
        appBarLayout = (AppBarLayout) findViewById(R.id.htab_appbar);
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);

        avatarIV = (ImageView) findViewById(R.id.photo);
        activeSinceText = (TextView) findViewById(R.id.active);
        nameText = (TextView) findViewById(R.id.name);
        spinnerNav = (Spinner) findViewById(R.id.spinner_nav);


        // The header is two thirds of the display width; for example, a 1080 px wide display gives
        // (int)(1080 / 1.5) = 720 px.
        expandedHeight = (int) (FlightHero.getInstance().getDisplaySize().x / 1.5f);

        collapsingToolbar.getLayoutParams().height = expandedHeight;

        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this,
                android.R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this,
                android.R.color.white));

        // Your own profile opens with the header collapsed, and another user's profile opens with
        // it expanded.
        appBarLayout.setExpanded(!ownProfile);

        appBarLayout.addOnOffsetChangedListener(this);

        // For your own profile, dragging the app bar is turned off. The cast assumes the layout
        // gives the app bar a DisableAppBarLayoutBehavior; any other behaviour throws
        // ClassCastException.
        if (ownProfile) {
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            DisableAppBarLayoutBehavior behavior =
                    (DisableAppBarLayoutBehavior) params.getBehavior();

            behavior.setEnabled(false);
        }


        pagerAdapter = new InformationViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager();
        pagerAdapter.notifyDataSetChanged();
        setTabIcons();

        if (!ownProfile)
            updateUI();

        // A SCREEN_NAME extra selects the matching tab, but only if setupViewPager added it. The
        // chat is opened only after a tab has been selected this way.
        if (!TextUtils.isEmpty(screenName)) {
            if (pagerAdapter.added(screenName)) {
                viewPager.setCurrentItem(pagerAdapter.getPosition(screenName));
                if (fromNotification == 102) {
                    if (chatUser != null) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("user", chatUser);
                        startActivity(intent);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the status bar is made translucent so the header can draw
            // beneath it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        applySystemBarTint();

        // The layout must hold every view id that initUI looks up, because initUI dereferences
        // them without null checks.
        setContentView(R.layout.activity_profile, false, false);
        BusProvider.register(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userItem = bundle.getParcelable(USER_ITEM);
            screenName = bundle.getString("SCREEN_NAME", "");
            fromNotification = bundle.getInt("FROM_NOTIFICATION", 0);
            chatUser = bundle.getParcelable("user");
        }

        if (userItem == null)
            userItem = GlobalUser.getInstance().getUserItem();

        // Compares the user IDs of the shown user and the global user; this assumes both are
        // non-null.
        ownProfile = userItem.user_id.equals(GlobalUser.getInstance().getUserItem().user_id);

        initUI();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and grows more negative as it collapses.
     * The pager's bottom margin shrinks by the same amount. For example, with expandedHeight 720,
     * a toolbar minimum of 168 and a tab height of 144, the margin is 408 at offset 0 and reaches
     * 0 at offset -408. Below Lollipop, statusBarHeight is added on top.
     */
    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            params.bottomMargin = expandedHeight -
                    ViewCompat.getMinimumHeight(collapsingToolbar) -
                    getResources().getDimensionPixelOffset(R.dimen.tab_height)
                    + statusBarHeight + verticalOffset;
        else
            params.bottomMargin = expandedHeight -
                    ViewCompat.getMinimumHeight(collapsingToolbar) -
                    getResources().getDimensionPixelOffset(R.dimen.tab_height)
                    + verticalOffset;

        viewPager.setLayoutParams(params);

        appBarIsExpanded = (verticalOffset == 0);
    }

    @Override
    public void onPrepareToolBar(Toolbar tb) {
        super.onPrepareToolBar(tb);
        // The toolbar's navigation icon behaves the same as the system Back button.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseProfileActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Titles go to the collapsing toolbar. Calls made before initUI has found that toolbar are
     * dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (collapsingToolbar != null)
            collapsingToolbar.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (collapsingToolbar != null)
            collapsingToolbar.setTitle(getResources().getString(titleId));
    }

    /**
     * The order in which fragments are added sets the tab positions, and setTabIcons and the
     * screenName lookup depend on it. Statistics, friends and activity tabs appear for other users
     * only when the matching show flag is set. Chats and notes appear only on your own profile.
     */
    public void setupViewPager() {

        if (ownProfile || (!ownProfile && userItem.showStat))// display stats to public only if the user has it turned on, otherwise always
            pagerAdapter.addFragment(UserStatisticsFragment.newInstance(), R.drawable.tab_icn_info,
                    UserStatisticsFragment.class.getName(), getResources().getString(R.string.profile));
        if (ownProfile)
            pagerAdapter.addFragment(UserChatsFragment.newInstance(), R.drawable.tab_icn_messages,
                    UserChatsFragment.class.getName(), getResources().getString(R.string.messages_title));
        if (ownProfile || (!ownProfile && userItem.showFriends))// display friends to public only if the user has it turned on, otherwise always
            pagerAdapter.addFragment(UserFriendsFragment.newInstance(), R.drawable.tab_icn_friands,
                    UserFriendsFragment.class.getName(), getResources().getString(R.string.friends));
        if (ownProfile || (!ownProfile && userItem.showActivity))// display activity to public only if the user has it turned on, otherwise always
            pagerAdapter.addFragment(ActivityUserFragment.newInstance(), R.drawable.tab_icn_activity,
                    ActivityUserFragment.class.getName(), getResources().getString(R.string.activity));
        if (ownProfile)
            pagerAdapter.addFragment(UserNotesFragment.newInstance(), R.drawable.tab_icn_notes,
                    UserNotesFragment.class.getName(), getResources().getString(R.string.info_fragment_notes_title));
    }

    public void updateUI() {

        FlightHeroUtils.setPhoto(false, userItem, avatarIV);
        nameText.setText(userItem.getName());

        // The creation date is shown as an abbreviated month and year, for example "Mar 2015"; a
        // null created date shows " ?".
        SimpleDateFormat formatterCreated = new SimpleDateFormat("MMM yyyy");
        activeSinceText.setText(String.format(getResources().getString(R.string.active_since),
                (userItem.created != null) ? formatterCreated.format(userItem.created) : " ?"));

    }
}
